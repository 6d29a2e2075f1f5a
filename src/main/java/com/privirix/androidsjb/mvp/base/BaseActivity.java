/*
 * Base activity that fixes the start-up order for every screen: it starts the push agent, lets the
 * subclass set its layout, colours the status bar, binds presenters through ProxyActivity, wires
 * the navigation bar if the layout has one, and then runs initViews and initData. Presenters are
 * unbound again in onDestroy. The remaining methods are shared helpers for navigation, progress
 * HUDs, turning fastjson replies into maps and lists, toasts, the soft keyboard, the clipboard,
 * WeChat registration and screen size.
 */
package com.privirix.androidsjb.mvp.base;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.activity.Denglu1Activity;
import com.privirix.androidsjb.mvp.proxy.ProxyActivity;
import com.privirix.androidsjb.obean.HakvMap;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseActivity extends AppCompatActivity implements IBaseView {

    private ProxyActivity mProxyActivity;
    RelativeLayout leftBar;
    RelativeLayout rightBar;
    ImageView leftBarImg, rightBarImg;
    /**
     * Must set the content view, because everything after it in onCreate, from the navigation
     * lookup to initViews, searches that layout.
     */
    protected abstract void initLayout(Bundle savedInstanceState);

    protected abstract void initViews();

    protected abstract void initData();

    /**
     * Unchecked cast to the caller's target type; a mismatched view type fails with a
     * ClassCastException where the result is assigned.
     */
    protected <T extends View> T $(int id) {
        return (T) findViewById(id);
    }

    protected String getNaviTitle() {
        return "";
    }

    /**
     * By default the left bar is shown and the right bar hidden; returning true only skips making
     * the bar visible, leaving the visibility the layout gives it.
     */
    protected boolean leftBarHidde(){
        return false;}

    protected boolean rightBarHidde(){
        return true;}

    protected void rightClickAction() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //友盟推送
        PushAgent.getInstance(this).onAppStart();

        //布局
        initLayout(savedInstanceState);
        //状态栏
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorSystemBlue), 0);
        //注解
        mProxyActivity = createProxyActivity();
        // Bound before initViews and initData so presenters are ready for the first requests;
        // onDestroy unbinds them.
        mProxyActivity.bindPresenter();

        //导航
        if ($(R.id.navigation_title) != null) {
            ((TextView) findViewById(R.id.navigation_title)).setText(getNaviTitle());
            // Reached only when the layout contains navigation_title; otherwise the bar fields
            // stay null, and setLeftImg, setRightImg, setRightBarShow and setGrayLeftBar must not
            // be called.
            leftBar = (RelativeLayout)findViewById(R.id.left_bar);
            if(!leftBarHidde()) {
                leftBar.setVisibility(View.VISIBLE);
            }
            leftBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    leftClickAction();
                }
            });

            rightBar = (RelativeLayout)findViewById(R.id.right_bar);
            if(!rightBarHidde()) {
                rightBar.setVisibility(View.VISIBLE);
            }
            rightBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rightClickAction();
                }
            });
            leftBarImg = (ImageView)findViewById(R.id.left_bar_img);
            rightBarImg = (ImageView)findViewById(R.id.right_bar_img);
        }

        // Runs after the bar is wired, so subclasses may change bar images or visibility here.
        initViews();

        initData();
    }

    /**
     * Only switches to the grey back icon and dark title; passing false leaves the bar as it is
     * rather than restoring it.
     */
    public void setGrayLeftBar(boolean _b){
        if(_b) {
            setLeftImg(R.mipmap.fanhuijian);
            ((TextView) findViewById(R.id.navigation_title)).setTextColor(getResources().getColor(R.color.color313232));
        }
    }

    public ImageView getRightBarImg(){
        return rightBarImg;
    }
    public RelativeLayout getRightBar(){return rightBar;}

    /**
     * mProxyActivity is still null when onCreate calls this, so a new proxy wrapping this activity
     * is built.
     */
    private ProxyActivity createProxyActivity() {
        return mProxyActivity == null ? new ProxyActivity(this) : mProxyActivity;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mProxyActivity.unbindPresenter();
    }

    @Override
    public Context getContext() {
        return this;
    }

    public void toLoginView(){
        pushActivity(Denglu1Activity.class);
    }

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, if an instance of cla is already in the task, the activities
     * above it are finished and it comes to the front.
     */
    public void popTop(Class cla){
        Intent intent = new Intent(getContext(), cla);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void pushActivity(Class activity) {
        startActivity(new Intent(getContext(), activity));
    }

    /**
     * The HashMap travels as a Serializable extra under paraKey.
     */
    public void pushActivity(Class activity, String paraKey, HashMap paraMap) {
        Intent intent = new Intent(getContext(), activity);
        intent.putExtra(paraKey, paraMap);
        startActivity(intent);
    }

    public void pop() {
        finish();
    }

    public void setNaviTitle(String _title){
        ((TextView) findViewById(R.id.navigation_title)).setText(_title);
    }

    protected void setLeftImg(int _img){
        leftBarImg.setImageResource(_img);
    }

    protected void setRightImg(int _img){
        rightBarImg.setImageResource(_img);
    }

    protected void setRightImg(Bitmap _img){
        rightBarImg.setImageBitmap(_img);
    }

    protected void setRightBarShow(boolean _b){
        if(_b) {
            rightBar.setVisibility(View.VISIBLE);
        }else{
            rightBar.setVisibility(View.GONE);
        }
    }

    protected void leftClickAction(){
        pop();
    }

    /**
     * Builds a new HUD on every call; the caller keeps it and must show and dismiss it.
     */
    public KProgressHUD getHUD() {
        KProgressHUD hud = KProgressHUD.create(getContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("请稍后")
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        return hud;
    }

    /**
     * fastjson's getIntValue gives 0 for a missing status, so a reply without one counts as
     * failed.
     */
    public boolean checkHttp(JSONObject _json) {
        return _json.getIntValue("status") == 200;
    }

    //解析应答，非JSON或空的应答按失败处理
    public static JSONObject parseReply(String body, String failMsg) {
        JSONObject reply = null;
        try {
            reply = JSONObject.parseObject(body);
        } catch (Exception e) {
        }
        // Whether parsing threw or returned null, the caller gets {status:400, msg:failMsg}, which
        // checkHttp then rejects.
        if (reply == null) {
            reply = new JSONObject();
            reply.put("status", 400);
            reply.put("msg", failMsg);
        }
        return reply;
    }

    /**
     * Round-trips the array through JSON text so each element becomes a plain Map; an empty array
     * gives an empty list.
     */
    public List<Map> parseToList(JSONArray jsa) {
        return JSONObject.parseArray(jsa.toJSONString(), Map.class);
    }

    public List<String> parseToListStr(JSONArray jsa) {
        return JSONObject.parseArray(jsa.toJSONString(), String.class);
    }
    public Map parseToHashMap(JSONObject _json) {
        return JSONObject.parseObject(_json.toJSONString(), Map.class);
    }
    public HakvMap parseToHakvMap(JSONObject _json) {
        return JSONObject.parseObject(_json.toJSONString(), HakvMap.class);
    }

    public void showNetErr(){}

    public void toastL(Object _msg) {
        toastMsg(_msg, Toast.LENGTH_LONG);
    }

    public void toastS(Object _msg) {
        toastMsg(_msg, Toast.LENGTH_SHORT);
    }

    /**
     * Only String messages are shown; null or any other type is dropped without a toast.
     */
    private void toastMsg(Object _msg, int duration) {
        if (_msg instanceof String) {
            Toast.makeText(this, (String) _msg, duration).show();
        }
    }

    //显示键盘
    public void showKeyboard(final Context _context, final View view) {
        // Focus is requested at once, but the input-method calls run 500 ms later on a
        // java.util.Timer thread.
        view.requestFocus();
        new Timer().schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
                inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }, 500);
    }

    //隐藏键盘
    public static void hideSoftKeyboard(Context _context, View view) {
        // A null view makes this a no-op, and hiding is only attempted while an input method is
        // active.
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void copyToClipboard(String _string){
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        if (clipboard != null) {
            ClipData textCd = ClipData.newPlainText(null, _string);
            clipboard.setPrimaryClip(textCd);
            if(clipboard.hasPrimaryClip()){
                clipboard.getPrimaryClip().getItemAt(0).getText();
            }
        }
    }

    /**
     * Static, so the first activity to call regToWeiXin creates and registers the API once per
     * process, and every later caller gets that same instance.
     */
    static IWXAPI wxApiDef;
    public IWXAPI regToWeiXin(){
        if(wxApiDef==null) {
            IWXAPI wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
            IntentFilter filter = new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
            // This receiver is registered on that first activity and registers the app again
            // whenever the refresh broadcast arrives.
            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    wxApi.registerApp("YOUR_WECHAT_APP_ID");
                }
            }, filter);

            wxApiDef = wxApi;
        }
        return wxApiDef;
    }

    //获取屏幕宽度
    public int getScreenWidth(){
        // Both size helpers report the default display's metrics in pixels.
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        return width;
    }
    // 获取屏幕高度
    public int getScreenHeight() {

        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int height = outMetrics.heightPixels;
        return height;
    }
}
