/*
 * Shows a qualification form whose labels, values, image and picker choices all come from one
 * startup request, then lets the user edit it and submit it with a photo. The startup reply (tag
 * 1) fills label and value lists whose positions match the server's cellKeyName and cellValueName
 * arrays. Detached placeholder views stand in at the indexes that have no on-screen widget. The
 * returned status code decides whether canEdite is set, and that flag gates every click handler:
 * the date, city and business pickers, the photo album and submit. Submission checks each tagged
 * field for text, then posts a multipart form of JSON fields plus PNG bytes, and closes the
 * activity when the reply passes checkHttp.
 */
package com.privirix.androidsjb.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.mvp.base.BaseActivity;
import com.privirix.androidsjb.mvp.contract.CommonContract;
import com.privirix.androidsjb.mvp.inject.InjectPresenter;
import com.privirix.androidsjb.mvp.model.PostData;
import com.privirix.androidsjb.mvp.presenter.CommonPresenter;
import com.privirix.androidsjb.utils.GlideEngine;
import com.privirix.androidsjb.utils.LogUtils;
import com.privirix.androidsjb.utils.PickerHelper;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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

/**
 * Implements the common view callbacks so the injected presenter can report request start, success
 * and failure by tag.
 */
public class RenzhengActivity extends BaseActivity implements CommonContract.ICommonView  {

    /**
     * Becomes true only for status codes -1, 1 and 4 in the startup reply, and every click handler
     * returns early while it is false. It is set in the same pass that builds the pickers, so it
     * also keeps show() from reaching a picker that has not been created yet.
     */
    boolean canEdite = false;
    @InjectPresenter
    CommonPresenter commonPresenter;
    KProgressHUD hud;

    ImageView imageView;

