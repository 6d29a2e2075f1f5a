/*
 * Shows a single card built from one HashMap: six text fields, four tappable rows, call and
 * contact icons, and an image banner. The card exists only when the map is non-null and non-empty,
 * since getItemCount then returns 1 and otherwise 0. Taps open other screens, post a "type_9"
 * event or place a call. Two taps write "title" and "url" into the shared map before passing it as
 * "znMap", so those keys stay in it afterwards. Banner slides come from the "gd_img" values of the
 * map's "list" entries.
 */
package com.privirix.androidsjb.adpter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privirix.androidsjb.R;
import com.privirix.androidsjb.activity.RuzhuViewActivity;
import com.privirix.androidsjb.activity.ShezhiActivity;
import com.privirix.androidsjb.activity.WebViewActivity;
import com.privirix.androidsjb.obean.GlideImageLoader;
import com.privirix.androidsjb.obean.MessageEvent;
import com.privirix.androidsjb.utils.HbUtils;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class WodeAdapter extends RecyclerView.Adapter<WodeAdapter.WdHolder> {

    Context context;
    /**
     * A raw map shared with the caller; some click handlers write into it.
     */
    HashMap map;

    /**
     * 构造函数
     */
    public WodeAdapter(Context context, HashMap map) {
        this.context = context;
        this.map = map;
    }

    @Override
    public WdHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.wode_cell, parent, false);
        return new WdHolder(view);
    }

    @Override
    public void onBindViewHolder(WdHolder holder, int position) {
        // Repeats the getItemCount check, so binding does nothing when there is no data.
        if (map==null||map.isEmpty()){
            return;
        }
        // Each text value must be a String or null, or the cast throws.
        holder.tv10.setText((String) map.get("text10"));
        holder.tv11.setText((String) map.get("text11"));
        holder.tv12.setText((String) map.get("text12"));
        holder.tv20.setText((String) map.get("text20"));
        holder.tv21.setText((String) map.get("text21"));
        holder.tv22.setText((String) map.get("text22"));
        // Listeners are set again on every bind, each one replacing the one set before.
        holder.cell1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RuzhuViewActivity.class);
                context.startActivity(intent);
            }
        });
        holder.cell2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new MessageEvent("type_9"));
            }
        });
        holder.cell3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);
                // Writing into the shared map overwrites any "title" and "url" left by the icon
                // tap below, and these keys then stay in the map.
                map.put("title", "关于我们");
                map.put("url", "https://www.app-vendor.example/xbsjb/sjbgywm");
                // The whole map goes as a Serializable extra, so every value in it must be
                // serializable for the Intent to be delivered.
                intent.putExtra("znMap", map);
                context.startActivity(intent);
            }
        });
        holder.cell4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShezhiActivity.class);
                context.startActivity(intent);
            }
        });
        holder.dhImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HbUtils.phoneCall(context, (String) map.get("callPhone"));
            }
        });
        holder.wxImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // wxInfo must be a Map holding wxTitle and wxUrl; if it is missing the cast yields
                // null and the get call throws.
                Map wxInfo = (Map) map.get("wxInfo");
                Intent intent = new Intent(context, WebViewActivity.class);
                map.put("title", (String) wxInfo.get("wxTitle"));
                map.put("url", (String) wxInfo.get("wxUrl"));
                intent.putExtra("znMap", map);
                context.startActivity(intent);
            }
        });
        // "list" must be present: a null here throws in the loop below. It is final so the banner
        // listener can read it.
        final List<Map> list = (List<Map>) map.get("list");
        List<String> images = new ArrayList<>();
        // Inside this loop, map names each banner entry, not the field; one image is added per
        // entry in list order.
        for (Map map:list){
            String gd_img = (String) map.get("gd_img");
            images.add(gd_img);
        }
        // With no images the banner is left unconfigured and never started.
        if (images.size()>0){
            holder.banner.setImageLoader(new GlideImageLoader());
            holder.banner.isAutoPlay(true);
            holder.banner.setImages(images);
            // Slides advance every 3000 ms.
            holder.banner.setDelayTime(3000);
            holder.banner.setIndicatorGravity(6);
            holder.banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    // Slide i was built from entry i, so the banner position indexes list
                    // directly.
                    Map map = list.get(position);
                    String title = (String) map.get("gd_title");
                    String url = (String) map.get("gd_url");
                    // A fresh map is used here, so banner taps leave the shared map unchanged.
                    HashMap<String, String> map1 = new HashMap<>();
                    Intent intent = new Intent(context, WebViewActivity.class);
                    map1.put("title", title);
                    map1.put("url", url);
                    intent.putExtra("znMap", map1);
                    context.startActivity(intent);
                }
            });
            //开始滚动
            holder.banner.start();
        }
    }

    @Override
    public int getItemCount() {
        if (map!=null&&!map.isEmpty()) {
            return 1;
        }
        return 0;
    }

    class WdHolder extends RecyclerView.ViewHolder {

        /**
         * Fields are filled once in the constructor and only refilled in onBindViewHolder.
         */
        TextView tv10, tv11, tv12, tv20, tv21, tv22;
        RelativeLayout cell1, cell2, cell3, cell4;
        ImageView dhImg, wxImg;
        Banner banner;

        public WdHolder(View itemView) {
            super(itemView);
            banner = itemView.findViewById(R.id.wode_cell_banner);
            tv10 = itemView.findViewById(R.id.wode_cell_text10);
            tv11 = itemView.findViewById(R.id.wode_cell_text11);
            tv12 = itemView.findViewById(R.id.wode_cell_text12);
            tv20 = itemView.findViewById(R.id.wode_cell_text20);
            tv21 = itemView.findViewById(R.id.wode_cell_text21);
            tv22 = itemView.findViewById(R.id.wode_cell_text22);
            dhImg = itemView.findViewById(R.id.wode_cell_dianhua);
            wxImg = itemView.findViewById(R.id.wode_cell_weixin);
            cell1 = itemView.findViewById(R.id.wode_cell_1);
            cell2 = itemView.findViewById(R.id.wode_cell_2);
            cell3 = itemView.findViewById(R.id.wode_cell_3);
            cell4 = itemView.findViewById(R.id.wode_cell_4);
        }
    }
}
