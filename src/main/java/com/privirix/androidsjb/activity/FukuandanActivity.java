/*
 * Shows a payment order as a list of name/value rows and lets the user pay it through the Alipay
 * SDK. initData posts the order lookup (tag 1) using the intent's "map" extra. The reply fills the
 * rows, copies the "info" object into infonMap, and decides whether the pay button shows and
 * whether the order is already paid. payAction opens PayDialog, whose confirmation posts tag 2 to
 * get an order string; PayTask then runs on a worker thread and returns its result through
 * mHandler, which reloads the order on success. Pull-to-refresh repeats the tag-1 request.
 */
package com.privirix.androidsjb.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.example.refreshview.CustomRefreshView;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.dialogs.PayDialog;
import com.privirix.androidsjb.mvp.base.BaseActivity;
import com.privirix.androidsjb.mvp.contract.CommonContract;
import com.privirix.androidsjb.mvp.inject.InjectPresenter;
import com.privirix.androidsjb.mvp.model.PostData;
import com.privirix.androidsjb.mvp.presenter.CommonPresenter;
import com.privirix.androidsjb.obean.PayResult;
import com.privirix.androidsjb.utils.HbUtils;
import com.privirix.androidsjb.utils.LogUtils;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * 付款单 。
 */
public class FukuandanActivity extends BaseActivity  implements CommonContract.ICommonView, CustomRefreshView.OnLoadListener {
    CustomRefreshView recyclerView;
    FukuanDanAdapter adapter;
    /**
     * Rows for the adapter, each a map with "name" and "text". Every accepted tag-1 reply replaces
     * them all.
     */
    List<Map> list  = new ArrayList<>();;
    KProgressHUD hud;
    @InjectPresenter
    CommonPresenter commonPresenter;
    FancyButton fancyButton;
    /**
     * Stays -1 until the first tag-1 reply sets it from "buttonPay". payAction goes ahead only
     * when it is 0, so the button does nothing before loading or when the server sends 1.
     */
    int payedStatus = -1;
    /**
     * Collects the server's "info" fields with putAll, so keys from earlier loads remain unless a
     * new reply overwrites them. Its whole contents are sent with the pay request.
     */
    Map infonMap; //信息
    @Override
    protected void initLayout(Bundle savedInstanceState) {

        setContentView(R.layout.fukuandan_activity);
    }

    @Override
    protected void initViews() {
        hud = getHUD();
        infonMap = new HashMap();
        fancyButton = (FancyButton)  findViewById(R.id.fukuan_button);
        adapter = new FukuanDanAdapter();
        recyclerView = (CustomRefreshView)findViewById(R.id.fkd_recyview);
        recyclerView.setOnLoadListener(this);
        recyclerView.setAdapter(adapter);
        // Only refresh is used here; load-more is disabled and onLoadMore is empty.
        recyclerView.setLoadMoreEnable(false);
    }

    public void payAction(View view) {
        //已支付 。 不允许进入支付 。
        if(payedStatus!=0){
            return;
        }
        //显示对话框 。
        new PayDialog(this,(String)infonMap.get("p_money")).setOnPayClickLinster(new PayDialog.PayClickLinster() {
            @Override
            public void payClick() {
                doPayAction();
            }
        }).show();

    }
    private void doPayAction(){
        commonPresenter.sendPostInfo(getPostPayDatas());
    }
    private PostData getPostPayDatas(){
        // The signature input is a fixed string, then "p_number", the fixed string again, then
        // "p_unique", and its md5 is sent as "md5key". A missing map value is concatenated as
        // "null".
        String addString = "SALT_PLACEHOLDER"+infonMap.get("p_number")+"SALT_PLACEHOLDER"+infonMap.get("p_unique");
        PostData postData = new PostData();
        postData.setTag(2);
        postData.setPostUrl("https://www.app.example/xbsjb2/zfbdingdanfk2");
        HashMap paras = new HashMap();
        paras.putAll(PostData.basePara(getContext()));
        // infonMap is added after the base params, so its keys override them; md5key is put last.
        paras.putAll(infonMap);
        paras.put("md5key",HbUtils.md5(addString));
        postData.setPostParas(paras);
        return postData;
    }

