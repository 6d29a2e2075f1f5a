/*
 * Lets the user publish a building-materials listing with a title, amount, description, one
 * selected item from a server-supplied list and up to eleven photos. At startup the presenter
 * fetches the selectable list into bhList, and baohanClick shows it and keeps the choice in
 * selecSelecBH. The photo grid is backed by dataList (a trailing String placeholder plus Bitmaps)
 * and the parallel showdataList, which must stay index-aligned. rightClickAction validates the
 * form, then posts a multipart request directly with OkHttp and closes the screen once the server
 * confirms.
 */
package com.privirix.androidsjb.activity;

import android.app.Activity;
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

public class Fb3JiancaiActivity extends BaseActivity implements CommonContract.ICommonView{

    EditText titleEt;
    EditText jineEt;
    EditText baohanEt;
    EditText miaoshuEt;
    MyGridView photoGridView;
    PhotoGrideAdapter grideAdapter;

    KProgressHUD hud;

    /**
     * Options for the selection dialog, filled only by requestSuc; empty until the startup request
     * succeeds.
     */
    List<Map> bhList = new ArrayList<>();
    /**
     * Current selection from the dialog; only its first entry is sent and shown.
     */
    List<Map> selecBH = new ArrayList<>();

    /**
     * Grid items: photo Bitmaps first, then one String placeholder that acts as the add button;
     * the adapter reads this list directly.
     */
    List<Object> dataList = new ArrayList<>();
    /**
     * Kept at the same size and order as dataList so an index means the same photo in both lists.
     */
    List<ImageInfo> showdataList = new ArrayList<>();

