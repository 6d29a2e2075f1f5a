/*
 * Shows the details of one published provider, passed in through the "map" intent extra, and lets
 * the user send a contact request. A header shows the provider's introduction, name, type, city,
 * distance and logo; when "dl_sjflag" is "1", a grid also marks which service categories in
 * "pklist" fall inside the provider's range. Below it FbXqCellAdapter lists the entries of "imgs",
 * labelling each as a case, a work, a material or a service by the id key it carries, and tapping
 * one opens FbImageXqActivity. The popup's confirm button posts the whole map as the tag 2
 * request, and the reply message is toasted.
 */
package com.privirix.androidsjb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.codingending.popuplayout.PopupLayout;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.mvp.base.BaseActivity;
import com.privirix.androidsjb.mvp.contract.CommonContract;
import com.privirix.androidsjb.mvp.inject.InjectPresenter;
import com.privirix.androidsjb.mvp.model.PostData;
import com.privirix.androidsjb.mvp.presenter.CommonPresenter;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.shehuan.niv.NiceImageView;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 发布 - cell点击(图片、设计、案例)
 */
public class FbCellXiangqingActivity extends BaseActivity implements CommonContract.ICommonView, SwipeRefreshLayout.OnRefreshListener, OnItemClickListener {
    @InjectPresenter
    CommonPresenter commonPresenter;

    KProgressHUD hud;

    SwipeRecyclerView swipeRecyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Provider data from the launching screen; it is both the source for every view here and the
     * body of the contact request.
     */
    HashMap postMap;
    /**
     * Rows shown in the list, copied from the "imgs" entry of postMap.
     */
    List<Map> mapList = new ArrayList<>();