    @Override
    protected void initData() {
        setNaviTitle("付款单");
        commonPresenter.sendPostInfo(getPostDatas());
    }
    private PostData getPostDatas(){
        // Expects a serializable HashMap under "map". Its entries are resent unchanged on every
        // refresh and after payment.
        HashMap startMap =(HashMap) getIntent().getSerializableExtra("map");
        PostData postData = new PostData();
        postData.setTag(1);
        postData.setPostUrl("https://www.app.example/xbsjb2/fkdxiagqindic2");
        HashMap paras = new HashMap();
        paras.putAll(PostData.basePara(getContext()));
        paras.putAll(startMap);
        postData.setPostParas(paras);
        return postData;
    }
    @Override
    public void requestStart(int tag) {
        hud.show();
    }

    @Override
    public void requestSuc(JSONObject jsonObject, int tag) {
        hud.dismiss();
        // complete() ends the refresh indicator for both request tags.
        recyclerView.complete();
        LogUtils.e(jsonObject);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(tag==1) {
                    if(checkHttp(jsonObject)){
                        JSONObject obj = jsonObject.getJSONObject("obj");
                        JSONObject buttonObj = obj.getJSONObject("button");
                        // Only buttonShow 1 touches the button; any other value leaves its
                        // visibility, text and payedStatus untouched.
                        int buttonShow = buttonObj.getIntValue("buttonShow");
                        List<Map> data = parseToList(obj.getJSONArray("list"));
                        list.clear();
                        list.addAll(data);
                        adapter.notifyDataSetChanged();
                        LogUtils.e(jsonObject);
                        infonMap.putAll(obj.getObject("info",Map.class));
                        if(buttonShow==1){
                            int buttonPayed = buttonObj.getIntValue("buttonPay");
                            fancyButton.setVisibility(View.VISIBLE);
                            payedStatus = buttonPayed;
                            // buttonPay 1 greys the button and uses button1Text; any other value
                            // uses button0Text. For example, buttonShow 1 with buttonPay 0 shows
                            // button0Text and lets payAction open the dialog.
                            if(buttonPayed==1){
                                setButtonPayed();
                                fancyButton.setText(buttonObj.getString("button1Text"));
                            }else{
                                fancyButton.setText(buttonObj.getString("button0Text"));
                            }

                        }
                    }
                }else if(tag==2){
                    if(checkHttp(jsonObject)){
                        // On success, "obj" holds the order string that PayTask consumes.
                        String orderStr = jsonObject.getString("obj");
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                // payV2 blocks until the payment flow ends, so it runs on a new
                                // Thread and passes the result map to mHandler instead of touching
                                // views.
                                PayTask alipay = new PayTask(FukuandanActivity.this);
                                Map<String, String> result = alipay.payV2(orderStr, true);

                                Message msg = new Message();
                                // This what-code must match the case in handleMessage, or the
                                // result is dropped by the default branch.
                                msg.what = 2198;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        };
                        Thread t = new Thread(payRunnable);
                        t.start();
                    }else{
                        toastL(jsonObject.getString("msg"));
                    }
                }
            }
        });
    }
    private void setButtonPayed(){
        fancyButton.setBackgroundColor(getResources().getColor(R.color.colorcccccc));
    }
    @Override
    public void requestFail(int tag) {
        hud.dismiss();
        recyclerView.complete();
    }

    @Override
    public void onRefresh() {
        commonPresenter.sendPostInfo(getPostDatas());
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Built with no Looper argument during activity construction, so it is bound to the main
     * thread and handles payment results there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2198:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        toastL("支付成功");
                        // A successful payment triggers the tag-1 reload, which refreshes the rows
                        // and the button state from the server.
                        commonPresenter.sendPostInfo(getPostDatas());
                    } else {
                        toastL("支付失败");
                    }
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    protected boolean leftBarHidde() {
        return false;
    }

    /**
     * Binds list to fukuandan_cell rows, putting "name" in the key view and "text" in the value
     * view.
     */
    private class FukuanDanAdapter extends RecyclerView.Adapter<FukuanDanAdapter.FkCellHolder>{

        @NonNull
        @Override
        public FkCellHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.fukuandan_cell, parent, false);
            FkCellHolder holder = new FkCellHolder(cell);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull FkCellHolder holder, int position) {
            Map map = list.get(position);
            holder.keyText.setText((String)map.get("name"));
            holder.valueText.setText((String)map.get("text"));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
        class FkCellHolder extends RecyclerView.ViewHolder{
            TextView keyText;
            TextView valueText;
            public FkCellHolder(@NonNull View itemView) {
                super(itemView);
                keyText = (TextView)itemView.findViewById(R.id.fkd_key);
                valueText = (TextView)itemView.findViewById(R.id.fkd_value);
            }
        }
    }
}
