/*
 * Shows a fixed web page in a WebView and, depending on the "yiruzhu" intent extra, offers a
 * button that opens RuzhuShenqingViewActivity for a result. Link taps whose URL does not start
 * with "http" and that contain "tel" become phone calls through HbUtils.phoneCall, with only the
 * digits kept. When the launched activity returns RESULT_OK for request 222, this screen finishes
 * as well, so the caller lands back where it started. The base class drives setup in the order
 * initLayout, initViews, then initData, which loads the page.
 */
package com.privirix.androidsjb.activity;

import android.app.Activity;
import android.content.Intent;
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
import com.privirix.androidsjb.utils.HbUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mehdi.sakout.fancybuttons.FancyButton;

public class RuzhuViewActivity extends BaseActivity {
    WebView bjWebView;
    FancyButton button;
    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ruzhuview_activity);
    }

    @Override
    protected void initViews() {
        bjWebView=(WebView) $(R.id.ruzhu_webview);
        button=(FancyButton) $(R.id.ruzhu_view_button);
        // The extra defaults to true, so a caller that omits it gets the button hidden.
        boolean yiruzhu=  this.getIntent().getBooleanExtra("yiruzhu",true);
        if(yiruzhu){
            button.setVisibility(View.GONE);
        }else {
            button.setVisibility(View.VISIBLE);
        }
        $(R.id.ruzhu_view_navi).setBackgroundResource(R.color.colordf7f7f7);
        setGrayLeftBar(true);
        WebSettings webSettings = bjWebView.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setJavaScriptEnabled(true);
        // 支持通过JS打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(false);
        bjWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                // Any URL starting with "http" (which covers "https") is left to the WebView by
                // returning false. The rest that contain "tel" anywhere are handled here: for
                // example "tel:400-123-4567" becomes "4001234567" after every non-digit is
                // stripped. Returning true keeps the WebView from trying to load the scheme
                // itself.
                String telUrl = request.getUrl().toString();
                if (!telUrl.startsWith("http") && !telUrl.startsWith("https") && telUrl.contains("tel")) {
                    // 只保留数字作为电话号码
                    Pattern pattern = Pattern.compile("[^0-9]");
                    Matcher matcher = pattern.matcher(telUrl);
                    String telStr = matcher.replaceAll("").trim();
                    HbUtils.phoneCall(getContext(), telStr);
                    return true;
                } else {
                    return false;
                }
            }

        });
        bjWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
    }

    public void ruzhuAction(View view){
        // Request code 222 must match the check in onActivityResult; changing one without the
        // other stops this screen from closing after the launched screen succeeds.
        startActivityForResult(new Intent(this, RuzhuShenqingViewActivity.class),222);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK together with request 222 finishes; a cancelled or unrelated result
        // leaves the page open.
        if(Activity.RESULT_OK==resultCode&&requestCode==222){
            finish();
        }
    }

    @Override
    protected String getNaviTitle() {
        return "开店入住";
    }

    @Override
    protected boolean rightBarHidde() {
        return true;
    }

    @Override
    protected void initData() {
        // Runs after initViews, so the WebView settings and both clients are in place before the
        // first load.
        bjWebView.loadUrl("https://www.shopapp.example/sjb3fb/ruzhurul");
    }

}
