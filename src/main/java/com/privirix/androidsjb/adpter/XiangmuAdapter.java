/*
 * Binds a list of project rows, each a map, to RecyclerView cells showing text, an optional label
 * image, a type icon, and collect and like toggles with counts. Each toggle first checks login,
 * posts to one of two server endpoints chosen by the row's current flag, then on a reply with
 * status 200 updates the icon and count on the UI thread. The click handlers write the new flag
 * and count back into the row map. Rebinding a recycled cell therefore shows the toggled state
 * rather than what the list first held.
 */
package com.privirix.androidsjb.adpter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.activity.Denglu1Activity;
import com.privirix.androidsjb.activity.XmXiangqingActivity;
import com.privirix.androidsjb.mvp.base.BaseActivity;
import com.privirix.androidsjb.mvp.base.TagCallBack;
import com.privirix.androidsjb.mvp.model.PostData;
import com.privirix.androidsjb.utils.HbUtils;
import com.privirix.androidsjb.utils.HttpUtils;
import com.privirix.androidsjb.utils.UserUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 类描述: 项目列表数据适配器
 */
public class XiangmuAdapter extends RecyclerView.Adapter<XiangmuAdapter.XmHolder> {

    /**
     * Used for Glide loads, login checks, starting activities and, through HbUtils, finding the
     * Activity whose UI thread applies reply updates.
     */
    Context context;

    /**
     * Row data; each element is cast to HashMap when bound, and click callbacks mutate these same
     * maps in place.
     */
    List<Map> list;

    public XiangmuAdapter(Context context,List<Map> list){

        this.context = context;
        this.list = list;

    }

