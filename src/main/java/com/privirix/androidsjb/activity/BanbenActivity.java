/*
 * Shows a web page and, when the installed version differs from the one given by the caller, an
 * update button. initViews turns on JavaScript, turns off zoom and intercepts phone links.
 * initData then reads the serializable "map" extra for the page title, page URL, version number
 * and download URL. The WebView is set up in initViews before initData loads the page, so loadUrl
 * runs with those settings and clients in place.
 */
package com.privirix.androidsjb.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privirix.androidsjb.R;
import com.privirix.androidsjb.mvp.base.BaseActivity;
import com.privirix.androidsjb.mvp.model.PostData;
import com.privirix.androidsjb.utils.HbUtils;
import com.privirix.androidsjb.utils.LogUtils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mehdi.sakout.fancybuttons.FancyButton;

public class BanbenActivity extends BaseActivity{
    WebView bjWebView;
    FancyButton button;
    HashMap shareDataMap = new HashMap();
    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.banben_activity);
    }

    @Override
    protected void initViews() {
        button=(FancyButton) $(R.id.banben_button);
        bjWebView=(WebView)$(R.id.banben_webview);
        WebSettings webSettings=bjWebView.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(false);
        bjWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Links that don't start with "http" and contain "tel" anywhere are treated as
                // phone numbers. Every non-digit is stripped, so "tel:400-123-4567" becomes
                // "4001234567", which is passed to HbUtils.phoneCall. Returning true stops the
                // WebView from loading that URL; false lets it load other links itself.
                String url = request.getUrl()+"";
                if (!url.startsWith("http") && !url.startsWith("https") && url.contains("tel") ) {
                    Pattern p = Pattern.compile ("[^0-9]");
                    //规则中不包含的字符表达式
                    Matcher m = p.matcher(url);
                    String s  = m.replaceAll("");//这里是进行替换的,这个类也可以进行查找
                    String tel=s.trim();//这里是进行去空格的
                    HbUtils.phoneCall(getContext(),tel);
                    return true; // 当自定义跳转处理程序时，一定返回true，否则将加载失败URL
                }

                return false;
            }
        });
        bjWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
    }

    @Override
    protected void initData() {
        // The starting intent must carry a "map" extra holding ms_nxtitle, ms_nxurl, vs_number and
        // vs_url. If the extra or vs_number is missing, the lines below throw. The map is final so
        // the click listener can read vs_url later.
        final HashMap map=(HashMap)getIntent().getSerializableExtra("map");
        setNaviTitle((String)map.get("ms_nxtitle"));
        bjWebView.loadUrl((String)map.get("ms_nxurl"));


        LogUtils.e(map);
        String version=PostData.getVerName(getContext());
        // The button is made visible only when the version string from PostData.getVerName is
        // non-empty and differs from vs_number. For example, installed "1.2" with vs_number "1.3"
        // shows it. Any difference counts, not only a higher number.
        if(!((String)map.get("vs_number")).equals(version)&&version.length()>0){
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens vs_url with ACTION_VIEW, so the system chooses which app handles the
                    // link.
                    Uri uri = Uri.parse((String)map.get("vs_url"));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    getContext().startActivity(intent);
                }
            });
        }
    }

    @Override
    protected boolean leftBarHidde() {
        return false;
    }
}
