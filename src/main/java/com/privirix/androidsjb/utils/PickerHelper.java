/*
 * Builds a preconfigured options picker with fixed colors, text size and an initial selection of
 * the first item. It shows either one wheel, or two linked wheels when a second-level list is
 * given.
 */
package com.privirix.androidsjb.utils;

import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.privirix.androidsjb.R;

import java.util.List;

/**
 * @DES:PickerView 构造
 */
public class PickerHelper {
    /**
     * Only static factory methods are offered, so instances are never created.
     */
    private PickerHelper(){}

    /**
     * secData must run parallel to data: entry i holds the choices for the second wheel when data
     * item i is selected.
     */
    public static OptionsPickerView createPicker(Context context, OnOptionsSelectListener listener,
                                                 String title, List<String> data, List<List<String>> secData){
        OptionsPickerView view;
        view = new OptionsPickerBuilder(context, listener).setTitleText(title)
                .setContentTextSize(20)//设置滚轮文字大小
                .setDividerColor(Color.GRAY)//设置分割线的颜色
                .setSelectOptions(0, 0)//默认选中项
                .setBgColor(Color.WHITE)
                .setTitleBgColor(context.getResources().getColor(R.color.colordeeeee))
                .setTitleColor(context.getResources().getColor(R.color.color313232))
                .setCancelColor(context.getResources().getColor(R.color.colorSystemBlue))
                .setSubmitColor(context.getResources().getColor(R.color.colorSystemBlue))
                .setTextColorCenter(Color.LTGRAY)
                .isRestoreItem(true)//切换时是否还原，设置默认选中第一项。
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setLabels("", "", "")
                .setOutSideColor(0x55000000) //设置外部遮罩颜色
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    // Changes during scrolling are ignored; only the listener passed in receives
                    // the final choice.
                    @Override
                    public void onOptionsSelectChanged(int options1, int options2, int options3) {

                    }
                }).build();
        // A null secData selects the single-wheel picker.
        if(secData==null){
            view.setPicker(data);//一级选择器
        }
        else{
            view.setPicker(data, secData);//二级联动
        }

        return view;
    }

    /**
     * The single-level form, which passes a null second list.
     */
    public static OptionsPickerView createPicker(Context context,
                                                 OnOptionsSelectListener listener,
                                                 String title, List<String> data){
        return createPicker(context, listener, title, data, null);
    }
}
