/*
 * Binds store entries, each a Map, into a RecyclerView card with a logo, a name, a type name
 * looked up in the shared category array, location text and a distance label. When dl_sjflag is
 * "1" it also fills a grid with one chip per "pklist" entry, green when that entry's xl_id is
 * listed in the comma-separated "fb_rzfanwei" and grey otherwise. A horizontal strip holds one
 * thumbnail per "imgs" entry; a tap posts a "type_hide_bar" event and opens an image detail screen
 * with both the image and the store map. Child views built during binding are removed first,
 * because holders are reused.
 */
package com.privirix.androidsjb.adpter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.activity.FbImageXqActivity;
import com.privirix.androidsjb.obean.HakvMap;
import com.privirix.androidsjb.obean.MessageEvent;
import com.privirix.androidsjb.utils.LogUtils;
import com.shehuan.niv.NiceImageView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class ShangjiaCellAdapter extends RecyclerView.Adapter<ShangjiaCellAdapter.SjRecyclerHolder> {

    /**
     * Values are mostly read through String.format("%s"), so a missing key shows as the text
     * "null" instead of throwing.
     */
    List<Map> list;
    Context context;
    /**
     * Category entries with xl_id and xl_name, searched by getTypeName.
     */
    JSONArray jsonArray;
    /**
     * Only the exact string "1" shows the chip grid; "1".equals also treats null as hidden.
     */
    String dl_sjflag;

    public ShangjiaCellAdapter(List<Map> list, JSONArray jsonArray, String dl_sjflag, Context context) {
        this.list = list;
        this.context = context;
        this.jsonArray = jsonArray;
        this.dl_sjflag = dl_sjflag;
    }


    @Override
    public SjRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder looks up its views once here, and onBindViewHolder only refills them.
        View sgListCell = LayoutInflater.from(parent.getContext()).inflate(R.layout.ruzhu_cell, parent, false);
        SjRecyclerHolder sjRecyclerHolder = new SjRecyclerHolder(sgListCell);
        return sjRecyclerHolder;
    }

    @Override
    public void onBindViewHolder(SjRecyclerHolder holder, int position) {
        Map map = list.get(position);
        Glide.with(context).load(String.format("%s", map.get("fb_rzlogo"))).into(holder.logo);
        holder.name.setText(String.format("%s", map.get("fb_rzname")));
        holder.type.setText(getTypeName(String.format("%s", map.get("fb_rzdlid")), String.format("%s", map.get("fb_rzxlid"))));
        // Joins fb_rzsheng, fb_rzshi and fb_rzdizhi with single spaces, e.g. "X Y Z".
        holder.chengshi.setText(String.format("%s", map.get("fb_rzsheng")) + " " + String.format("%s", map.get("fb_rzshi")) + " " + String.format("%s", map.get("fb_rzdizhi")));
        holder.juli.setText(getDistance(String.format("%s", map.get("fb_rzlat")), String.format("%s", map.get("fb_rzlot"))));
        if (!"1".equals(dl_sjflag)) {
            holder.gridLayout.setVisibility(View.GONE);
        } else {
            holder.gridLayout.setVisibility(View.VISIBLE);
            // A reused holder still holds the previous store's chips; without this they would pile
            // up.
            holder.gridLayout.removeAllViews();
            // pklist must be a fastjson JSONArray and fb_rzfanwei a non-null String, or the cast
            // or the split throws.
            JSONArray pklistList = (JSONArray) map.get("pklist");
            String fbRzfanwei = (String) map.get("fb_rzfanwei");
            // A value such as "3,7,12" gives ["3", "7", "12"]; the match is exact text, so " 7"
            // with a space would not match "7".
            String[] split = fbRzfanwei.split(",");
            holder.gridLayout.setRowCount(5);
            holder.gridLayout.setColumnCount(6);
            LogUtils.e(pklistList);
            LogUtils.e(fbRzfanwei);
            for (int i = 0; i < pklistList.size(); i++) {
                JSONObject plPK = pklistList.getJSONObject(i);
                String xlId = String.format("%s", plPK.get("xl_id"));
                boolean inFanwei = Arrays.asList(split).contains(xlId);
                TextView textView = new TextView(context);
                // Chips run four to a row: chip i goes to row i/4 and column i%4, e.g. i=5 lands
                // at row 1, column 1 and i=9 at row 2, column 1; weight 1f shares spare space
                // evenly.
                GridLayout.Spec rowSpec = GridLayout.spec(i / 4, 1f);
                GridLayout.Spec columnSpec = GridLayout.spec(i % 4, 1f);
                GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(rowSpec, columnSpec);
                // GridLayout margins and the padding below are raw pixels, while setTextSize(12)
                // is in sp.
                layoutParams.leftMargin = 20;
                layoutParams.rightMargin = 20;
                layoutParams.bottomMargin = 15;
                layoutParams.topMargin = 15;
                textView.setLayoutParams(layoutParams);
                if (inFanwei) {
                    textView.setBackgroundResource(R.drawable.xmxq_radius_border_1fb922);
                    textView.setTextColor(context.getResources().getColor(R.color.color1FB922));
                } else {
                    textView.setBackgroundResource(R.drawable.xmxq_radius_border_d8d8d8);
                    textView.setTextColor(context.getResources().getColor(R.color.colord8d8d8));
                }
                textView.setPadding(15, 8, 15, 8);
                textView.setTextSize(12);
                textView.setGravity(Gravity.CENTER);
                textView.setText(plPK.getString("xl_name"));
                holder.gridLayout.addView(textView);
            }

        }
        // imgs must be a non-null JSONArray; an empty one hides the whole strip.
        JSONArray imgs = (JSONArray) map.get("imgs");
        // Cleared before the size check so that a reused holder never keeps the previous store's
        // thumbnails.
        holder.linearLayout.removeAllViews();
        if (imgs.size() == 0) {
            holder.scrollView.setVisibility(View.GONE);
        } else {
            holder.scrollView.setVisibility(View.VISIBLE);
            for (int i = 0; i < imgs.size(); i++) {
                // Declared final so the click listener can capture this image's data.
                final JSONObject jsonObject = imgs.getJSONObject(i);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // With a null root the layout's own params are dropped, so wrap-width and
                // full-height params are set explicitly.
                View view = LayoutInflater.from(context).inflate(R.layout.ruzhu_cell_img_layout, null);
                view.setLayoutParams(layoutParams);
                ImageView imageView = view.findViewById(R.id.ruzhu_cell_horo_subview_image);
                TextView text = view.findViewById(R.id.ruzhu_cell_horo_subview_text);
                text.setText(getImageName(jsonObject));
                // The placeholder shows until the image at tp_imgurl loads.
                Glide.with(context).load(String.format("%s", jsonObject.getString("tp_imgurl"))).placeholder(R.mipmap.morenzhaoniulogo).into(imageView);
                holder.linearLayout.addView(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new MessageEvent("type_hide_bar"));
                        // Converts the image object into a HakvMap by re-parsing its JSON text so
                        // it can travel as an Intent extra.
                        HakvMap hakvMap = JSONObject.parseObject(jsonObject.toJSONString(), HakvMap.class);
                        Intent intent = new Intent(context, FbImageXqActivity.class);
                        intent.putExtra("tpMap", hakvMap);
                        // Store maps must really be HashMap instances, or this cast throws when
                        // the thumbnail is tapped.
                        intent.putExtra("dlMap", (HashMap) map);
                        context.startActivity(intent);
                    }
                });
            }
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class SjRecyclerHolder extends RecyclerView.ViewHolder {
        NiceImageView logo;
        TextView name, type, chengshi, juli;
        LinearLayout linearLayout;
        GridLayout gridLayout;
        HorizontalScrollView scrollView;

        private SjRecyclerHolder(View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.ruzhu_cell_img_logo);
            name = itemView.findViewById(R.id.ruzhu_cell_name_text);
            type = itemView.findViewById(R.id.ruzhu_cell_type_text);
            chengshi = itemView.findViewById(R.id.ruzhu_cell_chengshi_text);
            juli = itemView.findViewById(R.id.ruzhu_cell_juli_text);
            scrollView = itemView.findViewById(R.id.ruzhu_cell_horo_view);
            linearLayout = itemView.findViewById(R.id.ruzhu_cell_horo_liner_view);
            gridLayout = itemView.findViewById(R.id.ruzhu_cell_gridlayout);
        }
    }

    /**
     * Returns the value of the first key ending in "title" that the key set yields; text of up to
     * 7 characters is kept whole and longer text is cut to 6, e.g. "abcdefg" stays and "abcdefgh"
     * becomes "abcdef"; with no such key it returns "".
     */
    private String getImageName(JSONObject jsonObject) {
        Set<String> set = jsonObject.keySet();
        for (String key : set) {
            if (key.endsWith("title")) {
                String str = jsonObject.getString(key);
                if (str.length() <= 7) {
                    return str;
                } else {
                    return str.substring(0, 6);
                }
            }
        }
        return "";
    }

    /**
     * Linear search on xl_id only, returning the first match's xl_name or "" if none; numeric ids
     * format as text, so 12 matches "12".
     */
    private String getTypeName(String fb_rzdlid, String fb_rzxlid) {
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String xl_id = String.format("%s", jsonObject.get("xl_id"));
            if (fb_rzxlid.equals(xl_id)) {
                return jsonObject.getString("xl_name");
            }
        }
        return "";
    }

    private String getDistance(String latitude2, String longitude2) {
        return "| 0km";
    }


}
