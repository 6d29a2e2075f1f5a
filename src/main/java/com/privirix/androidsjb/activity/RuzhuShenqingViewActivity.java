/*
 * A shop sign-up form that loads its choices from the server, collects the applicant's details and
 * pays the sign-up fee through the Alipay SDK. initData posts a config request, and requestSuc
 * fills the category grid, the range list, the agreement links and two banner images. A grid tap
 * opens a subcategory dialog, and selectXiaoLei then sets the monthly and yearly prices and help
 * links, with subcategory values winning over category ones. The logo comes from the album
 * (request 101) and the place from the map (request 789). The sign-up button checks the form and
 * opens a popup whose pay button posts a multipart order, runs PayTask on a worker thread and
 * reports back through mHandler. A fee must be picked after each subcategory choice, because
 * selectXiaoLei resets the chosen price to "0".
 */
package com.privirix.androidsjb.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.shinichi.library.tool.text.MD5Util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.amap.api.services.core.PoiItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.codingending.popuplayout.PopupLayout;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.dialogs.XlXuanzeDialog;
import com.privirix.androidsjb.mvp.base.BaseActivity;
import com.privirix.androidsjb.mvp.contract.CommonContract;
import com.privirix.androidsjb.mvp.inject.InjectPresenter;
import com.privirix.androidsjb.mvp.model.PostData;
import com.privirix.androidsjb.mvp.presenter.CommonPresenter;
import com.privirix.androidsjb.obean.PayResult;
import com.privirix.androidsjb.utils.GlideEngine;
import com.privirix.androidsjb.utils.LogUtils;
import com.privirix.androidsjb.utils.UserUtils;
import com.privirix.androidsjb.views.MyGridView;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.shehuan.niv.NiceImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Serves as the presenter's view for the config request and as the grid's click listener. All form
 * state lives in the fields below and is read only when doPayAction builds the order.
 */
public class RuzhuShenqingViewActivity extends BaseActivity implements CommonContract.ICommonView, AdapterView.OnItemClickListener {
    @InjectPresenter
    CommonPresenter commonPresenter;

    /**
     * Shown for the config request and for the order request, and dismissed in their success or
     * failure callbacks.
     */
    KProgressHUD hud;
    MyGridView gridView2; //使用Grid展示服务大类分类列表
    CellGridApter gridApter;
    /**
     * Backing list of the grid adapter. It starts empty and is first filled by requestSuc. After
     * that it is rebuilt from dlMapList on every subcategory choice, which redraws the grid.
     */
    List<Map> gridList;
    String shengStr = "";
    String shiStr = "";
    /**
     * Both maps receive, by putAll, the entries of the last chosen category and subcategory. The
     * adapter compares dlMap with each row to find the highlighted cell, and shows xlMap's xl_name
     * in it.
     */
    Map dlMap = new HashMap();
    Map xlMap = new HashMap();
    List<Map> dlMapList = new ArrayList<>(); //存放大类数据
    List<Map> fwMapList = new ArrayList<>(); //存放服务范围数据
    /**
     * Replaced as a whole on each non-empty range choice and handed back to the range dialog as
     * its current selection; its xl_id values are joined into the order.
     */
    List<Map> fwSelectMapList = new ArrayList<>(); //存放服务范围中选择的内容
    /**
     * The help-page links and prices below are reset by selectXiaoLei before the new category and
     * subcategory values are applied.
     */
    String yfwebUrl = "";
    String nfwebUrl = "";
    /**
     * "0" means no price is offered, and yuefeiClick and nianfeiClick ignore taps while their
     * price is "0".
     */
    String yfJiageStr = "0";
    String nfJiageStr = "0";
    String jiageXuanzeStr = "0"; //0 表示未选状态，否则为所选的价格
    String xieyiUrl = ""; //协议地址
    String yfPayUrl = ""; //支付协议地址
    String yfPayTitle = "";
    /**
     * Both agreement flags start true, so the agreements count as accepted until the user taps a
     * check image to toggle them.
     */
    boolean tongyiXiyieFlag = true; //同意协议
    boolean tongyiZhifuxiyi = true;
    //ui部分
    View fanweiLine;
    RelativeLayout fanweiReLay; //如果大类有范围选择则需要显示
    EditText fanweiEt;
    ImageView imageView0, imageView7; //服务端下发的图片
    TextView touxiang1, touxiang2,
            yuefei1, yuefei2, yuefeiyuan, nianfei1, nianfei2, nianfeiyuan,
            weizhi1, mingcheng1, mingcheng2;
    NiceImageView logoImage;
    EditText mingcheng, shoujihao, shuoming, weizhi;
    ImageView nianfeiwenhao, yuefeiwenhao,
            nianfeixuan, yuefeixuan; //问号和选项选择
    //pop窗口自定义控件
    PopupLayout popupLayout;
    TextView popView_value10, popView_value11, popView_value01;
    ImageView popXyImg; //协议图片

