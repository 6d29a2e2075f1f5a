/*
 * Hosts the app's main five-page screen: a view pager of fragments driven by a tab indicator, an
 * overlay of guide images, and a set of tagged POST requests whose replies configure the pages and
 * tabs. initData registers with EventBus, fires requests tagged 1 to 6 through the injected
 * presenter, routes any launch extras, then asks for permissions. Replies arrive through
 * requestSuc, which defers to showResult on the UI thread. showResult dispatches on the tag,
 * storing ad and share settings, loading images with Glide into the first page, setting tab dots
 * through a Handler, and arming a repeating timer. The timer and EventBus events re-send requests
 * 3 and 4, and onDestroy stops the timer and unsubscribes.
 */
package com.privirix.androidsjb;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.privirix.androidsjb.activity.WebViewActivity;
import com.privirix.androidsjb.activity.XmXiangqingActivity;
import com.privirix.androidsjb.fragment.ShangjiaZlFragment;
import com.privirix.androidsjb.fragment.ShoucangFragment;
import com.privirix.androidsjb.fragment.WodeFragment;
import com.privirix.androidsjb.fragment.XiangmuFragment;
import com.privirix.androidsjb.fragment.XiaoxiFragment;
import com.privirix.androidsjb.mvp.base.BaseActivity;
import com.privirix.androidsjb.mvp.base.BaseFragment;
import com.privirix.androidsjb.mvp.contract.CommonContract;
import com.privirix.androidsjb.mvp.inject.InjectPresenter;
import com.privirix.androidsjb.mvp.model.PostData;
import com.privirix.androidsjb.mvp.presenter.CommonPresenter;
import com.privirix.androidsjb.obean.ADBean;
import com.privirix.androidsjb.obean.HakvMap;
import com.privirix.androidsjb.obean.MessageEvent;
import com.privirix.androidsjb.utils.LogUtils;
import com.privirix.androidsjb.utils.UserUtils;
import com.privirix.androidsjb.views.ZnViewPager;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.yinglan.alphatabs.AlphaTabView;
import com.yinglan.alphatabs.AlphaTabsIndicator;
import com.yinglan.alphatabs.OnTabChangedListner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Serves as the presenter's view through requestStart, requestSuc and requestFail, and as the
 * permission callback target; only requestSuc and onTabSelected do any work, and the other
 * callbacks are empty.
 */
