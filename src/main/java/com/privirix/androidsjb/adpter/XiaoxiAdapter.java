/*
 * Binds message rows, each a map, to RecyclerView cells with a title, subtitle, time, an icon
 * loaded by Glide and a red dot shown for unread-flagged rows. A row tap is not handled here. It
 * passes the row map to a delegate that the owner registers through the setter.
 */
package com.privirix.androidsjb.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.privirix.androidsjb.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * 类描述: 消息列表数据适配器
 */
public class XiaoxiAdapter extends RecyclerView.Adapter<XiaoxiAdapter.XxHolder>{

    Context context;

    List<Map> list;

    /**
     * Must be set before any row is tapped, since the click handler calls it directly.
     */
    XiaoxiAdapterDelegate xiaoxiAdapterDelegate;

    public void setXiaoxiAdapterDelegate(XiaoxiAdapterDelegate xiaoxiAdapterDelegate) {

        this.xiaoxiAdapterDelegate = xiaoxiAdapterDelegate;

    }

    public XiaoxiAdapter(Context c, List<Map> xlist){

        this.context = c;
        list = xlist;

    }

    @NonNull
    @Override
    public XxHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.xiaoxi_cell, parent, false);
        return new XxHolder(v);

    }

    @Override
    public void onBindViewHolder(XxHolder holder, int position) {

        // Captured by the click listener so the delegate receives this row's map.
        final HashMap map = (HashMap) list.get(position);

        String title = (String) map.get("ms_title");
        holder.title.setText(title);

        String subtitle = (String) map.get("ms_subtitle");
        holder.subtitle.setText(subtitle);

        String ms_time = (String) map.get("ms_time");
        holder.ms_time.setText(ms_time);

        String ms_icon = (String) map.get("ms_icon");
        // Shows msgdef while the icon loads, and crops the image to fill the view.
        Glide.with(context).load(ms_icon).centerCrop().placeholder(R.mipmap.msgdef).into(holder.iconImg);

        // ms_redflag "1", as String or number, shows the dot. Any other value hides it, which also
        // clears a dot left by a recycled holder.
        if (String.valueOf(map.get("ms_redflag")).equals("1")){

            holder.dian.setVisibility(View.VISIBLE);

        }else{

            holder.dian.setVisibility(View.GONE);

        }

        holder.cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                xiaoxiAdapterDelegate.xiaoxiCellClick(map);

            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class XxHolder extends RecyclerView.ViewHolder{

        TextView title,subtitle,ms_time;
        ImageView iconImg;
        FancyButton dian;
        RelativeLayout cell;

        public XxHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.xiaoxi_cell_title);
            subtitle = itemView.findViewById(R.id.xiaoxi_cell_subtitle);
            ms_time = itemView.findViewById(R.id.xiaoxi_cell_time);
            iconImg = itemView.findViewById(R.id.xiaoxi_cell_img);
            dian = itemView.findViewById(R.id.xiaoxi_cell_dian);
            cell = itemView.findViewById(R.id.xiaoxi_cell);

        }

    }

    /**
     * Implemented by the list's owner to react to a message tap with that row's map.
     */
    public interface XiaoxiAdapterDelegate{

        void xiaoxiCellClick(HashMap map);

    }

}
