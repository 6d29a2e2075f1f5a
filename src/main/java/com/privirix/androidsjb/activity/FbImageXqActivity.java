/*
 * Shows a swipeable gallery of images for one tapped item, along with the logged-in company's name
 * and logo, and lets the user send a contact request about it. The launching intent carries two
 * maps: tpMap identifies the item and dlMap carries the company info, and both are merged into
 * every request. initViews reads them and builds the confirm popup, and initData picks showType
 * from tpMap's keys and asks for the gallery with tag 1. requestSuc turns that reply into one
 * fragment per image plus three text lines, and confirming the popup sends a tag-2 request whose
 * reply is only toasted.
 */
package com.privirix.androidsjb.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.codingending.popuplayout.PopupLayout;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.fragment.FbShowImageFragment;
import com.privirix.androidsjb.mvp.base.BaseActivity;
import com.privirix.androidsjb.mvp.base.BaseFragment;
import com.privirix.androidsjb.mvp.contract.CommonContract;
import com.privirix.androidsjb.mvp.inject.InjectPresenter;
import com.privirix.androidsjb.mvp.model.PostData;
import com.privirix.androidsjb.mvp.presenter.CommonPresenter;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.shehuan.niv.NiceImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FbImageXqActivity extends BaseActivity implements CommonContract.ICommonView {
    KProgressHUD hud;
    @InjectPresenter
    CommonPresenter commonPresenter;
    /**
     * Holds one fragment per image, filled by createFragment. The pager adapter reads this list
     * directly, so its size is also the page count shown in naviText.
     */
    List<BaseFragment> imgFragments = new ArrayList<>();
    ViewPager viewPager;
    TextView naviText;
    TextView logoName;
    TextView logoButton;
    NiceImageView logoImage;
    TextView l0Text;
    TextView l1Text;
    TextView l2Text;


    HashMap tpmap; //当前点击的item ,点击中转后的信息
    HashMap dlmap; //登陆信息 。 需要展示在UI上 。 公司名称 。 公司logo 。
    /**
     * Category code sent to the server as "showType". initData sets it from tpmap's keys and
     * leaves it at 1 when no key matches.
     */
    int showType=1;
    /**
     * Confirm dialog built in initViews. Both of its buttons dismiss it, and only the confirm
     * button goes on to send the tag-2 request.
     */
    PopupLayout popupLayout;
    @Override
    protected void initLayout(Bundle savedInstanceState) {

        setContentView(R.layout.fb_image_activity);
    }

    @Override
    protected void initViews() {
        hud = getHUD();
        viewPager =  (ViewPager)$(R.id.fb_image_ac_viewpager);
        naviText = (TextView)$(R.id.fb_image_ac_navi_text);
        logoName = (TextView)$(R.id.fb_image_ac_logo_name);
        logoButton = (TextView)$(R.id.fb_image_ac_logo_button);

        l0Text = (TextView)$(R.id.fb_image_ac_l0text);
        l1Text = (TextView)$(R.id.fb_image_ac_l1text);
        l2Text = (TextView)$(R.id.fb_image_ac_l2text);
        logoImage = (NiceImageView)$(R.id.fb_image_ac_logo_img);
        // Both extras are dereferenced without a null check (dlmap just below, tpmap in initData),
        // so the launching intent must supply both.
        tpmap = (HashMap)getIntent().getSerializableExtra("tpMap");
        dlmap = (HashMap)getIntent().getSerializableExtra("dlMap");

        logoName.setText((String)dlmap.get("fb_rzname"));
        Glide.with(this).load((String)dlmap.get("fb_rzlogo")).into(logoImage);

        // The content is inflated with no parent and handed to PopupLayout, which displays it when
        // showDialogAction runs.
        View contentView = View.inflate(this, R.layout.fb_lianxi_poptom_dialog, null);
        contentView.findViewById(R.id.fb_lianxi_poptom_cha).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupLayout.dismiss();
            }
        });
        contentView.findViewById(R.id.fb_lianxi_poptom_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupLayout.dismiss();
                uploadInfo();
            }
        });
        TextView tcText = (TextView)contentView.findViewById(R.id.fb_lianxi_poptom_name);
        tcText.setText((String)dlmap.get("fb_rzname"));

        ImageView logoView = (ImageView)contentView.findViewById(R.id.fb_lianxi_poptom_logo);
        Glide.with(this).load((String)dlmap.get("fb_rzlogo")).into(logoView);


        popupLayout = PopupLayout.init(this, contentView);
    }

    /**
     * Posts the contact request with tag 2; requestSuc only toasts the reply's "msg".
     */
    private void uploadInfo() {
        commonPresenter.sendPostInfo(getPostDatas2());
    }

    /**
     * Takes a View so it can act as a click handler; it shows the popup built in initViews.
     */
    public void showDialogAction(View view) {
        popupLayout.show();
    }

    public void backAction(View view) {
        finish();
    }

    @Override
    protected void initData() {

        //获取按钮的颜色 。
        int buttonBackground = R.drawable.lx_radius_color_1;
        // Each key is tested against all four substrings. When several keys match, the last one
        // visited in HashMap iteration order decides both showType and the colour; for example,
        // keys {"al_id"} give showType 1 and lx_radius_color_1.
        Set keySets = tpmap.keySet();
        Iterator iterator = keySets.iterator();
        while (iterator.hasNext()) {
            String key = (String)iterator.next();
            if(key.contains("al_id")){
                showType = 1;
                buttonBackground = R.drawable.lx_radius_color_1;
            }
            if(key.contains("zp_id")){
                showType = 2;
                buttonBackground = R.drawable.lx_radius_color_2;
            }
            if(key.contains("jc_id")){
                showType = 3;
                buttonBackground = R.drawable.lx_radius_color_3;
            }
            if(key.contains("fw_id")){
                showType = 4;
                buttonBackground = R.drawable.lx_radius_color_4;
            }
        }
        // The colour is applied before the request, so the button is styled even if the request
        // fails.
        logoButton.setBackgroundResource(buttonBackground);
        // The request has to come after the loop because getPostDatas copies showType into the
        // parameters.
        commonPresenter.sendPostInfo(getPostDatas());
    }

    @Override
    public void requestStart(int tag) {
        hud.show();
    }

    @Override
    public void requestSuc(JSONObject response, int tag) {
        hud.dismiss();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(tag==1) {
                    // Only a reply that checkHttp accepts builds the pager; otherwise the pager
                    // and text lines stay as they were.
                    if(checkHttp(response)){
                        JSONObject jsonObject = response.getJSONObject("obj");
                        JSONArray array=  jsonObject.getJSONArray("list");
                        createFragment(array);
                        setInfo(jsonObject);
                    }
                }else if(tag==2){
                    // Both branches toast the server's "msg", so success and failure differ only
                    // in that text.
                    if(checkHttp(response)){
                        toastL(response.getString("msg"));
                    }else{
                        toastL(response.getString("msg"));
                    }
                }
            }
        });

    }
    private void setInfo(JSONObject jo){
        l2Text.setText(jo.getString("l2text"));
        l1Text.setText(jo.getString("l1text"));
        l0Text.setText(jo.getString("l0text"));
    }
    /**
     * Appends one fragment per entry, built from its "tp_imgurl", then sets the counter to "1/n"
     * and installs a new adapter; for example, 3 entries show "1/3". Calling it again appends to
     * the existing list instead of replacing it.
     */
    private void createFragment(JSONArray list){
        for (int i=0;i<list.size();i++){
            JSONObject item =  list.getJSONObject(i);
            FbShowImageFragment fragment = FbShowImageFragment.getInstance(item.getString("tp_imgurl"));
            imgFragments.add(fragment);
        }
        naviText.setText("1/"+imgFragments.size());
        ImageFragmentAdpater fragmentAdapter = new ImageFragmentAdpater(getSupportFragmentManager());
        viewPager.setAdapter(fragmentAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position is 0-based, so the third of 3 pages shows "3/3".
                naviText.setText((position+1)+"/"+imgFragments.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void requestFail(int tag) {
        hud.dismiss();
    }

    /**
     * Maps are merged in order: base params, then tpmap, then dlmap, then showType. A later map
     * overwrites any key it shares with an earlier one.
     */
    private PostData getPostDatas(){
        PostData postData = new PostData();
        postData.setTag(1);
        postData.setPostUrl("https://www.app.example/sjb3fb/getxmtupianxqtxt");
        HashMap paras = new HashMap();
        paras.putAll(PostData.basePara(getContext()));
        paras.putAll(tpmap);
        paras.putAll(dlmap);
        paras.put("showType",showType+"");
        postData.setPostParas(paras);
        return postData;
    }
    /**
     * Uses the same merge as getPostDatas but leaves out showType, and is tagged 2.
     */
    private PostData getPostDatas2(){
        PostData postData = new PostData();
        postData.setTag(2);
        postData.setPostUrl("https://www.app.example/sjb3fb/uploadlxinfomsg");
        HashMap paras = new HashMap();
        paras.putAll(PostData.basePara(getContext()));
        paras.putAll(tpmap);
        paras.putAll(dlmap);
        postData.setPostParas(paras);
        return postData;
    }
    /**
     * Pages come straight from imgFragments. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the
     * visible page is resumed, while its neighbours stay merely started.
     */
    private class  ImageFragmentAdpater extends FragmentPagerAdapter {

        public ImageFragmentAdpater(@NonNull FragmentManager fm) {
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return imgFragments.get(position);
        }


        @Override
        public int getCount() {
            return imgFragments.size();
        }
    }

}