public class MainActivity extends BaseActivity implements OnTabChangedListner, CommonContract.ICommonView,
        EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    AlphaTabsIndicator alphaIndicator;
    AlphaTabView tabbar0, tabbar2;
    RelativeLayout popFrameView;
    ImageView popImagebar1, popImagebar2, popImagebar3, popImagebar4, popImagebar5;
    /**
     * Kept apart from list because several replies and launch extras call straight into this first
     * page; it is null until addFragments has run.
     */
    XiangmuFragment xiangmuFragment;

    private static final int RC_PERM = 124;
    /**
     * Asked for as one group: hasPermissions is true only when every entry is granted, so a single
     * missing entry triggers a new request each time initData runs.
     */
    private static final String[] PERMISSION = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
    };

    /**
     * Order here is the tab order; index 0 is the only page onTabSelected lets a logged-out user
     * stay on.
     */
    List<BaseFragment> list = new ArrayList<BaseFragment>();

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
    }

    /**
     * This class never assigns it, yet initData calls it straight away, so it must already be set
     * by then.
     */
    @InjectPresenter
    CommonPresenter commonPresenter;

    @Override
    protected void initViews() {
        // Must run before the adapter is set, so getCount sees all five pages and xiangmuFragment
        // is non-null for later replies.
        addFragments();
        ZnViewPager mViewPager = (ZnViewPager) $(R.id.mViewPager);
        // getItem hands back the prebuilt instances from list rather than creating new ones, so
        // calls made through xiangmuFragment reach the page object the adapter was given.
        mViewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Fragment getItem(int position) {
                return list.get(position);
            }
        });
        // A limit of 5 with five pages keeps every page attached while the user moves between
        // tabs.
        mViewPager.setOffscreenPageLimit(5);
        alphaIndicator = (AlphaTabsIndicator) $(R.id.alphaIndicator);
        // Binding the indicator to the pager keeps tab and page in step, and registering this
        // activity routes every tab change to onTabSelected.
        alphaIndicator.setViewPager(mViewPager);
        alphaIndicator.setOnTabChangedListner(this);

        tabbar0 = (AlphaTabView) $(R.id.main_tabbar0);
        tabbar2 = (AlphaTabView) $(R.id.main_tabbar2);
        popImagebar1 = (ImageView) $(R.id.hmm_def_img1);
        popImagebar2 = (ImageView) $(R.id.hmm_def_img2);
        popImagebar3 = (ImageView) $(R.id.hmm_def_img3);
        popImagebar4 = (ImageView) $(R.id.hmm_def_img4);
        popImagebar5 = (ImageView) $(R.id.hmm_def_img5);
        popFrameView = (RelativeLayout) $(R.id.hmm_def_frame);


        // Only a logged-in user's phone is registered as a push alias of type "android"; the
        // callback ignores the result.
        if (UserUtils.getLoginStatus(this)) {
            PushAgent.getInstance(this).addAlias(UserUtils.getPhone(getContext()), "android", new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean b, String s) {

                }
            });
        }
        // Runs last because it needs popImagebar2 and popImagebar5 found above.
        setPopImageMargin();
    }

    /**
     * Offsets images 2 and 5 by 1.2 quarters of the screen width. For example, a 1080-pixel screen
     * gives 270 per quarter and a left margin of 324. The layout params are edited in place.
     */
    private void setPopImageMargin() {
        int quarterWidth = getScreenWidth() / 4;
        int leftMargin = (int) (quarterWidth * 1.2);
        RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams) popImagebar2.getLayoutParams();
        param2.leftMargin = leftMargin;
        RelativeLayout.LayoutParams param5 = (RelativeLayout.LayoutParams) popImagebar5.getLayoutParams();
        param5.leftMargin = leftMargin;
    }

    /**
     * Each tap handler moves the overlay one step: tapping image 1 shows only image 2, and so on
     * up to image 4, which shows image 5; the fifth handler hides the whole frame instead.
     */
    public void popTabbar1Action(View view) {
        hidePopBarImg(2);
    }

    public void popTabbar2Action(View view) {
        hidePopBarImg(3);
    }

    public void popTabbar3Action(View view) {
        hidePopBarImg(4);
    }

    public void popTabbar4Action(View view) {
        hidePopBarImg(5);
    }

    public void popTabbar5Action(View view) {
        popFrameView.setVisibility(View.GONE);
    }

    /**
     * Shows exactly the image whose number equals index and hides the rest; an index outside 1 to
     * 5, such as 0, hides all five while the frame itself stays visible.
     */
    public void hidePopBarImg(int index) {
        popImagebar1.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
        popImagebar2.setVisibility(index == 2 ? View.VISIBLE : View.GONE);
        popImagebar3.setVisibility(index == 3 ? View.VISIBLE : View.GONE);
        popImagebar4.setVisibility(index == 4 ? View.VISIBLE : View.GONE);
        popImagebar5.setVisibility(index == 5 ? View.VISIBLE : View.GONE);
    }

    /**
     * Fixes the tab positions: xiangmuFragment sits at 0, and the views main_tabbar0 and
     * main_tabbar2 get their dots from the tag-4 reply.
     */
    private void addFragments() {
        xiangmuFragment = new XiangmuFragment();
        list.add(xiangmuFragment);
        list.add(new ShangjiaZlFragment());
        list.add(new XiaoxiFragment());
        list.add(new ShoucangFragment());
        list.add(new WodeFragment());
    }

    @Override
    public void onTabSelected(int i) {
        // A logged-out user may only stay on tab 0. Choosing tab 3, for example, opens the login
        // screen at once and moves the indicator back to tab 0 half a second later. That move
        // calls this method again with i == 0, which passes the check, so it does not loop.
        if (!UserUtils.getLoginStatus(getContext()) & i != 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    alphaIndicator.setTabCurrenItem(0);
                }
            }, 500);
            toLoginView();
        } else {

        }
    }

    @Override
    public void requestStart(int requestTag) {

    }

    /**
     * Runs on the main thread: "type_9" and "type_8" switch to tab 1 or tab 0, and "type_version"
     * re-sends requests 3 and 4 outside the timer's schedule. Moving to tab 1 still goes through
     * onTabSelected, so a logged-out user is sent to login.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        if (event.getMessage().equals("type_9")) {
            alphaIndicator.setTabCurrenItem(1);
        } else if (event.getMessage().equals("type_8")) {
            alphaIndicator.setTabCurrenItem(0);
        } else if (event.getMessage().equals("type_version")) {
            commonPresenter.sendPostInfo(getPostDatas3());
            commonPresenter.sendPostInfo(getPostDatas4());
        } else if (event.getMessage().equals("type_type_showfram")) {

        }
    }

    @Override
    protected void initData() {
        // Registered here and released in onDestroy, which checks isRegistered first, so teardown
        // works even if initData never ran.
        EventBus.getDefault().register(this);//订阅

        // Each request carries its own tag, from 1 to 6, which showResult uses to pick a branch;
        // the tag-5 reply is what starts the timer for tags 3 and 4.
        commonPresenter.sendPostInfo(getPostDatas());
        commonPresenter.sendPostInfo(getPostDatas2());
        commonPresenter.sendPostInfo(getPostDatas3());
        commonPresenter.sendPostInfo(getPostDatas4());
        commonPresenter.sendPostInfo(getPostDatas5());

        commonPresenter.sendPostInfo(getPostDatas6());

        // The launch extra selects one action: 999 opens the stored ad in WebViewActivity, and
        // 1089 passes the "shi_ssss" string to the first page. Any other value, including the
        // default 0, does nothing.
        int adFlag = getIntent().getIntExtra("ad_flag_ssss", 0);
        if (adFlag == 999) {
            toAdView();
        } else if (adFlag == 1089) {
            String shiStr = getIntent().getStringExtra("shi_ssss");
            xiangmuFragment.setShiStrData(shiStr);
        }

        // A "znMap" bundle that carries a serializable "map" is routed. When the bundle's own
        // "ad_flag_ssss" is 888 and the map has both title and url, WebViewActivity opens.
        // Otherwise an "ms_type" of "3" opens XmXiangqingActivity, but only for a logged-in user.
        if (getIntent().getBundleExtra("znMap") != null && getIntent().getBundleExtra("znMap").getSerializable("map") != null) {
            HashMap<String, String> map = (HashMap<String, String>) getIntent().getBundleExtra("znMap").getSerializable("map");
            if (getIntent().getBundleExtra("znMap").getInt("ad_flag_ssss") == 888 && map.get("title") != null && map.get("url") != null) {
                pushActivity(WebViewActivity.class, "znMap", map);
            } else if (map.get("ms_type") != null && "3".equals(map.get("ms_type"))) {
                if (!UserUtils.getLoginStatus(this)) {
                    // This return also skips permissionsTask below, so a logged-out launch that
                    // carries such a map asks for no permissions on this pass.
                    return;
                }
                Intent intent = new Intent(MainActivity.this, XmXiangqingActivity.class);
                intent.putExtra("xmdata", map);
                startActivity(intent);

            }
        }

        permissionsTask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the timer runnable stops the repeating requests for tags 3 and 4, which would
        // otherwise keep re-posting themselves after the screen is gone.
        mHandler.removeCallbacks(runnable);
        if (EventBus.getDefault().isRegistered(this)) {//解除订阅
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void requestSuc(final JSONObject result, final int requestTag) {
        // posted to a view: runs on the UI thread after the first layout, once the pager has made the fragments
        alphaIndicator.post(new Runnable() {
            @Override
            public void run() {
                showResult(result, requestTag);
            }
        });
    }

    /**
     * Dispatches on the tag set in the matching getPostDatas method. Each branch acts only when
     * checkHttp accepts the reply, and reads its payload from "obj".
     */
    private void showResult(JSONObject result, int requestTag) {
        if (requestTag == 1) {
            if (checkHttp(result)) {
                JSONObject object = result.getJSONObject("obj");
                // Tag 1 stores the ad in the shared ADBean, which is where toAdView later reads
                // its title and url.
                ADBean adBean = ADBean.getInstance(MainActivity.this);
                adBean.setHaveAd(true);
                adBean.setADDuring(object.getString("ad_during"));
                adBean.setADImage(object.getString("ad_androidimg"));
                adBean.setADTitle(object.getString("ad_title"));
                adBean.setADUrl(object.getString("ad_url"));
            }
        } else if (requestTag == 2) {
            if (checkHttp(result)) {
                JSONObject object = result.getJSONObject("obj");
                HakvMap map = parseToHakvMap(object);
                // Numeric flags become booleans by comparing them with 0; for example, an
                // xs_shtype of 2 is stored as true.
                UserUtils.setXmShareFlag(this, map.getInt("xs_shtype") != 0);
                UserUtils.setXmShareImg(this, map.getString("xs_shimg"));
                UserUtils.setXmWXImage(this, map.getString("xs_xmwximage"));
                UserUtils.setXmBarImage(this, map.getString("xs_xmbaricon"));
                UserUtils.setXmWxKefu(this, map.getString("xs_xmkefuwx"));
                String xs_img_url = map.getString("xs_imgurl");
                final int xs_src_type = map.getInt("xs_mstype");
                final int xs_tanc_showpass = map.getInt("xs_tshow");
                UserUtils.setXmTanchTitle(this, map.getString("xs_title"));
                UserUtils.setXmTanchUrl(this, map.getString("xs_url"));
                // An empty image URL skips the popup. Otherwise, once Glide has loaded the bitmap,
                // it goes to the first page along with xs_tshow and whether xs_mstype is non-zero.
                if (xs_img_url.length() > 0) {
                    Glide.with(this).asBitmap().load(xs_img_url).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            xiangmuFragment.showTankuang(resource, xs_tanc_showpass, xs_src_type != 0);
                        }
                    });
                }

                // Either an ad type of 0 or an empty icon URL ends the branch without showing the
                // ad button.
                int adType = map.getInt("xs_adtype");
                String img = map.getString("xs_imgicon");
                if (adType == 0 | img.length() <= 0) {
                    return;
                }

                Glide.with(this).asBitmap().load(img).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        xiangmuFragment.showAdButton(resource);
                    }
                });
            }
        } else if (requestTag == 3) {
            if (checkHttp(result)) {
                JSONObject object = result.getJSONObject("obj");
                HakvMap map = parseToHakvMap(object);
                String img = map.getString("vs_img");
                final String url = map.getString("vs_url");
                // A non-empty vs_img leads to loading its bitmap, which is handed with vs_url to
                // the first page's showGengxin.
                if (img.length() > 0) {
                    Glide.with(this).asBitmap().load(img).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            xiangmuFragment.showGengxin(resource, url);
                        }
                    });
                }
            }
        } else if (requestTag == 4) {
            if (checkHttp(result)) {
                JSONObject jsonObject = result.getJSONObject("obj");
                // index0 and index2 feed tabbar0 and tabbar2, and the message what values 1 and 3
                // tell handleMessage which tab each one belongs to.
                JSONObject index0 = jsonObject.getJSONObject("index0");
                JSONObject index2 = jsonObject.getJSONObject("index2");

                final Message message1 = new Message();
                message1.what = 1;
                message1.obj = new TabbarItmeAttri(index0.getString("color"), index0.getString("value"));

                final Message message2 = new Message();
                message2.what = 3;
                message2.obj = new TabbarItmeAttri(index2.getString("color"), index2.getString("value"));


                // The messages are sent from a new thread, but they are handled by handler, which
                // was built with the activity on its thread, so the tab views are changed there.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendMessage(message1);
                        handler.sendMessage(message2);
                    }
                }).start();


            }
        } else if (requestTag == 5) {
            if (checkHttp(result)) {
                // The reply gives seconds, so 60 becomes 60000 ms. If tag 5 never succeeds, the
                // 120000 ms default stays, but setTimer is never called and no refresh rounds run.
                int seconds = result.getIntValue("obj");
                requestIntervalMillis = seconds * 1000;
                setTimer();
            }
        } else if (requestTag == 6) {
            if (checkHttp(result)) {
                JSONObject jsonObject = result.getJSONObject("obj");
                statusCode = jsonObject.getString("code");
                LogUtils.e("$$$$$$$$$$$$$$$44444444444     =======  " + statusCode);
            }
        }
    }

    /**
     * Delay between refresh rounds. The runnable reads it on every re-post, so a later tag-5 reply
     * changes the pace of a timer that is already running.
     */
    int requestIntervalMillis = 120000;
    /**
     * Set from the tag-6 reply's obj.code; it stays empty until that reply is accepted.
     */
    String statusCode = "";

    /**
     * Only schedules the first round, because the runnable re-posts itself after each one; every
     * accepted tag-5 reply posts one more chain.
     */
    private void setTimer() {
        mHandler.postDelayed(runnable, requestIntervalMillis);
    }

    private Handler mHandler = new Handler();
    /**
     * Each round re-sends tags 3 and 4 and schedules the next with the current interval, so it
     * keeps going until onDestroy removes it.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            commonPresenter.sendPostInfo(getPostDatas3());
            commonPresenter.sendPostInfo(getPostDatas4());
            mHandler.postDelayed(this, requestIntervalMillis);
        }
    };

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A value of "1" shows the tab's dot and anything else removes it; the colour is
            // carried in the message but not read here.
            if (msg.obj instanceof TabbarItmeAttri) {
                TabbarItmeAttri itmeAttri = (TabbarItmeAttri) msg.obj;
                if (msg.what == 1) {
                    if (itmeAttri.value.equals("1")) {
                        tabbar0.showPoint();
                    } else {
                        tabbar0.removeShow();
                    }

                } else if (msg.what == 3) {
                    if (itmeAttri.value.equals("1")) {
                        tabbar2.showPoint();
                    } else {
                        tabbar2.removeShow();
                    }
                }
            }
        }
    };

    /**
     * Holds one tab's colour and dot value from the tag-4 reply, to be passed through a Message to
     * handler.
     */
    private class TabbarItmeAttri {
        public String color;
        public String value;

        public TabbarItmeAttri(String color, String value) {
            this.color = color;
            this.value = value;
        }
    }

    @Override
    public void requestFail(int requestTag) {

    }

    /**
     * Builds the title and url map that WebViewActivity is opened with, from ADBean. Because it
     * runs in initData right after request 1 is only sent, it uses whatever ADBean already holds.
     */
    private void toAdView() {
        ADBean adBean = ADBean.getInstance(MainActivity.this);
        HashMap map = new HashMap();
        map.put("title", adBean.getADTitle());
        map.put("url", adBean.getADUrl());

        pushActivity(WebViewActivity.class, "znMap", map);
    }

    /**
     * Tag 1 sends only ad_id "3", while the other requests build on PostData.basePara.
     */
    private PostData getPostDatas() {
        PostData data = new PostData();
        data.setTag(1);
        data.setPostUrl("https://www.app-backend.example/addad/getads");
        HashMap<String, Object> map = new HashMap<>();
        map.put("ad_id", "3");
        data.setPostParas(map);
        return data;
    }


    private PostData getPostDatas2() {
        PostData data = new PostData();
        data.setTag(2);
        data.setPostUrl("https://www.app-backend.example/xbsjb/hthqtanchu");
        data.setPostParas(PostData.basePara(this));
        return data;
    }


    /**
     * Adds the installed version name from getVerName and vs_os "2" to the base parameters; the
     * timer and the "type_version" event rebuild this request each time.
     */
    private PostData getPostDatas3() {
        PostData postData = new PostData();
        postData.setTag(3);
        postData.setPostUrl("https://www.app-backend.example/xbsjb/apphthqbanben");
        HashMap<String, Object> map = new HashMap<>();
        map.putAll(PostData.basePara(this));
        map.put("vs_number", getVerName());
        map.put("vs_os", "2");
        postData.setPostParas(map);
        return postData;
    }

    private PostData getPostDatas4() {
        PostData postData = new PostData();
        postData.setTag(4);
        postData.setPostUrl("https://www.app-backend.example/xbsjb2/tagHongdian");
        HashMap<String, Object> map = new HashMap<>();
        map.putAll(PostData.basePara(this));
        postData.setPostParas(map);
        return postData;
    }

    private PostData getPostDatas5() {
        PostData postData = new PostData();
        postData.setTag(5);
        postData.setPostUrl("https://www.app-backend.example/xbsjb2/timersecond");
        HashMap<String, Object> map = new HashMap<>();
        map.putAll(PostData.basePara(this));
        postData.setPostParas(map);
        return postData;
    }

    private PostData getPostDatas6() {
        PostData data = new PostData();
        data.setTag(6);
        data.setPostUrl("https://www.app-backend.example/sjb3fb/getyhrzsmzt");
        HashMap<String, Object> map = new HashMap<>();
        map.putAll(PostData.basePara(this));
        data.setPostParas(map);
        return data;
    }

    /**
     * Falls back to "unknown" when the package lookup throws, so the version request still carries
     * a value.
     */
    private String getVerName() {
        String verName = "unknown";
        try {
            verName = this.getPackageManager()
                    .getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

    /**
     * Called from initData and, through the annotation, again once all of PERMISSION is granted;
     * when every permission is already held it does nothing.
     */
    @AfterPermissionGranted(RC_PERM)
    public void permissionsTask() {
        if (hasPermissions()) {

        } else {
            EasyPermissions.requestPermissions(this, "需要获取以下权限，才能正常使用APP", RC_PERM, PERMISSION);
        }

    }

    private boolean hasPermissions() {
        return EasyPermissions.hasPermissions(this, PERMISSION);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onRationaleDenied(int requestCode) {

    }
}