    TextView cellKey0,cellKey1,cellKey2,cellKey3,cellKey4,cellKey5,cellKey6,cellKey7,cellKey8,cellKey9,cellKey10,cellKey12,cellKey13;
    /**
     * Label views indexed to match the server's cellKeyName array, holding fourteen entries for
     * indexes 0 to 13. Index 11 is a detached placeholder so that cellKey12 and cellKey13 keep
     * positions 12 and 13.
     */
    List<TextView> keyList;
    EditText cellvalue2,cellvalue3,cellvalue4,cellvalue5,cellvalue6,cellvalue7,cellvalue8,cellvalue9;
    /**
     * Value fields indexed to match cellValueName. Indexes 0, 1 and 10 to 13 are detached
     * EditTexts that only absorb server values, while indexes 2 to 9 are the on-screen fields.
     */
    List<EditText> valueList;
    /**
     * Status code from the startup reply. Values 2 and 3 lock the fields, and -1, 1 and 4 allow
     * editing. Any other value leaves canEdite false without locking the fields or styling the
     * status label.
     */
    int renzhengLeixing;
    TimePickerView pvTime;
    OptionsPickerView yewuPicker;
    OptionsPickerView chengshiPicker;
    /**
     * Image to upload, filled either by the server image download or by the album result. Submit
     * refuses to proceed while it is null.
     */
    Bitmap imgBitmap = null;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.renzheng_activity);
    }

    @Override
    protected void initViews() {
        hud = getHUD();
        imageView = (ImageView) $(R.id.rz_imgview);
        cellKey0 = (TextView) $(R.id.rz_keyname0);
        cellKey1 = (TextView) $(R.id.rz_keyname1);
        cellKey2 = (TextView) $(R.id.rz_keyname2);
        cellKey3 = (TextView) $(R.id.rz_keyname3);
        cellKey4 = (TextView) $(R.id.rz_keyname4);
        cellKey5 = (TextView) $(R.id.rz_keyname5);
        cellKey6 = (TextView) $(R.id.rz_keyname6);
        cellKey7 = (TextView) $(R.id.rz_keyname7);
        cellKey8 = (TextView) $(R.id.rz_keyname8);
        cellKey9 = (TextView) $(R.id.rz_keyname9);
        cellKey10 = (TextView) $(R.id.rz_keyname10);
        cellKey12 = (TextView) $(R.id.rz_keyname12);
        cellKey13 = (TextView) $(R.id.rz_keyname13);
        keyList = new ArrayList<>();
        keyList.add(cellKey0);
        keyList.add(cellKey1);
        keyList.add(cellKey2);
        keyList.add(cellKey3);
        keyList.add(cellKey4);
        keyList.add(cellKey5);
        keyList.add(cellKey6);
        keyList.add(cellKey7);
        keyList.add(cellKey8);
        keyList.add(cellKey9);
        keyList.add(cellKey10);
        keyList.add(new TextView(this));//占位，保持与接口返回数据的下标一致
        keyList.add(cellKey12);
        keyList.add(cellKey13);
        cellvalue2 = (EditText) $(R.id.rz_valuename2);
        cellvalue3 = (EditText) $(R.id.rz_valuename3);
        cellvalue4 = (EditText) $(R.id.rz_valuename4);
        cellvalue5 = (EditText) $(R.id.rz_valuename5);
        cellvalue6 = (EditText) $(R.id.rz_valuename6);
        cellvalue7 = (EditText) $(R.id.rz_valuename7);
        cellvalue8 = (EditText) $(R.id.rz_valuename8);
        cellvalue9 = (EditText) $(R.id.rz_valuename9);
        //带此标记的输入框在提交时必须填写
        cellvalue2.setTag("edittext");
        cellvalue3.setTag("edittext");
        cellvalue4.setTag("edittext");
        cellvalue5.setTag("edittext");
        cellvalue6.setTag("edittext");
        cellvalue7.setTag("edittext");
        cellvalue8.setTag("edittext");
        cellvalue9.setTag("edittext");

        valueList = new ArrayList<>();
        // Two detached fields fill positions 0 and 1 so that cellvalue2 lands at index 2, matching
        // cellValueName.
        valueList.add(new EditText(this));
        valueList.add(new EditText(this));
        valueList.add(cellvalue2);
        valueList.add(cellvalue3);
        valueList.add(cellvalue4);
        valueList.add(cellvalue5);
        valueList.add(cellvalue6);
        valueList.add(cellvalue7);
        valueList.add(cellvalue8);
        valueList.add(cellvalue9);
        // Positions 10 to 13 are detached. requestSuc reads index 11 as the image URL and index 12
        // as the status label text directly from the value list.
        valueList.add(new EditText(this));
        valueList.add(new EditText(this));
        valueList.add(new EditText(this));
        valueList.add(new EditText(this));
        // Built once here so cell3Click can show it later; a selection writes into cellvalue3.
        createDatePicker();
    }

    private void createDatePicker(){

        //时间选择器
        Calendar startDate = Calendar.getInstance();
        // The selectable range runs from 1 January 1970 to today, and today is also the
        // preselected date.
        startDate.set(1970, Calendar.JANUARY, 1);
        Calendar endDate = Calendar.getInstance();
        // Only the hour is cleared on the end date; minutes and seconds keep their current values.
        endDate.set(Calendar.HOUR_OF_DAY, 0);

        // Built in dialog mode with only the year, month and day wheels (setType hides hour,
        // minute and second). It is limited to the range above and opens on today.
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调

                // Formats the chosen day as year, month and day using the pattern's literal
                // characters, replacing whatever cellvalue3 held.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                String dateStr = sdf.format(date);

                cellvalue3.setText(dateStr);
            }
        })
                .setTitleText("选择日期")                       //标题文字
                .setContentTextSize(20)                     //滚轮文字大小
                .setDividerColor(Color.GRAY)               //分割线颜色
                .setBgColor(Color.WHITE)                    //滚轮背景颜色
                .setTitleBgColor(getResources().getColor(R.color.colordeeeee))                     //标题背景颜色
                .setTitleColor(getResources().getColor(R.color.color313232))                        //标题文字颜色
                .setCancelColor(getResources().getColor(R.color.colorSystemBlue))
                .setSubmitColor(getResources().getColor(R.color.colorSystemBlue))
                .setTextColorCenter(Color.LTGRAY)
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {

                    }
                })
                    .setType(new boolean[]{true, true, true, false, false, false})
                    .isDialog(true)
                    .addOnCancelClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    })
                    .setItemVisibleCount(5)
                    .setLineSpacingMultiplier(2.0f)
                    .setRangDate(startDate, endDate)
                    .setDate(endDate)
                    .isAlphaGradient(true).build();

        // getDialog is checked for null first. When a dialog exists, its content container is
        // stretched to full width and pinned to the bottom, and the window slides in from the
        // bottom with a light dim.
        Dialog mDialog = pvTime.getDialog();
        if (mDialog != null) {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void initData() {

        // Sends the startup request with tag 1. The reply is handled in requestSuc, which relies
        // on the lists built in initViews.
        commonPresenter.sendPostInfo(getPostDatas());
    }

    @Override
    public void requestStart(int tag) {

        hud.show();
    }

    @Override
    public void requestSuc(final JSONObject response, final int tag) {

        // The HUD is dismissed for every tag before the reply is checked; the UI work below runs
        // on the main thread.
        hud.dismiss();
        LogUtils.e(response);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Only tag 1, the startup request, is handled here; submit uses its own OkHttp
                // call instead.
                if (tag == 1) {

                    if (checkHttp(response)) {
                        JSONObject jsonObject = response.getJSONObject("obj");

                        JSONArray cellKeyNames = jsonObject.getJSONArray("cellKeyName");
                        List<String> keys = parseToListStr(cellKeyNames);
                        // Labels are written by position, so name i lands on keyList.get(i), which
                        // covers indexes 0 to 13.
                        for (int i = 0 ;i < keys.size();i++) {
                            keyList.get(i).setText(keys.get(i));
                        }
                        renzhengLeixing = jsonObject.getInteger("renzhengLeixing");

                        JSONArray cellValueNames = jsonObject.getJSONArray("cellValueName");
                        List<String> values = parseToListStr(cellValueNames);
                        // Each value goes to the field at the same index, with a hint built from
                        // the matching label, and the cursor moves to the end of the text. The
                        // hint later doubles as the message shown when that field is left empty.
                        for (int i = 0 ;i < values.size();i++) {
                            valueList.get(i).setText(values.get(i));
                            valueList.get(i).setHint("请输入" + keys.get(i));
                            valueList.get(i).setSelection(values.get(i).length());

                            // Status 2 or 3 makes every field non-focusable, including the
                            // placeholders, so none can be typed into.
                            if (renzhengLeixing == 2 ||renzhengLeixing == 3) {
                                valueList.get(i).setFocusable(false);
                                valueList.get(i).setFocusableInTouchMode(false);
                            }
                        }

                        // Example: status 1 sets canEdite and styles the status label with
                        // button_type14. Statuses 2 and 3 only restyle the label, so their clicks
                        // stay ignored.
                        switch (renzhengLeixing) {
                            case -1:
                            case 4:
                            case 1:
                            {
                                canEdite = true;
                                cellKey12.setBackgroundResource(R.drawable.button_type14);
                                cellKey12.setTextColor(getResources().getColorStateList(R.color.white));
                            }
                            break;
                            case 2:
                            {
                                cellKey12.setBackgroundResource(R.drawable.button_type2);
                                cellKey12.setTextColor(getResources().getColorStateList(R.color.white));
                            }
                            break;
                            case 3:
                            {
                                cellKey12.setBackgroundResource(R.drawable.button_type3);
                                cellKey12.setTextColor(getResources().getColorStateList(R.color.colord3D8BAA));
                            }
                            break;

                        }

                        // Index 11 of the values is treated as an image URL. When it is non-empty,
                        // the image is downloaded as a bitmap and kept in imgBitmap, so the
                        // server's image already satisfies the image check on submit.
                        if (values.get(11).length() > 0) {

                            Glide.with(getContext()).asBitmap().load(values.get(11)).into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                                    imgBitmap = resource;
                                    imageView.setImageBitmap(resource);
                                }
                            });
                        }
                        // Index 12 replaces the status label text set by the label loop, but only
                        // when it is non-empty.
                        if (values.get(12).length() > 0) {
                            cellKey12.setText(values.get(12));
                        }

                        // The pickers are built last, after canEdite is set, from the city records
                        // and the business list in the reply.
                        List<Map> chengshis = parseToList(jsonObject.getJSONArray("chengShi"));
                        setChengshiDatas(chengshis);

                        List<String> yewus =  parseToListStr(jsonObject.getJSONArray("yeWu"));
                        setYewuPicker(yewus);
                    }
                }

            }
        });
    }

    @Override
    public void requestFail(int tag) {

        // Only hides the HUD. canEdite stays false, so every click handler ignores taps.
        hud.dismiss();
    }

    /**
     * Builds a two-level province and city picker. A record whose cs_shangji_id is "0" is a
     * province, and its cities are all records whose cs_shangji_id equals that province's
     * cs_xuhao. Example: a province with cs_xuhao "5" collects every record with cs_shangji_id
     * "5", in input order. shis.get(n) always lines up with shengs.get(n), which the selection
     * handler depends on.
     */
    private void setChengshiDatas(List<Map> chemgshiInfos){

        List<String> shengs = new ArrayList<>();
        List<List<String>> shis =  new ArrayList<>();

        List<Map> shengInfos = new ArrayList<>();
        for (Map mapInfo : chemgshiInfos) {
            if (mapInfo.get("cs_shangji_id").equals("0")) {
                shengInfos.add(mapInfo);
                shengs.add((String) mapInfo.get("cs_sheng"));
            }
        }

        for (Map mapInfo1 : shengInfos) {
            List<String> strs = new ArrayList<>();
            for (Map mapInfo2 : chemgshiInfos) {
                if (mapInfo1.get("cs_xuhao").equals(mapInfo2.get("cs_shangji_id"))) {
                    strs.add((String) mapInfo2.get("cs_shi"));
                }
            }
            shis.add(strs);
        }

        chengshiPicker = PickerHelper.createPicker(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Writes the province name followed directly by the city name, with no separator,
                // into cellvalue4.
                String key1 = shengs.get(options1);
                String key2 = shis.get(options1).get(option2);
                String str = key1 + key2;
                cellvalue4.setText(str);
            }
        },"选择城市",shengs,shis);
    }

    /**
     * Single-level picker over the business names from the reply; the chosen entry is copied into
     * cellvalue5.
     */
    private void setYewuPicker(final List<String> yewuList){

        yewuPicker = PickerHelper.createPicker(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                String key1 = yewuList.get(options1);
                cellvalue5.setText(key1);
            }
        },"过滤日期",yewuList);
    }

    /**
     * Tag 1 routes the reply to the matching branch in requestSuc. Only the shared base parameters
     * are sent.
     */
    private PostData getPostDatas() {

        PostData postData = new PostData();
        postData.setTag(1);
        postData.setPostUrl("https://www.app-server.example/xbsjb/hqrzxx2");

        HashMap<String, Object> basePara = new HashMap<>();
        basePara.putAll(PostData.basePara(getContext()));

        postData.setPostParas(basePara);
        return postData;
    }


    @Override
    protected String getNaviTitle() {
        return "接单资格认证";
    }

    @Override
    protected boolean leftBarHidde() {
        return false;
    }

    /**
     * Opens the date picker built in createDatePicker; ignored unless the startup reply allowed
     * editing.
     */
    public void cell3Click(View view) { //成立时间

        if (!canEdite) {
            return;
        }

        pvTime.show(view);
    }

    public void cell4Click(View view) { //选择城市

        if (!canEdite) {
            return;
        }

        chengshiPicker.show();
    }

    public void cell5Click(View view) { //选择业务范畴

        if (!canEdite) {
            return;
        }

        yewuPicker.show();
    }

    /**
     * Opens the album for a single choice; request code 101 is the one onActivityResult checks
     * for.
     */
    public void cellImgClick(View view) { //选择图片

        if (!canEdite) {
            return;
        }

        EasyPhotos.createAlbum(this, true, GlideEngine.getInstance())//打开相册选择认证图片
                .setFileProviderAuthority("com.privirix.androidsjb.fileprovider")//相机拍照使用的FileProvider
                .start(101);//请求码，在onActivityResult中判断
    }

    /**
     * Validation walks valueList in index order, skips untagged placeholders and stops at the
     * first tagged field with no text, showing its hint. Example: if cellvalue2 is filled and
     * cellvalue3 is empty, the toast shows cellvalue3's hint. An image is required after that.
     */
    public void cellTijiaoClick(View view) { //提交认证

        if (!canEdite) {
            return;
        }

        String hintString = null;
        for (EditText editText:valueList) {
            if (editText.getTag() != null && editText.getTag().equals("edittext")) {

                if (editText.getText().toString().length() == 0) {
                    hintString = editText.getHint().toString();
                    break;
                }
            }
        }
        if (hintString != null) {
            toastL(hintString);
            return;
        }
        if (imgBitmap == null) {
            toastL("请上传图片");
            return;
        }

        // The upload is queued with enqueue, so its callbacks run off the main thread and post
        // their toasts back through runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                hud.show();
                OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // The bitmap is encoded to PNG bytes in memory and sent as the files part of the
                // form.
                imgBitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
                byte[] bitmapByte = byteArrayOutputStream.toByteArray();
                RequestBody body = RequestBody.create(bitmapByte);

                MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                // Form fields travel as one JSON string in the UploadData part. It is built from
                // the base parameters plus the eight on-screen fields, each trimmed.
                Map<String, Object> params = new HashMap<>();
                params.putAll(PostData.basePara(getContext()));
                params.put("sheng", "");//所在省份
                params.put("shi", "");//所在城市
                params.put("rz_gongsi", cellvalue2.getText().toString().trim());//公司名称
                params.put("rz_chengli", cellvalue3.getText().toString().trim());//成立时间
                params.put("rz_chengshi", cellvalue4.getText().toString().trim());//所在城市
                params.put("rz_yewu", cellvalue5.getText().toString().trim());//业务范畴
                params.put("rz_lianxiren", cellvalue6.getText().toString().trim());//联系人
                params.put("rz_zhiwu", cellvalue7.getText().toString().trim());//职务
                params.put("rz_shoujihao", cellvalue8.getText().toString().trim());//手机号
                params.put("rz_weixin", cellvalue9.getText().toString().trim());//微信号

                String paramsJson = JSON.toJSONString(params);
                String imgjsonPara1 = "aaab.jpg";
                builder.addFormDataPart("UploadData",paramsJson);
                builder.addFormDataPart("files", imgjsonPara1, body);

                Request.Builder reqBuild = new Request.Builder();
                Request request = reqBuild.url("https://www.app-server.example/xbsjb/tjrzxx2").post(builder.build()).build();
                okHttpClient.newCall(request).enqueue(new Callback() {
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
                        // The body is read as text and handed to parseReply together with the
                        // failure message.
                        final JSONObject jsonObject = parseReply(response.body().string(), "提交失败，请稍后再试");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // When checkHttp accepts the reply, the server message is shown
                                // and the activity closes. Otherwise the message is shown and the
                                // form stays open for another try.
                                if (checkHttp(jsonObject)) {
                                    jsonObject.getString("okButton");
                                    toastL(jsonObject.getString("msg"));
                                    finish();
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
        // Only the album request started by cellImgClick is handled; cancelled results are
        // ignored.
        if (RESULT_OK == resultCode && requestCode == 101) {
            //返回的图片对象集合
            ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");

            //返回是否选择原图
            data.getBooleanExtra("keyOfEasyPhotosResultSelectedOriginal", false);

            // Only the first chosen photo is used. It is shown by URI and also decoded into
            // imgBitmap for upload.
            imageView.setImageURI(resultPhotos.get(0).uri);

            try {
                imgBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultPhotos.get(0).uri);
            } catch (Exception e) {
                // Clearing imgBitmap on a decode failure makes submit stop at the image check
                // rather than send an older picture.
                imgBitmap = null;
                toastL("图片读取失败，请重新选择");
            }
        }
    }
}