    PopupLayout popupLayout;

    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.fb_cell_xiangqing);
    }

    protected void initViews() {
        hud = getHUD();
        // The launching intent must carry a "map" extra holding an "imgs" list, or setup fails on
        // these lines.
        postMap = (HashMap) getIntent().getSerializableExtra("map");
        mapList.addAll((List) postMap.get("imgs"));

        $(R.id.fb_cell_xq_navi).setBackgroundResource(R.color.colordf7f7f7);

        swipeRecyclerView = (SwipeRecyclerView) $(R.id.fb_cell_xq_swiper_receyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        swipeRecyclerView.setLayoutManager(layoutManager);
        swipeRecyclerView.addItemDecoration(new DefaultItemDecoration(getColor(R.color.colorefeff4)));
        swipeRecyclerView.setOnItemClickListener(this);

        // The header is built before the adapter is set and is added through addHeaderView, so it
        // sits above the item rows.
        createHeaderView();

        FbXqCellAdapter cellAdapter = new FbXqCellAdapter();
        swipeRecyclerView.setAdapter(cellAdapter);

        //pop弹窗
        View popupView = View.inflate(this, R.layout.fb_lianxi_poptom_dialog, null);
        // The close control only dismisses the popup, while the confirm button below dismisses it
        // and then sends the contact request.
        popupView.findViewById(R.id.fb_lianxi_poptom_cha).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupLayout.dismiss();
            }
        });
        popupView.findViewById(R.id.fb_lianxi_poptom_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupLayout.dismiss();
                uploadInfo();
            }
        });

        // The popup repeats the provider's name and logo from postMap so the user sees whom the
        // request goes to.
        TextView textView = (TextView) popupView.findViewById(R.id.fb_lianxi_poptom_name);
        textView.setText((String) postMap.get("fb_rzname"));
        ImageView imageView = (ImageView) popupView.findViewById(R.id.fb_lianxi_poptom_logo);
        Glide.with(this).load((String) postMap.get("fb_rzlogo")).into(imageView);

        // popupLayout is assigned after the listeners are attached, which works because they read
        // it only when clicked.
        popupLayout = PopupLayout.init(this, popupView);
    }

    @Override
    public void onRefresh() {
        //下拉刷新

    }

    /**
     * Shows the contact popup built in initViews.
     */
    public void showDialogAction(View view) {
        popupLayout.show();
    }

    private void uploadInfo() {
        commonPresenter.sendPostInfo(getPostDatas2());
    }

    private void createHeaderView() {
        //添加内容
        View view = getLayoutInflater().inflate(R.layout.fb_xq_cell_header, swipeRecyclerView, false);
        TextView jieshaoText = (TextView) view.findViewById(R.id.fb_xq_cell_header_text_jieshao);
        TextView nameText = (TextView) view.findViewById(R.id.fb_xq_cell_header_name_text);
        TextView typeText = (TextView) view.findViewById(R.id.fb_xq_cell_header_type_text);
        TextView chengshiText = (TextView) view.findViewById(R.id.fb_xq_cell_header_chengshi_text);
        TextView juliText = (TextView) view.findViewById(R.id.fb_xq_cell_header_juli_text);

        jieshaoText.setText((String) postMap.get("fb_rzjieshao"));
        nameText.setText((String) postMap.get("fb_rzname"));
        typeText.setText((String) postMap.get("np_type"));
        chengshiText.setText((String) postMap.get("np_chengshi"));
        juliText.setText((String) postMap.get("np_juli"));

        NiceImageView imageView = (NiceImageView) view.findViewById(R.id.fb_xq_cell_header_img_logo);
        Glide.with(getContext()).load(postMap.get("fb_rzlogo")).into(imageView);

        /**
         * 装修服务范围处理
         */
        String flag = (String) postMap.get("dl_sjflag");
        GridLayout layout = (GridLayout) view.findViewById(R.id.fb_xq_cell_header_gridlayout);
        // Only flag "1" shows the range grid; any other value, or a missing flag, hides it.
        if ("1".equals(flag)) {
            layout.setVisibility(View.VISIBLE);
            List pklist = (List) postMap.get("pklist");
            // fb_rzfanwei is split on commas into the ids of the categories the provider covers.
            String[] rzfanwei = ((String) postMap.get("fb_rzfanwei")).split(",");
            layout.setRowCount(5);
            layout.setColumnCount(6);
            for (int i = 0; i < pklist.size(); i++) {
                Map map = (Map) pklist.get(i);
                // Formatting with %s turns any id type into text so it can be compared with the
                // split strings. With fb_rzfanwei "2,5", a category whose xl_id is 5 becomes "5",
                // matches, and gets the green border and text, while one with xl_id 3 gets the
                // gray style.
                String xl_id = String.format("%s", map.get("xl_id"));
                boolean contain = Arrays.asList(rzfanwei).contains(xl_id);

                TextView textView = new TextView(getContext());
                // Cells are placed five per row by index, each with weight 1 so the columns share
                // the width: i = 7 goes to row 1, column 2.
                GridLayout.Spec rowSpec = GridLayout.spec(i / 5, 1f);
                GridLayout.Spec columnSpec = GridLayout.spec(i % 5, 1f);
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);
                params.leftMargin = 20;
                params.rightMargin = 20;
                params.bottomMargin = 15;
                params.topMargin = 15;
                textView.setLayoutParams(params);
                if (contain) {
                    textView.setBackgroundResource(R.drawable.xmxq_radius_border_1fb922);
                    textView.setTextColor(getColor(R.color.color1FB922));
                } else {
                    textView.setBackgroundResource(R.drawable.xmxq_radius_border_d8d8d8);
                    textView.setTextColor(getColor(R.color.colord8d8d8));
                }
                textView.setPadding(15, 8, 15, 8);
                textView.setTextSize(12);
                textView.setGravity(Gravity.CENTER);
                textView.setText((String) map.get("xl_name"));
                layout.addView(textView);
            }
        } else {
            layout.setVisibility(View.GONE);
        }

        swipeRecyclerView.addHeaderView(view);
    }

    @Override
    protected void initData() {
        setGrayLeftBar(true);
    }

    @Override
    public void requestStart(int tag) {
        hud.show();
    }

    public void requestSuc(JSONObject response, int tag) {
        hud.dismiss();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the contact request (tag 2) produces feedback; the server's "msg" is
                // toasted whether checkHttp passes or not.
                if (tag == 2) {
                    if (checkHttp(response)) {
                        toastL(response.getString("msg"));
                    } else {
                        toastL(response.getString("msg"));
                    }
                }
            }
        });
    }

    @Override
    public void requestFail(int tag) {
        hud.dismiss();
    }

    @Override
    public void onItemClick(View itemView, int position) {
        Map map = mapList.get(position);
        Intent intent = new Intent(FbCellXiangqingActivity.this, FbImageXqActivity.class);
        // The item map is copied into a HashMap so it can travel as a Serializable extra; the full
        // provider map goes along for the detail screen.
        intent.putExtra("tpMap", new HashMap(map));
        intent.putExtra("dlMap", postMap);
        startActivity(intent);
    }

    /**
     * 数据源
     */
    class FbXqCellAdapter extends RecyclerView.Adapter<FbXqCellAdapter.FbXqHolder> {
        @NonNull
        @Override
        public FbXqHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fb_xq_cell_detail, parent, false);
            FbXqHolder viewHolder = new FbXqHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull FbXqHolder holder, int position) {
            Map map = mapList.get(position);
            Glide.with(getContext()).load(map.get("tp_imgurl")).into(holder.img);

            // The item's kind is decided by its id key, checked in the order al, zp, jc, fw, so a
            // later match replaces an earlier one; the chosen prefix is then used to read the
            // title and description keys. A case shows province, city, the al_kj1 and al_kj2
            // values and the area in ㎡, a work shows its three prices, and materials and services
            // show fee plus unit.
            Set keySet = map.keySet();
            String summary = "", keyPrefix = "";
            int titleType = 1;
            //部分共用相同key值
            if (keySet.contains("al_id")) {
                summary = String.format("%s %s | %s %s | %s㎡", map.get("al_sheng"), map.get("al_shi"), map.get("al_kj1"), map.get("al_kj2"), map.get("al_mianji"));
                keyPrefix = "al_";
            }
            if (keySet.contains("zp_id")) {
                titleType = 2;
                summary = String.format("设计费：%s元/平方米  效果图：%s元/张 施工图：%s元/张", map.get("zp_sjf"), map.get("zp_xgt"), map.get("zp_sgt"));
                keyPrefix = "zp_";
            }
            if (keySet.contains("jc_id")) {
                titleType = 3;
                summary = String.format("费用：%s%s", map.get("jc_feiyong"), map.get("jc_dw"));
                keyPrefix = "jc_";
            }
            if (keySet.contains("fw_id")) {
                titleType = 4;
                summary = String.format("费用：%s%s", map.get("fw_feiyong"), map.get("fw_dw"));
                keyPrefix = "fw_";
            }
            // titleType indexes this array, so it stays between 1 and 4; an item with none of the
            // id keys keeps type 1 and the "" prefix, and so reads the plain "title" and "miaoshu"
            // keys.
            String[] mingArr = {"", " 装修案例 ", " 作品 ", " 建材 ", " 服务 "};
            String title = (String) map.get(keyPrefix + "title");
            holder.titleText.setText(title);
            holder.kindText.setText(mingArr[titleType]);
            holder.summaryText.setText(summary);
            holder.miaoshuText.setText((String) map.get(keyPrefix + "miaoshu"));
        }

        @Override
        public int getItemCount() {
            return mapList.size();
        }

        class FbXqHolder extends RecyclerView.ViewHolder {
            ImageView img;
            TextView titleText, kindText, summaryText, miaoshuText;

            public FbXqHolder(@NonNull View itemView) {
                super(itemView);
                img = (ImageView) itemView.findViewById(R.id.fb_xq_cell_dt_img);
                titleText = (TextView) itemView.findViewById(R.id.fb_xq_cell_dt_txt00);
                kindText = (TextView) itemView.findViewById(R.id.fb_xq_cell_dt_txt01);
                summaryText = (TextView) itemView.findViewById(R.id.fb_xq_cell_dt_txt1);
                miaoshuText = (TextView) itemView.findViewById(R.id.fb_xq_cell_dt_txt2);
            }
        }

    }

    /**
     * 发布 - cell网络
     */
    private PostData getPostDatas() {
        // Tag 1 request with only the base parameters.
        PostData postData = new PostData();
        postData.setTag(1);
        postData.setPostUrl("https://www.server.example/sjb3fb/getsubfabulist");
        Map<String, Object> paras = new HashMap<>();
        paras.putAll(PostData.basePara(getContext()));
        postData.setPostParas(paras);
        return postData;
    }

    /**
     * 联系信息 - 网络
     */
    private PostData getPostDatas2() {
        PostData postData = new PostData();
        postData.setTag(2);
        postData.setPostUrl("https://www.server.example/sjb3fb/uploadlxinfomsg");
        Map<String, Object> paras = new HashMap<>();
        paras.putAll(PostData.basePara(getContext()));
        // postMap is added after the base parameters, so any key present in both takes the
        // provider's value.
        paras.putAll(postMap);
        postData.setPostParas(paras);
        return postData;
    }
}
