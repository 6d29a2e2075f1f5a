#!/usr/bin/env bash
# Compiles the Android resources with Debian's aapt (R.java for the app and every AAR package,
# the resources package for Robolectric) and puts the AARs' classes on the class paths.
# Called by Maven (antrun, generate-sources) with the local Maven repository as $1.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar/x $T/generated-sources/r
mkdir -p $T/aar/x $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
res=(-S src/main/res)
[ -d stubs/res ] && res+=(-S stubs/res)
pkgs=()
for scope in main test; do
  for aar in $T/aar/$scope/*.aar; do
    name=$(basename "$aar" .aar)
    [ "$scope" = test ] && [ -f "$T/aar/main/$name.aar" ] && continue
    d=$T/aar/x/$name
    mkdir -p "$d" && (cd "$d" && unzip -qo "../../../../$aar")
    out=$T/classes; [ "$scope" = test ] && out=$T/test-classes
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && (cd $out && unzip -qo "../../$jar" -x "META-INF/*" >/dev/null 2>&1 || true)
    done
    [ "$scope" = test ] && continue
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      { grep -rl '<id name=' "$d/res" || true; } | xargs -r sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g'
      res+=(-S "$d/res")
    fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  done
done
extra=$(IFS=:; echo "${pkgs[*]}"); echo "$extra" > $T/aar/pkgs.txt
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml -I $FW \
  "${res[@]}" -A src/main/assets --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.privirix.androidsjb
PROPS
# TLS key of the backend stand-in (its https hosts), trusted by the runs through a setting
[ -f $T/backend.p12 ] || keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=backend-stand-in -ext SAN=dns:api.example,dns:www.api-server.example,dns:www.api.example,dns:www.app-backend.example,dns:www.app-host.example,dns:www.app-server.example,dns:www.app-vendor.example,dns:www.app.example,dns:www.appserver.example,dns:www.backend.example,dns:www.server.example,dns:www.service.example,dns:www.shop.example,dns:www.shopapp.example,dns:www.sjbhost.example,dns:localhost \
  -storetype PKCS12 -keystore $T/backend.p12 -storepass changeit -keypass changeit >/dev/null 2>&1
