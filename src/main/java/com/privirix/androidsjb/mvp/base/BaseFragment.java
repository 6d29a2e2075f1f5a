/*
 * Fragment counterpart of BaseActivity. onCreateView inflates the layout from setLayout, wires the
 * navigation bar when the layout has one, and binds presenters through ProxyFragment.
 * onViewCreated then calls initViews and initData, so getView() already returns the view in both.
 * Both bars stay hidden by default. The class also offers fastjson conversion helpers and two ways
 * to get a HUD: a fresh one from getHUD, or the progressHUD field that showHUD and hideHUD act on.
 */
package com.privirix.androidsjb.mvp.base;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.mvp.proxy.ProxyFragment;
import com.privirix.androidsjb.obean.HakvMap;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.List;
import java.util.Map;

public abstract class BaseFragment extends Fragment implements IBaseView {

    private ProxyFragment mProxyFragment;
    /**
     * showHUD and hideHUD do nothing while this is null; only createHUD assigns it, and only once.
     */
    KProgressHUD progressHUD;
    RelativeLayout leftBar;
    RelativeLayout rightBar;
    ImageView leftBarImg, rightBarImg;

    protected abstract int setLayout();

    protected abstract void initViews(Bundle savedInstanceState);

    protected abstract void initData();

    /**
     * Relies on getView(), so it only works from onViewCreated onward; earlier it throws a
     * NullPointerException.
     */
    protected <T extends View> T $(int id) {
        return (T) getView().findViewById(id);
    }

    protected String getNaviTitle(){
        return "";
    }

    /**
     * Unlike in BaseActivity, the left bar is hidden by default too; returning false is what makes
     * a bar visible.
     */
    protected boolean leftBarHidde(){
        return true;}

    protected boolean rightBarHidde(){
        return true;}

    protected void leftClickAction(){
    }

    protected void rightClickAction(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(setLayout(), container, false);

        // As in BaseActivity, a layout without navigation_title leaves the bar fields null, and
        // the bar setters below would then fail.
        if (view.findViewById(R.id.navigation_title) != null) {
            ((TextView) view.findViewById(R.id.navigation_title)).setText(getNaviTitle());
            leftBar = (RelativeLayout)view.findViewById(R.id.left_bar);
            if(!leftBarHidde()) {
                leftBar.setVisibility(View.VISIBLE);
            }
            leftBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    leftClickAction();
                }
            });

            rightBar = (RelativeLayout)view.findViewById(R.id.right_bar);
            if(!rightBarHidde()) {
                rightBar.setVisibility(View.VISIBLE);
            }
            rightBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rightClickAction();
                }
            });
            leftBarImg = (ImageView)view.findViewById(R.id.left_bar_img);
            rightBarImg = (ImageView)view.findViewById(R.id.right_bar_img);
        }

        // Binding happens inside onCreateView, which precedes onViewCreated, so presenters exist
        // before initData sends requests.
        mProxyFragment = createProxyFragment();
        //将presenter注入进去
        if(mProxyFragment != null)
            mProxyFragment.bindPresenter();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(savedInstanceState);
        initData();
    }

    //将presenter注入到当前fragment中，并返回该presenter的管理类
    private ProxyFragment createProxyFragment() {
        return mProxyFragment == null ? new ProxyFragment(this) : mProxyFragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Presenters are unbound in onDestroy, not onDestroyView, so they stay bound for the whole
        // fragment lifetime.
        if(mProxyFragment != null)
            mProxyFragment.unbindPresenter();
    }

    protected void setLeftImg(int _img){
        leftBarImg.setImageResource(_img);
    }

    protected void setLeftImg(Bitmap _img){
        leftBarImg.setImageBitmap(_img);
    }

    protected void setRightImg(int _img){
        rightBarImg.setImageResource(_img);
    }

    protected void setRightImg(Bitmap _img){
        rightBarImg.setImageBitmap(_img);
    }

    //设置右边按钮的是否显示
    protected void setRightBarShow(boolean _b){
        if(_b) {
            rightBar.setVisibility(View.VISIBLE);
        }else{
            rightBar.setVisibility(View.GONE);
        }
    }

    protected void setLeftBarShow(boolean _b){
        if(_b) {
            leftBar.setVisibility(View.VISIBLE);
        }else{
            leftBar.setVisibility(View.GONE);
        }
    }

    /**
     * A missing status reads as 0 and therefore counts as failure.
     */
    public boolean checkHttp(JSONObject _json) {
        return _json.getIntValue("status") == 200;
    }

    /**
     * Same JSON round-trip as in BaseActivity: each array element becomes a plain Map.
     */
    public List<Map> parseToList(JSONArray jsa) {
        return JSONObject.parseArray(jsa.toJSONString(), Map.class);
    }

    public HakvMap parseToHakvMap(JSONObject _json) {
        return JSONObject.parseObject(_json.toJSONString(), HakvMap.class);
    }

    public Map parseToHashMap(JSONObject _json) {
        return JSONObject.parseObject(_json.toJSONString(), Map.class);
    }

    // 创建HUD
    private void createHUD() {
        if (progressHUD == null) {
            progressHUD = KProgressHUD.create(getActivity())
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel("请稍后")
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f);
        }
    }

    /**
     * Unlike createHUD, this builds a new HUD from getContext() on every call, and the caller must
     * keep and dismiss it.
     */
    public KProgressHUD getHUD() {
        KProgressHUD hud = KProgressHUD.create(getContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("请稍后")
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        return hud;
    }

    public void showHUD() {
        if (progressHUD != null) {
            progressHUD.show();
        }
    }

    public void hideHUD() {
        if (progressHUD != null) {
            progressHUD.dismiss();
        }
    }

}