    /**
     * Stays null until an album pick decodes; doPayAction then falls back to a bundled icon and
     * keeps it here.
     */
    Bitmap logoBitMap;
    /**
     * Stays null until the map screen returns a place; the order then sends empty address and
     * coordinate fields.
     */
    PoiItem poiItem = null; //选择的位置信息
    String fb_rzdlid = ""; //业务大类ID
    String fb_rzxlid = "";
    String fb_rztype = ""; //1 月费 2 年费
    /**
     * Set by the subcategory callback from the category's dl_sjflag value.
     */
    String fb_rzsheji = "0"; //1服务范围可进行多选 0不可进行多选

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ruzhushenqingview_activity);
    }

    @Override
    protected void initViews() {
        hud = getHUD();
        gridList = new ArrayList<>();
        $(R.id.ruzhusq_view_navi).setBackgroundResource(R.color.colordf7f7f7);
        setGrayLeftBar(true);
        imageView0 = (ImageView) $(R.id.rzsq_activity_image0);
        gridView2 = (MyGridView) $(R.id.rzsq_activity_grid2);
        imageView7 = (ImageView) $(R.id.rzsq_activity_image7);
        yuefei1 = (TextView) $(R.id.rzsq_activity_yuefei_text1);
        yuefei2 = (TextView) $(R.id.rzsq_activity_yuefei_text2);
        yuefeiyuan = (TextView) $(R.id.rzsq_activity_yuefei_jine_1);
        yuefeiwenhao = (ImageView) $(R.id.rzsq_activity_yuefei_wenhao);
        yuefeiwenhao.setVisibility(View.GONE);
        yuefeixuan = (ImageView) $(R.id.rzsq_activity_yuefei_img_zt_1);
        nianfei1 = (TextView) $(R.id.rzsq_activity_nianfei_text1);
        nianfei2 = (TextView) $(R.id.rzsq_activity_nianfei_text2);
        nianfeiyuan = (TextView) $(R.id.rzsq_activity_nianfei_jine_1);
        nianfeiwenhao = (ImageView) $(R.id.rzsq_activity_nianfei_wenhao);
        nianfeiwenhao.setVisibility(View.GONE);
        nianfeixuan = (ImageView) $(R.id.rzsq_activity_nianfei_img_zt_1);
        fanweiReLay = (RelativeLayout) $(R.id.rzsq_activity_fanwei);
        fanweiLine = $(R.id.rzsq_activity_fanwei_line);
        logoImage = (NiceImageView) $(R.id.rzsq_activity_logo_img);
        mingcheng = (EditText) $(R.id.rzsq_activity_mingcheng_edt);
        shoujihao = (EditText) $(R.id.rzsq_activity_shouji_edt);
        weizhi = (EditText) $(R.id.rzsq_activity_weizhi_edt);
        fanweiEt = (EditText) $(R.id.rzsq_activity_fanwei_edt);
        shuoming = (EditText) $(R.id.rzsq_activity_shuoming_edt);
        // The adapter reads gridList directly, so the grid shows nothing until requestSuc adds the
        // categories.
        gridApter = new CellGridApter();
        gridView2.setAdapter(gridApter);
        // Grid taps go to onItemClick, which opens the subcategory dialog for the tapped category.
        gridView2.setOnItemClickListener(this);

        //设置需要显示的pop相关内容
        View popView = View.inflate(this, R.layout.ruzhushengqin_pop, null);
        popView.findViewById(R.id.rz_pop_cha).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupLayout.dismiss();
            }
        });
        // Opens the payment agreement page with the title and address taken from requestSuc; both
        // are empty if this is tapped before that data arrives.
        popView.findViewById(R.id.rz_pop_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap map = new HashMap();
                map.put("title", yfPayTitle);
                map.put("url", yfPayUrl);
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("znMap", map);
                startActivity(intent);
            }
        });
        // The popup's pay button is the only caller of doPayAction.
        popView.findViewById(R.id.rz_pop_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPayAction();
            }
        });
        // value01 is set by the subcategory callback, and value10 and value11 by yuefeiClick or
        // nianfeiClick, so the popup shows the current choice.
        popView_value01 = (TextView) popView.findViewById(R.id.rz_pop_value01);
        popView_value10 = (TextView) popView.findViewById(R.id.rz_pop_value10);
        popView_value11 = (TextView) popView.findViewById(R.id.rz_pop_value11);
        popXyImg = (ImageView) popView.findViewById(R.id.rz_pop_xy_img);
        popXyImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the payment agreement flag that doPayAction checks, and swaps the check
                // image to match.
                tongyiZhifuxiyi = !tongyiZhifuxiyi;
                popXyImg.setImageResource(tongyiZhifuxiyi
                        ? R.mipmap.hetongselect_3 : R.mipmap.hetongunselect_3);
            }
        });

        // The popup is built once here and reused; ruzhuAnniuCick shows it and doPayAction
        // dismisses it.
        popupLayout = PopupLayout.init(this, popView);

    }

    //创建订单并发起支付
    private void doPayAction() {
        //首先进行协议是否同意
        if (!tongyiZhifuxiyi) {
            // When the payment agreement is unticked, nothing is sent and the popup stays open.
            toastL("你需要同意支付协议");
        } else {
            // The popup closes before the request, so any later toast appears over the form.
            popupLayout.dismiss();
            //开始支付并且创建订单
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Stays up until one of the two OkHttp callbacks dismisses it.
                    hud.show();
                    // A new client is built for each order.
                    OkHttpClient client = new OkHttpClient.Builder().build();
                    //创建MultipartBody.Builder，用于添加请求的数据
                    MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM); //表单类型
                    //开始添加参数部分
                    Map postMap = new HashMap();
                    // The base parameters go in first, so any later put with the same key replaces
                    // them.
                    postMap.putAll(PostData.basePara(getContext())); //获取基础数据
                    postMap.put("fb_user", UserUtils.getPhone(getContext())); //当前用户
                    postMap.put("fb_rzdlid", fb_rzdlid); //传入的大类和小类
                    postMap.put("fb_rzxlid", fb_rzxlid);
                    postMap.put("fb_rztype", fb_rztype); //传入支付类型
                    postMap.put("fb_rzname", mingcheng.getText().toString().trim()); //名称
                    // "1" when the chosen category allows service ranges, which decides the branch
                    // below.
                    postMap.put("fb_rzsheji", fb_rzsheji); //是否有服务范围

                    //是否是选择的服务范围
                    if ("1".equals(fb_rzsheji)) { //这里需要看是否是选择的服务范围
                        //这里需要拿到所有使用的小类
                        StringBuffer sfb_rzxl = new StringBuffer();
                        // Joins the selected range ids. For ids 3 and 7 this builds "3,7," and the
                        // trim below turns it into "3,7".
                        for (Map map : fwSelectMapList) {
                            sfb_rzxl.append(map.get("xl_id")).append(",");
                        }
                        String sxl = sfb_rzxl.toString();
                        // With no ranges chosen the string stays empty, and this check keeps
                        // subSequence from being called with an end of -1.
                        if (sxl.length() > 0) { //去掉末尾的逗号
                            sxl = sfb_rzxl.subSequence(0, sxl.length() - 1).toString();
                        }
                        // Replaces the single subcategory id put into this map earlier; in the
                        // other branch it is replaced by an empty string.
                        postMap.put("fb_rzxlid", sxl); //传入全部的数据
                    } else {
                        postMap.put("fb_rzxlid", ""); //传入空的数据
                    }
                    // ruzhuAnniuCick has already checked that the phone text is exactly 11
                    // characters long.
                    postMap.put("fb_rzshouji", shoujihao.getText().toString().trim()); //手机号
                    // No place chosen yet, so all address and coordinate fields are sent empty.
                    if (null == poiItem) {
                        //地址信息
                        postMap.put("fb_rzsheng", "");
                        postMap.put("fb_rzshi", "");
                        postMap.put("fb_rzdizhi", "");
                        //经纬度信息
                        postMap.put("fb_rzlat", "");
                        postMap.put("fb_rzlot", "");
                    } else {
                        //地址信息
                        postMap.put("fb_rzsheng", poiItem.getProvinceName());
                        postMap.put("fb_rzshi", poiItem.getCityName());
                        postMap.put("fb_rzdizhi", poiItem.getSnippet());
                        //经纬度信息
                        postMap.put("fb_rzlat", "" + poiItem.getLatLonPoint().getLatitude());
                        postMap.put("fb_rzlot", "" + poiItem.getLatLonPoint().getLongitude());
                    }
                    postMap.put("fb_rzjieshao", shuoming.getText().toString().trim());
                    // One random id serves as fb_rzodid, od_orderid and part of md5key, so all
                    // three carry the same value.
                    String orderId = UUID.randomUUID().toString();
                    // The price is read from the fee choice made by yuefeiClick or nianfeiClick,
                    // which ruzhuAnniuCick ensured is not "0".
                    String payMoney = jiageXuanzeStr;
                    postMap.put("fb_rzudid", UserUtils.getUDID(getContext())); //下单UDID
                    postMap.put("fb_rzodid", orderId); //入驻订单ID

                    postMap.put("fb_rzjiage", payMoney); //传入支付的价格
                    //在postMap加入一项md5key
                    String md5Str = MD5Util.md5Encode(orderId + "#KKK#" + payMoney);
                    postMap.put("md5key", md5Str);

                    // The od_ fields repeat the user, the price, the device id and the order id
                    // under a second set of keys.
                    postMap.put("od_phone", UserUtils.getPhone(getContext())); //下单人
                    postMap.put("od_rsaphone", "");
                    postMap.put("od_pmoney", payMoney); //支付金额
                    postMap.put("od_udid", UserUtils.getUDID(getContext())); //下单UDID
                    postMap.put("od_orderid", orderId);

                    // fastjson writes the whole map as one JSON text, sent as the single form
                    // field UploadData.
                    String postText = JSON.toJSONString(postMap);
                    multipartBuilder.addFormDataPart("UploadData", postText);
                    //添加图片
                    //开辟流空间
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The decoded default icon is stored in the field, so later orders reuse it
                    // without decoding again.
                    if (null == logoBitMap) { //没有选择时使用默认图像
                        logoBitMap = BitmapFactory.decodeResource(getResources(), R.mipmap.lianicon_2);
                    }
                    // PNG is lossless, so Android ignores the 80 quality hint here.
                    logoBitMap.compress(Bitmap.CompressFormat.PNG, 80, baos);

                    RequestBody logoBody = RequestBody.create(baos.toByteArray());
                    // The logo part is named with a fresh random UUID and sent under the form name
                    // files.
                    multipartBuilder.addFormDataPart("files", UUID.randomUUID().toString() + ".jpg", logoBody);

                    MultipartBody multipartBody = multipartBuilder.build();
                    //创建Request对象
                    Request request = new Request.Builder()
                            .url("https://www.service.example/znapipay2/zfbrzdingdan3")
                            .post(multipartBody)
                            .build();
                    // enqueue runs the callbacks on an OkHttp background thread, which is why
                    // toasts and view work go through runOnUiThread.
                    client.newCall(request).enqueue(new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            hud.dismiss();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // After a network failure no order exists; the user can press
                                    // the sign-up button again to reopen the popup.
                                    toastL("下单失败，请稍后再试");
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            hud.dismiss();
                            // The body is read fully on the callback thread before moving to the
                            // UI thread.
                            String dataJson = response.body().string();
                            // The same failure text used for network errors is passed to the base
                            // class's parseReply.
                            final JSONObject jsonObject = parseReply(dataJson, "下单失败，请稍后再试");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // checkHttp decides success. On success the obj field holds
                                    // the order string handed to the payment SDK.
                                    if (checkHttp(jsonObject)) {
                                        final String orderStr = jsonObject.getString("obj");
                                        //开始支付
                                        Runnable payRunnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                // payV2 blocks until the payment flow ends, so it
                                                // runs on its own thread and not on the UI thread.
                                                PayTask alipay = new PayTask(RuzhuShenqingViewActivity.this);
                                                Map<String, String> result = alipay.payV2(orderStr, true);
                                                //支付完成
                                                Message msg = new Message();
                                                msg.what = 2198;
                                                msg.obj = result;
                                                mHandler.sendMessage(msg);
                                            }
                                        };
                                        //开始支付
                                        Thread payThread = new Thread(payRunnable);
                                        payThread.start();
                                    } else {
                                        // On a rejected order the server's msg text is shown and
                                        // no payment starts.
                                        toastL(jsonObject.getString("msg"));
                                    }
                                }
                            });
                        }
                    });

                }
            });

        }
    }

    //设置支付结果的回到内容
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only messages tagged 2198, sent by the pay thread in doPayAction, are handled.
            if (msg.what == 2198) {
                // PayResult wraps the raw result map from payV2 to expose its status and result
                // text.
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                // 对于支付结果，请依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    //支付成功，设置返回值并关闭当前页面
                    Intent intent = new Intent();
                    // The caller receives RESULT_OK with an empty intent, and the form closes.
                    setResult(RESULT_OK, intent );//设置返回值
                    finish();
                    toastL("支付成功");

                } else {
                    // Any other status leaves the form open so the user can try again.
                    toastL("支付失败");
                }
            }
        }
    };


    //入驻按钮
    public void ruzhuAnniuCick(View view) {
        //这里需要做一系列检查
        if (!tongyiXiyieFlag) {
            // The checks run in order, and only the first failing one shows a toast.
            toastL("你需要同意开店协议");
        } else if (jiageXuanzeStr.equals("0")) {
            // The price is "0" at start and again after every subcategory choice, so a fee has to
            // be picked after choosing the subcategory.
            toastL("请选择入驻类型");
        } else if (mingcheng.getText().toString().trim().length() == 0) {
            toastL("请输入名称");
        } else if (shoujihao.getText().toString().trim().length() != 11) {
            // Only the trimmed length is checked: any 11 characters pass.
            toastL("请输入正确的手机号");
        } else if (shuoming.getText().toString().trim().length() == 0) {
            toastL("请输入简介");
        } else {
            //这里数据基本全部获取了 需要弹窗进行下一步交易
            popupLayout.show();
        }
    }


    //点击按钮
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions match gridList, which holds the categories in the order returned by the
        // server.
        final Map gmap = gridList.get(position);
        // The category id is stored at once, even if the dialog is later closed without a choice.
        fb_rzdlid = "" + gmap.get("dl_id");
        String dl_name = (String) gmap.get("dl_name");
        // The category's sublist entries are the subcategories offered in the dialog.
        final List<Map> submaps = (List<Map>) gmap.get("sublist");
        //这里开始弹出选项用于选择需要使用的数据内容
        XlXuanzeDialog dialog = new XlXuanzeDialog(RuzhuShenqingViewActivity.this, submaps, false, dl_name);
        dialog.setDelegate(new XlXuanzeDialog.XlXuanzeDilogDelegate() {
            @Override
            public void xlxuanzeAction(List<Map> selMaplist) {
                // An empty result changes nothing apart from the category id stored above.
                if (selMaplist.size() > 0) {
                    // Only the first selected subcategory is used.
                    Map selMap = selMaplist.get(0);
                    popView_value01.setText(selMap.get("xl_name") + "入驻");
                    fb_rzxlid = "" + selMap.get("xl_id");
                    LogUtils.e(selMap);

                    //启动用户选择
                    selectXiaoLei(gmap, selMap);
                    // Converting to a string first makes a numeric 1 or the text "1" both match.
                    if ("1".equals(gmap.get("dl_sjflag") + "")) {
                        fanweiReLay.setVisibility(View.VISIBLE); //显示选择范围的布置
                        fanweiLine.setVisibility(View.VISIBLE);
                        fb_rzsheji = "1";
                    } else {
                        fanweiReLay.setVisibility(View.GONE); //隐藏选择范围的布置
                        fanweiLine.setVisibility(View.GONE);
                        fb_rzsheji = "0";
                    }
                }
            }
        });
        dialog.show();
    }

    //如果大类选择范围
    public void fanweiClick(View view) {
        // Opens the dialog over all ranges from requestSuc, with the current selection passed in.
        final XlXuanzeDialog dialog = new XlXuanzeDialog(RuzhuShenqingViewActivity.this, fwMapList, true, "选择服务", fwSelectMapList);
        dialog.setDelegate(new XlXuanzeDialog.XlXuanzeDilogDelegate() {
            @Override
            public void xlxuanzeAction(List<Map> selMaplist) {
                // An empty result keeps the old selection, so this dialog never clears it to
                // nothing.
                if (selMaplist.size() > 0) {
                    fwSelectMapList.clear();
                    fwSelectMapList.addAll(selMaplist);
                    // Three chosen ranges show as "已选中3种范围".
                    fanweiEt.setText("已选中" + fwSelectMapList.size() + "种范围");
                }
            }
        });
        dialog.show();
    }

    //开始设置小类选择
    private void selectXiaoLei(Map map, Map selMap) {
        //提前重置网址和价格的部分数据内容
        yfwebUrl = "";
        nfwebUrl = "";
        yfJiageStr = "0";
        nfJiageStr = "0";
        yuefeiyuan.setText("0 元/月");
        nianfeiyuan.setText("0 元/年");
        // Fills the maps the adapter reads when it marks the selected cell.
        xlMap.putAll(selMap); //存入数据
        dlMap.putAll(map);
        gridList.clear();
        // Reloading gridList from dlMapList and notifying makes the adapter draw the new
        // highlight.
        gridList.addAll(dlMapList);
        gridApter.notifyDataSetChanged(); //刷新界面显示
        //进行网址赋值刷新
        String dlyurl = (String) map.get("dl_yurl"); //大类月费网址
        if (dlyurl.length() > 0) {
            yfwebUrl = dlyurl;
        }
        String dlnurl = (String) map.get("dl_nurl"); //大类年费网址
        if (dlnurl.length() > 0) {
            nfwebUrl = dlnurl;
        }
        String dlyprice = (String) map.get("dl_yprice"); //大类月费价格
        if (dlyprice.length() > 0) {
            yuefeiyuan.setText(dlyprice + " 元/月");
            yfJiageStr = dlyprice;
        }
        String dlnprice = (String) map.get("dl_nprice"); //大类年费价格
        if (dlnprice.length() > 0) {
            nianfeiyuan.setText(dlnprice + " 元/年");
            nfJiageStr = dlnprice;
        }
        //小类数据优先
        String xlyurl = (String) selMap.get("xl_yurl");
        if (xlyurl.length() > 0) {
            yfwebUrl = xlyurl;
        }
        String xlnurl = (String) selMap.get("xl_nurl");
        if (xlnurl.length() > 0) {
            nfwebUrl = xlnurl;
        }
        // With dl_yprice "30" and xl_yprice "" the monthly price stays 30; with xl_yprice "25" it
        // becomes 25.
        String xlyprice = (String) selMap.get("xl_yprice");
        if (xlyprice.length() > 0) {
            yuefeiyuan.setText(xlyprice + " 元/月");
            yfJiageStr = xlyprice;
        }
        String xlnprice = (String) selMap.get("xl_nprice");
        if (xlnprice.length() > 0) {
            nianfeiyuan.setText(xlnprice + " 元/年");
            nfJiageStr = xlnprice;
        }
        //有说明网址时显示对应的问号，否则隐藏
        if (nfwebUrl.length() > 0) {
            nianfeiwenhao.setVisibility(View.VISIBLE);
        } else {
            nianfeiwenhao.setVisibility(View.GONE);
        }
        if (yfwebUrl.length() > 0) {
            yuefeiwenhao.setVisibility(View.VISIBLE);
        } else {
            yuefeiwenhao.setVisibility(View.GONE);
        }
        // Any earlier fee choice is dropped, and both choice images go back to unselected.
        jiageXuanzeStr = "0"; //未选择
        clearXuanze();

    }

    /**
     * Has no effect while the monthly price is "0".
     */
    public void yuefeiClick(View view) {
        //开始选择金额信息
        if (yfJiageStr.equals("0")) {

        } else {
            // Records the monthly type and price for the order, fills the popup's price lines and
            // marks the monthly image.
            fb_rztype = "1"; //这里使用的是月付
            jiageXuanzeStr = yfJiageStr;
            popView_value10.setText("入驻价格（月费）");
            popView_value11.setText(yfJiageStr + "元/月");
            feiyongXuanze(false); //不是年付
        }
    }

    //月费问好按钮
    public void yuefeiWenhaoClick(View view) {
        // Opens the monthly fee help page; the address is the one kept by selectXiaoLei.
        HashMap map = new HashMap();
        map.put("title", "费用说明");
        map.put("url", yfwebUrl);
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("znMap", map);
        startActivity(intent);
    }

    /**
     * The yearly counterpart of yuefeiClick, which sets type "2" and uses the yearly price.
     */
    public void nianfeiClick(View view) {
        //开始选择金额信息
        if (nfJiageStr.equals("0")) {

        } else {
            fb_rztype = "2"; //这里使用的是年付
            jiageXuanzeStr = nfJiageStr;
            popView_value10.setText("入驻价格（年费）");
            popView_value11.setText(nfJiageStr + "元/年");
            feiyongXuanze(true); //是年付
        }
    }

    public void nianfeiWenhaoClick(View view) {
        // Opens the yearly fee help page using the link chosen by selectXiaoLei.
        HashMap map = new HashMap();
        map.put("title", "费用说明");
        map.put("url", nfwebUrl);
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("znMap", map);
        startActivity(intent);
    }

    //对用户点击进行选择
    private void feiyongXuanze(boolean isNianfei) {
        // Exactly one image is marked as selected and the other is cleared.
        if (isNianfei) {
            nianfeixuan.setImageResource(R.mipmap.yixuanzhong_3);
            yuefeixuan.setImageResource(R.mipmap.weixuanzhong_3);
        } else {
            yuefeixuan.setImageResource(R.mipmap.yixuanzhong_3);
            nianfeixuan.setImageResource(R.mipmap.weixuanzhong_3);
        }
    }

    //清空两项选择内容
    private void clearXuanze() {
        // Marks both fee choices as unselected; selectXiaoLei calls this after it resets the
        // chosen price.
        nianfeixuan.setImageResource(R.mipmap.weixuanzhong_3);
        yuefeixuan.setImageResource(R.mipmap.weixuanzhong_3);
    }

    //点击头像进行设置
    public void touxiangClick(View view) {
        // Opens the EasyPhotos album with the camera option enabled; the result returns to
        // onActivityResult under request code 101.
        EasyPhotos.createAlbum(RuzhuShenqingViewActivity.this,
                true, GlideEngine.getInstance())
                .setFileProviderAuthority("com.privirix.androidsjb.fileprovider")
                .start(101);
    }

    public void weizhiClickAction(View view) {
        // The map screen returns its place to onActivityResult under request code 789.
        Intent intent = new Intent(RuzhuShenqingViewActivity.this, DituDingweiActivity.class); //开启位置选择界面
        startActivityForResult(intent, 789);
    }

    //点击协议图标切换
    public void xieyiImgClick(View view) {
        // Flips the flag that ruzhuAnniuCick checks; the tapped view is the check image itself.
        tongyiXiyieFlag = !tongyiXiyieFlag;
        ImageView imageView = (ImageView) view;
        imageView.setImageResource(tongyiXiyieFlag
                ? R.mipmap.hetongselect_3 : R.mipmap.hetongunselect_3);
    }

    //点击开店协议
    public void xieyiClick(View view) {
        HashMap map = new HashMap();
        map.put("title", "商家入驻协议");
        // The agreement address comes from cell17_dic in requestSuc and is empty before that data
        // arrives.
        map.put("url", xieyiUrl);
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("znMap", map);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 处理选择照片和选择位置的结果
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored, and the old logo and place stay in place.
        if (RESULT_OK == resultCode) {
            if (requestCode == 101) {
                // Only the first returned photo is used.
                ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
                boolean selectedOriginal = data.getBooleanExtra("keyOfEasyPhotosResultSelectedOriginal", false);
                Photo photoimg = resultPhotos.get(0);
                // The preview is set from the uri, while a separate bitmap is decoded for upload.
                logoImage.setImageURI(photoimg.uri);
                try {
                    logoBitMap = MediaStore.Images.Media.getBitmap(getContentResolver(), photoimg.uri);
                } catch (Exception e) {
                    // If decoding fails, the field is cleared and the order falls back to the
                    // default icon, even though the preview still shows the picked image.
                    logoBitMap = null;
                    toastL("图片读取失败，请重新选择");
                }
            } else if (requestCode == 789) {
                // The place comes back in the mValue extra.
                poiItem = data.getParcelableExtra("mValue");
                // A latitude of exactly 0 empties the location text and province and city strings,
                // while poiItem itself is still kept for the order.
                if (poiItem.getLatLonPoint().getLatitude() == 0) {
                    weizhi.setText("");
                    shengStr = "";
                    shiStr = "";
                } else {
                    weizhi.setText(poiItem.getSnippet());
                    shengStr = poiItem.getProvinceName();
                    shiStr = poiItem.getCityName();
                }
            }

        }
    }


    /**
     * Draws each category as a two-line cell, highlighting the one that matches dlMap.
     */
    private class CellGridApter extends BaseAdapter {
        @Override
        public int getCount() {
            return gridList.size();
        }

        @Override
        public Object getItem(int position) {
            return gridList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Reuses recycled cells through the ViewHolder tag and inflates a new cell only when
            // none is given.
            if (null == convertView) {
                convertView = LayoutInflater.from(RuzhuShenqingViewActivity.this).inflate(R.layout.grid_button_cell, parent, false);
                holder = new ViewHolder();
                holder.cellText1 = (TextView) convertView.findViewById(R.id.grid_cell_text1);
                holder.cellText2 = (TextView) convertView.findViewById(R.id.grid_cell_text2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Map map = gridList.get(position);
            // HashMap equality compares entries, so a row matches when its entries equal those put
            // into dlMap.
            if (dlMap.equals(map)) { //如果是选中的，这里显示小类的内容
                holder.cellText1.setText((String) map.get("dl_name"));
                holder.cellText2.setText((String) xlMap.get("xl_name"));
                //设置成选中状态
                convertView.setBackgroundResource(R.drawable.xmxq_radius_7_3aa2eb);
                holder.cellText1.setTextColor(getResources().getColor(R.color.colordffffff));
                holder.cellText2.setTextColor(getResources().getColor(R.color.colordffffff));
            } else {
                //设置成未选状态
                holder.cellText1.setText((String) map.get("dl_name"));
                // Unselected cell: the category's own dl_subname goes on the second line, in grey
                // on the plain background.
                holder.cellText2.setText((String) map.get("dl_subname"));
                holder.cellText1.setTextColor(getResources().getColor(R.color.color666666));
                holder.cellText2.setTextColor(getResources().getColor(R.color.color666666));
                convertView.setBackgroundResource(R.drawable.xmxq_radius_7);
            }

            return convertView;
        }

        /**
         * Holds the two text views of a cell so getView skips findViewById on reuse.
         */
        class ViewHolder {
            TextView cellText1;
            TextView cellText2;
        }
    }

    @Override
    protected void initData() {
        // Starts the config request, tagged 1; the presenter answers through requestStart,
        // requestSuc and requestFail.
        commonPresenter.sendPostInfo(getPostDatas());
    }

    @Override
    public void requestStart(int tag) {
        // Shows the progress indicator when the config request starts.
        hud.show();
    }


    @Override
    public void requestSuc(final JSONObject response, int code) {
        // The indicator closes first, and the view work then moves to the UI thread.
        hud.dismiss();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On success each section of obj feeds one part of the form: agreement links,
                // categories, ranges and banners.
                if (checkHttp(response)) {
                    JSONObject obj = response.getJSONObject("obj");
                    JSONObject cell2_dic = obj.getJSONObject("cell2_dic");
                    JSONObject cell17_dic = obj.getJSONObject("cell17_dic");
                    // cell17_dic gives the shop agreement link, and cell_pay gives the payment
                    // agreement link and title used by the popup.
                    xieyiUrl = cell17_dic.getString("webUrl");
                    JSONObject cell_pay = obj.getJSONObject("cell_pay");
                    yfPayUrl = cell_pay.getString("webUrl");
                    yfPayTitle = cell_pay.getString("webTitle");
                    JSONObject cell11_dic = obj.getJSONObject("cell11_dic");

                    //需要赋值的数据如下
                    List<Map> dlmaps = parseToList(cell2_dic.getJSONArray("list"));
                    List<Map> pkmaps = parseToList(cell11_dic.getJSONArray("pk_list"));
                    // The ranges feed fanweiClick, and dlMapList is kept as the source that
                    // selectXiaoLei rebuilds the grid from.
                    fwMapList.addAll(pkmaps);
                    dlMapList.addAll(dlmaps);//这里存入数据

                    gridList.addAll(dlmaps);
                    gridApter.notifyDataSetChanged();
                    //开始加载图片显示
                    downLoadIamge(obj);
                }
            }
        });

    }

    /**
     * Loads the banners from cell0_dic and cell7_dic as bitmaps; each image view becomes visible
     * only once its bitmap is ready.
     */
    private void downLoadIamge(JSONObject obj) {
        JSONObject cell0_dic = obj.getJSONObject("cell0_dic");
        String imgUrl = cell0_dic.getString("url");
        Glide.with(this)
                .asBitmap()
                .load(imgUrl)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        imageView0.setVisibility(View.VISIBLE);
                        //不要设置url，直接设置bitmap 即可
                        imageView0.setImageBitmap(bitmap);
                    }
                });

        JSONObject cell7_dic = obj.getJSONObject("cell7_dic");
        imgUrl = cell7_dic.getString("url");
        Glide.with(this)
                .asBitmap()
                .load(imgUrl)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        imageView7.setVisibility(View.VISIBLE);
                        //不要设置url，直接设置bitmap 即可
                        imageView7.setImageBitmap(bitmap);
                    }
                });

    }


    @Override
    public void requestFail(int code) {
        // On failure only the indicator closes; the grid stays empty and no retry is made.
        hud.dismiss();
    }

    private PostData getPostDatas() {
        PostData postData = new PostData();
        // Tag 1 marks this as the config request.
        postData.setTag(1); //请求标识
        postData.setPostUrl("https://www.service.example/sjb3fb/getrzdatadic");
        HashMap<String, Object> postParas = new HashMap<>();
        // Only the base parameters are sent.
        postParas.putAll(PostData.basePara(this));
        postData.setPostParas(postParas);
        return postData;
    }

    @Override
    protected String getNaviTitle() {
        // Title shown in the navigation bar.
        return "入驻申请";
    }
}