    @InjectPresenter
    CommonPresenter presenter;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.fb_3_jiancai_activity);
    }

    @Override
    protected void initData() {
        presenter.sendPostInfo(getPostDatas1());
    }

    @Override
    protected void initViews() {
        // The placeholder and its blank ImageInfo are added once here and never removed, since
        // only non-String items offer deletion.
        dataList.add("");
        showdataList.add(new ImageInfo());
        hud = getHUD();
        titleEt = (EditText)$(R.id.fb_3_ac_biaoti);
        jineEt = (EditText)$(R.id.fb_3_ac_cell3_value);
        baohanEt = (EditText)$(R.id.fb_3_ac_cell4_value);
        miaoshuEt = (EditText)$(R.id.fb_3_ac_footer_text);
        photoGridView = (MyGridView)$(R.id.fb_3_ac_gride);
        grideAdapter = new PhotoGrideAdapter(this,dataList);
        photoGridView.setAdapter(grideAdapter);
        photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A String item can only be the add placeholder, so tapping it opens the picker;
                // any other item is a photo and offers deletion.
                if (dataList.get(position) instanceof String) {
                    openCamare();
                }else{
                    new AlertView("请选择", null, "取消", null,
                            new String[]{"删除"},
                            getContext(), AlertView.Style.ActionSheet, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o,int which) {
                            if (which == 0) {
                                // Removes from both lists at the same position so they stay
                                // aligned; position is captured from the grid tap.
                                dataList.remove(position);
                                showdataList.remove(position);
                                grideAdapter.notifyDataSetChanged();
                            }else if (which == 1) {
                                dataList.remove(position);
                                showdataList.remove(position);
                                grideAdapter.notifyDataSetChanged();
                            }
                        }
                    }).show();
                }
            }
        });
    }

    /**
     * Caps dataList at 12 entries including the placeholder, so at most 11 photos; for example
     * with 4 photos dataList has 5 entries and the picker allows 7 more. The result comes back in
     * onActivityResult under request code 101.
     */
    private void openCamare(){
        int remainCount=12 - dataList.size();
        if (remainCount == 0) {
            toastL("超过最多图片限制");
            return;
        }
        EasyPhotos.createAlbum(this,true, GlideEngine.getInstance())
                .setFileProviderAuthority("com.privirix.androidsjb.fileprovider")
                .setCount(remainCount)
                .start(101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only handles the picker started by openCamare with request code 101; other results and
        // cancellations are ignored.
        if (Activity.RESULT_OK == resultCode && requestCode == 101) {
            ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
            data.getBooleanExtra("keyOfEasyPhotosResultSelectedOriginal", false);
            try{
                if (resultPhotos.size() > 0) {
                    Bitmap bitmap = null;
                    // Each photo is decoded to a Bitmap for upload while its path is kept in an
                    // ImageInfo for display.
                    for (Photo p: resultPhotos) {
                        bitmap = BitmapUtil.getBitmap(getContentResolver(), p.uri);
                        // Inserting at index 0 keeps the placeholder as the last item, and
                        // inserting into both lists at 0 keeps them aligned.
                        dataList.add(0,bitmap);
                        ImageInfo info = new ImageInfo();
                        info.setOriginUrl(p.path);
                        info.setThumbnailUrl(p.path);
                        showdataList.add(0, info);
                    }
                    grideAdapter.notifyDataSetChanged();
                }
            }catch (Exception e) {
                grideAdapter.notifyDataSetChanged();
                toastL("图片读取失败");
            }
        }
    }

    /**
     * Runs on the title-bar right button and checks title, description, amount and selection text
     * in that order, showing the hint of the first empty field and stopping there.
     */
    @Override
    protected void rightClickAction() {
        boolean failed = false;
        for (final EditText t: new EditText[]{titleEt,miaoshuEt,jineEt,baohanEt}) {
            if (t.getText().toString().length() == 0) {
                failed = true;
                toastL(t.getHint());
                break;
            }
        }
        if (failed) return;
        // At least one decoded photo is required; the placeholder alone does not count.
        failed = true;
        for (Object obj:dataList) {
            if (obj instanceof Bitmap) {
                failed = false;
                break;
            }
        }
        if (failed == true) {
            toastL("请选择图片");
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hud.show();
                OkHttpClient client = new OkHttpClient.Builder().build();
                MultipartBody.Builder multiBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                // Form fields are gathered into one map and sent as a single JSON string in the
                // UploadData part, with the photos as separate file parts.
                Map<String,Object> paras = new HashMap<>();
                paras.putAll(PostData.basePara(getContext()));
                paras.put("jc_yonghu",UserUtils.getPhone(getContext()));
                paras.put("jc_title",titleEt.getText().toString());
                paras.put("jc_feiyong",jineEt.getText().toString());
                paras.put("jc_miaoshu",miaoshuEt.getText().toString());
                // The selection fields are sent only when the dialog produced one; the amount text
                // is sent as typed.
                if (selecBH.size() > 0) {
                    Map xuanzebaohan = selecBH.get(0);
                    paras.put("jc_dw",xuanzebaohan.get("xl_name"));
                    paras.put("jc_dwid",xuanzebaohan.get("xl_id"));
                }
                multiBuilder.addFormDataPart("UploadData", JSON.toJSONString(paras));
                // index advances for every dataList entry, including the placeholder, so part
                // names follow list positions; because the placeholder is last, two photos give
                // file0 and file1.
                int index = 0;
                for (Object obj:dataList){
                    if (obj instanceof Bitmap) {
                        Bitmap smallImg = (Bitmap)obj;
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        // Each Bitmap is re-encoded as JPEG at quality 80 and given a random UUID
                        // file name, so names never repeat within a request.
                        smallImg.compress(Bitmap.CompressFormat.JPEG, 80, out);
                        RequestBody body = RequestBody.create(out.toByteArray());
                        String pfilename = UUID.randomUUID().toString() + ".jpg";
                        multiBuilder.addFormDataPart("file" + index, pfilename, body); // 给multiBuilder对象添加多个数据
                    }
                    index++;
                }
                Request request = new Request.Builder()
                        .url("https://www.shop.example/sjb3fb/p3fabujiancai")
                        .post(multiBuilder.build())
                        .build();
                // enqueue returns at once and OkHttp calls back on a background thread, which is
                // why both callbacks hop to the UI thread before touching views or showing toasts.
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
                        // The body is read as text and parsed by parseReply, given the fallback
                        // message for the failure case.
                        String responseData = response.body().string();
                        JSONObject jsonObject = parseReply(responseData, "发布失败，请稍后再试");

                        LogUtils.e("==================");
                        LogUtils.e(jsonObject);
                        LogUtils.e("===================");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On success the server's obj text is shown in an alert, and
                                // pressing its button finishes the activity; otherwise the
                                // server's msg is shown and the form stays for another try.
                                if (checkHttp(jsonObject)) {
                                    new AlertView(jsonObject.getString("obj"), null, "确定", null,
                                            null,
                                            getContext(), AlertView.Style.Alert, new OnItemClickListener() {
                                        @Override
                                        public void onItemClick(Object o,int position) {
                                            finish();
                                        }
                                    }).show();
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
     * Hides the keyboard and silently does nothing until the startup request has filled bhList.
     * The dialog receives selecBH as the existing choice, and a non-empty result replaces it and
     * writes the first entry's name into the field.
     */
    public void baohanClick(View v) {
        hideSoftKeyboard(this,v);
        if (bhList.size() == 0) return;
        XlXuanzeDialog dialog = new XlXuanzeDialog(this,bhList,false,"请选择", selecBH);
        dialog.setDelegate(new XlXuanzeDialog.XlXuanzeDilogDelegate() {
            @Override
            public void xlxuanzeAction(List<Map> xuanze) {
                if (xuanze.size() > 0) {
                    selecBH.clear();
                    selecBH.addAll(xuanze);
                    Map xuanzebaohan = selecBH.get(0);
                    baohanEt.setText((String) xuanzebaohan.get("xl_name"));
                }
            }
        });
        dialog.show();
    }

    @Override
    public void requestStart(int tag) {
        hud.show();
    }

    /**
     * Handles the single startup request (tag 1), so the tag is not checked. On success the
     * jcdanwei array inside obj replaces bhList; on failure the server message is shown.
     */
    @Override
    public void requestSuc(final JSONObject response, int tag) {
        this.hud.dismiss();
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (checkHttp(response)) {
                    JSONObject objs = response.getJSONObject("obj");
                    bhList.clear();
                    bhList.addAll(parseToList(objs.getJSONArray("jcdanwei")));
                }else{
                    toastL(response.getString("msg"));
                }
            }
        });
    }

    @Override
    public void requestFail(int tag) {
        this.hud.dismiss();
    }

    /**
     * Builds the startup request with tag 1 and only the base parameters from PostData.basePara.
     */
    private PostData getPostDatas1() {
        PostData data = new PostData();
        data.setTag(1);
        String url = "https://www.shop.example/sjb3fb/hqzxjiancaishuju";
        data.setPostUrl(url);
        Map<String, Object> params = new HashMap<>();
        params.putAll(PostData.basePara(getContext()));
        data.setPostParas(params);
        return data;
    }

    @Override
    protected String getNaviTitle() {
        return "发布建材";
    }
}
