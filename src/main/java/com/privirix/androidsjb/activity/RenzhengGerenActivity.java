/*
 * Collects a user's real-name verification details and submits them as one multipart request with
 * two ID card images. On open, it restores any earlier record passed in the "map" extra and
 * refills the labels. It then asks the presenter for the city and industry lists, and the reply
 * builds the city picker and the industry choices. Picking an industry clears the identity choice,
 * because the identities come from that industry's "sublist". The two image buttons open an album
 * with request codes 101 and 102, and onActivityResult turns the chosen photos into the bitmaps
 * that tijiaoAction uploads.
 */
package com.privirix.androidsjb.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.dialogs.XlXuanzeDialog;
import com.privirix.androidsjb.mvp.base.BaseActivity;
import com.privirix.androidsjb.mvp.contract.CommonContract;
import com.privirix.androidsjb.mvp.inject.InjectPresenter;
import com.privirix.androidsjb.mvp.model.PostData;
import com.privirix.androidsjb.mvp.presenter.CommonPresenter;
import com.privirix.androidsjb.utils.GlideEngine;
import com.privirix.androidsjb.utils.PickerHelper;
import com.privirix.androidsjb.utils.UserUtils;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RenzhengGerenActivity extends BaseActivity implements CommonContract.ICommonView {

    EditText xingming;
    EditText shouji;
    EditText weixin;
    ImageView zmImageView;
    ImageView fmImageView;
    TextView chengshi;
    TextView hangye;
    TextView shenfen;

    /**
     * Stays null until requestSuc calls setChengshiDatas, so grChengshiClick does nothing before
     * the city list arrives or after a failed request.
     */
    OptionsPickerView chengshiPicker;
    /**
     * Holds the label text shengStr + " " + shiStr, while shengStr and shiStr are also sent as
     * separate fields. An empty value shows the grey placeholder and blocks submission.
     */
    String chengshiStr = "";
    String hangyeStr = "";
    String hangyeIdStr = "";
    String shenfenStr = "";
    String shenfenIdStr = "";

    String shengStr = "";
    String shiStr = "";

    /**
     * Industry rows from the server, each copied with an added xl_name key. Cleared and refilled
     * in place on every successful reply.
     */
    List<Map> leiList = new ArrayList<>();
    //选择的行业集合
    List<Map> selectList = new ArrayList<>();
    /**
     * Passed to the identity dialog as its current selection and refilled from that dialog's
     * result. Only element 0 is read.
     */
    List<Map> selectList2 = new ArrayList<>();

    /**
     * Set either from the earlier record's image URL or from an album pick. It must be non-null
     * for tijiaoAction to upload.
     */
    Bitmap zmBitmap;
    Bitmap fmBitmap;

    KProgressHUD hud;

    @InjectPresenter
    CommonPresenter presenter;

    /**
     * Sent as sm_id on submit. It stays "0" when no earlier record was passed in, and otherwise
     * takes that record's sm_id.
     */
    String defSmId = "0";
    HashMap dataMap = new HashMap();


    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.renzhenggeren_activity);
    }

    @Override
    protected void initViews() {
        xingming = (EditText) $(R.id.gr_rz_xingming);
        shouji = (EditText) $(R.id.gr_rz_shouji);
        weixin = (EditText) $(R.id.gr_rz_weixin);
        chengshi = (TextView) $(R.id.gr_rz_chengshi);
        hangye = (TextView) $(R.id.gr_rz_hangye);
        shenfen = (TextView) $(R.id.gr_rz_shenfen);
        zmImageView = (ImageView) $(R.id.gr_rz_zhengmian);
        fmImageView = (ImageView) $(R.id.gr_rz_fanmian);
        hud = getHUD();

        // A missing extra leaves every field empty, which gives a fresh form. String concatenation
        // turns a missing key into the text "null" rather than an empty string.
        Serializable serializable = getIntent().getSerializableExtra("map");
        if(serializable != null){
            HashMap map = (HashMap)serializable;
            //取出上一次数据
            xingming.setText(""+map.get("sm_name"));
            shouji.setText(""+map.get("sm_shouji"));
            weixin.setText(""+map.get("sm_weixin"));
            chengshiStr = ""+map.get("sm_chengshi");
            shengStr = ""+map.get("sm_sheng");
            shiStr = ""+map.get("sm_shi");
            hangyeStr = ""+map.get("sm_hangye");
            hangyeIdStr = ""+map.get("sm_hangyeid");
            shenfenStr = ""+map.get("sm_shenfen");
            shenfenIdStr = ""+map.get("sm_shenfenid");
            defSmId = ""+map.get("sm_id");
            // The earlier images arrive only as URLs. They are loaded into bitmaps in the
            // callbacks below, so the user can resubmit without picking them again. Until a load
            // finishes, the bitmap stays null and submission is refused.
            String zmUrl = ""+map.get("sm_sfzzm");
            String fmUrl = ""+map.get("sm_sfzfm");

            //这里显示图片
            Glide.with(this).asBitmap().load(zmUrl).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    zmBitmap = resource;
                    zmImageView.setImageBitmap(zmBitmap);
                }
            });

            Glide.with(this).asBitmap().load(fmUrl).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    fmBitmap = resource;
                    fmImageView.setImageBitmap(fmBitmap);
                }
            });

            //状态为0时隐藏提交按钮
            if("0".equals(""+map.get("sm_zhuangtai"))){
                // A record whose sm_zhuangtai is "0" is shown without the submit button.
                View view = $(R.id.rz_gr_tijiao_but);
                view.setVisibility(View.GONE);
            }
        }

        // Runs after the restore so the labels show the restored text in the darker colour, or the
        // placeholders in grey.
        setValueChengshi();
        setValueHangye();
        setValueShenfen();
    }

    @Override
    protected void initData() {
        // Tag 1 request for the city and industry lists. Its reply arrives in requestStart,
        // requestSuc or requestFail.
        presenter.sendPostInfo(getPostDatas());
    }

    public void grChengshiClick(View view){
        hideSoftKeyboard(getContext(),view);
        if(chengshiPicker != null){
            chengshiPicker.show();
        }
    }

    //选择行业类
    public void grHangyeClick(View view){
        hideSoftKeyboard(getContext(),view);
        XlXuanzeDialog xuanzeDialog = new XlXuanzeDialog(this,leiList,false,"选择行业",selectList);
        xuanzeDialog.setDelegate(new XlXuanzeDialog.XlXuanzeDilogDelegate() {
            @Override
            public void xlxuanzeAction(List<Map> selected) {
                // An empty result keeps the previous choice. Only the first selected row is used.
                if(selected.size() > 0){
                    selectList.clear();
                    selectList.addAll(selected);

                    hangyeStr = (String)selectList.get(0).get("xl_name");
                    hangyeIdStr = ""+selectList.get(0).get("dl_id");
                    setValueHangye();

                    // The identity belonged to the old industry's sublist, so it is cleared to
                    // force a new pick.
                    shenfenStr = "";
                    shenfenIdStr = "";
                    setValueShenfen();
                }
            }
        });
        xuanzeDialog.show();
    }

    public void grShenfenClick(View view){
        hideSoftKeyboard(getContext(),view);
        // selectList is filled either by grHangyeClick or, when editing, by the match loop in
        // requestSuc.
        if(selectList.size() == 0){
            toastL("请先选择行业");
            return;
        }

        // Identity options are the "sublist" of the chosen industry, whose entries are read by
        // xl_name and xl_id.
        List<Map> shenfenList = (List<Map>)selectList.get(0).get("sublist");
        XlXuanzeDialog xuanzeDialog = new XlXuanzeDialog(this,shenfenList,false,"选择身份",selectList2);
        xuanzeDialog.setDelegate(new XlXuanzeDialog.XlXuanzeDilogDelegate() {
            @Override
            public void xlxuanzeAction(List<Map> selected) {
                if(selected.size() > 0){
                    selectList2.clear();
                    selectList2.addAll(selected);
                    shenfenStr = (String)selectList2.get(0).get("xl_name");
                    shenfenIdStr = ""+selectList2.get(0).get("xl_id");
                    setValueShenfen();
                }
            }
        });
        xuanzeDialog.show();
    }

    //正面
    public void grZmAction(View view){
        hideSoftKeyboard(getContext(),view);
        // Request code 101 is routed back to the front image branch of onActivityResult.
        EasyPhotos.createAlbum(this,true, GlideEngine.getInstance())
        .setFileProviderAuthority("com.privirix.androidsjb.fileprovider")
                .start(101);
    }

    //反面
    public void grFmAction(View view){
        hideSoftKeyboard(getContext(),view);
        EasyPhotos.createAlbum(this,true, GlideEngine.getInstance())
                .setFileProviderAuthority("com.privirix.androidsjb.fileprovider")
                .start(102);
    }

    /**
     * Checks run in a fixed order and stop at the first failure with its own toast, so an empty
     * phone field gets a different message than a wrong length.
     */
    public void tijiaoAction(View view){
        if(xingming.getText().toString().trim().length() == 0){
            toastL("请输入真实名称");
            return;
        }
        if(chengshiStr.length() == 0){
            toastL("请选择城市");
            return;
        }
        if(hangyeStr.length() == 0){
            toastL("请选择行业");
            return;
        }
        if(shenfenStr.length() == 0){
            toastL("请选择身份");
            return;
        }
        if(shouji.getText().toString().trim().length() == 0){
            toastL("请输入手机号");
            return;
        }
        // The trimmed phone must have exactly 11 characters: 10 or 12 are rejected, and no digit
        // check is made.
        if(shouji.getText().toString().trim().length() != 11){
            toastL("手机号码输入有误");
            return;
        }
        if(weixin.getText().toString().trim().length() == 0){
            toastL("请输入微信号");
            return;
        }
        if(zmBitmap == null){
            toastL("请上传身份证正面");
            return;
        }
        if(fmBitmap == null){
            toastL("请上传身份证反面");
            return;
        }

        //提交，转圈
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The click already runs on the UI thread, so this runnable runs at once. The HUD
                // stays up until one of the OkHttp callbacks dismisses it.
                hud.show();
                //拼接数据
                OkHttpClient client = new OkHttpClient.Builder().build();

                // Each bitmap is encoded to bytes in memory and becomes a raw request body for its
                // file part.
                ByteArrayOutputStream stream1 = new ByteArrayOutputStream() ;
                zmBitmap.compress(Bitmap.CompressFormat.PNG,80,stream1);
                RequestBody zmfile = RequestBody.create(stream1.toByteArray());

                ByteArrayOutputStream stream2 = new ByteArrayOutputStream() ;
                fmBitmap.compress(Bitmap.CompressFormat.PNG,80,stream2);
                RequestBody fmfile = RequestBody.create(stream2.toByteArray());

                MultipartBody.Builder splicing = new MultipartBody.Builder().setType(MultipartBody.FORM);

                // The base parameters come first, so the form keys put after them override any key
                // with the same name.
                HashMap postMap = new HashMap();
                postMap.putAll(PostData.basePara(getContext()));
                postMap.put("sm_id",""+defSmId);
                postMap.put("sm_yonghu", UserUtils.getPhone(getContext()));
                postMap.put("sm_type","1");
                postMap.put("sm_udid", UserUtils.getUDID(getContext()));
                postMap.put("sm_name", xingming.getText().toString().trim());
                postMap.put("sm_chengshi", chengshiStr);
                postMap.put("sm_sheng", shengStr);
                postMap.put("sm_shi", shiStr);
                postMap.put("sm_hangye", hangyeStr);
                postMap.put("sm_hangyeid", hangyeIdStr);
                postMap.put("sm_shenfen", shenfenStr);
                postMap.put("sm_shenfenid", shenfenIdStr);
                postMap.put("sm_shouji", shouji.getText().toString().trim());
                postMap.put("sm_weixin", weixin.getText().toString().trim());
                // All text fields travel as a single JSON string in the "UploadData" form part,
                // next to the two file parts.
                String postBody = JSON.toJSONString(postMap);
                splicing.addFormDataPart("UploadData",postBody);
                //上传
                splicing.addFormDataPart("files1", "aaab.jpg", zmfile);
                splicing.addFormDataPart("files2", "aaac.jpg", fmfile);

                //创建Request，然后通过client发送请求
                Request request = new Request.Builder().url("https://www.app-backend.example/sjb3fb/tjrzrenzhenxx").post(splicing.build()).build();
                // enqueue returns at once. The callbacks run on an OkHttp worker thread, which is
                // why toasts and finish are posted back with runOnUiThread.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        hud.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toastL("提交失败，请稍后再试");
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        hud.dismiss();
                        // The body is read on the worker thread before switching threads. The
                        // second argument is passed as the message for an unparseable reply.
                        JSONObject jsonObject = parseReply(response.body().string(), "提交失败，请稍后再试");
                        //切换到主线程
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On success, RESULT_OK tells the calling screen to refresh.
                                // Otherwise the server's "msg" is shown and the form stays open.
                                if(checkHttp(jsonObject)){
                                    toastL("提交成功");
                                    setResult(RESULT_OK,new Intent());
                                    finish();
                                }else{
                                    toastL(jsonObject.getString("msg"));
                                }
                            }
                        });
                    }
                });
            }
        });

    }

    @Override
    protected String getNaviTitle() {
        return "个人接单实名认证";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled album returns a code other than RESULT_OK, so the current image and bitmap
        // are kept.
        if (RESULT_OK == resultCode) {
            ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
            data.getBooleanExtra("keyOfEasyPhotosResultSelectedOriginal",false);
            //将图片设置给页面
            if(requestCode == 101){
                // Only the first photo is used. The preview is set from the URI before decoding,
                // so it can show a picture even when decoding fails.
                zmImageView.setImageURI(resultPhotos.get(0).uri);
                try {
                    zmBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(),resultPhotos.get(0).uri);
                } catch (Exception e) {
                    // Clearing the bitmap makes tijiaoAction refuse to submit until another photo
                    // is chosen.
                    zmBitmap = null;
                    toastL("图片读取失败，请重新选择");
                }
            }else if(requestCode == 102){
                fmImageView.setImageURI(resultPhotos.get(0).uri);
                try {
                    fmBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(),resultPhotos.get(0).uri);
                } catch (Exception e) {
                    fmBitmap = null;
                    toastL("图片读取失败，请重新选择");
                }
            }
        }
    }

    private void setValueChengshi(){
        if(chengshiStr.length() > 0){
            chengshi.setText(chengshiStr);
            chengshi.setTextColor(getResources().getColor(R.color.color666666));
        }else{
            chengshi.setText("选择城市");
            chengshi.setTextColor(getResources().getColor(R.color.colord8d8d8));
        }
    }
    private void setValueHangye(){
        if(hangyeStr.length() > 0){
            hangye.setText(hangyeStr);
            hangye.setTextColor(getResources().getColor(R.color.color666666));
        }else{
            hangye.setText("选择行业");
            hangye.setTextColor(getResources().getColor(R.color.colord8d8d8));
        }
    }
    private void setValueShenfen(){
        if(shenfenStr.length() > 0){
            shenfen.setText(shenfenStr);
            shenfen.setTextColor(getResources().getColor(R.color.color666666));
        }else{
            shenfen.setText("选择身份");
            shenfen.setTextColor(getResources().getColor(R.color.colord8d8d8));
        }
    }
    /**
     * Only the base parameters are sent. Tag 1 is what the presenter callbacks receive.
     */
    private PostData getPostDatas(){
        PostData data = new PostData();
        data.setTag(1);
        data.setPostUrl("https://www.app-backend.example/sjb3fb/hqgrrenzhen");
        HashMap<String, Object> postMap = new HashMap<>();
        postMap.putAll(PostData.basePara(getContext()));
        data.setPostParas(postMap);
        return data;
    }
    @Override
    public void requestStart(int tag) {
        hud.show();
    }

    @Override
    public void requestSuc(JSONObject jsonObject, int tag) {
        hud.dismiss();
        // Runs on the UI thread because the list updates and the picker creation touch views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(checkHttp(jsonObject)){
                    JSONObject obj = jsonObject.getJSONObject("obj");
                    JSONArray array = obj.getJSONArray("chengShi");
                    List<Map> cityList = parseToList(array);
                    //行业数据
                    array = obj.getJSONObject("lei").getJSONArray("list");
                    List<Map> leiMaps = parseToList(array);
                    // Industry rows are copied, not changed, and given xl_name from dl_name. The
                    // handler in grHangyeClick then reads the same xl_name key as the identity
                    // entries.
                    List<Map> newList = new ArrayList<>();
                    for(Map map : leiMaps){
                        Map smap = new HashMap();
                        smap.putAll(map);
                        smap.put("xl_name",map.get("dl_name"));
                        newList.add(smap);
                    }
                    leiList.clear();
                    leiList.addAll(newList);
                    //编辑已有记录时选中其行业，身份才可重选
                    for(Map map : leiList){
                        // When editing, this preselects the row whose dl_id equals the restored
                        // hangyeIdStr, so identity can be chosen again without repicking the
                        // industry. The size check keeps only the first match.
                        if(selectList.size() == 0 && hangyeIdStr.equals(""+map.get("dl_id"))){
                            selectList.add(map);
                        }
                    }
                    setChengshiDatas(cityList);
                }
            }
        });
    }

    //按省市层级构建城市选择器
    private void setChengshiDatas(List<Map> list){
        // shengs and shis are parallel: index i of shis holds the cities of province i, which the
        // picker needs for its two linked columns.
        final List<String> shengs = new ArrayList<>();
        final List<List<String>> shis = new ArrayList<>();
        List<Map> shengInfos = new ArrayList<>();
        for(Map map : list){
            // Rows with cs_shangji_id "0" are provinces. Their order in the list sets the order of
            // the first column.
            if(map.get("cs_shangji_id").equals("0")){
                shengInfos.add(map);
                shengs.add((String)map.get("cs_sheng"));
            }
        }

        // A city belongs to a province when its cs_shangji_id equals that province's cs_xuhao. For
        // example, a province with cs_xuhao "5" collects every row whose cs_shangji_id is "5".
        for(Map map : shengInfos){
            List<String> shi = new ArrayList<>();
            for(Map shiInfo : list){
                if(map.get("cs_xuhao").equals(shiInfo.get("cs_shangji_id"))){
                    shi.add((String)shiInfo.get("cs_shi"));
                }
            }
            shis.add(shi);
        }

        chengshiPicker = PickerHelper.createPicker(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // options1 picks the province and option2 indexes into that province's own city
                // list. For example, options1 0 and option2 2 give shengs[0] + " " + the third
                // city of shis[0].
                final String name = shengs.get(options1)+" "+shis.get(options1).get(option2);
                shengStr = shengs.get(options1);
                shiStr = shis.get(options1).get(option2);
                chengshiStr = name;
                setValueChengshi();
            }
        }, "选择城市",shengs,shis);
    }

    @Override
    public void requestFail(int tag) {
        // The picker and industry list stay empty after a failure, and the request is not retried
        // from here.
        hud.dismiss();
    }
}
