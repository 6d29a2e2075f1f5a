/*
 * Collects a company's real-name verification form (name, company, city, industry, role, phone,
 * WeChat ID and three images) and uploads it as one multipart request. initViews may prefill the
 * fields and load the existing images from a serialized "map" extra. initData then asks the
 * presenter for city and industry data, and requestSuc turns that data into the city picker and
 * the industry list. The industry dialog fills selectList, and the role dialog reads that
 * industry's "sublist", so a role can only be picked after an industry and is cleared whenever the
 * industry changes. onActivityResult stores picked photos as bitmaps, and tijiaoAction validates
 * everything, posts it, and finishes with RESULT_OK on success.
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
import okhttp3.ResponseBody;

public class RenzhengGongsiActivity extends BaseActivity implements CommonContract.ICommonView {
    @InjectPresenter
    CommonPresenter presenter;
    KProgressHUD hud;

    /**
     * Null until requestSuc builds it from the server data, so taps on the city field before then
     * do nothing.
     */
    OptionsPickerView chengshiPicker;

    /**
     * Industry entries from the server, each copied with an extra "xl_name" key holding its
     * "dl_name" for XlXuanzeDialog to show; each entry's "sublist" holds its roles.
     */
    List<Map> leiList = new ArrayList<>();
    /**
     * Chosen industry and chosen role; only index 0 of each is read, and each list is handed to
     * its dialog as the prior selection.
     */
    List<Map> selectList = new ArrayList<>();
    List<Map> selectList2 = new ArrayList<>();

    /**
     * An empty string means "not chosen": tijiaoAction rejects it and the setValue methods show
     * the grey placeholder. chengshiStr is province and city joined by a space, and shengStr and
     * shiStr hold the two parts.
     */
    String chengshiStr = "";
    String hangyeStr = "";
    String hangyeIdStr = "";
    String shenfenStr = "";
    String shenfenIdStr = "";
    String shengStr = "";
    String shiStr = "";

    EditText xingming;
    EditText gongsi;
    TextView chengshi;
    EditText shouji;
    EditText weixin;
    TextView hangye;
    TextView shenfen;

    ImageView zmImageView;
    ImageView fmImageView;
    ImageView zzImageView;

    /**
     * Bitmaps that get compressed and uploaded; null means the image is still missing. They come
     * from Glide when a record is being edited, or from the album picker.
     */
    Bitmap zzBitmap;
    Bitmap zmBitmap;
    Bitmap fmBitmap;

    /**
     * Stays "0" unless an existing record supplies its "sm_id"; either way it is sent as "sm_id"
     * in the upload.
     */
    String defSmId = "0";


    @Override
    protected void initLayout(Bundle savedInstanceState) {
        this.setContentView(R.layout.renzhenggognsi_activity);
    }

    @Override
    protected void initViews() {
        xingming = (EditText) $(R.id.gs_rz_xingming);
        gongsi = (EditText) $(R.id.gs_rz_gongsi);
        shouji = (EditText) $(R.id.gs_rz_shouji);
        weixin = (EditText) $(R.id.gs_rz_weixin);
        chengshi = (TextView) $(R.id.gs_rz_chengshi);
        hangye = (TextView) $(R.id.gs_rz_hangye);
        shenfen = (TextView) $(R.id.gs_rz_shenfen);
        zmImageView = (ImageView) $(R.id.gs_rz_zhengmian);
        fmImageView = (ImageView) $(R.id.gs_rz_fanmian);
        zzImageView = (ImageView) $(R.id.gz_rz_zhizhao);

        hud = this.getHUD();

        Intent intent = this.getIntent();
        // Present only when an existing record is opened. Every value is concatenated with "", so
        // a missing key turns into the text "null" instead of throwing.
        Object serializable = intent.getSerializableExtra("map");
        if (null != serializable) {
            HashMap map = (HashMap) serializable;
            xingming.setText(map.get("sm_name") + "");
            shouji.setText(map.get("sm_shouji") + "");
            weixin.setText(map.get("sm_weixin") + "");
            gongsi.setText(map.get("sm_gongsi") + "");
            chengshiStr = map.get("sm_chengshi") + "";
            shengStr = map.get("sm_sheng") + "";
            shiStr = map.get("sm_shi") + "";
            hangyeStr = map.get("sm_hangye") + "";
            hangyeIdStr = map.get("sm_hangyeid") + "";
            shenfenStr = map.get("sm_shenfen") + "";
            shenfenIdStr = map.get("sm_shenfenid") + "";
            defSmId = map.get("sm_id") + "";
            String zheng = map.get("sm_sfzzm") + "";
            String fan = map.get("sm_sfzfm") + "";
            String zzImage = map.get("sm_zhizhao") + "";
            // Each image loads asynchronously. Until its callback fires, the matching bitmap stays
            // null and tijiaoAction refuses to submit.
            Glide.with(this).asBitmap().load(zzImage).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    zzBitmap = resource;
                    zzImageView.setImageBitmap(zzBitmap);
                }
            });
            Glide.with(this).asBitmap().load(zheng).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    zmBitmap = resource;
                    zmImageView.setImageBitmap(zmBitmap);
                }
            });
            Glide.with(this).asBitmap().load(fan).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    fmBitmap = resource;
                    fmImageView.setImageBitmap(fmBitmap);
                }
            });
            String zhuangtai = map.get("sm_zhuangtai") + "";
            // A status of "0" hides the submit button, so that record cannot be sent again from
            // this screen.
            if ("0".equals(zhuangtai)) {
                this.$(R.id.rz_gs_tijiao_but).setVisibility(View.GONE);
            }
        }
        // Shows either the prefilled values or the placeholders, because the fields still hold ""
        // when no map was passed.
        setValueChengshi();
        setValueHangye();
        setValueShenfen();
    }

    @Override
    protected void initData() {
        // The reply comes back in requestSuc (tag 1) and feeds both the city picker and leiList.
        presenter.sendPostInfo(getPostDatas());
    }

    @Override
    protected String getNaviTitle() {
        return "个人接单实名认证";
    }

    public void grChengshiClick(View view) {
        hideSoftKeyboard(this.getContext(), view);
        // chengshiPicker exists only after requestSuc has succeeded.
        if (chengshiPicker != null) {
            chengshiPicker.show();
        }
    }

    public void grHangyeClick(View view) {
        hideSoftKeyboard(this.getContext(), view);
        XlXuanzeDialog hyDialog = new XlXuanzeDialog(this, leiList, false, "选择行业", selectList);
        hyDialog.setDelegate(new XlXuanzeDialog.XlXuanzeDilogDelegate() {
            @Override
            public void xlxuanzeAction(List<Map> selected) {
                // An empty selection leaves everything as it was. Changing the industry resets the
                // role because roles come from the chosen industry's "sublist". The industry id is
                // read from "dl_id", while the role id below is read from "xl_id".
                if (selected.size() > 0) {
                    selectList.clear();
                    selectList.addAll(selected);
                    hangyeStr = (String) selectList.get(0).get("xl_name");
                    hangyeIdStr = selectList.get(0).get("dl_id") + "";
                    setValueHangye();
                    shenfenStr = "";
                    shenfenIdStr = "";
                    setValueShenfen();
                }
            }
        });
        hyDialog.show();
    }

    public void grShenfenClick(View view) {
        hideSoftKeyboard(this.getContext(), view);
        // selectList is filled either here or by requestSuc, which matches the prefilled industry
        // id.
        if (selectList.size() == 0) {
            this.toastL("请先选择行业");
            return;
        }
        // The roles offered are the nested "sublist" of the selected industry entry, and the cast
        // assumes it holds maps.
        List<Map> shenfenList = (List<Map>) selectList.get(0).get("sublist");
        XlXuanzeDialog sfDialog = new XlXuanzeDialog(this, shenfenList, false, "选择身份", selectList2);
        sfDialog.setDelegate(new XlXuanzeDialog.XlXuanzeDilogDelegate() {
            @Override
            public void xlxuanzeAction(List<Map> selected) {
                if (selected.size() > 0) {
                    selectList2.clear();
                    selectList2.addAll(selected);
                    shenfenStr = (String) selectList2.get(0).get("xl_name");
                    shenfenIdStr = selectList2.get(0).get("xl_id") + "";
                    setValueShenfen();
                }
            }
        });
        sfDialog.show();
    }

    /**
     * Request codes 101 (ID front), 102 (ID back) and 103 (business licence) tell onActivityResult
     * which preview and bitmap to update.
     */
    public void grZmAction(View v) {
        hideSoftKeyboard(this.getContext(), v);
        //开启相册
        EasyPhotos.createAlbum(this, true, GlideEngine.getInstance())
                .setFileProviderAuthority("com.privirix.androidsjb.fileprovider")
                .start(101);
    }

    public void grFmAction(View v) {
        hideSoftKeyboard(this.getContext(), v);
        //开启相册
        EasyPhotos.createAlbum(this, true, GlideEngine.getInstance())
                .setFileProviderAuthority("com.privirix.androidsjb.fileprovider")
                .start(102);
    }

    public void zzImageClick(View view) {
        EasyPhotos.createAlbum(this, true, GlideEngine.getInstance())
                .setFileProviderAuthority("com.privirix.androidsjb.fileprovider")
                .start(103);
    }

    /**
     * Checks run in form order and stop at the first failure with a toast. The phone must be
     * exactly 11 characters after trimming, so "1381234567" (10 characters) is rejected even
     * though it is not empty.
     */
    public void tijiaoAction(View v) {
        if (gongsi.getText().toString().trim().length() == 0) {
            this.toastL("请输入公司名称");
            return;
        }
        if (xingming.getText().toString().trim().length() == 0) {
            this.toastL("请输入真实名称");
            return;
        }
        if (chengshiStr.length() == 0) {
            this.toastL("请选择城市");
            return;
        }
        if (hangyeStr.length() == 0) {
            this.toastL("请选择行业");
            return;
        }
        if (shenfenStr.length() == 0) {
            this.toastL("请选择身份");
            return;
        }
        if (shouji.getText().toString().trim().length() == 0) {
            this.toastL("请输入手机号");
            return;
        }
        if (shouji.getText().toString().trim().length() != 11) {
            this.toastL("手机号码输入有误");
            return;
        }
        if (weixin.getText().toString().trim().length() == 0) {
            this.toastL("请输入微信号");
            return;
        }
        if (null == zzBitmap) {
            this.toastL("请公司营业执照");
            return;
        }
        if (null == zmBitmap) {
            this.toastL("请上传身份证正面");
            return;
        }
        if (null == fmBitmap) {
            this.toastL("请上传身份证反面");
            return;
        }

        // This block runs on the UI thread. Only the HTTP call leaves it, through enqueue, whose
        // callbacks run on OkHttp's threads; that is why the toasts and finish are posted back
        // with runOnUiThread.
        RenzhengGongsiActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hud.show();
                OkHttpClient client = new OkHttpClient.Builder().build();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Each bitmap is encoded to PNG bytes in memory; the field guard above ensures
                // none of the three is null here.
                zmBitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);
                RequestBody mBody = RequestBody.create(baos.toByteArray());

                ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
                fmBitmap.compress(Bitmap.CompressFormat.PNG, 80, baos1);
                RequestBody mBody1 = RequestBody.create(baos1.toByteArray());

                ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
                zzBitmap.compress(Bitmap.CompressFormat.PNG, 80, baos2);
                RequestBody mBody2 = RequestBody.create(baos2.toByteArray());

                //建立请求表单，添加上传服务器的参数
                MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM);
                // All text fields go as one JSON string in the "UploadData" part, built on top of
                // the base parameters. sm_type is fixed to "2" on this form. The file parts are
                // files1 (front), files2 (back) and files3 (licence).
                Map tempPara = new HashMap<>();
                tempPara.putAll(PostData.basePara(getContext()));
                tempPara.put("sm_id", defSmId + "");
                tempPara.put("sm_yonghu", UserUtils.getPhone(getContext()));
                tempPara.put("sm_type", "2");
                tempPara.put("sm_udid", UserUtils.getUDID(getContext()));
                tempPara.put("sm_name", xingming.getText().toString().trim());
                tempPara.put("sm_gongsi", gongsi.getText().toString().trim());
                tempPara.put("sm_chengshi", chengshiStr);
                tempPara.put("sm_sheng", shengStr);
                tempPara.put("sm_shi", shiStr);
                tempPara.put("sm_hangye", hangyeStr);
                tempPara.put("sm_hangyeid", hangyeIdStr);
                tempPara.put("sm_shenfen", shenfenStr);
                tempPara.put("sm_shenfenid", shenfenIdStr);
                tempPara.put("sm_shouji", shouji.getText().toString().trim());
                tempPara.put("sm_weixin", weixin.getText().toString().trim());
                String parm = JSON.toJSONString(tempPara);
                multipartBuilder.addFormDataPart("UploadData", parm);
                multipartBuilder.addFormDataPart("files1", "aaab.jpg", mBody);
                multipartBuilder.addFormDataPart("files2", "aaac.jpg", mBody1);
                multipartBuilder.addFormDataPart("files3", "aaad.jpg", mBody2);
                Request.Builder builder = new Request.Builder();
                builder.url("https://www.service.example/sjb3fb/tjrzrenzhenxx")
                        .post(multipartBuilder.build());
                Request request = builder.build();
                // enqueue returns at once, and the hud stays visible until one of the two
                // callbacks dismisses it.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        hud.dismiss();
                        RenzhengGongsiActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toastL("提交失败，请稍后再试");
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        hud.dismiss();
                        ResponseBody newBody = response.body();
                        String dataStr = newBody.string();
                        // The raw body is read once into a string, because a ResponseBody can be
                        // consumed only once. That string and the failure text are handed to
                        // parseReply.
                        JSONObject jsonObject = parseReply(dataStr, "提交失败，请稍后再试");
                        RenzhengGongsiActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // RESULT_OK lets the caller react; RenzhengXuanzeActivity closes
                                // itself when it receives it.
                                if (checkHttp(jsonObject)) {
                                    toastL("提交成功");
                                    RenzhengGongsiActivity.this.setResult(RESULT_OK, new Intent());
                                    RenzhengGongsiActivity.this.finish();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker changes nothing. Only the first returned photo is used.
        if (RESULT_OK == resultCode) {
            ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
            // The return value is discarded.
            data.getBooleanExtra("keyOfEasyPhotosResultSelectedOriginal", false);
            if (requestCode == 101) {
                // The preview is set from the URI before decoding. If decoding throws, the bitmap
                // is cleared so submission asks for it again, even though the preview still shows
                // the image.
                zmImageView.setImageURI(resultPhotos.get(0).uri);
                try {
                    zmBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultPhotos.get(0).uri);
                } catch (Exception e) {
                    zmBitmap = null;
                    toastL("图片读取失败，请重新选择");
                }
            } else if (requestCode == 102) {
                fmImageView.setImageURI(resultPhotos.get(0).uri);
                try {
                    fmBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultPhotos.get(0).uri);
                } catch (Exception e) {
                    fmBitmap = null;
                    toastL("图片读取失败，请重新选择");
                }
            } else if (requestCode == 103) {
                zzImageView.setImageURI(resultPhotos.get(0).uri);
                try {
                    zzBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultPhotos.get(0).uri);
                } catch (Exception e) {
                    zzBitmap = null;
                    toastL("图片读取失败，请重新选择");
                }
            }

        }
    }

    /**
     * Dark text shows a chosen value, and light grey text with a prompt shows that nothing is
     * chosen yet.
     */
    private void setValueChengshi() {
        if (chengshiStr.length() > 0) {
            chengshi.setText(chengshiStr);
            chengshi.setTextColor(this.getResources().getColor(R.color.color666666));
        } else {
            chengshi.setText("选择城市");
            chengshi.setTextColor(this.getResources().getColor(R.color.colord8d8d8));
        }
    }

    private void setValueHangye() {
        if (hangyeStr.length() > 0) {
            hangye.setText(hangyeStr);
            hangye.setTextColor(this.getResources().getColor(R.color.color666666));
        } else {
            hangye.setText("选择行业");
            hangye.setTextColor(this.getResources().getColor(R.color.colord8d8d8));
        }
    }

    private void setValueShenfen() {
        if (shenfenStr.length() > 0) {
            shenfen.setText(shenfenStr);
            shenfen.setTextColor(this.getResources().getColor(R.color.color666666));
        } else {
            shenfen.setText("选择行业");
            shenfen.setTextColor(this.getResources().getColor(R.color.colord8d8d8));
        }
    }

    /**
     * 请求获取所有城市
     */
    private PostData getPostDatas() {
        // Tag 1 marks this request in requestSuc. Only the base parameters are sent, and the reply
        // holds both the city list and the industry list.
        PostData postData = new PostData();
        postData.setTag(1);
        postData.setPostUrl("https://www.service.example/sjb3fb/hqgrrenzhen");
        HashMap<String, Object> parasMap = new HashMap<>();
        parasMap.putAll(PostData.basePara(this.getContext()));
        postData.setPostParas(parasMap);
        return postData;
    }

    @Override
    public void requestStart(int tag) {
        this.hud.show();
    }

    @Override
    public void requestSuc(JSONObject response, int tag) {
        hud.dismiss();
        RenzhengGongsiActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // "obj" holds a flat "chengShi" array and "lei.list"; nothing changes unless
                // checkHttp accepts the response.
                if (checkHttp(response)) {
                    JSONObject obj = response.getJSONObject("obj");
                    JSONArray jsonArray = obj.getJSONArray("chengShi");

                    //城市list
                    List<Map> cityList = parseToList(jsonArray);
                    //行业list
                    JSONArray leiArray = obj.getJSONObject("lei").getJSONArray("list");
                    List<Map> leiMaps = parseToList(leiArray);
                    List<Map> newList = new ArrayList<>();
                    for (Map tempMap : leiMaps) {
                        Map map1 = new HashMap();
                        map1.putAll(tempMap);
                        map1.put("xl_name", tempMap.get("dl_name"));
                        newList.add(map1);
                    }
                    leiList.clear();
                    leiList.addAll(newList);
                    //编辑已有记录时选中其行业，身份才可重选
                    for (Map tempMap : leiList) {
                        if (selectList.size() == 0 && hangyeIdStr.equals(tempMap.get("dl_id") + "")) {
                            selectList.add(tempMap);
                        }
                    }
                    setChengshiDatas(cityList);
                }
            }
        });
    }

    private void setChengshiDatas(List<Map> cityData) {

        //省级
        final List<String> shengs = new ArrayList<>();
        //市级
        final List<List<String>> shis = new ArrayList<>();
        //存放省级
        final List<Map> shengInfos = new ArrayList<>();
        // Provinces are entries whose "cs_shangji_id" is "0". The cities of a province are entries
        // whose "cs_shangji_id" equals that province's "cs_xuhao"; for example, a province with
        // cs_xuhao "3" collects every entry with cs_shangji_id "3". shengs and shis share the same
        // index order, which the picker relies on.
        for (Map tempMap : cityData) {
            if (tempMap.get("cs_shangji_id").equals("0")) {
                shengInfos.add(tempMap);
                shengs.add((String) tempMap.get("cs_sheng"));
            }
        }
        for (Map sheng : shengInfos) {
            List<String> tempShis = new ArrayList<>();
            for (Map tempMap : cityData) {
                if (sheng.get("cs_xuhao").equals(tempMap.get("cs_shangji_id"))) {
                    tempShis.add((String) tempMap.get("cs_shi"));
                }
            }
            shis.add(tempShis);
        }

        chengshiPicker = PickerHelper.createPicker(this.getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View view) {
                // options1 picks a province in shengs, and options2 picks a city within shis of
                // that province; any third option is ignored.
                String name = shengs.get(options1) + " " + shis.get(options1).get(options2);
                shengStr = shengs.get(options1);
                shiStr = shis.get(options1).get(options2);
                chengshiStr = name;
                setValueChengshi();
            }
        }, "选择城市", shengs, shis);
    }

    @Override
    public void requestFail(int tag) {
        // On failure only the hud is hidden, so the city picker stays null and the industry list
        // stays empty.
        hud.dismiss();
    }
}
