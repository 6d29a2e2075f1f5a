/*
 * First login step: the user types a phone number, confirms it in a dialog, and a verification
 * code request is sent. Typing drives onTextChanged, which sets cangetCode and the enabled button
 * style only for an 11-character trimmed number. A click then opens an AlertView, and its confirm
 * choice posts the request through the injected CommonPresenter. On a successful reply the number
 * is saved with UserUtils.setPhone and Denglu2Activity is pushed, which reads it back for the code
 * check. The agreement line is built from clickable segments that open the two agreement pages in
 * WebViewActivity.
 */
package com.privirix.androidsjb.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.mvp.base.BaseActivity;
import com.privirix.androidsjb.mvp.contract.CommonContract;
import com.privirix.androidsjb.mvp.inject.InjectPresenter;
import com.privirix.androidsjb.mvp.model.PostData;
import com.privirix.androidsjb.mvp.presenter.CommonPresenter;
import com.privirix.androidsjb.utils.HbUtils;
import com.privirix.androidsjb.utils.UserUtils;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.zyinux.specialstring.relase.SpecialStringBuilder;
import com.zyinux.specialstring.relase.SpecialStyle;
import com.zyinux.specialstring.relase.style.ClickableStyle;

import java.util.HashMap;
import java.util.UUID;

import mehdi.sakout.fancybuttons.FancyButton;

public class Denglu1Activity extends BaseActivity implements TextWatcher,View.OnClickListener, CommonContract.ICommonView {
    FancyButton dengluButton;
    EditText editText;
    /**
     * True only while the trimmed input is exactly 11 characters. This flag gates the request;
     * setButtonStyle only changes how the button looks.
     */
    boolean cangetCode=false;
    KProgressHUD hud;
    @InjectPresenter
    CommonPresenter presenter;
    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.denglu1_activity);
    }

    @Override
    protected void initViews() {
        createXieyi();
        dengluButton=(FancyButton) $(R.id.denglu1_button);
        dengluButton.setOnClickListener(this);
        setButtonStyle(false);
        $(R.id.denglu1_back).setOnClickListener(this);

        editText=(EditText)$(R.id.denglu1_edite);
        editText.addTextChangedListener(this);
        hud=getHUD();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The enabled state uses white text on the solid colour; the disabled state uses the
     * translucent variants. The button stays clickable either way, which is why onClick checks
     * cangetCode.
     */
    private void setButtonStyle(boolean cangetCode) {
        dengluButton.setTextColor(getResources().getColor(cangetCode?R.color.white:R.color.colordc0ffffff));
        dengluButton.setBackgroundColor(cangetCode?getResources().getColor(R.color.colord3D8BAA):getResources().getColor(R.color.colord803D8BAA));
    }

    private void createXieyi(){
        SpecialStyle specialStyle=new SpecialStyle();
        SpecialStringBuilder sb=new SpecialStringBuilder();
        specialStyle.setColor(getResources().getColor(R.color.colorabaaaa),true);
        sb.append("登陆即同意",specialStyle);

        // specialStyle is reconfigured before each append, so each segment gets its own click
        // target. The first bracketed title opens agreement 1, and the whole "和《隐私保护协议》" segment
        // opens agreement 2.
        specialStyle.setColor(getResources().getColor(R.color.colorabaaaa),true)
                .setBackgroundColor(Color.rgb(255,255,255),true)
                .setClickable(new ClickableStyle.OnClick() {
                    @Override
                    public void onClick(View widget) {
                        toXiyi(1);
                    }
                });

        sb.append("《店铺办公商家版用户协议》",specialStyle);
        specialStyle.setColor(getResources().getColor(R.color.colorabaaaa),true)
                .setClickable(new ClickableStyle.OnClick() {
                    @Override
                    public void onClick(View widget) {
                        toXiyi(2);
                    }
                });
        sb.append("和《隐私保护协议》",specialStyle);

        TextView textView=(TextView)$(R.id.denglu1_xy);
        textView.setText(sb.getCharSequence());
        // Without LinkMovementMethod the clickable segments would be drawn but would not respond
        // to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onStart() {
        super.onStart();
        showKeyboard(getContext(),editText);
    }

    /**
     * A tag of 1 opens the user agreement; any other value opens the privacy agreement. The title
     * and url go to WebViewActivity under the "znMap" extra, the same map shape BanZhuActivity
     * uses.
     */
    private void toXiyi(int tag) {
        HashMap hashMap=new HashMap();
        String url="";
        if(tag==1){
            hashMap.put("title","用户协议");
            url="https://www.shopapp.example/xbsjb/xieyi1";

        }else {
            hashMap.put("title","隐私保护协议");
            url="https://www.shopapp.example/xbsjb/xieyi2";
        }

        hashMap.put("url",url);
        pushActivity(WebViewActivity.class,"znMap",hashMap);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only the length is checked, not the characters. "13800000000" gives 11 and enables the
        // button, while " 1380000000 " trims to 10 and disables it. The style is reapplied on
        // every change.
        if(s!=null&&s.toString().trim().length()==11){
            cangetCode=true;
        }else {
            cangetCode=false;
        }
        setButtonStyle(cangetCode);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.denglu1_back:
                hideSoftKeyboard(getContext(),editText);
                pop();
                break;
            case R.id.denglu1_button:
                if(cangetCode){
                    // The dialog shows the typed number so the user can check it. Position 1,
                    // "确认无误", sends the request. Position 0, "重新输入", does nothing and leaves the
                    // user on this screen to edit the number.
                    new AlertView("发送验证码", editText.getText().toString(), "取消",
                            null,
                            new String[]{"重新输入","确认无误"},
                            this,
                            AlertView.Style.Alert,
                            new OnItemClickListener(){
                                public void onItemClick(Object o, int pos){
                                 if(pos==1){
                                     presenter.sendPostInfo(getLogin1Pd());
                                 }
                                }
                            }).show();
                }
                break;
            default:break;

        }
    }

    @Override
    public void requestStart(int tag) {
        hud.show();
    }

    @Override
    public void requestSuc(final JSONObject jsonObject, int tag) {
        // Every reply is treated as the answer to the code request, because tag is not checked.
        // The saved phone is the trimmed field text, the same value getLogin1Pd sent.
        hud.dismiss();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(checkHttp(jsonObject)){
                    UserUtils.setPhone(getContext(),editText.getText().toString().trim());
                    pushActivity(Denglu2Activity.class);
                }else {
                    toastL(jsonObject.getString("msg"));
                }
            }
        });
    }

    @Override
    public void requestFail(int tag) {
        hud.dismiss();
    }

    /**
     * Builds the code request. A fresh random UUID is made on each call, and key is HbUtils.md5 of
     * the uuid, the literal "+shangjia+" and the trimmed phone, so the key changes with every
     * send. PostData.baseUpinfo adds the common fields. No tag is set here, and requestSuc does
     * not check one.
     */
    private PostData getLogin1Pd(){

        String phoneNumber=editText.getText().toString().trim();
        String uuidString=UUID.randomUUID().toString();
        String key=uuidString+"+shangjia+"+phoneNumber;
        PostData pd=new PostData();
        pd.setPostUrl("https://www.shopapp.example/xbsjb/getcode");
        HashMap hashMap=new HashMap();
        hashMap.put("phone",phoneNumber);
        hashMap.put("uuid",uuidString);
        hashMap.put("key", HbUtils.md5(key));
        hashMap.putAll(PostData.baseUpinfo(getContext(),"获取验证码"));
        pd.setPostParas(hashMap);
        return pd;

    }
}
