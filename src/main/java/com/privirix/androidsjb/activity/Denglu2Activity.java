/*
 * Second login step: the user enters the four code digits sent to the phone saved by the previous
 * screen, and the server checks the code. Four single-character fields pass focus among themselves
 * through DlTextWatcher, and their trimmed texts are joined for the tag-1 check request. A
 * 60-second CountDownTimer, started in initViews and again on each resend, keeps canGetCode false
 * and shows the seconds left. Only after it ends can the resend link send a tag-2 code request. A
 * successful check registers a push alias, marks the user logged in and returns to MainActivity.
 */
package com.privirix.androidsjb.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.privirix.androidsjb.MainActivity;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.mvp.base.BaseActivity;
import com.privirix.androidsjb.mvp.contract.CommonContract;
import com.privirix.androidsjb.mvp.inject.InjectPresenter;
import com.privirix.androidsjb.mvp.model.PostData;
import com.privirix.androidsjb.mvp.presenter.CommonPresenter;
import com.privirix.androidsjb.utils.HbUtils;
import com.privirix.androidsjb.utils.UserUtils;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.util.HashMap;
import java.util.UUID;

public class Denglu2Activity extends BaseActivity implements View.OnClickListener,CommonContract.ICommonView {
    EditText editText1;
    EditText editText2;
    EditText editText3;
    EditText editText4;
    TextView cstextView;
    /**
     * False while the countdown runs. Only setHqStatus sets it, and it becomes true when remain
     * reaches 0.
     */
    boolean canGetCode=false;
    KProgressHUD hud;
    private static final int REMAIN = 60;
    @InjectPresenter
    CommonPresenter presenter;
    /**
     * Runs for 60 000 ms and ticks every 1000 ms. The tick value is cast to int before the
     * division, so 59 990 ms shows 59. onFinish passes 0, which re-enables the resend link.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(REMAIN *1000,1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            setHqStatus((int)millisUntilFinished/1000);
        }
        @Override
        public void onFinish() {
            setHqStatus(0);
        }
    };
    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.denglu2_activity);
    }

    @Override
    protected void initViews() {
        $(R.id.denglu2_back).setOnClickListener(this);
        $(R.id.denglu2_button).setOnClickListener(this);
        this.cstextView=(TextView)findViewById(R.id.denglu2_huoqu);
        cstextView.setOnClickListener(this);
        editText1=(EditText)$(R.id.denglu2_ed1);
        editText2=(EditText)$(R.id.denglu2_ed2);
        editText3=(EditText)$(R.id.denglu2_ed3);
        editText4=(EditText)$(R.id.denglu2_ed4);
        editText1.addTextChangedListener(new DlTextWatcher(editText1));
        editText2.addTextChangedListener(new DlTextWatcher(editText2));
        editText3.addTextChangedListener(new DlTextWatcher(editText3));
        editText4.addTextChangedListener(new DlTextWatcher(editText4));
        hud=getHUD();
        // Started here because the previous screen has just requested a code, so a resend is
        // blocked for the first 60 seconds.
        countDownTimer.start();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.denglu2_back:
                pop();
                break;
            case R.id.denglu2_button:
                // Each field holds one digit, and blank fields trim to nothing. A missing digit
                // therefore gives a shorter string, for example "1","","3","4" gives "134", and
                // the toast asks for four digits.
                String codeS=editText1.getText().toString().trim()
                        +editText2.getText().toString().trim()
                        +editText3.getText().toString().trim()
                        +editText4.getText().toString().trim();
                if(codeS.length()!=4){
                    toastL("请输入4位验证码");
                    return;
                }
                PostData pd=new PostData();
                pd.setTag(1);
                pd.setPostUrl("https://www.shopapp.example/xbsjb/checkcode");
                HashMap hashMap=new HashMap();
                // The phone comes from UserUtils, where Denglu1Activity stored it after its code
                // request succeeded.
                hashMap.put("phone", UserUtils.getPhone(getContext()));
                hashMap.put("code",codeS);
                pd.setPostParas(hashMap);
                presenter.sendPostInfo(pd);
                break;
            case R.id.denglu2_huoqu:
                // Taps during the countdown are ignored. The timer is started before the request,
                // so the link is blocked again whatever the reply is.
                if(canGetCode){
                    countDownTimer.start();
                    presenter.sendPostInfo(getLogin1Pd());
                }
                break;
            default:break;
        }
    }

    private class DlTextWatcher implements TextWatcher {
        private EditText editText;
        public DlTextWatcher(EditText editText){
            this.editText=editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * before==0 with count==1 means one character was typed, so focus moves to the next field;
         * any other change, such as a deletion, moves focus back. The first field only moves
         * forward, and the last field hides the keyboard instead of moving on. Fields are matched
         * by view id.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(editText.getId()==editText1.getId()){
               if(before==0&&count==1){
                   editText2.requestFocus();
               }
            }else if(editText.getId()==editText2.getId()){
                if(before==0&&count==1){
                    editText3.requestFocus();
                }else {
                    editText1.requestFocus();
                }
            }
            else if(editText.getId()==editText3.getId()){
                if(before==0&&count==1){
                    editText4.requestFocus();
                }else {
                    editText2.requestFocus();
                }
            }else if(editText.getId()==editText4.getId()){
                if(before==0&&count==1){
                    hideSoftKeyboard(getContext(),editText4);
                }else {
                    editText3.requestFocus();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * A remain of 0 makes the link active, in blue with the plain get-code text. Any other value
     * greys the link and shows the seconds left, so 59 gives the 59-second retry text.
     */
    private void setHqStatus(int remain) {
        canGetCode=remain==0?true:false;
        if(remain==0){
            cstextView.setTextColor(getResources().getColor(R.color.color4169E1));
            cstextView.setText("获取验证码");
        }else {
            cstextView.setTextColor(getResources().getColor(R.color.colorabaaaa));
            cstextView.setText(remain+"秒后重新获取验证码");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        showKeyboard(this,editText1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks that would otherwise call setHqStatus on this screen's views
        // after the activity is gone.
        countDownTimer.cancel();
    }

    @Override
    public void requestStart(int tag) {
        hud.show();
        showNetErr();
    }



    @Override
    public void requestSuc(final JSONObject res, final int tag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showResult(res, tag);
            }
        });
    }

    /**
     * Tag 1 is the code check. On success the phone is registered as a push alias of type
     * "android", the logged-in flag is saved, and the app pops back to MainActivity; on failure
     * the server's msg is shown. For any other tag, such as the tag-2 resend, only a failure is
     * reported.
     */
    private void showResult(JSONObject res, int tag) {
        hud.dismiss();
        if(tag==1){
            if(checkHttp(res)){
                //验证码正确,登陆成功
                PushAgent mPushAgent = PushAgent.getInstance(this);
                mPushAgent.addAlias(UserUtils.getPhone(getContext()), "android", new UTrack.ICallBack() {
                    @Override
                    public void onMessage(boolean b, String s) {

                    }
                });
                UserUtils.setLoginStatus(getContext(),true);
                popTop(MainActivity.class);
            }else {
                toastL(res.getString("msg"));
            }
        }else if(!checkHttp(res)){
            toastL(res.getString("msg"));
        }
    }

    @Override
    public void requestFail(int tag) {
        hud.dismiss();
        showNetErr();
    }

    /**
     * Builds the same request as Denglu1Activity, with a new UUID and MD5 key on each call. Here
     * the phone comes from storage, and the tag is 2 so showResult treats the reply as a resend.
     */
    private PostData getLogin1Pd(){

        String phoneNumber=UserUtils.getPhone(getContext());
        String uuidString= UUID.randomUUID().toString();
        String key=uuidString+"+shangjia+"+phoneNumber;
        PostData pd=new PostData();
        pd.setTag(2);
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
