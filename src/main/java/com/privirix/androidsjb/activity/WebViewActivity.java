/*
 * Shows the page named by the "znMap" extra (title and url) in a WebView and asks the server,
 * sending that url as "shareUrl", whether the page can be shared. When the answer has sh_show "1",
 * the response fields are kept in shareDataMap, the right bar shows either a bundled share icon or
 * a remote image, and the sh_icon image is loaded into imgBitmap. Tapping the right bar opens a
 * sheet whose choice becomes the WeChat scene, and shareWebpageToWx sends a webpage message built
 * from shareDataMap and imgBitmap. Sharing does nothing until both the response and the icon have
 * arrived.
 */
package com.privirix.androidsjb.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.mvp.base.BaseActivity;
import com.privirix.androidsjb.mvp.contract.CommonContract;
import com.privirix.androidsjb.mvp.inject.InjectPresenter;
import com.privirix.androidsjb.mvp.model.PostData;
import com.privirix.androidsjb.mvp.presenter.CommonPresenter;
import com.privirix.androidsjb.utils.HbUtils;
import com.privirix.androidsjb.utils.LogUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebViewActivity extends BaseActivity implements CommonContract.ICommonView {

    WebView bjWebView;

    @InjectPresenter
    CommonPresenter commonPresenter;

    /**
     * Set in initData through regToWeiXin before any share can be attempted.
     */
    private IWXAPI wxApi = null;
    /**
     * Filled asynchronously by Glide in requestSuc; it stays null if sh_icon is empty or the load
     * never completes, which keeps sharing disabled.
     */
    Bitmap imgBitmap = null;
    /**
     * Holds every key of the response "obj" once sh_show is "1"; otherwise it stays empty.
     */
    HashMap shareDataMap = new HashMap();

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.webview_activity);
    }

    @Override
    protected void initViews() {
        bjWebView = (WebView) $(R.id.ac_webview);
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

                String telUrl = request.getUrl().toString();
                // Only URLs beginning with "tel:" are intercepted. For example "tel:+86 10 1234"
                // dials "86101234", because the plus sign and spaces are stripped.
                if (!telUrl.startsWith("http") && !telUrl.startsWith("https") && telUrl.startsWith("tel:")) {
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

    @Override
    protected void initData() {
        this.wxApi = regToWeiXin();

        // The extra is required: znMap is dereferenced without a null check here, in rightBarHidde
        // and in getPostDatas.
        HashMap znMap = (HashMap) getIntent().getSerializableExtra("znMap");
        LogUtils.e(znMap);
        setNaviTitle((String) znMap.get("title"));
        bjWebView.loadUrl((String) znMap.get("url"));

        // The share lookup is sent right after the page load starts; the two run independently.
        commonPresenter.sendPostInfo(getPostDatas());
    }


    @Override
    protected void rightClickAction() {
        AlertView mAlertViewExt = new AlertView(
                "分享到"
                , null
                , "取消"
                , null
                , new String[]{"微信好友","朋友圈"}
                , this
                , AlertView.Style.ActionSheet
                , new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // Positions 0 and 1 follow the order of the two options and go straight through as
                // the request scene, which matches the WeChat SDK scene values (0 for a chat, 1
                // for the timeline). Reordering the options would change which scene each one
                // targets.
                if (position == AlertView.CANCELPOSITION) return;
                shareWebpageToWx(position);
            }
        });
        mAlertViewExt.show();
    }

    private void shareWebpageToWx(int scene) {
        // Together these guards make a tap before both the response and the icon load have
        // finished do nothing.
        if(imgBitmap == null){
            return;
        }
        if(shareDataMap.isEmpty()){
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = (String)shareDataMap.get("sh_url");
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = (String)shareDataMap.get("sh_title");
        msg.description = (String)shareDataMap.get("sh_subtitle");

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // PNG at quality 100 is lossless, so the whole icon bitmap becomes the thumbnail bytes
        // without any resizing.
        imgBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        msg.thumbData = os.toByteArray();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.scene = scene;
        this.wxApi.sendReq(req);
    }
    /**
     * Crops a square from the top-left corner whose side equals the shorter edge, draws it into an
     * RGB_565 bitmap and returns it as JPEG bytes at quality 100. When needRecycle is true, the
     * source bitmap is recycled after drawing.
     */
    private byte[] bmpToByteArray(final Bitmap bitmap, final boolean needRecycle) {
        int width;
        int height;
        // A 200x300 portrait bitmap gives a 200x200 crop, and a 300x200 landscape bitmap also
        // gives 200x200.
        if (bitmap.getHeight() > bitmap.getWidth()) {
            width = bitmap.getWidth();
            height = bitmap.getWidth();
        } else {
            width = bitmap.getHeight();
            height = bitmap.getHeight();
        }

        Bitmap thumbBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(thumbBitmap);

        while (true) {
            canvas.drawBitmap(bitmap, new Rect(0, 0, width, height), new Rect(0, 0, width, height), null);
            if (needRecycle) {
                bitmap.recycle();
            }

            ByteArrayOutputStream output = new ByteArrayOutputStream();
            thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
            thumbBitmap.recycle();

            byte[] bytes = output.toByteArray();
            try {
                output.close();
                return bytes;
            } catch (Exception e) {
            }
            width = bitmap.getHeight();
            height = bitmap.getHeight();
        }
    }

    @Override
    public void requestSuc(final JSONObject res, int requestCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing changes unless checkHttp passes and sh_show is "1", so a page without
                // sharing keeps the right bar as the base class set it up.
                if (checkHttp(res)){
                    JSONObject obj = res.getJSONObject("obj");
                    String sh_show = String.valueOf(obj.get("sh_show"));
                    if(!"1".equals(sh_show)){
                        return;
                    }
                    shareDataMap.putAll(parseToHashMap(obj));
                    String sh_bartype = String.valueOf(obj.get("sh_bartype"));
                    // sh_bartype "0" uses the bundled share icon. Any other value loads sh_barimg
                    // into the bar instead, and an empty sh_barimg leaves the bar untouched.
                    if("0".equals(sh_bartype)){

                        getRightBarImg().setImageResource(R.mipmap.share_bar);
                        getRightBarImg().setVisibility(View.VISIBLE);
                        getRightBar().setVisibility(View.VISIBLE);
                    }else{
                        String sh_barimg = obj.getString("sh_barimg");
                        if(sh_barimg.length()>0){
                            Glide.with(getContext()).load(sh_barimg).centerCrop().into(getRightBarImg());
                            getRightBarImg().setVisibility(View.VISIBLE);
                            getRightBar().setVisibility(View.VISIBLE);
                        }
                    }
                    String sh_icon = obj.getString("sh_icon");
                    if(sh_icon.length()>0){
                        // asBitmap delivers a decoded Bitmap to the target. Each response with a
                        // non-empty sh_icon replaces the previously stored reference.
                        Glide.with(getContext())
                                .asBitmap().load(sh_icon)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                         imgBitmap = resource;
                                    }
                                });

                    }
                }
            }
        });
    }

    @Override
    public void requestFail(int requestCode) {

    }

    @Override
    public void requestStart(int requestCode) {

    }

    @Override
    protected boolean rightBarHidde() {
        // Returns true only for the title that ShezhiActivity passes for index 3; every other page
        // leaves the bar decision to the share response.
        HashMap znMap = (HashMap) getIntent().getSerializableExtra("znMap");
        if(znMap.get("title").equals("关于我们")){
            return true;
        }
        return false;
    }

    private PostData getPostDatas(){
        HashMap znMap = (HashMap) getIntent().getSerializableExtra("znMap");
        PostData postData = new PostData();
        // Tag 1 labels this request; requestSuc does not branch on it.
        postData.setTag(1);
        postData.setPostUrl("https://www.shopapp.example/xbsjb/fenxiangneirong");
        HashMap map = new HashMap();
        map.putAll(PostData.basePara(getContext()));
        // The page URL is sent as "shareUrl" so the server answers for this specific page.
        map.put("shareUrl",znMap.get("url"));
        postData.setPostParas(map);

        return postData;
    }

    @Override
    protected String getNaviTitle() {
        // initData also calls setNaviTitle with the title from znMap.
        return "资格认证页面";
    }

    @Override
    protected boolean leftBarHidde() {
        return false;
    }


}
