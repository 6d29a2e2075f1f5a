/*
 * Shows one item's detail screen, driven by a serialized "xmdata" map taken from the launching
 * Intent. Its "key" is posted to the backend, and the response's "obj" fills the label/value
 * TextViews, the bottom-bar buttons, a remark and a nine-grid image gallery. Every request goes
 * through commonPresenter with an integer tag, and requestSuc dispatches on that tag: 1 loads the
 * detail, 2/3 and 7/8 set shoucangFlag and zanFlag, 4 fetches a phone number, 5 opens an
 * ItemDialog, and 6 starts an Alipay payment. The detail response is kept in dataMap, which the
 * click handlers share, which they wait for before acting, and which is merged into the parameters
 * of later requests. Payment results return from a worker thread through mHandler, and a
 * successful payment reloads the detail.
 */
package com.privirix.androidsjb.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.shinichi.library.ImagePreview;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.assionhonty.lib.assninegridview.AssNineGridView;
import com.assionhonty.lib.assninegridview.AssNineGridViewAdapter;
import com.assionhonty.lib.assninegridview.ImageInfo;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.dialogs.ItemDialog;
import com.privirix.androidsjb.dialogs.ItempInfoDialog;
import com.privirix.androidsjb.dialogs.PayDialog;
import com.privirix.androidsjb.dialogs.WeixinTcDialog;
import com.privirix.androidsjb.mvp.base.BaseActivity;
import com.privirix.androidsjb.mvp.contract.CommonContract;
import com.privirix.androidsjb.mvp.inject.InjectPresenter;
import com.privirix.androidsjb.mvp.model.PostData;
import com.privirix.androidsjb.mvp.presenter.CommonPresenter;
import com.privirix.androidsjb.obean.KvCellBean;
import com.privirix.androidsjb.obean.PayResult;
import com.privirix.androidsjb.utils.HbUtils;
import com.privirix.androidsjb.utils.LogUtils;
import com.privirix.androidsjb.utils.NTextImageInfo;
import com.privirix.androidsjb.utils.UserUtils;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tarek360.instacapture.Instacapture;
import com.tarek360.instacapture.listener.SimpleScreenCapturingListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class XmXiangqingActivity extends BaseActivity implements CommonContract.ICommonView {
    KProgressHUD hud;
    @InjectPresenter
    CommonPresenter commonPresenter;

    ImageView bqImg2;
    AssNineGridView nineView;
    TextView headTitle;
    ImageView bottomBar1;
    ImageView bottomBar2;
    ImageView bottomBar3;
    RelativeLayout bottomBar4;
    TextView bottomBar4Text;
    TextView key1;
    TextView key2;
    TextView key3;
    TextView key4;
    TextView key5;
    TextView key6;
    TextView key7;
    TextView value1;
    TextView value2;
    TextView value3;
    TextView value4;
    TextView value5;
    TextView value6;
    TextView value7;
    TextView kjiedan;
    TextView kqu;
    TextView ksheng;
    TextView kshi;

    TextView vjiedan;
    TextView vqu;
    TextView vsheng;
    TextView vshi;
    RelativeLayout beizhuRelatview;
    TextView beizhuText;

    /**
     * Mirrors the server's "collect_flag" ("1" means true); it picks whether key9CellClick sends
     * tag 3 or tag 2 and changes only after that request succeeds.
     */
    boolean shoucangFlag;
    /**
     * Mirrors the server's "zan_flag"; true makes zanClick send tag 8, false sends tag 7, and it
     * flips only on a successful reply.
     */
    boolean zanFlag;
    /**
     * Binds each key/value TextView pair to the JSON field names that fill it, so the tag-1
     * handler can fill every row in one loop.
     */
    List<KvCellBean> kvList;
    /**
     * Holds the whole tag-1 "obj" and stays empty until that request succeeds, which is why the
     * click handlers return early on isEmpty(); tag 4 later overwrites its "dianhua" entry.
     */
    HashMap dataMap = new HashMap();
    /**
     * Loaded asynchronously and only when the share flag is on; if it is still null when a share
     * starts, the plain screenshot is shared without a footer.
     */
    Bitmap footerBitmap;
    IWXAPI wxApi;
    /**
     * Stays null until Glide finishes loading; until then rightClickAction ignores taps.
     */
    Bitmap wxShowBitmap;

    /**
     * True only when the detail's "jd_type" is 1; when false, the values are greyed and
     * key8CellClick shows "jd_alert" instead of proceeding.
     */
    boolean kejiedanflag = false;
    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.xmxiangqing_activity);
    }

    @Override
    protected void initViews() {
        hud = getHUD();
        kvList = new ArrayList<>();
        bqImg2 = (ImageView) $(R.id.xmxq_bqimg2);
        nineView = (AssNineGridView) $(R.id.xiangmu_nineview);
        headTitle = (TextView) $(R.id.xiangmu_ybhead_title);
        bottomBar1 = (ImageView) $(R.id.xmxq_bottom_bar1);
        bottomBar2 = (ImageView) $(R.id.xmxq_bottom_bar2);
        bottomBar3 = (ImageView) $(R.id.xmxq_bottom_bar3);
        bottomBar4 = (RelativeLayout) $(R.id.xmxq_bottom_bar4);
        bottomBar4Text = (TextView) $(R.id.xmxq_bottom_bar4_text);

        key1 = (TextView) $(R.id.xmxq_key1);
        key2 = (TextView) $(R.id.xmxq_key2);
        key3 = (TextView) $(R.id.xmxq_key3);
        key4 = (TextView) $(R.id.xmxq_key4);
        key5 = (TextView) $(R.id.xmxq_key5);
        key6 = (TextView) $(R.id.xmxq_key6);
        key7 = (TextView) $(R.id.xmxq_key7);

        value1 = (TextView) $(R.id.xmxq_value1);
        value2 = (TextView) $(R.id.xmxq_value2);
        value3 = (TextView) $(R.id.xmxq_value3);
        value4 = (TextView) $(R.id.xmxq_value4);
        value5 = (TextView) $(R.id.xmxq_value5);
        value6 = (TextView) $(R.id.xmxq_value6);
        value7 = (TextView) $(R.id.xmxq_value7);

        kjiedan = (TextView) $(R.id.xmxq_jiedan_key1);
        vjiedan = (TextView) $(R.id.xmxq_jiedan_value1);

        ksheng = (TextView) $(R.id.xmxq_sheng_key4);
        vsheng = (TextView) $(R.id.xmxq_sheng_value4);
        kshi = (TextView) $(R.id.xmxq_shi_key4);
        vshi = (TextView) $(R.id.xmxq_shi_valiiue4);
        kqu = (TextView) $(R.id.xmxq_qu_key4);
        vqu = (TextView) $(R.id.xmxq_qu_value4);

        beizhuRelatview = (RelativeLayout) $(R.id.xiangmu_xin_beizhu);
        beizhuText = (TextView) $(R.id.xiangmu_xin_beizhu_text);

        // Each KvCellBean pairs a label view and its JSON field with a value view and its field;
        // for example, key1's text comes from "xuqiu_text" and value1's from "xuqiu".
        kvList.add(new KvCellBean(kjiedan, "jiedan_text", vjiedan, "jiedan"));
        kvList.add(new KvCellBean(key1, "xuqiu_text", value1, "xuqiu"));
        kvList.add(new KvCellBean(key2, "kongjian_text", value2, "kongjian"));
        kvList.add(new KvCellBean(key3, "mianji_text", value3, "mianji"));
        kvList.add(new KvCellBean(key4, "chengshi_text", value4, "chengshi"));

        kvList.add(new KvCellBean(ksheng, "sheng_text", vsheng, "sheng"));
        kvList.add(new KvCellBean(kshi, "shi_text", vshi, "shi"));
        kvList.add(new KvCellBean(kqu, "qu_text", vqu, "qu"));

        kvList.add(new KvCellBean(key5, "diduan_text", value5, "diduan"));
        kvList.add(new KvCellBean(key6, "shijian_text", value6, "shijian"));
        kvList.add(new KvCellBean(key7, "dianhua_text", value7, "dianhua"));

    }

    @Override
    protected void initData() {
        // Registered before any share can happen, because shareImageToWx sends through wxApi
        // without checking it.
        wxApi = regToWeiXin();

        // Starts the tag-1 detail request; all view filling happens later in requestSuc.
        commonPresenter.sendPostInfo(getPostDatas());

        // The Intent must carry "xmdata" with a String under "bq_img2"; an empty string keeps
        // bqImg2 at its layout visibility.
        HashMap xmData = (HashMap) getIntent().getSerializableExtra("xmdata");
        String bqImg2Url = (String) xmData.get("bq_img2");
        if (bqImg2Url.length() > 0) {
            Glide.with(this).load(bqImg2Url).into(bqImg2);
            bqImg2.setVisibility(View.VISIBLE);
        }

        createRightBarIcon();

        // The footer appended to shared screenshots is fetched only when the share flag is set and
        // an image URL is configured.
        if (UserUtils.getXmShareFlag(this)) {
            String shareImg = UserUtils.getXmShareImg(this);
            if (shareImg.length() > 0) {
                Glide.with(this).asBitmap().load(shareImg).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        footerBitmap = resource;
                    }
                });
            }
        }

        // This bitmap is what the right-bar dialog shows; an empty URL leaves wxShowBitmap null,
        // so the right bar does nothing.
        String xmWXImage = UserUtils.getXmWXImage(this);
        if (xmWXImage.length() > 0) {
            Glide.with(this).asBitmap().load(xmWXImage).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    wxShowBitmap = resource;
                }
            });
        }

    }

    /**
     * Shows the right bar only after its bitmap has loaded, so a missing or failed image leaves
     * the bar hidden.
     */
    private void createRightBarIcon() {
        String bar_image = UserUtils.getXmBarImage(this);
        LogUtils.e(bar_image);
        if (bar_image.length() > 0) {
            Glide.with(this).asBitmap().load(bar_image).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    setRightImg(resource);
                    setRightBarShow(true);
                }
            });
        }
    }

    /**
     * Copies the configured text to the clipboard and then shows the dialog; both are skipped
     * while wxShowBitmap has not loaded.
     */
    @Override
    protected void rightClickAction() {
        if (wxShowBitmap == null) {
            return;
        }
        String wxText = UserUtils.getXmWxKefu(this);
        copyToClipboard(wxText);
        new WeixinTcDialog(this, wxShowBitmap).show();
    }

    @Override
    protected String getNaviTitle() {
        return "项目详情";
    }

    @Override
    protected boolean leftBarHidde() {
        return false;
    }

    /**
     * The sheet's option index is passed straight to shareImageToWx as the WeChat scene, so the
     * option order must stay session (0) then timeline (1).
     */
    private void showShareDialog(final Bitmap bitmap){
        AlertView alertView = new AlertView("分享到", null, "取消", null,
                new String[]{"微信好友", "朋友圈"},
                XmXiangqingActivity.this, AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // Cancel is filtered out here so its position never reaches WeChat as a scene.
                if (position == AlertView.CANCELPOSITION) return;
                shareImageToWx(bitmap, position);
            }
        });
        alertView.show();
    }

    //分享到微信
    private void shareImageToWx(Bitmap bitmap, int scene) {
        if (bitmap == null) return;

        WXImageObject imgObj = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        // The current time in milliseconds serves as a transaction id that lets the SDK's callback
        // be matched to this request.
        req.transaction = Long.toString(System.currentTimeMillis());
        req.scene = scene;      //SendMessageToWX.Req.WXSceneTimeline为发到朋友圈, 0 为好友
        wxApi.sendReq(req);
    }

    /**
     * Scales both axes by the same factor with filtering on; for example, a 540-px-wide bitmap
     * with scale 2.0 becomes 1080 px wide and twice as tall.
     */
    public Bitmap bitMapScale(Bitmap bitmap, float scale) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into a directory on external storage, named by
     * the current time in milliseconds. It then inserts the file into MediaStore and broadcasts a
     * scan; write failures are only printed, and the later steps still run.
     */
    public void saveImageToGallery(Bitmap bmp) {//bmp为要保存的Bitmap
        Context context = getContext();
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "Boohee");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 其次把文件插入到系统图库
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 最后通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * Builds the tag-1 detail request, which carries only the item "key" plus the shared base
     * parameters.
     */
    private PostData getPostDatas() {
        HashMap xmData = (HashMap) getIntent().getSerializableExtra("xmdata");
        PostData postData = new PostData();
        postData.setTag(1);
        postData.setPostUrl("https://www.backend.example/sjb3fb/xmxiangq3");

        HashMap paraMap = new HashMap();
        paraMap.put("key", xmData.get("key"));
        paraMap.putAll(PostData.basePara(getContext()));
        postData.setPostParas(paraMap);
        return postData;
    }

    @Override
    public void requestStart(int tag) {
        // Shown for every tag; both requestSuc and requestFail dismiss it, so each request start
        // pairs with one dismiss.
        hud.show();
    }

    @Override
    public void requestSuc(JSONObject response, int tag) {
        hud.dismiss();
        LogUtils.e(response);
        // Presenter callbacks may arrive off the UI thread, so all view and flag updates are
        // posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tag == 1) {
                    if (checkHttp(response)) {
                        JSONObject obj = response.getJSONObject("obj");
                        LogUtils.e(obj);
                        // Merges rather than replaces, so a reload after payment overwrites
                        // returned keys while keeping any entries the new reply omits.
                        dataMap.putAll(parseToHashMap(obj));

                        int jdType = obj.getInteger("jd_type");
                        kejiedanflag = (jdType == 1);
                        // Every row's label and value come straight from the response; when
                        // ordering is not allowed, the values are recoloured grey.
                        for(KvCellBean bean: kvList){
                            bean.key.setText(obj.getString(bean.keyStr));
                            bean.value.setText(obj.getString(bean.valueStr));
                            if(!kejiedanflag){
                                bean.value.setTextColor(getResources().getColor(R.color.colorda5a5a5));
                            }
                        }

                        // Shown only for a non-empty header and never hidden again in this class.
                        if (obj.getString("table_header").length()>0) {
                            headTitle.setVisibility(View.VISIBLE);
                            headTitle.setText(obj.getString("table_header"));
                        }

                        shoucangFlag = obj.getString("collect_flag").equals("1");
                        zanFlag = obj.getString("zan_flag").equals("1");

                        // Each of the four bottom controls is visible only when its "*_show" field
                        // is exactly the string "1"; any other value hides it.
                        if (obj.getString("sharebtn_show").equals("1")) {
                            bottomBar1.setVisibility(View.VISIBLE);
                        } else {
                            bottomBar1.setVisibility(View.GONE);
                        }

                        if (obj.getString("zanbtn_show").equals("1")) {
                            bottomBar2.setVisibility(View.VISIBLE);
                        } else {
                            bottomBar2.setVisibility(View.GONE);
                        }

                        if (obj.getString("scbtn_show").equals("1")) {
                            bottomBar3.setVisibility(View.VISIBLE);
                        } else {
                            bottomBar3.setVisibility(View.GONE);
                        }

                        if (obj.getString("jiedanbtn_show").equals("1")) {
                            bottomBar4.setVisibility(View.VISIBLE);
                            bottomBar4Text.setText(obj.getString("jiedanbtn_text"));
                        } else {
                            bottomBar4.setVisibility(View.GONE);
                        }

                        if (obj.getString("beizhu").length() > 0) {
                            beizhuRelatview.setVisibility(View.VISIBLE);
                            beizhuText.setText(obj.getString("beizhu"));
                        }

                        // Both the thumbnail and the full image use the same "img_url", and
                        // "img_str" carries each image's caption text.
                        JSONArray imgList = obj.getJSONArray("imgList");
                        List imgInfoList = new ArrayList<>();
                        for (int i = 0; i < imgList.size(); i++) {
                            JSONObject jsonObject = imgList.getJSONObject(i);
                            NTextImageInfo info = new NTextImageInfo();
                            info.setImgStr(jsonObject.getString("img_str"));
                            info.setBigImageUrl(jsonObject.getString("img_url"));
                            info.setThumbnailUrl(jsonObject.getString("img_url"));
                            imgInfoList.add(info);
                        }
                        // With no images, the nine-grid stays at its layout visibility and gets no
                        // adapter.
                        if (imgInfoList.size() > 0) {
                            nineView.setAdapter(new MyAssAdapter(imgInfoList));
                            nineView.setVisibility(View.VISIBLE);
                        }
                        // Refreshes both icons from the flags just read, because the layout's
                        // icons do not reflect server state.
                        setImgShoucang();
                        setImgZan();
                    }
                } else if (tag == 2) {
                    // Tags 2 and 3 only set the local flag after the server confirms, so a failed
                    // request leaves the icon unchanged.
                    if (checkHttp(response)) {
                        shoucangFlag = true;
                        setImgShoucang();
                    }
                } else if (tag == 3) {
                    if (checkHttp(response)) {
                        shoucangFlag = false;
                        setImgShoucang();
                    }
                } else if (tag == 4) {
                    // On success "obj" is the phone number itself; storing it in dataMap lets
                    // key7CellClick copy or dial it later.
                    if (checkHttp(response)) {
                        String phone_num = response.getString("obj");
                        dataMap.put("dianhua", phone_num);
                        value7.setText(phone_num);
                    } else {
                        toastL(response.getString("msg"));
                    }
                } else if (tag == 5) {
                    // The reply is a list of item maps shown in an ItemDialog; the help and
                    // agreement callbacks both open WebViewActivity using the item's "it_nxtitle"
                    // and "it_nxurl".
                    if (checkHttp(response)) {
                        List<Map> dataList = parseToList(response.getJSONArray("obj"));
                        ItemDialog dialog = new ItemDialog(getContext(), dataList);
                        dialog.setDialogBtnClickLister(new ItemDialog.DialogBtnClickLister() {
                            @Override
                            public void wenhaoClick(Map map) {
                                HashMap paraMap = new HashMap();
                                paraMap.put("title", map.get("it_nxtitle"));
                                paraMap.put("url", map.get("it_nxurl"));
                                pushActivity(WebViewActivity.class, "znMap", paraMap);
                            }

                            @Override
                            public void xieyiClick(Map map) {
                                HashMap paraMap = new HashMap();
                                paraMap.put("title", map.get("it_nxtitle"));
                                paraMap.put("url", map.get("it_nxurl"));
                                pushActivity(WebViewActivity.class, "znMap", paraMap);
                            }

                            @Override
                            public void okbutClick(Map map) {
                                showPayView(map);
                            }

                            @Override
                            public void infoClick(Map map) {
                                showInfoDialog(map);
                            }
                        });
                        dialog.show();
                    } else {
                        toastL(response.getString("msg"));
                    }
                } else if (tag == 6) {
                    // "obj" is an order string for Alipay; payV2 blocks until the user finishes,
                    // so it runs on a new thread and reports back through mHandler.
                    if (checkHttp(response)) {
                        final String orderStr = response.getString("obj");
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(XmXiangqingActivity.this);
                                // The true argument asks the SDK to show its own loading UI while
                                // it pays.
                                Map<String, String> result = alipay.payV2(orderStr, true);
                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        };
                        // 支付调用放在子线程中执行
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else {
                        toastL(response.getString("msg"));
                    }

                } else if (tag == 7) {
                    if (checkHttp(response)) {
                        // Tags 7 and 8 update zanFlag only on confirmed success, mirroring tags 2
                        // and 3.
                        zanFlag = true;
                        setImgZan();
                    }
                } else if (tag == 8) {
                    if (checkHttp(response)) {
                        zanFlag = false;
                        setImgZan();
                    }
                }
            }
        });
    }

    private void showInfoDialog(Map map) {
        new ItempInfoDialog(this,map).show();
    }

    /**
     * The price is turned into text by string concatenation, so a missing "it_payprice" is
     * displayed as "null".
     */
    private void showPayView(Map map) {
        PayDialog dialog = new PayDialog(this, "" + map.get("it_payprice"));
        dialog.setOnPayClickLinster(new PayDialog.PayClickLinster(){
            @Override
            public void payClick() {
                payClickAction(map);
            }
        }).show();
    }

    private void payClickAction(Map map) {
        commonPresenter.sendPostInfo(getPostDatas6(map));
    }

    /**
     * The order of puts decides which values win. Base parameters go first and dataMap overrides
     * them; then key and phone fields are set, the chosen item map overrides any of those with the
     * same names, and "od_pmoney" is written last.
     */
    private PostData getPostDatas6(Map map) {
        HashMap xmData = (HashMap) getIntent().getSerializableExtra("xmdata");
        PostData postData = new PostData();
        postData.setTag(6);
        postData.setPostUrl("https://www.backend.example/znapipay2/zfbdingdan2");

        Map paramap = new HashMap();
        paramap.putAll(PostData.basePara(getContext()));
        paramap.putAll(dataMap);

        paramap.put("key", xmData.get("key"));
        paramap.put("od_phone", UserUtils.getPhone(getContext()));
        paramap.put("od_rsaphone", dataMap.get("dianhua_rsa"));
        paramap.putAll(map);
        paramap.put("od_pmoney", map.get("it_payprice"));

        // A fresh random UUID on each pay tap gives every order request its own id, which is also
        // part of md5key.
        UUID uuid = UUID.randomUUID();
        String orderId = uuid.toString();
        paramap.put("od_orderid", orderId);
        paramap.put("od_udid", UserUtils.getUDID(getContext()));

        // The digest input is the order id twice and then the detail's "dianhua_rsa", joined by a
        // fixed separator string; the server must build the same string to check it.
        String str =  orderId + "MD5_SALT_PLACEHOLDER" + orderId + "MD5_SALT_PLACEHOLDER" + dataMap.get("dianhua_rsa");

        paramap.put("md5key", HbUtils.md5(str));

        postData.setPostParas(paramap);
        return postData;
    }

    /**
     * The digest covers "dianhua_rsa" from xmdata, the device UDID and the user's phone, in that
     * order, joined by the same fixed separator.
     */
    private PostData getPostDatas4() {
        HashMap xmData = (HashMap) getIntent().getSerializableExtra("xmdata");
        String md5str = xmData.get("dianhua_rsa") + "MD5_SALT_PLACEHOLDER"
                + UserUtils.getUDID(getContext()) + "MD5_SALT_PLACEHOLDER"
                + UserUtils.getPhone(getContext());

        PostData postData = new PostData();
        postData.setTag(4);
        postData.setPostUrl("https://www.backend.example/xbsjb2/xmxiangqdh2");

        Map paramap = new HashMap();
        paramap.putAll(PostData.basePara(getContext()));
        // xmdata goes in first so that dataMap entries with the same names replace it; "rsaValue",
        // however, is always taken from xmdata.
        paramap.putAll(xmData);
        paramap.putAll(dataMap);
        paramap.put("rsaValue", xmData.get("dianhua_rsa"));
        paramap.put("md5key", HbUtils.md5(md5str));

        postData.setPostParas(paramap);
        return postData;
    }

    /**
     * Tags 3, 8, 2 and 7 share one shape (key plus base parameters) and differ only in tag and
     * URL; requestSuc turns each success into a flag change.
     */
    private PostData getPostDatas3() {
        HashMap xmData = (HashMap) getIntent().getSerializableExtra("xmdata");
        PostData postData = new PostData();
        postData.setTag(3);
        postData.setPostUrl("https://www.backend.example/xbsjb2/qxshouc2");

        Map paramap = new HashMap();
        paramap.put("key", xmData.get("key"));
        paramap.putAll(PostData.basePara(getContext()));
        postData.setPostParas(paramap);
        return postData;
    }

    private PostData getPostDatas8() {
        HashMap xmData = (HashMap) getIntent().getSerializableExtra("xmdata");
        PostData postData = new PostData();
        postData.setTag(8);
        postData.setPostUrl("https://www.backend.example/xbsjb2/qxzan2");

        Map paramap = new HashMap();
        paramap.put("key", xmData.get("key"));
        paramap.putAll(PostData.basePara(getContext()));
        postData.setPostParas(paramap);
        return postData;
    }

    private PostData getPostDatas2() {
        HashMap xmData = (HashMap) getIntent().getSerializableExtra("xmdata");
        PostData postData = new PostData();
        postData.setTag(2);
        postData.setPostUrl("https://www.backend.example/xbsjb2/tjshouc2");

        HashMap paraMap = new HashMap();
        paraMap.putAll(PostData.basePara(getContext()));
        paraMap.put("key", xmData.get("key"));
        postData.setPostParas(paraMap);
        return postData;
    }

    private PostData getPostDatas7() {
        HashMap xmData = (HashMap) getIntent().getSerializableExtra("xmdata");
        PostData postData = new PostData();
        postData.setTag(7);
        postData.setPostUrl("https://www.backend.example/xbsjb2/tjzan2");

        HashMap paraMap = new HashMap();
        paraMap.putAll(PostData.basePara(getContext()));
        paraMap.put("key", xmData.get("key"));
        postData.setPostParas(paraMap);
        return postData;
    }
    /**
     * Sends xmdata and the full detail so the server can return the list shown in the ItemDialog
     * for tag 5.
     */
    private PostData getPostDatas5() {
        HashMap xmData = (HashMap) getIntent().getSerializableExtra("xmdata");
        PostData postData = new PostData();
        postData.setTag(5);
        postData.setPostUrl("https://www.backend.example/xbsjb2/cellzmtm2");

        Map paramap = new HashMap();
        paramap.putAll(PostData.basePara(getContext()));
        paramap.putAll(xmData);
        paramap.putAll(dataMap);
        postData.setPostParas(paramap);
        return postData;
    }

    @Override
    public void requestFail(int tag) {
        // Only hides the HUD; no flag or view changes, so the user can simply tap again.
        hud.dismiss();
    }

    /**
     * Acts only once the detail has loaded and the stored number is non-empty and contains no
     * "****"; the sheet's option 0 copies the number and option 1 dials it.
     */
    public void key7CellClick(View view) {
        if (dataMap.isEmpty()) return;

        final String dianhua = (String) dataMap.get("dianhua");
        if(dianhua.length() == 0) return;
        if (dianhua.contains("****")) return;

        new AlertView( "请选择", null, "取消", null,
                new String[]{"复制号码", "拨打电话"},
                this, AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == 0) {
                    copyToClipboard(dianhua);
                    toastL( "已复制到剪切板");
                } else if (position == 1) {
                    HbUtils.phoneCall(getContext(), dianhua);
                }
            }
        }).show();
    }

    /**
     * When ordering is not allowed, it shows "jd_alert" and, on confirm, restyles the bottom
     * button with "jd_buttext" in grey. Otherwise "rz_type" "3" leads to a tag-4 or tag-5 request,
     * "1" leads to RenzhengXuanzeActivity through a confirm sheet, and any other value, including
     * null, opens ShimingZhongActivity.
     */
    public void key8CellClick(View view) {
        if (dataMap.isEmpty()) return;
        String rz_type = (String) dataMap.get("rz_type");
        LogUtils.e("##########");
        LogUtils.e(dataMap);
        LogUtils.e(rz_type);
        LogUtils.e("##########");

        if(!kejiedanflag){
            new AlertView((String) dataMap.get("jd_alert"), null, null, null,
                    new String[]{"确定"},
                    this, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    bottomBar4Text.setText((String) dataMap.get("jd_buttext"));
                    bottomBar4Text.setTextColor(getResources().getColor(R.color.colorda5a5a5));
                    bottomBar4.setBackgroundResource(R.drawable.xmxq_radius_7_21);
                }
            }).show();
            return;
        }


        if ("3".equals(rz_type)) {
            // The cast requires fastjson to have parsed "kekan_flag" as an Integer; 1 fetches the
            // phone number (tag 4), and any other value loads the item list (tag 5).
            int kekan_flag = (int) dataMap.get("kekan_flag");
            if (kekan_flag == 1) {
                commonPresenter.sendPostInfo(getPostDatas4());
            } else {
                commonPresenter.sendPostInfo(getPostDatas5());
            }

        } else if("1".equals(rz_type)) {
            AlertView alertView = new AlertView("接单资格认证", "填写认证请求",
                    "取消", null,
                    new String[]{"确定"},
                    this, AlertView.Style.ActionSheet, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    if (position == 0) {
                        pushActivity(RenzhengXuanzeActivity.class);
                    }
                }
            });
            alertView.show();
        }else{
            pushActivity(ShimingZhongActivity.class);
        }
    }

    public void key9CellClick(View view) {
        if (dataMap.isEmpty()) return;

        // The flag changes only when a reply succeeds, so tapping twice before the first reply
        // sends the same request twice.
        if (shoucangFlag) {
            commonPresenter.sendPostInfo(getPostDatas3());
        } else {
            commonPresenter.sendPostInfo(getPostDatas2());
        }
    }

    public void zanClick(View view) {
        if (dataMap.isEmpty()) return;

        if (zanFlag) {
            commonPresenter.sendPostInfo(getPostDatas8());
        } else {
            commonPresenter.sendPostInfo(getPostDatas7());
        }
    }

    public void fenXiangClick(View view) {
        // Captures the current screen and shares it; capture failures fall through to the
        // listener's default handling and share nothing.
        Instacapture.INSTANCE.capture(this, new SimpleScreenCapturingListener() {
            @Override
            public void onCaptureComplete(Bitmap bitmap) {
                if (footerBitmap != null) {
                    Canvas canvas = new Canvas(bitmap);
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    int footerWidth = footerBitmap.getWidth();
                    canvas.drawBitmap(bitmap, 0, 0, null);
                    // The footer is scaled to the screenshot's width and drawn over its bottom
                    // edge. For example, a 1080-px screenshot and a 540×200 footer give rate 2.0,
                    // so a 1080×400 footer is drawn at y = height − 400.
                    float rate = width * 1.f / footerWidth;
                    Bitmap scaledFooter = bitMapScale(footerBitmap, rate);
                    canvas.drawBitmap(scaledFooter, 0, height - scaledFooter.getHeight(), null);
                    showShareDialog(bitmap);
                } else {
                    showShareDialog(bitmap);
                }
            }
        });
    }

    /**
     * Same toggle as key9CellClick, for a second view that triggers it.
     */
    public void xinkey9CellClick(View view) {
        if (dataMap.isEmpty()) return;

        if (shoucangFlag) {
            commonPresenter.sendPostInfo(getPostDatas3());
        } else {
            commonPresenter.sendPostInfo(getPostDatas2());
        }
    }

    /**
     * Keeps the icon in step with shoucangFlag; call it after every change to the flag.
     */
    public void setImgShoucang() {
        bottomBar3.setImageResource(shoucangFlag ? R.mipmap.x_shoucan1 : R.mipmap.x_shoucan0);
    }

    public void setImgZan() {
        bottomBar2.setImageResource(zanFlag ? R.mipmap.x_zan1 : R.mipmap.x_zan0);
    }

    /**
     * On a tap, collects the full-size URLs of all grid images and opens ImagePreview at the
     * tapped index, with drag-to-close and a close button and without the download button.
     */
    private class MyAssAdapter extends AssNineGridViewAdapter {
        public MyAssAdapter(Context context, List<ImageInfo> imageInfo) {
            super(context, imageInfo);
        }

        public MyAssAdapter(List<ImageInfo> imageInfo) {
            super(XmXiangqingActivity.this, imageInfo);
        }

        @Override
        public void onImageItemClick(Context context, AssNineGridView nineGridView, int index, List<ImageInfo> imageInfo) {
            List<String> imgList = new ArrayList();
            for (ImageInfo item : imageInfo) {
                imgList.add(item.getBigImageUrl());
            }

            ImagePreview.getInstance()
                    .setContext(XmXiangqingActivity.this)
                    .setIndex(index)
                    .setImageList(imgList)
                    .setEnableDragClose(true)
                    .setShowCloseButton(true) // 显示关闭按钮
                    .setShowDownButton(false)
                    .start();
        }
    }

    /**
     * The message code for a payment result; it is the only value mHandler acts on, and other
     * codes are ignored.
     */
    private static final int SDK_PAY_FLAG = 2198;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        toastL("支付成功");
                        // A successful payment triggers the tag-1 detail request again so the
                        // screen shows the updated state.
                        commonPresenter.sendPostInfo(getPostDatas());
                    } else {
                        toastL("支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
}
