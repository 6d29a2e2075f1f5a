/*
 * Shows one category's listings as a paged, pull-to-refresh list, with an optional header of
 * banner images and sub-category buttons built from the map given to getInstance. onRefresh,
 * onLoadMore, the error-image tap and a sub-category tap all end in getDataFromUrl, which posts a
 * request built from the shared pageNow, dl_id, xl_id and dl_sjflag through CommonPresenter.
 * requestSuc and requestFail then update sjList, the list shared with ShangjiaCellAdapter, and
 * advance pageNow or show the error view on the UI thread. Scrolling, refreshing and most taps
 * post a type_hide_bar MessageEvent on the default EventBus.
 */
package com.privirix.androidsjb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.activity.FbCellXiangqingActivity;
import com.privirix.androidsjb.activity.WebViewActivity;
import com.privirix.androidsjb.adpter.ShangjiaCellAdapter;
import com.privirix.androidsjb.mvp.base.BaseFragment;
import com.privirix.androidsjb.mvp.contract.CommonContract;
import com.privirix.androidsjb.mvp.inject.InjectPresenter;
import com.privirix.androidsjb.mvp.model.PostData;
import com.privirix.androidsjb.mvp.presenter.CommonPresenter;
import com.privirix.androidsjb.obean.GlideImageLoader;
import com.privirix.androidsjb.obean.MessageEvent;
import com.privirix.androidsjb.utils.LogUtils;
import com.privirix.androidsjb.utils.ZnUrl;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ShangjiaPagerFragment extends BaseFragment implements CommonContract.ICommonView, SwipeRefreshLayout.OnRefreshListener, OnItemClickListener, SwipeRecyclerView.LoadMoreListener {

    SwipeRecyclerView swipeRecyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    RelativeLayout errorView;
    /**
     * Sub-category buttons for the header, each an xl_name and xl_id pair; filled only by
     * createHeaderView and read by ButtonsReyclerAdpater.
     */
    List<Map<String, String>> buttonList = new ArrayList<>();

    ShangjiaCellAdapter shangjiaCellAdapter;
    /**
     * Rows shown by ShangjiaCellAdapter, which receives this same list object, so changes here
     * appear after notifyDataSetChanged.
     */
    List<Map> sjList = new ArrayList<>();
    HashMap hashMap;
    /**
     * Selected sub-category id sent with each request; "0" is the id of the first header button,
     * which createHeaderView adds ahead of the server's buttons.
     */
    String xl_id;
    /**
     * Next page to request: reset to 1 by onRefresh and raised by one after each successful
     * response.
     */
    int pageNow = 1;
    String dl_id = "";
    String dl_sjflag = "";
    JSONArray fenlei;

    @InjectPresenter
    CommonPresenter commonPresenter;
    KProgressHUD hud;

    /**
     * The map must carry dl_id, dl_sjflag and the JSONArrays sublist, subimgs and buttonlist,
     * which onCreate and createHeaderView read.
     */
    public static ShangjiaPagerFragment getInstance(HashMap<String, Object> hashMap) {
        ShangjiaPagerFragment shangjiaFragment = new ShangjiaPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("hashMap", hashMap);
        shangjiaFragment.setArguments(bundle);
        return shangjiaFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before the arguments are read so the first header button, whose id is "0", starts
        // highlighted.
        xl_id = "0";
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("hashMap")) {
            hashMap = (HashMap) bundle.getSerializable("hashMap");
            // String.format with %s turns any value into text, e.g. an Integer 12 into "12"; a
            // missing key gives "null".
            dl_id = String.format("%s", hashMap.get("dl_id"));
            dl_sjflag = String.format("%s", hashMap.get("dl_sjflag"));
            fenlei = (JSONArray) hashMap.get("sublist");
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        hud = getHUD();
        swipeRecyclerView = (SwipeRecyclerView) $(R.id.rzpager_swiper_receyclerview);
        swipeRefreshLayout = (SwipeRefreshLayout) $(R.id.rzpager_refresh_layout);
        errorView = (RelativeLayout) $(R.id.rzpager_refresh_net_error_view);
        swipeRefreshLayout.setOnRefreshListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        swipeRecyclerView.setLayoutManager(linearLayoutManager);
        swipeRecyclerView.addItemDecoration(new DefaultItemDecoration(getContext().getColor(R.color.colorefeff4)));
        swipeRecyclerView.setOnItemClickListener(this);

        // With auto load-more on, the list calls onLoadMore when scrolled to its end, until
        // loadMoreFinish reports no more data.
        swipeRecyclerView.useDefaultLoadMore();
        swipeRecyclerView.setLoadMoreListener(this);
        swipeRecyclerView.setAutoLoadMore(true);

        swipeRecyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                EventBus.getDefault().post(new MessageEvent("type_hide_bar"));
            }
        });
        createHeaderView();
        shangjiaCellAdapter = new ShangjiaCellAdapter(sjList, fenlei, dl_sjflag, getContext());
        swipeRecyclerView.setAdapter(shangjiaCellAdapter);

        // The error view's image acts as a retry button that reloads from page 1.
        $(R.id.rzpager_refresh_net_error_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
    }

    /**
     * Builds the banner and sub-category buttons from hashMap. When subimgs is empty the header is
     * hidden and never added, and buttonList stays empty, so the buttons appear only with banner
     * images. Example: 3 images and 2 buttonlist entries give a 3-slide banner and 3 buttons, the
     * fixed first one plus 2.
     */
    private void createHeaderView() {
        buttonList.clear();
        View headerView = getLayoutInflater().inflate(R.layout.headerview_pager, swipeRecyclerView, false);
        Banner banner = headerView.findViewById(R.id.hd_vpager_cell_banner);
        RecyclerView buttonRecycle = headerView.findViewById(R.id.hd_vpager_cell_but_recycel);
        JSONArray imgAr = (JSONArray) hashMap.get("subimgs");
        JSONArray buttonAr = (JSONArray) hashMap.get("buttonlist");

        if (imgAr.size() == 0) {
            headerView.setVisibility(View.GONE);
        } else {
            List list = new ArrayList();
            // bandatas holds each image's title and link at the same index as its URL in list, so
            // a banner position selects both.
            List bandatas = new ArrayList();
            for (int i = 0; i < imgAr.size(); i++) {
                JSONObject jb = imgAr.getJSONObject(i);
                list.add(jb.getString("dt_imgurl"));
                Map map = new HashMap();
                map.put("title", jb.getString("dt_nxtitle"));
                map.put("url", jb.getString("dt_nxweb"));
                bandatas.add(map);
            }
            banner.setImageLoader(new GlideImageLoader());
            banner.isAutoPlay(true);
            banner.setImages(list);
            // Each slide shows for 3000 ms before the next.
            banner.setDelayTime(3000);
            banner.setIndicatorGravity(6);

            banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    Map mp = (HashMap) bandatas.get(position);
                    EventBus.getDefault().post(new MessageEvent("type_hide_bar"));
                    String url = (String) mp.get("url");
                    // An empty link means the slide opens nothing; the hide-bar event is still
                    // posted first.
                    if (url.length() == 0)
                        return;
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    // WebViewActivity receives the slide's title and url map under znMap.
                    intent.putExtra("znMap", (HashMap) mp);
                    getContext().startActivity(intent);
                }
            });
            banner.start();

            Map<String, String> map = new HashMap<>();
            map.put("xl_name", "全部");
            map.put("xl_id", "0");
            buttonList.add(map);
            for (int i = 0; i < buttonAr.size(); i++) {
                JSONObject j1 = buttonAr.getJSONObject(i);
                Map<String, String> map2 = new HashMap<>();
                map2.put("xl_name", j1.getString("xl_name"));
                // Ids are stored as strings so onBindViewHolder can compare them with xl_id using
                // equals, whatever JSON type the server sent.
                map2.put("xl_id", String.format("%s", j1.get("xl_id")));
                buttonList.add(map2);
            }
            LinearLayoutManager buttonLayoutManager = new LinearLayoutManager(getContext());
            buttonLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            buttonRecycle.setLayoutManager(buttonLayoutManager);
            buttonRecycle.setAdapter(new ButtonsReyclerAdpater());
            swipeRecyclerView.addHeaderView(headerView);
        }
    }

    @Override
    protected void initData() {
        getDataFromUrl();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Resetting pageNow to 1 makes requestSuc clear sjList before adding the new rows, so a
     * refresh replaces the list.
     */
    @Override
    public void onRefresh() {
        EventBus.getDefault().post(new MessageEvent("type_hide_bar"));
        pageNow = 1;
        getDataFromUrl();
    }

    @Override
    public void onItemClick(View v, int position) {
        EventBus.getDefault().post(new MessageEvent("type_hide_bar"));
        // Edits the row map stored in sjList itself, adding display fields before passing it to
        // FbCellXiangqingActivity under map.
        HashMap map = (HashMap) sjList.get(position);
        map.put("np_type", getTypeName(String.format("%s", map.get("fb_rzdlid")),
                String.format("%s", map.get("fb_rzxlid"))));
        // Joins province, city and address with spaces, e.g. "A", "B", "C" into "A B C"; a missing
        // part shows as "null".
        map.put("np_chengshi", String.format("%s", map.get("fb_rzsheng")) + " "
                + String.format("%s", map.get("fb_rzshi")) + " " + String.format("%s", map.get("fb_rzdizhi")));
        map.put("np_juli", getDistance(String.format("%s", map.get("fb_rzlat")), String.format("%s", map.get("fb_rzlot"))));
        map.put("dl_sjflag", dl_sjflag);

        Intent intent = new Intent(getContext(), FbCellXiangqingActivity.class);
        intent.putExtra("map", map);
        startActivity(intent);
    }

    private String getDistance(String lat, String lot) {
        return "| 0km";
    }

    /**
     * Returns the xl_name of the first fenlei entry whose xl_id text equals fb_rzxlid, or "" when
     * none matches.
     */
    private String getTypeName(String fb_rzdlid, String fb_rzxlid) {
        for (int i = 0; i < fenlei.size(); i++) {
            JSONObject j1 = fenlei.getJSONObject(i);
            if (fb_rzxlid.equals(String.format("%s", j1.get("xl_id")))) {
                return j1.getString("xl_name");
            }
        }
        return "";
    }

    @Override
    protected int setLayout() {
        return R.layout.ruzhupager_fragment;
    }

    @Override
    public void onLoadMore() {
        // Asks for pageNow, which the last successful response already advanced to the next page.
        getDataFromUrl();
    }

    private class ButtonsReyclerAdpater extends RecyclerView.Adapter<ButtonsReyclerAdpater.ButtonRecyHolder> {

        class ButtonRecyHolder extends RecyclerView.ViewHolder {
            TextView textView;

            private ButtonRecyHolder(View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.cycel_button_cell_text);
            }
        }

        @Override
        public ButtonRecyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cycel_button_cell, parent, false);
            return new ButtonRecyHolder(view);
        }

        @Override
        public void onBindViewHolder(ButtonRecyHolder holder, int position) {
            Map map1 = buttonList.get(position);
            holder.textView.setText((CharSequence) map1.get("xl_name"));
            // Highlights only the button whose id equals the current xl_id.
            if (((String) map1.get("xl_id")).equals(xl_id)) {
                holder.textView.setBackgroundResource(R.drawable.rz_header_cycel_but_1);
                holder.textView.setTextColor(getContext().getResources().getColor(R.color.colore85b53));
            } else {
                holder.textView.setBackgroundResource(R.drawable.rz_header_cycel_but_0);
                holder.textView.setTextColor(getContext().getResources().getColor(R.color.color313232));
            }

            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the new sub-category, rebinds every button so the highlight moves,
                    // then reloads from page 1 with the new xl_id.
                    xl_id = (String) map1.get("xl_id");
                    notifyDataSetChanged();
                    reloadTableData();
                }
            });
        }

        @Override
        public int getItemCount() {
            return buttonList.size();
        }
    }

    private void reloadTableData() {
        onRefresh();
    }

    private void getDataFromUrl() {
        // The reply arrives through requestStart, then requestSuc or requestFail, each with tag 1.
        commonPresenter.sendPostInfo(getPostDatas());
    }

    private PostData getPostDatas() {
        PostData postData = new PostData();
        postData.setTag(1);
        postData.setPostUrl("https://api.example/sjb3fb/getsubfabulist");
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.putAll(PostData.basePara(getContext()));
        hashMap.put("pageNow", pageNow);
        // Page size sent to the server; requestSuc compares each page's row count with
        // ZnUrl.PAGECOUNT to decide whether more pages remain.
        hashMap.put("pageCount", "10");
        hashMap.put("dl_id", dl_id);
        hashMap.put("xl_id", xl_id);
        hashMap.put("dl_sjflag", dl_sjflag);
        hashMap.put("xdgj", "0");

        postData.setPostParas(hashMap);
        return postData;
    }

    @Override
    public void requestStart(int tag) {
        // The progress HUD shown here is dismissed in both requestSuc and requestFail.
        hud.show();
    }

    @Override
    public void requestSuc(JSONObject response, int tag) {
        hud.dismiss();
        LogUtils.e("%%%%%%%%%%%%%%%%%%%%%%%%%%%");
        LogUtils.e(response);
        // Updates sjList and the views on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                errorView.setVisibility(View.GONE);
                // On page 1 the pull-to-refresh spinner stops and old rows are dropped before the
                // new rows are added.
                if (pageNow == 1) {
                    sjList.clear();
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (checkHttp(response)) {
                    JSONArray jb = response.getJSONArray("obj");
                    List<Map> list1 = parseToList(jb);
                    sjList.addAll(list1);
                    // a single row with fb_id -1 on the first page means there is no data
                    if (pageNow == 1 && sjList.size() == 1 && "-1".equals(String.format("%s", sjList.get(0).get("fb_id")))) {
                        sjList.clear();
                    }
                    pageNow++;

                    // Tells the list that more data remains only after a full page of 10, so auto
                    // load-more stops after a short or empty page.
                    swipeRecyclerView.loadMoreFinish(false, list1.size() == ZnUrl.PAGECOUNT);
                } else {
                    // When checkHttp rejects the reply, pageNow is not advanced and more data is
                    // still reported, so the next load-more asks for the same page again.
                    swipeRecyclerView.loadMoreFinish(false, true);
                }
                shangjiaCellAdapter.notifyDataSetChanged();
                // An empty result shows the same view as a network failure. Tapping its image
                // reloads the first page.
                if (sjList.size() == 0) {
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void requestFail(int tag) {
        hud.dismiss();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
                // Reports the list as empty only when no rows are loaded, and reports no more
                // data, which stops auto load-more; pageNow is left unchanged.
                swipeRecyclerView.loadMoreFinish(sjList.size() == 0, false);
                if (sjList.size() == 0) {
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
