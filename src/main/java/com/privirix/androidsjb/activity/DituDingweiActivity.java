/*
 * Lets the user pick a place near their position on a 2D AMap map and hands it back to the calling
 * screen. initLayout creates the map view, starts continuous location updates and hooks the list
 * and camera listeners; the first successful fix centres the map, drops a marker and starts a
 * nearby POI search. Each finished camera move starts another search around the new centre, and
 * onPoiSearched replaces the poiItems list that the adapter reads. A tapped row is stored in
 * selectPoiTem, which getView marks and rightBarAction returns as "mValue". The lifecycle
 * overrides forward each event to the MapView.
 */
package com.privirix.androidsjb.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.mvp.base.BaseActivity;
import com.privirix.androidsjb.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class DituDingweiActivity extends BaseActivity implements LocationSource, AMapLocationListener,AMap.OnMyLocationChangeListener,PoiSearch.OnPoiSearchListener,AdapterView.OnItemClickListener,AMap.OnCameraChangeListener{

    MapView mMapView;
    AMap aMap;
    ListView listView;
    PostionAdpter postionAdpter;
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;

    /**
     * With no selection it still returns RESULT_OK with a PoiItem of empty strings at 0,0, so the
     * caller always receives an "mValue" extra.
     */
    public void rightBarAction(View view) {
        Intent intent = new Intent();
        if(null==selectPoiTem){
            PoiItem poi = new PoiItem("",new LatLonPoint(0,0),"","");
            intent.putExtra("mValue",poi);
        }else{
            intent.putExtra("mValue",selectPoiTem);
        }
        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * MapView needs every lifecycle event forwarded to it; this method and the three below do
     * that, and the location client is released here as well.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        locationClient.onDestroy();//停止定位并释放监听
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Finishes without setResult, so the caller gets Activity's default canceled result and no
     * "mValue".
     */
    public void backAction(View view) {
        finish();
}

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ditudingwei_activity);
        mMapView = (MapView) $(R.id.dingwei_map);
        listView = (ListView) $(R.id.dingwei_list);
        // MapView.onCreate must run, with the state saved by onSaveInstanceState, before getMap
        // returns a usable map.
        mMapView.onCreate(savedInstanceState);
        aMap = mMapView.getMap();

        locationClient = new AMapLocationClient(getApplicationContext());
        //设置定位参数
        locationOption = getDefaultOption();// 定位参数
        locationClient.setLocationOption(locationOption);
        //设置定位监听
        locationClient.setLocationListener(this);
        // Updates keep arriving every two seconds (see getDefaultOption) until onDestroy;
        // onLocationChanged acts only on the first successful one.
        locationClient.startLocation();

        postionAdpter = new PostionAdpter();
        listView.setAdapter(postionAdpter);
        listView.setOnItemClickListener(this);

        // Every finished pan or zoom triggers a fresh nearby search through onCameraChangeFinish.
        aMap.setOnCameraChangeListener(this);

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption(){
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度
        mOption.setGpsFirst(false);//不优先使用gps
        mOption.setHttpTimeOut(30000);//网络请求超时时间30秒
        mOption.setInterval(2000);//定位间隔2秒
        mOption.setNeedAddress(true);//返回逆地理地址信息
        mOption.setOnceLocation(false);//持续定位
        mOption.setOnceLocationLatest(false);//不等待wifi刷新
        // setLocationProtocol is static, so it applies to every location client in the process,
        // not only to mOption.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//网络请求协议
        mOption.setSensorEnable(false);//不使用传感器
        mOption.setWifiScan(true); //开启wifi扫描
        mOption.setLocationCacheEnable(true); //使用缓存定位
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);//逆地理信息使用默认语言
        return mOption;
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        LogUtils.e(listener);
    }

    @Override
    public void deactivate() {

    }
    /**
     * Set after the first successful fix and never reset, so centring the map and adding the
     * marker happen once per activity.
     */
    boolean dingweiOK = false;
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if(dingweiOK) return;
        // Requires both error code 0 and the exact info text "success"; any other update only
        // shows a toast, and the next update two seconds later is tried again.
        if (aMapLocation.getErrorCode() == 0 && "success".equals(aMapLocation.getErrorInfo())) {
            LatLng latlon = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            // 10000 metres is a 10 km radius around the fix.
            poiSearch(new LatLonPoint(latlon.latitude,latlon.longitude),10000);//开启周边搜索。
            // Jumps without animation to zoom level 16 centred on the fix.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlon,16));
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(latlon);
            markerOption.icon(BitmapDescriptorFactory.defaultMarker());
            aMap.addMarker(markerOption);
            dingweiOK = true;
        }else{
            toastL("获取位置中...");
        }
    }

    /**
     * The row the user tapped; it survives later searches, and getView marks a row only when it
     * equals this item.
     */
    PoiItem selectPoiTem = null;
    /**
     * 搜索当前位置周边的POI
     * centerpoint
     * 表示周边搜索的中心点
     * radius
     * 表示周边搜索的范围，单位米
     */
    private void poiSearch(LatLonPoint centerpoint,int radius){
        PoiSearch.Query query = new PoiSearch.Query("", "");//关键字和POI搜索类型都为空
        // Only the first page is requested, so a single search yields at most 20 rows.
        query.setPageSize(20);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setBound(new PoiSearch.SearchBound(centerpoint, radius));//设置周边搜索的中心点以及半径
        poiSearch.setOnPoiSearchListener(this);
        // The result arrives later in onPoiSearched; searches started close together may finish in
        // any order, and the last to finish fills the list.
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onMyLocationChange(Location location) {
        LogUtils.e("onMyLocationChange  ============== ");
    }

    /**
     * POI搜索结果
     */
    List<PoiItem> poiItems = new ArrayList<>();

    /**
     * Reads poiItems directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    private class PostionAdpter extends BaseAdapter{

        @Override
        public int getCount() {
            return poiItems.size();
        }

        @Override
        public Object getItem(int position) {
            return poiItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PsHolder holder;
            // Inflates a row only when no recycled view is passed in, and stores its views in a
            // PsHolder tag so later calls skip findViewById.
            if(convertView==null){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.dw_view_cell,parent,false);
                holder = new PsHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.dw_view_cell_img);
                holder.textView1 = (TextView) convertView.findViewById(R.id.dw_view_cell_text1);
                convertView.setTag(holder);
            }else{
                holder = (PsHolder) convertView.getTag();
            }
            PoiItem item = poiItems.get(position);
            // The mark image appears only on the selected row; the GONE branch matters because a
            // recycled row keeps its previous visibility.
            if(selectPoiTem!=null && item.equals(selectPoiTem)){
                holder.imageView.setVisibility(View.VISIBLE);
            }else{
                holder.imageView.setVisibility(View.GONE);
            }

            // Each row shows the POI's snippet text.
            holder.textView1.setText(item.getSnippet());

            return convertView;
        }

        class PsHolder{
            ImageView imageView;
            TextView textView1;
            TextView textView2;
        }
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        //poiResult 是所有的搜索结果对象
        if (rCode != 1000) return;//1000 为成功，失败时无结果
        ArrayList<PoiItem> result = poiResult.getPois();
        // Clearing first makes each search replace the rows rather than add to them; selectPoiTem
        // is kept even when the new results no longer contain it.
        poiItems.clear();
        poiItems.addAll(result);
        postionAdpter.notifyDataSetChanged();
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Refilling the list with a copy of itself and notifying makes getView run again for the
        // visible rows, moving the mark to the tapped row.
        PoiItem item = poiItems.get(position);
        selectPoiTem = item;
        List<PoiItem> ls = new ArrayList<>(poiItems);
        poiItems.clear();
        poiItems.addAll(ls);
        postionAdpter.notifyDataSetChanged();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        //更新地图上POI数据
        poiSearch(new LatLonPoint(cameraPosition.target.latitude,cameraPosition.target.longitude),10000);

    }
}
