/*
 * Shows a form for publishing a case with a title, space, area, city, amount, included items,
 * description and photos, then uploads it as one multipart request. initData asks the presenter
 * for option lists, and requestSuc turns them into the space picker, the city picker and the list
 * of included items. Picker and dialog callbacks fill the al_* fields and selecBH, and album
 * results fill the photo grid. rightClickAction checks the required fields, builds the form and
 * file parts from that shared state, and posts them with OkHttp. A success reply shows a dialog
 * whose button closes the activity.
 */
package com.privirix.androidsjb.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import cc.shinichi.library.bean.ImageInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.adpter.PhotoGrideAdapter;
import com.privirix.androidsjb.dialogs.XlXuanzeDialog;
import com.privirix.androidsjb.mvp.base.BaseActivity;
import com.privirix.androidsjb.mvp.contract.CommonContract;
import com.privirix.androidsjb.mvp.inject.InjectPresenter;
import com.privirix.androidsjb.mvp.model.PostData;
import com.privirix.androidsjb.mvp.presenter.CommonPresenter;
import com.privirix.androidsjb.utils.BitmapUtil;
import com.privirix.androidsjb.utils.GlideEngine;
import com.privirix.androidsjb.utils.LogUtils;
import com.privirix.androidsjb.utils.PickerHelper;
import com.privirix.androidsjb.utils.UserUtils;
import com.privirix.androidsjb.views.MyGridView;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Fb1AnliActivity extends BaseActivity implements CommonContract.ICommonView {

    /**
     * Used only by initData for the option lookup; its results come back through requestStart,
     * requestSuc and requestFail.
     */
    @InjectPresenter
    CommonPresenter presenter;

    EditText titleEt;
    EditText kongjianEt;
    EditText mianjiEt;
    EditText chengshiEt;
    EditText jineEt;
    EditText baohanEt;
    EditText miaoshuEt;

    MyGridView photoGridView;

    OptionsPickerView kongjianPicker , chengshiPicker;

    /**
     * Stay empty strings until a picker selection assigns them, and are sent as they stand in the
     * upload form.
     */
    String al_kj1 = "" , al_kj2 = "" , al_sheng = "" , al_shi = "";

    /**
     * bhList holds every option from the "zhuangxiufei" array; selecBH holds the chosen subset,
     * each map read for "xl_id" and "xl_name" when uploading.
     */
    List<Map> bhList = new ArrayList<>();
    List<Map> selecBH = new ArrayList<>();
    /**
     * Grid content: Bitmaps for chosen photos plus one String placeholder that opens the album.
     * showdataList is kept index-aligned with it, so every insert or removal must touch both lists
     * at the same position.
     */
    List<Object> dataList = new ArrayList<>();
    List<ImageInfo> showdataList = new ArrayList<>();

    PhotoGrideAdapter grideAdapter;

    KProgressHUD hud;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.fb_1_anli_activity);
    }

    @Override
    protected void initData() {
        presenter.sendPostInfo(getPostDatas1());
    }

    @Override
    protected void initViews() {
        // The placeholder is added first and photos are always inserted at index 0, so it stays as
        // the last grid cell.
        dataList.add("");
        showdataList.add(new ImageInfo());
        hud = getHUD();
        titleEt = (EditText) $(R.id.fb_1_ac_biaoti);
        kongjianEt = (EditText) $(R.id.fb_1_ac_cell0_value);
        mianjiEt = (EditText) $(R.id.fb_1_ac_cell1_value);
        chengshiEt = (EditText) $(R.id.fb_1_ac_cell2_value);
        jineEt = (EditText) $(R.id.fb_1_ac_cell3_value);
        baohanEt = (EditText) $(R.id.fb_1_ac_cell4_value);
        miaoshuEt = (EditText) $(R.id.fb_1_ac_footer_text);
        photoGridView = (MyGridView) $(R.id.fb_1_ac_gride);
        grideAdapter = new PhotoGrideAdapter(this, dataList);
        photoGridView.setAdapter(grideAdapter);
        photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The same position indexes dataList and showdataList.
                Object obj = dataList.get(position);

                if(obj instanceof String){
                    openCamare();
                }else {
                    AlertView alertView = new AlertView("请选择", null, "取消", null,
                            new String[]{"删除"},
                            getContext(), AlertView.Style.ActionSheet, new com.bigkoo.alertview.OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int p) {
                            // Both branches remove the same index from both lists to keep them
                            // aligned. The placeholder can never be deleted here, because tapping
                            // a String opens the album instead.
                            if(p == 0){
                                //删除
                                dataList.remove(position);
                                showdataList.remove(position);
                                grideAdapter.notifyDataSetChanged();
                            }else if(p == 1){
                                //删除
                                dataList.remove(position);
                                showdataList.remove(position);
                                grideAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    alertView.show();
                }
            }
        });


    }

    private void openCamare(){

        // The limit counts the placeholder entry in dataList. For example, 3 photos give size 4
        // and allow 8 more; with 11 photos the size is 12, selectPhotos is 0, and the album is not
        // opened.
        int allPhotos = 12;
        int selectPhotos = allPhotos - dataList.size();
        if(selectPhotos == 0){
            toastL("超过最多图片限制");
            return;
        }
        // The request code 101 must match the check in onActivityResult.
        EasyPhotos.createAlbum(this, true, GlideEngine.getInstance())
                .setFileProviderAuthority("com.privirix.androidsjb.fileprovider")
                .setCount(selectPhotos)//最大可选数
                .start(101);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are only handled for a confirmed album pick; the original-image flag is read but
        // not used.
        if (resultCode == RESULT_OK && requestCode == 101) {
            ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
            data.getBooleanExtra("keyOfEasyPhotosResultSelectedOriginal", false);//是否原图
            try {
                // Each photo is inserted at index 0, so picking A then B gives [B, A, older
                // photos…, placeholder], and the matching ImageInfo goes to the same index in
                // showdataList.
                if(resultPhotos.size() > 0 ){
                    for(Photo newPhoto : resultPhotos){
                        Bitmap newBit = BitmapUtil.getBitmap(getContentResolver(), newPhoto.uri);
                        dataList.add(0 , newBit);
                        ImageInfo imageinfo = new ImageInfo();
                        imageinfo.setOriginUrl(newPhoto.path);
                        imageinfo.setThumbnailUrl(newPhoto.path);
                        showdataList.add(0 , imageinfo);
                    }
                    grideAdapter.notifyDataSetChanged();
                }
            }catch (Exception e){
                grideAdapter.notifyDataSetChanged();
                toastL("图片读取失败");
            }
        }
    }

    @Override
    protected void rightClickAction() {
        // Only these five fields are required; amount and included items may be empty. The first
        // empty field's hint is shown as the message and checking stops there.
        EditText[] editTexts = new EditText[]{titleEt , kongjianEt , mianjiEt , chengshiEt , miaoshuEt};
        boolean hasEmpty = false;
        for(EditText et : editTexts){
            if(et.getText().toString().length() == 0){
                toastL(et.getHint());
                hasEmpty = true;
                break;
            }
        }
        if(hasEmpty){
            return;
        }
        boolean hasIMG = false;
        // At least one Bitmap must exist; the placeholder String alone does not count.
        for(Object obj : dataList){
            if(obj instanceof Bitmap){
                hasIMG = true;
                break;
            }
        }
        if(!hasIMG){
            toastL("请选择图片");
            return;
        }
        // The form is built and the bitmaps are compressed inside this UI-thread runnable. Only
        // the network call itself runs asynchronously, through enqueue.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hud.show();
                OkHttpClient client = new OkHttpClient.Builder().build();
                MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                Map<String , Object> upDatas = new HashMap<>();
                // The base parameters go in first, so any al_* key with the same name written
                // below overrides them.
                upDatas.putAll(PostData.basePara(getContext()));
                upDatas.put("al_yonghu" , UserUtils.getPhone(getContext()));
                upDatas.put("al_title" , titleEt.getText().toString());
                upDatas.put("al_kj1" , al_kj1);
                upDatas.put("al_kj2" , al_kj2);
                upDatas.put("al_sheng" , al_sheng);
                upDatas.put("al_shi" , al_shi);
                upDatas.put("al_mianji" , mianjiEt.getText().toString());
                upDatas.put("al_feiyong" , jineEt.getText().toString());
                upDatas.put("al_miaoshu" , miaoshuEt.getText().toString());
                // The ids and the names are each joined with commas and the trailing comma is
                // dropped. For example, ids 3 and 7 become "3,7". With no selection, both values
                // are sent as empty strings.
                if(selecBH.size() == 0){
                    upDatas.put("al_baohan" , "");
                    upDatas.put("al_baohanname" , "");
                }else {
                    StringBuffer ids = new StringBuffer();
                    StringBuffer values = new StringBuffer();

                    for(Map bhMap : selecBH){
                        ids.append(bhMap.get("xl_id"));
                        ids.append(",");

                        values.append(bhMap.get("xl_name"));
                        values.append(",");
                    }
                    upDatas.put("al_baohan" , ids.subSequence(0,ids.length()-1).toString());
                    upDatas.put("al_baohanname" , values.subSequence(0,values.length()-1).toString());
                }

                // All text fields travel as one JSON string in the "UploadData" part.
                requestBodyBuilder.addFormDataPart("UploadData", JSON.toJSONString(upDatas));

                // index advances for every grid entry, including the placeholder. Since the
                // placeholder is always last, the photos become file0, file1, … in grid order.
                int index = 0;

                for(Object imgObj : dataList){
                    if(imgObj instanceof Bitmap){
                        Bitmap imgData = (Bitmap) imgObj;
                        // 将Bitmap转换成字节数组输出流
                        ByteArrayOutputStream output = new ByteArrayOutputStream();
                        // Each bitmap is re-encoded as JPEG at quality 80 in memory before being
                        // attached.
                        imgData.compress(Bitmap.CompressFormat.JPEG, 80, output);
                        // 获取字节数组的Http请求Body
                        RequestBody fileBody = RequestBody.create(output.toByteArray());
                        // Each part gets a random UUID file name with a .jpg extension.
                        String picname = UUID.randomUUID().toString()+".jpg";
                        requestBodyBuilder.addFormDataPart("file"+index, picname, fileBody);
                    }
                    index ++;
                }

                Request request = new Request.Builder()
                        .url("https://www.sjbhost.example/sjb3fb/p1fabuanli")
                        .post(requestBodyBuilder.build())
                        .build();
                // OkHttp runs these callbacks off the main thread, which is why toasts and dialogs
                // are posted back with runOnUiThread.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        hud.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toastL("发布失败，请检查网络");
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        hud.dismiss();
                        // The reply body can be read only once, so it is parsed here and the same
                        // object is reused by the UI runnable.
                        final JSONObject jsonObject = parseReply(response.body().string(), "发布失败，请稍后再试");

                        LogUtils.e("==================");
                        LogUtils.e(jsonObject);
                        LogUtils.e("===================");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On success the dialog shows the server's "obj" text, and
                                // pressing its button closes the activity; otherwise the server's
                                // "msg" is shown.
                                if(checkHttp(jsonObject)){
                                    AlertView alertView = new AlertView(jsonObject.getString("obj"), null, "确定", null, null,
                                            getContext(), AlertView.Style.Alert, new com.bigkoo.alertview.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(Object o,int position) {
                                            Fb1AnliActivity.this.finish();
                                        }
                                    });
                                    alertView.show();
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

    /**
     * kongjianPicker stays null until requestSuc has received a non-empty space list, so taps
     * before that only hide the keyboard.
     */
    public void kongjianClick(View v){
        hideSoftKeyboard(this ,v );
        if(kongjianPicker == null){
            return;
        }
        kongjianPicker.show();
    }

    /**
     * Works the same way as kongjianClick, for the city picker built by setChengshiDatas.
     */
    public void chengshiClick(View v){
        hideSoftKeyboard(this ,v );
        if(chengshiPicker == null){
            return;
        }
        chengshiPicker.show();
    }

    public void baohanClick(View v){
        hideSoftKeyboard(this ,v );

        // Does nothing until requestSuc has filled bhList.
        if(bhList.size() == 0){
            return;
        }
        // The dialog is given the current selecBH along with all options.
        new XlXuanzeDialog(this , bhList,true,"请选择",selecBH).setDelegate(new XlXuanzeDialog.XlXuanzeDilogDelegate() {
            @Override
            public void xlxuanzeAction(List<Map> list) {
                // An empty result leaves the previous selection and text unchanged. Otherwise the
                // field shows the first name and the count, e.g. "A等共3项" for three items.
                if(list.size() > 0){
                    selecBH.clear();
                    selecBH.addAll(list);

                    Map selectMap = selecBH.get(0);
                    baohanEt.setText(selectMap.get("xl_name")+"等共"+selecBH.size()+"项");
                }
            }
        }).show();
    }

    @Override
    protected String getNaviTitle() {
        return "发布装修案例";
    }

    /**
     * The same hud is shared with the upload in rightClickAction.
     */
    @Override
    public void requestStart(int tag) {
        hud.show();
    }

    @Override
    public void requestSuc(final JSONObject jsonObject, int tag) {
        hud.dismiss();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // "obj" must carry three arrays: "chengShi" for cities, "kongjian" for spaces and
                // "zhuangxiufei" for included items. bhList is replaced rather than appended, so a
                // repeated response does not duplicate options.
                if(checkHttp(jsonObject)){
                    JSONObject obj = jsonObject.getJSONObject("obj");
                    setChengshiDatas(parseToList(obj.getJSONArray("chengShi")));
                    setKongjian(parseToList(obj.getJSONArray("kongjian")));
                    bhList.clear();
                    bhList.addAll(parseToList(obj.getJSONArray("zhuangxiufei")));
                }else{
                    toastL(jsonObject.getString("msg"));
                }
            }
        });
    }

    @Override
    public void requestFail(int tag) {
        hud.dismiss();
    }

    /**
     * Tag 1 identifies this lookup; it sends only the base parameters.
     */
    private PostData getPostDatas1(){
        PostData postData = new PostData();
        postData.setTag(1);
        postData.setPostUrl("https://www.sjbhost.example/sjb3fb/hqzxanlishuju");
        HashMap<String , Object> pMap = new HashMap<>();
        pMap.putAll(PostData.basePara(getContext()));

        postData.setPostParas(pMap);
        return postData;
    }

    /**
     * Builds a two-level picker: each map's "dl_name" is a first-level entry, and the "xs_kjname"
     * values in its "list" form the matching second level. The two lists must stay index-aligned
     * for the selection callback.
     */
    private void setKongjian(List<Map> infoList){

        if(infoList.size() == 0){
            return;
        }

        final List<String> kongjian1 = new ArrayList<>();
        final List<List<String>> kongjian2 = new ArrayList<>();
        List<String> kongjianV;
        for(Map valueMap : infoList){
            kongjian1.add((String)valueMap.get("dl_name"));
            kongjianV = new ArrayList<>();
            for(Map ds : (List<Map>)valueMap.get("list")){
                kongjianV.add((String)ds.get("xs_kjname"));
            }
            kongjian2.add(kongjianV);
        }

        kongjianPicker = PickerHelper.createPicker(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1 picks the group and options2 picks the entry within that group's own
                // list.
                al_kj1 = kongjian1.get(options1);
                al_kj2 = kongjian2.get(options1).get(options2);
                kongjianEt.setText(al_kj1+" "+al_kj2);
            }
        } , "项目空间",kongjian1,kongjian2);
    }

    /**
     * Provinces are the entries whose "cs_shangji_id" is "0". Cities are the entries whose
     * "cs_shangji_id" equals a province's "cs_xuhao", so a province with cs_xuhao "5" collects
     * every entry with cs_shangji_id "5". Every entry must carry "cs_shangji_id", because equals
     * is called on it.
     */
    private void setChengshiDatas(List<Map> infoList){
        if(infoList.size() == 0){
            return;
        }
        final List<String> shengs = new ArrayList<>();
        final List<List<String>> shis = new ArrayList<>();

        List<String> shisTempList;
        List<Map> shengtempList = new ArrayList<>();

        for(Map e : infoList){
            if(e.get("cs_shangji_id").equals("0")){
                shengtempList.add(e);
                shengs.add((String) e.get("cs_sheng"));
            }
        }

        // shis is built in the same order as shengs, so shis.get(i) holds the cities of
        // shengs.get(i). The list is scanned once per province.
        for(Map shengE : shengtempList){
            shisTempList = new ArrayList<>();
            for(Map e : infoList){
                if(shengE.get("cs_xuhao").equals(e.get("cs_shangji_id"))){
                    shisTempList.add((String) e.get("cs_shi"));
                }
            }
            shis.add(shisTempList);
        }

        chengshiPicker = PickerHelper.createPicker(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Stores the chosen names for upload and shows them as "province city".
                al_sheng = shengs.get(options1);
                al_shi = shis.get(options1).get(options2);
                chengshiEt.setText(al_sheng+" "+al_shi);
            }
        } , "选择城市",shengs,shis);
    }
}
