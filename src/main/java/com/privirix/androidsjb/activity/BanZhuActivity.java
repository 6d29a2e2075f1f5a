/*
 * Shows a list of help topics fetched from the server and opens the chosen one in WebViewActivity.
 * initData sends one POST through the injected CommonPresenter. Its callbacks requestStart,
 * requestSuc and requestFail drive the progress HUD. A successful tag-1 reply sets the bar title
 * and appends the rows under "obj" to the shared list. CellAdapter draws each row's bz_title from
 * that same list, and onItemClick uses the same position to read bz_title and bz_url.
 */
package com.privirix.androidsjb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.mvp.base.BaseActivity;
import com.privirix.androidsjb.mvp.contract.CommonContract;
import com.privirix.androidsjb.mvp.inject.InjectPresenter;
import com.privirix.androidsjb.mvp.model.PostData;
import com.privirix.androidsjb.mvp.presenter.CommonPresenter;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BanZhuActivity extends BaseActivity implements CommonContract.ICommonView,AdapterView.OnItemClickListener{
    ListView listView;
    @InjectPresenter
    CommonPresenter commonPresenter;
    KProgressHUD hud;
    /**
     * Rows parsed from the reply, shared by the adapter and the click handler. ListView positions
     * index straight into this list, so changes to it are made on the UI thread and followed by
     * notifyDataSetChanged.
     */
    List<Map> list=new ArrayList<Map>();
    CellAdapter adapter;
    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.banzhu_activity);
    }

    @Override
    protected void initViews() {
        hud=getHUD();
        listView=(ListView)$(R.id.banzhu_listview);
        adapter=new CellAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        commonPresenter.sendPostInfo(getPostDatas());
    }

    /**
     * Builds the tag-1 request, which requestSuc uses to recognise this reply. It asks for page 1
     * with a page size of 10000, so the whole list is requested in one page. It also carries the
     * viewTagIndex passed by the starting intent and the common parameters from PostData.basePara.
     */
    private PostData getPostDatas(){
        PostData pData=new PostData();
        pData.setTag(1);
        pData.setPostUrl("https://www.shopapp.example/sjb3fb/getbangzhutxtlist");
        HashMap hashMap=new HashMap();
        hashMap.put("pageNow",1);
        hashMap.put("pageCount",10000);
        hashMap.put("viewTagIndex",getIntent().getStringExtra("viewTagIndex"));
        hashMap.putAll(PostData.basePara(BanZhuActivity.this));
        pData.setPostParas(hashMap);
        return pData;
    }

    @Override
    public void requestStart(int tag) {
        hud.show();
    }
    @Override
    public void requestSuc(final JSONObject res, final int tag) {
        hud.dismiss();
        // The title, the rows and the adapter are updated inside runOnUiThread because views and
        // ListView data may only change on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(tag==1){
                    if(checkHttp(res)){
                        String title=res.getString("title");
                        setNaviTitle(title);
                        JSONArray jsonArray= res.getJSONArray("obj");
                        // This local list shadows the field; BanZhuActivity.this.list is the
                        // adapter's list. Rows are appended rather than replaced, so each
                        // successful reply adds to what is already shown.
                        List<Map> list=parseToList(jsonArray);
                        BanZhuActivity.this.list.addAll(list);
                        adapter.notifyDataSetChanged();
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the same list the adapter draws, so the clicked row and the displayed
        // row match. Title and url go to WebViewActivity in a map under the "znMap" extra.
        Map map=list.get(position);
        HashMap hashMap=new HashMap();
        hashMap.put("title",map.get("bz_title"));
        hashMap.put("url",map.get("bz_url"));
        Intent intent=new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("znMap",hashMap);
        startActivity(intent);
    }

    private class CellAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder=null;
            // Row views are recycled. A new one is inflated only when convertView is null, and its
            // ViewHolder is kept in the view tag so that reused rows skip findViewById.
            if(convertView==null){
                convertView= LayoutInflater.from(BanZhuActivity.this).inflate(R.layout.list_banzhu_cell,parent,false);
                holder=new ViewHolder();
                holder.cellText=(TextView)convertView.findViewById(R.id.bangzhu_cell_text);
                convertView.setTag(holder);
            }else {
                holder=(ViewHolder) convertView.getTag();
            }

            Map map=list.get(position);
            // Each row map's bz_title must be a String for this cast to succeed.
            holder.cellText.setText((String)map.get("bz_title"));
            return convertView;
        }

        class ViewHolder{
            TextView cellText;
        }
    }

    @Override
    protected String getNaviTitle() {
        return "帮助";
    }

    @Override
    protected boolean rightBarHidde(){
        return true;
    }
}
