/*
 * Collects a service listing (title, fee, unit, description and photos) and uploads it as one
 * multipart form. On start the presenter fetches the selectable units; requestSuc stores them in
 * bhList, and baohanClick offers them in a dialog whose choice lands in selecBH. The photo grid is
 * backed by dataList, which holds the picked Bitmaps followed by one trailing "" entry that acts
 * as the add button. showdataList holds a matching ImageInfo at each index, so the two lists must
 * always be changed together. rightClickAction checks the inputs, posts everything in one request,
 * and closes the screen once the server reports success.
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

/**
 * 发布 - 服务
 */
public class Fb4FuwuActivity extends BaseActivity implements CommonContract.ICommonView {
    @InjectPresenter
    CommonPresenter presenter;

    KProgressHUD hud;

    /**
     * Unit options loaded from the server, each a map read through its "xl_name" and "xl_id" keys;
     * the list stays empty until the load succeeds.
     */
    List<Map> bhList = new ArrayList<>();
    /**
     * Current unit choice, handed to the dialog and refilled from it; only its first entry is
     * shown and uploaded.
     */
    List<Map> selecBH = new ArrayList<>();

    EditText titleEt, jineEt, miaoshuEt, baohanEt;
    MyGridView photoGridView;
    PhotoGrideAdapter grideAdapter;
    /**
     * Grid contents: Bitmaps for picked photos plus the placeholder String, which must stay last,
     * so new photos are always inserted at index 0.
     */
    List<Object> dataList = new ArrayList<>();
    /**
     * Parallel list to dataList; entry i describes the same grid cell as dataList entry i.
     */
    List<ImageInfo> showdataList = new ArrayList<>();

    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.fb_4_fuwu_activity);
    }

    @Override
    protected void initData() {
        presenter.sendPostInfo(getPostDatas1());
    }

    protected void initViews() {
        // Seeds the placeholder pair before the adapter is built, so the grid starts with only the
        // add cell.
        dataList.add("");
        showdataList.add(new ImageInfo());

        hud = getHUD();

        titleEt = (EditText) $(R.id.fb_4_ac_biaoti);
        jineEt = (EditText) $(R.id.fb_4_ac_cell3_value);
        baohanEt = (EditText) $(R.id.fb_4_ac_cell4_value);
        miaoshuEt = (EditText) $(R.id.fb_4_ac_footer_text);

        photoGridView = (MyGridView) $(R.id.fb_4_ac_gride);
        grideAdapter = new PhotoGrideAdapter(this, dataList);
        photoGridView.setAdapter(grideAdapter);
        photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A String entry can only be the placeholder, so tapping it opens the picker; any
                // other entry is a photo and gets a delete sheet.
                Object obj = dataList.get(position);
                if (obj instanceof String) {
                    openCamare();
                } else {
                    new AlertView("请选择", null, "取消", null, new String[]{"删除"}, Fb4FuwuActivity.this.getContext(), AlertView.Style.ActionSheet, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int which) {
                            // Deleting removes the same position from both lists so they stay
                            // aligned.
                            if (which == 0) {
                                dataList.remove(position);
                                showdataList.remove(position);
                                grideAdapter.notifyDataSetChanged();
                            } else if (which == 1) {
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

    private void openCamare() {
        // The placeholder counts toward the size, so at most 11 photos fit. With 3 photos dataList
        // has 4 entries and the picker allows 8 more; with 11 photos the result is 0 and the
        // picker is not opened.
        int remainCount = 12 - dataList.size();
        if (0 == remainCount) {
            toastL("超过最多图片限制");
            return;
        }
        // Request code 101 is matched in onActivityResult to take in the picked photos.
        EasyPhotos.createAlbum(this, true, GlideEngine.getInstance()).setFileProviderAuthority("com.privirix.androidsjb.fileprovider")
                .setCount(remainCount).start(101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            if (requestCode == 101) {
                //添加图片
                ArrayList<Photo> photos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
                data.getBooleanExtra("keyOfEasyPhotosResultSelectedOriginal", false);
                try {
                    // Each photo is decoded and inserted at the front of both lists, keeping the
                    // placeholder last; because every insert goes to index 0, the last photo in
                    // the result ends up first in the grid.
                    if (photos.size() > 0) {
                        for (Photo photo : photos) {
                            Bitmap bitmap = BitmapUtil.getBitmap(getContentResolver(), photo.uri);
                            dataList.add(0, bitmap);
                            ImageInfo info = new ImageInfo();
                            info.setOriginUrl(photo.path);
                            info.setThumbnailUrl(photo.path);
                            showdataList.add(0, info);
                        }
                        grideAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // If a decode throws, the photos added before it stay, and the grid is
                    // refreshed to show them before the failure is reported.
                    grideAdapter.notifyDataSetChanged();
                    toastL("图片读取失败");
                }
            }
        }
    }

    @Override
    protected void rightClickAction() {

        boolean hasEmpty = false;
        // Fields are checked in this order and only the hint of the first empty one is shown, so
        // the user fixes one field at a time.
        for (EditText editText : new EditText[]{titleEt, miaoshuEt, jineEt, baohanEt}) {
            if (editText.getText().toString().length() == 0) {
                toastL(editText.getHint());
                hasEmpty = true;
                break;
            }
        }
        if (hasEmpty) return;

        boolean hasImage = false;
        // The placeholder is a String, so a grid holding only the add cell is rejected; at least
        // one Bitmap must be present.
        for (Object obj : dataList) {
            if (obj instanceof Bitmap) {
                hasImage = true;
                break;
            }
        }
        if (!hasImage) {
            toastL("请选择图片");
            return;
        }

        //提交
        Fb4FuwuActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hud.show();

                //请求后台
                OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
                // All text fields travel as one JSON string in the "UploadData" part, followed by
                // one part per photo.
                MultipartBody.Builder bodyBd = new MultipartBody.Builder().setType(MultipartBody.FORM);

                Map<String, Object> map = new HashMap<>();
                // Base parameters go in first, so the form fields below replace any base entry
                // with the same key.
                map.putAll(PostData.basePara(getContext()));

                map.put("fw_yonghu", UserUtils.getPhone(getContext()));
                map.put("fw_title", titleEt.getText().toString());
                map.put("fw_feiyong", jineEt.getText().toString());
                map.put("fw_miaoshu", miaoshuEt.getText().toString());
                // Unit name and id are sent only when a dialog choice exists, taken from its first
                // entry.
                if (selecBH.size() > 0) {
                    Map mapBh = selecBH.get(0);
                    map.put("fw_dw", mapBh.get("xl_name"));
                    map.put("fw_dwid", mapBh.get("xl_id"));
                }

                bodyBd.addFormDataPart("UploadData", JSON.toJSONString(map));

                // i counts every entry, placeholder included, but the placeholder is last, so
                // photo parts are named without gaps: three photos give file0, file1 and file2.
                int i = 0;
                for (Object obj : dataList) {
                    if (obj instanceof Bitmap) {
                        Bitmap bitmap = (Bitmap) obj;
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // Each Bitmap is re-encoded as JPEG at quality 80 and given a random UUID
                        // file name, so the uploaded files get distinct names.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                        RequestBody body = RequestBody.create(stream.toByteArray());

                        String imgName = UUID.randomUUID().toString() + ".jpg";
                        bodyBd.addFormDataPart("file" + i, imgName, body);
                    }
                    i++;
                }

                Request request = new Request.Builder().url("https://www.server.example/sjb3fb/p4fabufuwu").post(bodyBd.build()).build();
                // enqueue runs these callbacks on an OkHttp background thread, which is why the
                // toasts and dialogs below are posted back with runOnUiThread.
                okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        hud.dismiss();
                        Fb4FuwuActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toastL("发布失败，请检查网络");
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        hud.dismiss();
                        // The body is handed to parseReply together with the message for a failed
                        // publish; the result is then judged by checkHttp on the UI thread.
                        JSONObject jsonObject = parseReply(response.body().string(), "发布失败，请稍后再试");
                        LogUtils.e("==================");
                        LogUtils.e(jsonObject);
                        LogUtils.e("===================");

                        Fb4FuwuActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On success the server's "obj" text is shown in an alert, and
                                // pressing its button closes the screen; otherwise the server's
                                // "msg" is toasted and the form stays open for another try.
                                if (checkHttp(jsonObject)) {
                                    new AlertView(jsonObject.getString("obj"), null, "确定", null, null, getContext(), AlertView.Style.Alert, new OnItemClickListener() {
                                        @Override
                                        public void onItemClick(Object o, int which) {
                                            finish();
                                        }
                                    }).show();
                                } else {
                                    toastL(jsonObject.getString("msg"));
                                }
                            }
                        });

                    }
                });
            }
        });

    }

    public void baohanClick(View view) {
        hideSoftKeyboard(this, view);
        // Nothing opens until the unit list has loaded, so while the load is pending or after it
        // fails the tap does nothing.
        if (bhList.size() == 0) return;
        // The dialog receives the current selection so it can start from it; the delegate below
        // replaces selecBH only when at least one item comes back, so an empty result keeps the
        // previous choice.
        XlXuanzeDialog dialog = new XlXuanzeDialog(this, bhList, false, "请选择", selecBH);
        dialog.setDelegate(new XlXuanzeDialog.XlXuanzeDilogDelegate() {
            public void xlxuanzeAction(List<Map> xlList) {
                if (xlList.size() > 0) {
                    selecBH.clear();
                    selecBH.addAll(xlList);
                    Map map = selecBH.get(0);
                    baohanEt.setText((String) map.get("xl_name"));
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
     * The tag is not checked because the tag 1 unit request is the only presenter call made here;
     * the units come from the "jcdanwei" array inside "obj".
     */
    public void requestSuc(JSONObject response, int tag) {
        hud.dismiss();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (checkHttp(response)) {
                    JSONObject obj = response.getJSONObject("obj");
                    bhList.clear();
                    bhList.addAll(parseToList(obj.getJSONArray("jcdanwei")));

                } else {
                    toastL(response.getString("msg"));
                }
            }
        });
    }

    @Override
    public void requestFail(int tag) {
        hud.dismiss();
    }

    @Override
    protected String getNaviTitle() {
        return "发布服务";
    }

    /**
     * Tag 1 request for the unit list, sent with the base parameters only.
     */
    private PostData getPostDatas1() {
        PostData postData = new PostData();
        postData.setTag(1);
        postData.setPostUrl("https://www.server.example/sjb3fb/hqzxjiancaishuju");
        Map<String, Object> paras = new HashMap<>();
        paras.putAll(PostData.basePara(getContext()));
        postData.setPostParas(paras);
        return postData;
    }

}
