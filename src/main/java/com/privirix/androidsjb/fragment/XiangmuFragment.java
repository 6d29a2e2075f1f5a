/*
 * Shows a paged list of projects with city, category and date filters, plus server-driven header
 * buttons, a timed notice banner, a custom right bar and popup dialogs. initData sends the first
 * requests. CommonPresenter reports each reply to requestSuc or requestFail with the tag that the
 * PostData builders set: 1 for list pages, 2 for city data, 4 for the right bar and 15 for the
 * banner and header flags. Picker selections and resetData write the type fields and call
 * onRefresh, which starts again from page 1. Promo and version dialogs are started from outside
 * through showTankuang, showAdButton and showGengxin, and the shared handler and the
 * haveNewVersion flag keep them from showing together.
 */
package com.privirix.androidsjb.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.example.refreshview.CustomRefreshView;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.activity.BanZhuActivity;
import com.privirix.androidsjb.activity.WebViewActivity;
import com.privirix.androidsjb.adpter.XiangmuAdapter;
import com.privirix.androidsjb.dialogs.BanbenDialog;
import com.privirix.androidsjb.dialogs.TanchuangDialog;
import com.privirix.androidsjb.dialogs.XieyiDialog;
import com.privirix.androidsjb.mvp.base.BaseFragment;
import com.privirix.androidsjb.mvp.contract.CommonContract;
import com.privirix.androidsjb.mvp.inject.InjectPresenter;
import com.privirix.androidsjb.mvp.model.PostData;
import com.privirix.androidsjb.mvp.presenter.CommonPresenter;
import com.privirix.androidsjb.obean.MessageEvent;
import com.privirix.androidsjb.utils.LogUtils;
import com.privirix.androidsjb.utils.PickerHelper;
import com.privirix.androidsjb.utils.UserUtils;
import com.privirix.androidsjb.utils.ZnUrl;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class XiangmuFragment extends BaseFragment implements CommonContract.ICommonView,
        CustomRefreshView.OnLoadListener, View.OnClickListener {

    KProgressHUD hud;
    @InjectPresenter
    CommonPresenter commonPresenter;

    XiangmuAdapter xiangmuAdapter;
    /**
     * The adapter is given this same list object, so rows added or cleared here appear once
     * notifyDataSetChanged is called.
     */
    List<Map> list = new ArrayList<>();
    CustomRefreshView recyclerView;
    /**
     * Set by the version message in handler; once true, the delayed promo popup in showTankuang no
     * longer shows.
     */
    boolean haveNewVersion = false;

    OptionsPickerView chengshiPicker;
    OptionsPickerView riqiPicker;
    OptionsPickerView xuqiuPicker;
    OptionsPickerView xianmuPicker;
    /**
     * Next page to request: onRefresh resets it to 1, and each full page received in requestSuc
     * advances it by one.
     */
    int pageNow = 1;
    ImageView adImageView;

    TextView text1;
    TextView text2;
    TextView text3;
    TextView text4;
    RelativeLayout button1;
    RelativeLayout button2;
    RelativeLayout button3;
    RelativeLayout button4;

    /**
     * Filter values sent with every list request as type1 to type4; they start empty and resetData
     * empties them again.
     */
    String type1 = "";
    String type2 = "";
    String type3 = "";
    String type4 = "";
    private Context mContext;
    /**
     * Promo image kept by showTankuang so the ad button can open the same dialog later.
     */
    Bitmap  tanchImg;
    BanbenDialog banbenDialog = null;
    TanchuangDialog tanchuangDialog;
    TextView xiangmuFlush;
    /**
     * Reply object for the right bar, saved only after its bar image has loaded, so
     * rightClickAction does nothing before then.
     */
    JSONObject rightBarJob = null;

    @Override
    protected void initViews(Bundle savedInstanceState) {

        hud = getHUD();
        xiangmuHeader = (LinearLayout) $(R.id.xiangmu_selectheader);
        adImageView = (ImageView) $(R.id.xiangmu_button_guanggao);
        adImageView.setOnClickListener(this);

        button1 = (RelativeLayout) $(R.id.xiangmu_button1);
        button1.setOnClickListener(this);

        button2 = (RelativeLayout) $(R.id.xiangmu_button2);
        button2.setOnClickListener(this);

        button3 = (RelativeLayout) $(R.id.xiangmu_button3);
        button3.setOnClickListener(this);

        button4 = (RelativeLayout) $(R.id.xiangmu_button4);
        button4.setOnClickListener(this);

        text1 = (TextView) $(R.id.xiangmu_type1);
        if (type1.length() > 0) text1.setText(type1);
        text2 = (TextView) $(R.id.xiangmu_type2);
        text3 = (TextView) $(R.id.xiangmu_type3);
        xiangmuFlush = (TextView) $(R.id.xiangmu_flush);


        xiangmuAdapter = new XiangmuAdapter( getActivity(), list);
        // CustomRefreshView wraps the RecyclerView; the scroll listener is added to the inner view
        // returned by getRecyclerView.
        recyclerView = (CustomRefreshView) getView().findViewById(R.id.xiangmu_recyview);

        recyclerView.setOnLoadListener(this);
        recyclerView.setAdapter(xiangmuAdapter);
        recyclerView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Show the filter header only while scrolling up
                if(xiangmuHeaderShow == true){
                    if(dy<0){
                        xiangmuHeader.setVisibility(View.VISIBLE);
                    }else{
                        xiangmuHeader.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Starts with the error view in place; requestSuc replaces it with rows, or with the empty
        // view when page 1 has no rows.
        recyclerView.setErrorView();

        mContext = this.getContext();
        setLeftImg(R.mipmap.pop_wen2_3);
    }
    @Override
    public void onStart() {
        super.onStart();
        // Checked on every start, so the agreement dialog appears again on each return to this
        // screen until the user agrees.
        if(UserUtils.getUserAgreeXy(this.getContext()) == false){
            XieyiDialog xieyiDialog = new XieyiDialog(this.getContext());
            xieyiDialog.show();
        }
    }

    @Override
    public void onRefresh() {
        // Other listeners on the default EventBus get a "type_version" event on each refresh.
        // pageNow is reset before the list request is built, because getPostDatas reads it.
        EventBus.getDefault().post(new MessageEvent("type_version"));
        pageNow = 1;
        commonPresenter.sendPostInfo(getPostDatas());
        // The list is not cleared here. The old rows stay until the page 1 reply arrives, and
        // requestSuc clears them then.
        commonPresenter.sendPostInfo(getPostDatasFlush());
    }

    @Override
    public void onLoadMore() {
        // Sends the current pageNow, which the previous full page has already advanced.
        commonPresenter.sendPostInfo(getPostDatas());
    }

    @Override
    protected void initData() {
        // Order is list, cities, right bar, banner. Replies may arrive in any order, because each
        // is handled by its tag.
        commonPresenter.sendPostInfo(getPostDatas());
        commonPresenter.sendPostInfo(getPostDatas2());
        commonPresenter.sendPostInfo(getPostDatas4());
        commonPresenter.sendPostInfo(getPostDatasFlush());
        // Category and date pickers use fixed options and exist from here on. The city picker
        // waits for the tag 2 reply.
        setRiqiPicker();
        setKongjianDatas();
        setXuqiuPicker();
    }

    @Override
    public void requestFail(int tag) {
        // Only list failures are handled. A failed city, right bar or banner request leaves the
        // screen as it was.
        if(tag == 1){
            hud.dismiss();
            recyclerView.complete();
            // Rows already loaded stay on screen after a failed request; the error view shows only
            // when the list is empty.
            if (list.size() == 0) {
                recyclerView.setErrorView();
            }
        }
    }

    @Override
    public void requestStart(int tag) {
        if(tag == 1){
            hud.show();
        }
    }

    @Override
    protected String getNaviTitle() {
        return "待接项目";
    }

    @Override
    protected boolean leftBarHidde() {
        return false;
    }

    @Override
    protected void leftClickAction() {
        Intent intent = new Intent(getContext(),BanZhuActivity.class);
        // BanZhuActivity reads the extra "viewTagIndex" to choose its view; this screen sends "1".
        intent.putExtra("viewTagIndex","1");
        startActivity(intent);
    }

    private void setRightBarStyle(JSONObject jsonObject){

        final String imgUrl = jsonObject.getString("ms_imgbar");
        if(imgUrl.length()>0){

            // Loads the image without blocking. rightBarJob is saved and the bar shown only in
            // onResourceReady, so the bar never appears without its image.
            Glide.with(this)
                    .asBitmap()
                    .load(imgUrl)
                    .into(new SimpleTarget<Bitmap>() {
                               @Override
                               public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {

                                       rightBarJob = jsonObject;
                                       setRightImg(bitmap);
                                       setRightBarShow(true);
                               }
                           });
        }

        final String leftImgUrl = jsonObject.getString("ms_left_img");
        // A missing or empty "ms_left_img" keeps the left icon set in initViews.
        if(leftImgUrl != null && leftImgUrl.length()>0){

            Glide.with(this)
                    .asBitmap()
                    .load(leftImgUrl)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {

                            setLeftImg(bitmap);
                            setLeftBarShow(true);
                        }
                    });
        }
    }
    @Override
    protected void rightClickAction() {
        if (rightBarJob == null)return;
        // The title and URL come from the saved right bar reply. HashMap is Serializable, so the
        // map can travel as the "znMap" extra.
        Map map = new HashMap();
        map.put("title",rightBarJob.getString("ms_nxtitle"));
        map.put("url",rightBarJob.getString("ms_nxurl"));
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("znMap", (Serializable) map);
        startActivity(intent);
        LogUtils.e("xxxx  rightClickAction");
    }

    @Override
    protected int setLayout() {
        return R.layout.xiangmu_fragment;
    }

    /**
     * Resets all four filters and three labels, then reloads from page 1.
     */
    private void resetData(){
        type1 = "";
        type2 = "";
        type3 = "";
        type4 = "";
        text1.setText("全部城市");
        text2.setText("项目分类");
        text3.setText("日期");
        onRefresh();
    }

    private void setXuqiuPicker() {

        List<String> options = new ArrayList<>();
        options.add("装修");
        options.add("设计");
        options.add("装修设计");
        options.add("已结束");

        xuqiuPicker = PickerHelper.createPicker( getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {

                type4 = options.get(options1);
                onRefresh();
            }
        },"过滤需求",options);
    }

    private void setRiqiPicker() {

        List<String> options = new ArrayList<>();
        options.add("今天");
        options.add("三天内");
        options.add("七天内");
        options.add("十天内");

        // Stores the chosen label itself as type3 and as the button text. type3 is the option
        // string, not its index.
        riqiPicker = PickerHelper.createPicker( getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {

                type3 = options.get(options1);
                text3.setText(options.get(options1));
                onRefresh();
            }
        },"过滤日期",options);
    }

    /**
     * Builds the project category picker; its chosen label becomes type2 and the text of button 2.
     */
    private void setKongjianDatas(){
        List<String> options = new ArrayList<>();
        options.add("精准项目");
        options.add("一般项目");
        xianmuPicker = PickerHelper.createPicker( getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {

                type2 = options.get(options1);
                text2.setText(options.get(options1));
                onRefresh();
            }
        },"项目分类",options);
    }

    private void setChengshiDatas(List<Map> mapList){

        // An empty city reply asks the server for city data again, and the picker is built only
        // from a non-empty list.
        if (mapList.size() == 0) {
            commonPresenter.sendPostInfo(getPostDatas2());
            return;
        }
        // The two lists are parallel: provinces.get(i) is the header for citiesByProvince.get(i),
        // which the two-level picker needs.
        List<String> provinces =new ArrayList();
        List<List<String>> citiesByProvince = new ArrayList();
        List<Map> ProvinceItems = new ArrayList();

        // Top-level entries (parent id "0") are provinces
        for (Map m:mapList){
            if(m.get("cs_shangji_id").equals("0")){
                ProvinceItems.add(m);
                provinces.add((String) m.get("cs_sheng"));
            }
        }

        // Cities are grouped by comparing each entry's cs_shangji_id with a province's cs_xuhao.
        // For example, a province {cs_xuhao "5", cs_shangji_id "0", cs_sheng "A"} and an entry
        // {cs_shangji_id "5", cs_shi "B"} give provinces ["A"] and citiesByProvince [["B"]].
        for (Map mProvince:ProvinceItems){
            List<String> onecityShis = new ArrayList();
            for (Map m2:mapList){
                if(mProvince.get("cs_xuhao").equals(m2.get("cs_shangji_id"))){
                    onecityShis.add((String) m2.get("cs_shi"));
                }
            }
            citiesByProvince.add(onecityShis);
        }

        // options1 picks the province and options2 the city within it. Only the city name is
        // stored as type1; the province is not sent.
        chengshiPicker = PickerHelper.createPicker( getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {

                type1 = citiesByProvince.get(options1).get(options2);
                text1.setText(citiesByProvince.get(options1).get(options2));
                onRefresh();
            }
        },"选择城市",provinces,citiesByProvince);
    }

    public void setShiStrData(String shi){
        type1 = shi;
        if (text1 == null) return; // views not made yet: initViews shows it, initData sends it
        text1.setText(shi);
        onRefresh();
    }

    @Override
    public void requestSuc(final JSONObject jsonObject, final int tag) {
        if(tag == 1){
            hud.dismiss();
        }
        if(this.getActivity() == null)return;
        hideHUD();
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(tag == 1){
                    recyclerView.complete();
                    // Only page 1 clears the list, so a refresh replaces the rows and a load-more
                    // appends to them.
                    if(pageNow == 1)list.clear();

                    if (checkHttp(jsonObject)){
                        JSONArray listArray = jsonObject.getJSONArray("obj");
                        List<Map> li = parseToList(listArray);
                        // A full page means more may follow. With ZnUrl.PAGECOUNT rows, load-more
                        // stays on and pageNow goes from 1 to 2. With fewer rows, load-more is
                        // turned off and pageNow stays, so the last page is never asked for twice.
                        recyclerView.setLoadMoreEnable((li.size() == ZnUrl.PAGECOUNT));
                        if (li.size() == ZnUrl.PAGECOUNT)pageNow++;
                        list.addAll(li);

                        if(list.size() == 0){
                            recyclerView.setEmptyView("暂无数据");
                        }
                    }
                    // Called even when checkHttp fails, so a page 1 clear still reaches the
                    // adapter.
                    xiangmuAdapter.notifyDataSetChanged();

                }else if(tag == 2){
                    if (checkHttp(jsonObject)){
                        JSONArray listArray = jsonObject.getJSONArray("obj");
                        setChengshiDatas(parseToList(listArray));
                    }
                } else if (tag == 3) {
                    checkHttp(jsonObject);
                }else if (tag == 15) {
                    if (checkHttp(jsonObject)){
                        // The "obj" object controls the banner, the filter header and the four
                        // header buttons. Each one is visible only when its flag is the string
                        // "1".
                        JSONObject json = jsonObject.getJSONObject("obj");
                        String showFlag = json.getString("showFlag");
                        // The banner is hidden first, so a reply without showFlag "1" leaves it
                        // hidden while the header and buttons are still updated.
                        xiangmuFlush.setVisibility(View.GONE);
                        LogUtils.e("#########################");
                        LogUtils.e(json);
                        if("1".equals(json.getString("showSelectView"))){
                             xiangmuHeader.setVisibility(View.VISIBLE);
                             xiangmuHeaderShow =true;
                        } else {
                            xiangmuHeader.setVisibility(View.GONE);
                            xiangmuHeaderShow =false;
                        }

                        if("1".equals(json.getString("showButton1"))){
                            button1.setVisibility(View.VISIBLE);
                        }else{
                            // INVISIBLE, not GONE, keeps each hidden button's space in the header,
                            // so the other buttons stay in place.
                            button1.setVisibility(View.INVISIBLE);
                        }
                        if("1".equals(json.getString("showButton2"))){
                            button2.setVisibility(View.VISIBLE);
                        }else{
                            button2.setVisibility(View.INVISIBLE);
                        }
                        if("1".equals(json.getString("showButton3"))){
                            button3.setVisibility(View.VISIBLE);
                        }else{
                            button3.setVisibility(View.INVISIBLE);
                        }
                        if("1".equals(json.getString("showButton4"))){
                            button4.setVisibility(View.VISIBLE);
                        }else{
                            button4.setVisibility(View.INVISIBLE);
                        }

                        if (!showFlag.equals("1"))return;
                        xiangmuFlush.setVisibility(View.VISIBLE);
                        xiangmuFlush.setText(json.getString("text"));
                        // "during" is given in seconds
                        float millis = Float.parseFloat(json.getString("during")) * 1000;
                        // This timer uses its own Handler, not the handler field, so each banner
                        // reply schedules its own hide.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                xiangmuFlush.setVisibility(View.GONE);
                            }

                        }, (long) millis);
                    }

                }else if (tag == 4) {
                    if (checkHttp(jsonObject)){
                        JSONObject json = jsonObject.getJSONObject("obj");
                        setRightBarStyle(json);
                    }
                }
            }
        });
    }

    private PostData getPostDatas3(){
        PostData postData = new PostData();
        postData.setTag(3);
        postData.setPostUrl("https://www.service.example/fxymimg/webkjdllist");
        HashMap<String,Object> paras = new HashMap<>();
        paras.putAll(PostData.basePara(getContext()));
        postData.setPostParas(paras);
        LogUtils.e(postData.toString());
        return postData;
    }

    private PostData getPostDatas4(){
        PostData postData = new PostData();
        postData.setTag(4);
        postData.setPostUrl("https://www.service.example/xbsjb2/tab1right");
        HashMap<String,Object> paras = new HashMap<>();
        paras.putAll(PostData.basePara(getContext()));
        postData.setPostParas(paras);
        LogUtils.e(postData.toString());
        return postData;
    }

    private PostData getPostDatas2(){
        PostData postData = new PostData();
        postData.setTag(2);
        postData.setPostUrl("https://www.service.example/fxymimg/hqchengshiall");
        HashMap<String,Object> paras = new HashMap<>();
        paras.putAll(PostData.basePara(getContext()));
        postData.setPostParas(paras);
        LogUtils.e(postData.toString());
        return postData;
    }
    /**
     * Builds the list request from the current pageNow and the four filters. The fragment asks for
     * pages of 10 rows.
     */
    private PostData getPostDatas(){
        PostData postData = new PostData();
        postData.setTag(1);
        postData.setPostUrl("https://www.service.example/xbsjb2/gplist2");
        HashMap<String,Object> paras = new HashMap<>();
        paras.putAll(PostData.basePara(getContext()));
        paras.put("pageNow", pageNow+"");
        paras.put("pageCount", "10");
        paras.put("type1",type1);
        paras.put("type2",type2);
        paras.put("type3",type3);
        paras.put("type4",type4);
        postData.setPostParas(paras);
        return postData;
    }
    /**
     * The tag 15 request carries only the base parameters, so its reply does not depend on the
     * filters.
     */
    private PostData getPostDatasFlush(){
        PostData postData = new PostData();
        postData.setTag(15);
        postData.setPostUrl("https://www.service.example/xbsjb2/gplist2upnum");
        HashMap<String,Object> paras = new HashMap<>();
        paras.putAll(PostData.basePara(getContext()));
        postData.setPostParas(paras);
        return postData;
    }
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.xiangmu_button1){
            // The city picker exists only after a non-empty tag 2 reply, so taps before that are
            // ignored.
            if(chengshiPicker == null)return;
            chengshiPicker.show();
        }else if(v.getId() == R.id.xiangmu_button2){
            xianmuPicker.show();
        }else if(v.getId() == R.id.xiangmu_button3){
            riqiPicker.show();
        }else if(v.getId() == R.id.xiangmu_button4){
            resetData();
        }else if(v.getId() == R.id.xiangmu_button_guanggao){
            // The ad button opens the promo dialog only after showTankuang has stored an image.
            // The dialog is built once and then reused.
            if(tanchImg == null)return;
            if(tanchuangDialog == null)tanchuangDialog = new TanchuangDialog(mContext,tanchImg);
            tanchuangDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears pending promo popups and version messages posted on the shared handler, so they
        // do not run after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);

    }

    /**
     * Does nothing unless isNormal is true. The image is stored before the agreement check, so the
     * ad button can still open it after the user agrees, but the automatic popup is scheduled only
     * for a user who has already agreed.
     */
    public void showTankuang(Bitmap bitmap,int secondTime,boolean isNormal){
        if(isNormal == false)return;
        tanchImg = bitmap;
        if(UserUtils.getUserAgreeXy(this.getContext())== false){
            return;
        }
        // The delay is in seconds, so secondTime 3 waits 3000 ms. When the popup fires it is
        // skipped if it is already showing or if a version dialog has appeared in the meantime.
        handler.postDelayed(new Runnable() {
            public void run() {
                if(tanchuangDialog == null)tanchuangDialog = new TanchuangDialog(mContext,tanchImg);
                if (tanchuangDialog.isShowing() || haveNewVersion) return;
                tanchuangDialog.show();
            }

        }, secondTime * 1000);
    }

    /**
     * Shows the ad button with the given image; a tap on it shows the promo dialog once
     * showTankuang has stored an image.
     */
    public void showAdButton(Bitmap bitmap){

        adImageView.setVisibility(View.VISIBLE);

        adImageView.setImageBitmap(bitmap);
    }

    /**
     * Built without a Looper argument, so it handles messages on the thread that created the
     * fragment. showGengxin uses it to move the version dialog onto that thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            if(msg.obj instanceof BanbenInner){
                // A version message closes an open promo dialog and sets haveNewVersion, so the
                // two dialogs never show together.
                if (tanchuangDialog != null && tanchuangDialog.isShowing()) {
                    tanchuangDialog.dismiss();
                }
                haveNewVersion = true;
                BanbenInner inner = (BanbenInner)msg.obj;
                // The version dialog is built only once. Later messages show it again with the
                // first message's image and URL.
                if (banbenDialog == null)banbenDialog = new BanbenDialog(getContext(),inner.bitmap,inner.url);
                banbenDialog.show();
            }
        }
    };

    /**
     * Wraps the image and URL in a message and sends it from a new thread. The handler still shows
     * the dialog on its own thread.
     */
    public void showGengxin(Bitmap bitmap, String url){
        BanbenInner inner = new BanbenInner(url,bitmap);
        Message message = new Message();
        message.obj =inner;
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Holds the image and URL of a version message until the handler reads them.
     */
    private class BanbenInner {
        public String url;
        public Bitmap bitmap;

        public BanbenInner(String url, Bitmap bitmap) {
            this.url = url;
            this.bitmap = bitmap;
        }
    }

    /**
     * Shown or hidden by the tag 15 reply and, while xiangmuHeaderShow is true, by the scroll
     * direction.
     */
    LinearLayout xiangmuHeader;
    boolean xiangmuHeaderShow = false;
}
