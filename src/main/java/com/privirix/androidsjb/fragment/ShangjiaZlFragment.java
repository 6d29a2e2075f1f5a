/*
 * Loads a server list and turns each entry into one tab of a ViewPager, with a MagicIndicator
 * title strip whose titles come from each entry's dl_name. A second request stores a status code
 * in statusCode. That code decides where the five buttons in the collapsible bar lead: until it
 * loads, a tap only asks for it again; for "1" or "2" every button opens the same screen;
 * otherwise each button opens its own activity. Both requests go through commonPresenter and come
 * back through requestStart, requestSuc and requestFail, where the tag (1 or 6) tells them apart.
 * initData registers the fragment with EventBus and onDestroy unregisters it, so the fragment gets
 * "type_hide_bar" events to collapse the bar only in between.
 */
package com.privirix.androidsjb.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import cc.shinichi.library.tool.ui.ToastUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.activity.BanZhuActivity;
import com.privirix.androidsjb.activity.Fb1AnliActivity;
import com.privirix.androidsjb.activity.Fb2ZuopinActivity;
import com.privirix.androidsjb.activity.Fb3JiancaiActivity;
import com.privirix.androidsjb.activity.Fb4FuwuActivity;
import com.privirix.androidsjb.activity.RuzhuViewActivity;
import com.privirix.androidsjb.activity.ShimingZhongActivity;
import com.privirix.androidsjb.adpter.ShangjiaPagerFragmentAdapter;
import com.privirix.androidsjb.mvp.base.BaseFragment;
import com.privirix.androidsjb.mvp.contract.CommonContract;
import com.privirix.androidsjb.mvp.inject.InjectPresenter;
import com.privirix.androidsjb.mvp.model.PostData;
import com.privirix.androidsjb.mvp.presenter.CommonPresenter;
import com.privirix.androidsjb.obean.MessageEvent;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShangjiaZlFragment extends BaseFragment implements CommonContract.ICommonView, View.OnClickListener {

    @InjectPresenter
    CommonPresenter commonPresenter;

    ViewPager mViewPager;
    MagicIndicator magicIndicator;
    /**
     * Shown on every requestStart and dismissed on every success or failure, so with two requests
     * in flight the first reply already dismisses it.
     */
    KProgressHUD hud;
    /**
     * Shown when the tag 1 request fails or checkHttp rejects it, and hidden again on the next
     * accepted tag 1 reply; a failure of the tag 6 request shows it too.
     */
    RelativeLayout errorView;
    ImageView errorButton;
    /**
     * Holds the five buttons wired to onClick; the right bar image toggles it, and any button tap
     * or a "type_hide_bar" event hides it.
     */
    LinearLayout barView;
    // Status code from the server; "-1" until it has been loaded
    String statusCode = "-1";

    @Override
    protected void initViews(Bundle savedInstanceState) {
        hud = getHUD();
        magicIndicator = (MagicIndicator) $(R.id.sjrz_magic_indicator);
        mViewPager = (ViewPager) $(R.id.sjrz_magic_viewpager);
        barView = (LinearLayout) $(R.id.sjrz_magic_bar_view);

        $(R.id.sjrz_magic_bar_button1).setOnClickListener(this);
        $(R.id.sjrz_magic_bar_button2).setOnClickListener(this);
        $(R.id.sjrz_magic_bar_button3).setOnClickListener(this);
        $(R.id.sjrz_magic_bar_button4).setOnClickListener(this);
        $(R.id.sjrz_magic_bar_button5).setOnClickListener(this);

        errorView = (RelativeLayout) $(R.id.sj_sy_rl_error_view);
        errorButton = (ImageView) $(R.id.sj_sy_rl_error_view_button);
        errorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries only the tab request (tag 1); the status request is retried separately,
                // by a button tap while statusCode is still "-1".
                commonPresenter.sendPostInfo(getPostDatas1());
            }
        });
        $(R.id.sjrz_left_bar_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftClickAction();
            }
        });
        $(R.id.sjrz_right_bar_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (barView.getVisibility() == View.GONE) {
                    barView.setVisibility(View.VISIBLE);
                } else {
                    barView.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Runs on the main thread, so it may change barView directly; other messages are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        if (event.getMessage().equals("type_hide_bar")) {
            barView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        EventBus.getDefault().register(this);
        // Both requests are sent together, and their replies may come back in either order;
        // requestSuc sorts them by tag.
        commonPresenter.sendPostInfo(getPostDatas1());
        commonPresenter.sendPostInfo(getPostDatas6());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void requestStart(int tag) {
        hud.show();
    }

    @Override
    public void requestSuc(final JSONObject response, final int tag) {
        hud.dismiss();
        // View changes are posted to the UI thread; the check inside runs again because the
        // fragment may be detached by the time the Runnable runs.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                if (tag == 1) {
                    if (checkHttp(response)) {
                        errorView.setVisibility(View.GONE);
                        createView(response.getJSONArray("obj"));
                    } else {
                        errorView.setVisibility(View.VISIBLE);
                    }
                } else if (tag == 6) {
                    if (checkHttp(response)) {
                        // The "%s" format turns the code into text whether it arrives as a number
                        // or a string, e.g. Integer 1 becomes "1", so onClick can compare it with
                        // "1" and "2"; a null code becomes "null", which matches none of onClick's
                        // status checks.
                        statusCode = String.format("%s", response.getJSONObject("obj").get("code"));
                    }
                }
            }
        });

    }


    /**
     * Element i of the array gives both page i, built from parseToHakvMap of that element, and
     * title i, so tabs and pages line up by index; an empty array leaves the pager and the strip
     * with no pages.
     */
    private void createView(JSONArray jsonArray) {
        List<ShangjiaPagerFragment> list = new ArrayList<>();
        final List<String> names = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            list.add(ShangjiaPagerFragment.getInstance(parseToHakvMap(jsonObject)));
            names.add(jsonObject.getString("dl_name"));
        }
        String[] titles = new String[names.size()];
        for (int i = 0; i < names.size(); i++) {
            titles[i] = names.get(i);
        }
        ShangjiaPagerFragmentAdapter adapter =
                new ShangjiaPagerFragmentAdapter(getChildFragmentManager(), list);
        mViewPager.setAdapter(adapter);
        magicIndicator.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(getContext());

        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Counts from names, so the strip has exactly as many titles as the adapter has
                // pages.
                return names.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(getContext().getColor(R.color.color313232));
                simplePagerTitleView.setSelectedColor(getContext().getColor(R.color.colorE85B53));
                simplePagerTitleView.setTextSize(18);
                simplePagerTitleView.setText(names.get(index));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title moves the pager to that page; ViewPagerHelper.bind below
                        // handles the other direction, keeping the strip in step while the pager
                        // is swiped.
                        mViewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_WRAP_CONTENT makes the underline as wide as the selected title's text
                // rather than the whole tab.
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setColors(getContext().getColor(R.color.colorE85B53));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Binding comes after setNavigator so the indicator follows this pager's scroll and page
        // changes.
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }

    @Override
    public void requestFail(int tag) {
        hud.dismiss();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // statusCode is left as it was, so after a failed tag 6 request the buttons keep
                // re-requesting the status.
                errorView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void leftClickAction() {
        Intent intent = new Intent(getContext(), BanZhuActivity.class);
        // The extra is passed as the String "2", not an int.
        intent.putExtra("viewTagIndex", "2");
        startActivity(intent);
    }

    @Override
    protected void rightClickAction() {

    }

    @Override
    protected int setLayout() {
        return R.layout.shangjiazl_fragment;
    }

    private PostData getPostDatas1() {
        PostData postData = new PostData();
        // Tag 1 marks the tab list reply in requestSuc; the request carries only the base
        // parameters.
        postData.setTag(1);
        postData.setPostUrl("https://www.api.example/sjb3fb/getappdl");

        HashMap<String, Object> paras = new HashMap<>();
        paras.putAll(PostData.basePara(getContext()));
        postData.setPostParas(paras);
        return postData;
    }

    private PostData getPostDatas6() {
        PostData postData = new PostData();
        // Tag 6 marks the status reply, whose "obj" is read for its "code" field.
        postData.setTag(6);
        postData.setPostUrl("https://www.api.example/sjb3fb/getyhrzsmzt");

        HashMap<String, Object> paras = new HashMap<>();
        paras.putAll(PostData.basePara(getContext()));
        postData.setPostParas(paras);
        return postData;
    }

    /**
     * The status is checked before the button id. For example, with statusCode "2" any of the five
     * buttons opens ShimingZhongActivity; only when the code is none of "-1", "1" or "2" does the
     * button id pick the activity.
     */
    @Override
    public void onClick(View v) {
        barView.setVisibility(View.GONE);
        // While the status is unknown the tap is consumed: a short toast is shown and the status
        // request is sent again, and the user has to tap again once it arrives.
        if ("-1".equals(statusCode)) {
            ToastUtil.getInstance()._short(getContext(), "请稍后...");
            commonPresenter.sendPostInfo(getPostDatas6());
            return;
        }
        if ("1".equals(statusCode)) {
            Intent intent = new Intent(getContext(), RuzhuViewActivity.class);
            // "yiruzhu" is false here and true from button 5, so RuzhuViewActivity is opened in
            // two ways.
            intent.putExtra("yiruzhu", false);
            startActivity(intent);
            return;
        }
        if ("2".equals(statusCode)) {
            startActivity(new Intent(getContext(), ShimingZhongActivity.class));
            return;
        }
        if (v.getId() == R.id.sjrz_magic_bar_button1) {
            startActivity(new Intent(getContext(), Fb1AnliActivity.class));
        } else if (v.getId() == R.id.sjrz_magic_bar_button2) {
            startActivity(new Intent(getContext(), Fb2ZuopinActivity.class));
        } else if (v.getId() == R.id.sjrz_magic_bar_button3) {
            startActivity(new Intent(getContext(), Fb3JiancaiActivity.class));
        } else if (v.getId() == R.id.sjrz_magic_bar_button4) {
            startActivity(new Intent(getContext(), Fb4FuwuActivity.class));
        } else if (v.getId() == R.id.sjrz_magic_bar_button5) {
            Intent intent = new Intent(getContext(), RuzhuViewActivity.class);
            intent.putExtra("yiruzhu", true);
            startActivity(intent);
        }
    }
}