    @NonNull
    @Override
    public XmHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflated without attaching to the parent, since RecyclerView attaches the cell itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.xiangmu_cell, parent, false);
        return new XmHolder(v);

    }

    @Override
    public void onBindViewHolder(final XmHolder holder, int position) {

        // The row map is captured by every listener below, so later clicks read and write the
        // current row state, not a copy.
        final HashMap map = (HashMap) list.get(position);
        holder.lg_city.setText((String) map.get("lg_city"));
        holder.lg_date.setText((String) map.get("lg_date"));
        holder.lg_info1.setText((String) map.get("lg_info1"));
        holder.lg_info2.setText((String) map.get("lg_info2"));

        String bqImg = (String) map.get("bq_img1");
        // Hidden first because holders are recycled: a row with an empty image string would
        // otherwise keep the previous row's label image.
        holder.bq_img1.setVisibility(View.GONE);
        if (bqImg.length() > 0){

            Glide.with(context).load(bqImg).into(holder.bq_img1);
            holder.bq_img1.setVisibility(View.VISIBLE);

        }

        // String.valueOf makes an Integer 1 and a String "1" both match.
        if (String.valueOf(map.get("collect_flag")).equals("1")){

            holder.collect_flag.setImageResource(R.mipmap.xshoucan1);

        }else{

            holder.collect_flag.setImageResource(R.mipmap.xshoucan0);

        }

        if (String.valueOf(map.get("zan_flag")).equals("1")){

            holder.zan_flag.setImageResource(R.mipmap.xzan1);

        }else{

            holder.zan_flag.setImageResource(R.mipmap.xzan0);

        }


        String scnum = String.valueOf(map.get("xm_scnum"));
        holder.sc_num.setText(scnum);

        // Shared by the collect icon and its count so that tapping either toggles the collect
        // state.
        View.OnClickListener collectListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without login the user is sent to the login screen and no request is made.
                if (!UserUtils.getLoginStatus(context)){

                    Intent intent = new Intent(context, Denglu1Activity.class);
                    context.startActivity(intent);
                    return;

                }

                PostData p = new PostData();
                p.setTag(0);

                // The flag is read at click time, so after a successful toggle the next click
                // picks the other endpoint.
                if (String.valueOf(map.get("collect_flag")).equals("1")){

                    p.setPostUrl("https://www.appserver.example/xbsjb2/qxshouc2");

                }else{

                    p.setPostUrl("https://www.appserver.example/xbsjb2/tjshouc2");

                }
                HashMap paras = new HashMap();
                // Base parameters from PostData plus the row's "key", which tells the server which
                // item to toggle.
                paras.putAll(PostData.basePara(context));
                paras.put("key",map.get("key"));
                p.setPostParas(paras);

                HttpUtils.doHttpPost(new TagCallBack(0) {
                    @Override
                    public void onTagResponse(Call call, final String str, int tag) throws IOException {

                        Activity activity = HbUtils.getActivityByContext(context);
                        // Views may only be changed on the main thread, so reply handling is
                        // posted there.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                JSONObject jo = BaseActivity.parseReply(str, "操作失败");
                                boolean isok = checkHttp(jo);
                                if (isok){

                                    // The current count is read from the TextView rather than the
                                    // map, so it already includes earlier toggles.
                                    String ns = holder.sc_num.getText().toString();

                                    // Example: flag "0" and count "12" give the filled icon and
                                    // "13". The map then gets flag "1" and xm_scnum "13".
                                    if (!String.valueOf(map.get("collect_flag")).equals("1")){
                                        holder.collect_flag.setImageResource(R.mipmap.xshoucan1);
                                        holder.sc_num.setText(numAdd(ns));
                                    } else {
                                        holder.collect_flag.setImageResource(R.mipmap.xshoucan0);
                                        holder.sc_num.setText(numSub(ns));
                                    }
                                    // The flag is flipped only after the views are updated,
                                    // because the branch above must see the old value.
                                    map.put("collect_flag", String.valueOf(map.get("collect_flag")).equals("1") ? "0" : "1");
                                    map.put("xm_scnum", holder.sc_num.getText().toString());

                                }

                            }
                        });


                    }

                    // On a network failure nothing changes: icon, count and map keep their
                    // previous values.
                    @Override
                    public void onTagFailue(Call call, IOException e, int tag) {

                    }
                },p);

            }
        };
        holder.collect_flag.setOnClickListener(collectListener);
        holder.sc_num.setOnClickListener(collectListener);

        String zannum = String.valueOf(map.get("xm_zannum"));
        holder.zan_num.setText(zannum);

        // Same flow as the collect listener, but for the like flag, like endpoints and xm_zannum.
        View.OnClickListener zanListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!UserUtils.getLoginStatus(context)){

                    Intent intent = new Intent(context, Denglu1Activity.class);
                    context.startActivity(intent);
                    return;

                }

                PostData p = new PostData();
                p.setTag(0);

                if (String.valueOf(map.get("zan_flag")).equals("1")){

                    p.setPostUrl("https://www.appserver.example/xbsjb2/qxzan2");

                }else{

                    p.setPostUrl("https://www.appserver.example/xbsjb2/tjzan2");

                }
                HashMap paras = new HashMap();
                paras.putAll(PostData.basePara(context));
                paras.put("key",map.get("key"));
                p.setPostParas(paras);

                HttpUtils.doHttpPost(new TagCallBack(0) {
                    @Override
                    public void onTagResponse(Call call, final String str, int tag) throws IOException {

                        Activity activity = HbUtils.getActivityByContext(context);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                JSONObject jo = BaseActivity.parseReply(str, "操作失败");
                                boolean isok = checkHttp(jo);
                                if (isok){

                                    String zs = holder.zan_num.getText().toString();
                                    // Example: flag "1" and count "5" give the empty icon and "4".
                                    // The map then gets flag "0" and xm_zannum "4".
                                    if (!String.valueOf(map.get("zan_flag")).equals("1")){
                                        holder.zan_flag.setImageResource(R.mipmap.xzan1);
                                        holder.zan_num.setText(numAdd(zs));
                                    } else {
                                        holder.zan_flag.setImageResource(R.mipmap.xzan0);
                                        holder.zan_num.setText(numSub(zs));
                                    }
                                    map.put("zan_flag", String.valueOf(map.get("zan_flag")).equals("1") ? "0" : "1");
                                    map.put("xm_zannum", holder.zan_num.getText().toString());

                                }

                            }
                        });


                    }

                    @Override
                    public void onTagFailue(Call call, IOException e, int tag) {

                    }
                },p);

            }
        };
        holder.zan_num.setOnClickListener(zanListener);
        holder.zan_flag.setOnClickListener(zanListener);

        // Integer.equals matches only an Integer 4. A String "4" or a Long 4 falls to the else
        // icon.
        if (map.get("type_flag").equals(new Integer(4))){

            holder.type_flag.setImageResource(R.mipmap.stype_flag_3x);

        }else{

            holder.type_flag.setImageResource(R.mipmap.rtype_flag_3x);

        }


        // Tapping the row opens the detail screen with the whole map as a Serializable extra when
        // logged in, and the login screen otherwise.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (UserUtils.getLoginStatus(context)){

                    Intent intent = new Intent(context, XmXiangqingActivity.class);
                    intent.putExtra("xmdata",map);
                    context.startActivity(intent);

                }else{

                    Intent intent = new Intent(context, Denglu1Activity.class);
                    context.startActivity(intent);

                }

            }
        });

    }

    /**
     * Parses the count as BigDecimal and adds one, e.g. "12" becomes "13". Text that is not a
     * number throws NumberFormatException.
     */
    private String numAdd(String ss){

        BigDecimal bigd = new BigDecimal("1");
        BigDecimal numcount = new BigDecimal(ss);
        BigDecimal newBigd = numcount.add(bigd);
        return newBigd.toString();

    }

    /**
     * Subtracts one, e.g. "5" becomes "4". Exactly "0" is returned unchanged so the count does not
     * go below zero from that value.
     */
    private String numSub(String ss){

        if (ss.equals("0")){

            return "0";

        }else{

            BigDecimal bigd = new BigDecimal("1");
            BigDecimal numcount = new BigDecimal(ss);
            BigDecimal newBigd = numcount.subtract(bigd);
            return newBigd.toString();

        }

    }

    /**
     * Success only when the parsed reply has status 200. fastjson's getIntValue yields 0 for a
     * missing status, which counts as failure.
     */
    private boolean checkHttp(JSONObject jo){

        int status = jo.getIntValue("status");
        if (status == 200){

            return true;

        }else{

            return false;

        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the cell's views once per holder so binding does not repeat findViewById.
     */
    class XmHolder extends RecyclerView.ViewHolder{

        TextView lg_city,lg_date,lg_info1,lg_info2;
        TextView lg_info;
        ImageView type_flag,bq_img1;
        ImageView collect_flag,zan_flag;
        TextView sc_num,zan_num;

        public XmHolder(@NonNull View itemView) {
            super(itemView);

            lg_city = itemView.findViewById(R.id.xm_cell_lgcity);
            lg_date = itemView.findViewById(R.id.xm_cell_lgdate);
            lg_info1 = itemView.findViewById(R.id.xm_cell_lginfo1);
            lg_info2 = itemView.findViewById(R.id.xm_cell_lginfo2);
            type_flag = itemView.findViewById(R.id.xm_cell_typeflag);
            collect_flag = itemView.findViewById(R.id.xm_cell_collect_flag);
            zan_flag = itemView.findViewById(R.id.xm_cell_zan_flag);
            sc_num = itemView.findViewById(R.id.xm_cell_collect_num);
            zan_num = itemView.findViewById(R.id.xm_cell_zan_num);
            bq_img1 = itemView.findViewById(R.id.xm_cell_bqimg1);


        }

    }

}
