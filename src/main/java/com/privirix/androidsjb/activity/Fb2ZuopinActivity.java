/*
 * Lets the user publish a design work: it loads space categories on start, collects a title, a
 * space, a description, three amount fields and photos, and sends them all as one multipart
 * upload. initData asks the presenter for the category data, and requestSuc turns the reply into a
 * two-level picker that fills al_kj1, al_kj2 and the space field. Chosen photos come back in
 * onActivityResult and are kept in two index-aligned lists whose last entry is an empty-string
 * placeholder that acts as the add cell. rightClickAction validates the form, then posts a JSON
 * part plus one JPEG part per photo asynchronously.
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
import com.privirix.androidsjb.mvp.base.BaseActivity;
import com.privirix.androidsjb.mvp.contract.CommonContract;
import com.privirix.androidsjb.mvp.inject.InjectPresenter;
import com.privirix.androidsjb.mvp.model.PostData;
import com.privirix.androidsjb.mvp.presenter.CommonPresenter;
import com.privirix.androidsjb.utils.BitmapUtil;
import com.privirix.androidsjb.utils.GlideEngine;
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

public class Fb2ZuopinActivity extends BaseActivity implements CommonContract.ICommonView {

    @InjectPresenter
    CommonPresenter presenter;

    EditText titleEt,kongjianEt,miaoshuEt,jineEt1,jineEt2,jineEt3;
    MyGridView photoGridView;
    PhotoGrideAdapter grideAdapter;
    /**
     * Holds Bitmaps for the chosen photos plus one trailing "" placeholder; new photos are
     * inserted at index 0, so the placeholder always stays last.
     */
    List<Object> dataList=new ArrayList<>();
    /**
     * Parallel to dataList, index for index, with each photo's path; both lists are always changed
     * together so a grid position means the same photo in each.
     */
    List<ImageInfo> showdataList=new ArrayList<>();

    OptionsPickerView kongjianPicker;
    KProgressHUD hud;
    /**
     * Category and sub-space names from the last picker selection, sent as zp_kj1 and zp_kj2; they
     * stay empty until a selection is made.
     */
    String al_kj1="",al_kj2="";

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.fb_2_zuopin_activity);

    }

    @Override
    protected void initData() {
        // Tag 1 marks this request; its reply arrives in requestSuc.
        presenter.sendPostInfo(getPostDatas1());

    }

    @Override
    protected void initViews() {
        // The placeholder is a String, which the click handler treats as "add photo" and the
        // Bitmap checks in rightClickAction skip.
        dataList.add("");
        showdataList.add(new ImageInfo());

        hud = getHUD();

        titleEt = (EditText) $(R.id.fb_2_ac_biaoti);
        kongjianEt = (EditText) $(R.id.fb_2_ac_cell0_value);
        jineEt1 = (EditText) $(R.id.fb_2_ac_cell1_value);
        jineEt2 = (EditText) $(R.id.fb_2_ac_cell2_value);
        jineEt3 = (EditText) $(R.id.fb_2_ac_cell3_value);
        miaoshuEt = (EditText) $(R.id.fb_2_ac_footer_text);

        photoGridView = (MyGridView) $(R.id.fb_2_ac_gride);
        grideAdapter = new PhotoGrideAdapter(this, dataList);
        photoGridView.setAdapter(grideAdapter);
        photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the String placeholder opens the album; tapping any other cell offers
                // removal.
                if (dataList.get(position) instanceof String) {
                    openCamare();
                } else {
                    // 图片编辑弹出框
                    new AlertView("请选择", null, "取消", null, new String[]{"删除"}, getContext(), AlertView.Style.ActionSheet, new com.bigkoo.alertview.OnItemClickListener() {
                        public void onItemClick(Object o, int position2) {
                            if (position2 == 0) {
                                // Both action indexes remove the tapped cell; position comes from
                                // the outer grid click, and removing it from both lists keeps them
                                // aligned.
                                dataList.remove(position);
                                showdataList.remove(position);
                                grideAdapter.notifyDataSetChanged();
                            } else if (position2 == 1) {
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
        // The size includes the placeholder, so with three photos the size is 4 and remain is 8,
        // which is passed to setCount; once the size reaches 12, the code shows a toast and opens
        // nothing.
        final int maxImage = 12;
        int remain = (maxImage - dataList.size());
        if (remain == 0) {
            toastL("超过最多图片限制");
            return;
        }
        // Request code 101 is matched in onActivityResult.
        EasyPhotos.createAlbum(this, true, GlideEngine.getInstance())
                .setFileProviderAuthority("com.privirix.androidsjb.fileprovider")
                .setCount(remain)
                .start(101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            if (requestCode == 101) {
                ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
                data.getBooleanExtra("keyOfEasyPhotosResultSelectedOriginal", false);

                try {
                    // Each photo goes to index 0 in both lists, so a selection of A then B ends up
                    // as [B, A, ..., ""], newest first.
                    if (resultPhotos.size() > 0) {
                        for (Photo photo : resultPhotos) {
                            Bitmap bm = BitmapUtil.getBitmap(getContentResolver(), photo.uri);
                            dataList.add(0, bm);
                            ImageInfo imageInfo = new ImageInfo();
                            imageInfo.setOriginUrl(photo.path);
                            imageInfo.setThumbnailUrl(photo.path);
                            showdataList.add(0, imageInfo);
                        }
                        grideAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // If decoding a bitmap throws partway through, photos already inserted stay,
                    // so the grid is refreshed before the error toast.
                    grideAdapter.notifyDataSetChanged();
                    toastL("图片读取失败");
                }
            }
        }
    }

    @Override
    protected void rightClickAction() {

        // Only title, space and description are required; the first empty one shows its own hint
        // as the toast, and the amount fields are never checked.
        final EditText[] ets= {titleEt,kongjianEt,miaoshuEt};
        boolean isempty=false;
        for (EditText et:ets){
            if (et.getText().toString().length()==0){
                isempty=true;
                toastL(et.getHint());
                break;
            }
        }

        if (isempty) return;

        boolean hasBitmao=false;
        // At least one Bitmap must exist; a list holding only the placeholder fails here.
        for (Object obj:dataList){
            if (obj instanceof Bitmap){//有图
                hasBitmao=true;
                break;
            }
        }
        if (!hasBitmao){
            toastL("请选择图片");
            return;
        }

        runOnUiThread(new Runnable() {
            public void run() {
                hud.show();

                OkHttpClient client = new OkHttpClient.Builder()
                        .build();

                MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

                // Base parameters, the user's phone and the form values are serialized together
                // into the single "UploadData" JSON part.
                Map<String, Object> map = new HashMap<>();
                map.putAll(PostData.basePara(getContext()));
                map.put("zp_yonghu",UserUtils.getPhone(getContext()));
                map.put("zp_title",titleEt.getText().toString());
                map.put("zp_kj1",al_kj1);
                map.put("zp_kj2",al_kj2);
                map.put("zp_miaoshu",miaoshuEt.getText().toString());
                map.put("zp_sjf",jineEt1.getText().toString());
                map.put("zp_xgt",jineEt2.getText().toString());
                map.put("zp_sgt",jineEt3.getText().toString());

                String json = JSON.toJSONString(map);
                multipartBodyBuilder.addFormDataPart("UploadData", json);

                // index advances for every entry, including the placeholder, but since the
                // placeholder is last the photo parts are named file0, file1 and so on in grid
                // order.
                int index=0;
                for (Object obj : dataList) {
                    if (obj instanceof Bitmap) {
                        Bitmap bitmap = (Bitmap) obj;
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // Each bitmap is re-encoded as JPEG at quality 80 and given a random UUID
                        // file name.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                        RequestBody requestBody = RequestBody.create(baos.toByteArray());

                        String filename = UUID.randomUUID().toString() + ".jpg";
                        multipartBodyBuilder.addFormDataPart("file"+index, filename, requestBody);
                    }
                    index++;
                }

                Request request = new Request.Builder()
                        .url("https://www.app-host.example/sjb3fb/p2fabuzuopin")
                        .post(multipartBodyBuilder.build())
                        .build();

                // enqueue sends the request off the main thread; its callbacks run on a worker
                // thread, so toasts and dialogs are posted back with runOnUiThread.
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
                        // parseReply receives a fallback message for failed parsing; the result is
                        // used in the UI runnable below.
                        JSONObject jsonObject = parseReply(response.body().string(), "发布失败，请稍后再试");
                        //处理返回数据
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On success, a dialog shows the server's "obj" text and
                                // confirming it closes the activity; otherwise the server's "msg"
                                // is toasted.
                                if (checkHttp(jsonObject)) {
                                    AlertView alertView = new AlertView(jsonObject.getString("obj"), null, "确定", null, null, getContext(), AlertView.Style.Alert, new com.bigkoo.alertview.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(Object o, int position) {
                                            finish();
                                        }
                                    });
                                    alertView.show();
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

    /**
     * The picker is null until category data has loaded and was non-empty, so before that the
     * click only hides the keyboard.
     */
    public void kongjianClick(View view){
        hideSoftKeyboard(this,view);
        if (kongjianPicker==null) return;
        kongjianPicker.show();
    }

    /**
     * Presenter callback for the category request; the HUD is shown here and dismissed in both
     * requestSuc and requestFail.
     */
    @Override
    public void requestStart(int tag) {
        hud.show();
    }

    @Override
    public void requestSuc(final JSONObject response,int tag) {
        hud.dismiss();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (checkHttp(response)) {
                    // Expects the reply's "obj" to hold a "kongjian" array of categories.
                    JSONObject jsonObject=response.getJSONObject("obj");

                    List<Map> kongjian=parseToList(jsonObject.getJSONArray("kongjian"));
                    setKongjian(kongjian);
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

    /**
     * Builds the category request with only the base parameters and tag 1.
     */
    private PostData getPostDatas1(){
        PostData postData = new PostData();
        postData.setTag(1);
        postData.setPostUrl("https://www.app-host.example/sjb3fb/hqzxanlishuju");
        HashMap<String,Object> paras=new HashMap<>();
        paras.putAll(PostData.basePara(getContext()));
        postData.setPostParas(paras);
        return postData;
    }

    /**
     * Builds two parallel lists: kongjian1[i] is category i's "dl_name", and kongjian2[i] holds
     * the "xs_kjname" of each entry in its "list". For example, one category Home with list
     * [Kitchen, Bath] gives [Home] and [[Kitchen, Bath]]; picking (0, 1) sets al_kj1 to Home,
     * al_kj2 to Bath and the field to "Home Bath".
     */
    private void setKongjian(List<Map> kongjian){
        // With no categories, no picker is created and kongjianClick does nothing.
        if (kongjian.size()==0) return;
        final List<String> kongjian1=new ArrayList<>();
        final List<List<String>> kongjian2=new ArrayList<>();

        for (Map map:kongjian){
            kongjian1.add((String) map.get("dl_name"));

            List<String> kongjianNames = new ArrayList<>();

            List<Map> xkjianlb=(List<Map>) map.get("list");
            for (Map map2:xkjianlb){
                kongjianNames.add((String) map2.get("xs_kjname"));
            }

            kongjian2.add(kongjianNames);
        }

        kongjianPicker=PickerHelper.createPicker(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                 al_kj1=kongjian1.get(options1);

                 // The second-column index is looked up within the chosen category's own list,
                 // which is why both lists share the same ordering.
                 al_kj2=kongjian2.get(options1).get(option2);

                kongjianEt.setText(al_kj1+" "+al_kj2);
            }
        },"项目空间",kongjian1,kongjian2);
    }

    /**
     * Supplies the heading shown in the navigation bar.
     */
    @Override
    protected String getNaviTitle() {
        return "发布设计作品";
    }
}
