// Stand-in for the Android-PickerView library (not served by Maven Central): one or two linked NumberPicker columns of options; submit reports the chosen indexes.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Column 1 lists options1; with a second list, column 2 lists options2.get(i) for the i chosen in
 * column 1. Each entry reads getPickerViewText() when the element has it, else toString(). The
 * submit button ("确定") dismisses the dialog and calls
 * onOptionsSelect(column 1 index, column 2 index or 0, 0, the view given to show(View)).
 */
public class OptionsPickerView<T> extends BasePickerView {

    private List<T> options1Items;
    private List<List<T>> options2Items;
    private Column column1, column2;

    public OptionsPickerView(PickerOptions options) {
        super(options);
    }

    public void setPicker(List<T> optionsItems) {
        setPicker(optionsItems, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        if (isBuilt()) fill();
    }

    @Override
    protected void initColumns(LinearLayout columns) {
        column1 = addColumn(columns);
        column2 = addColumn(columns);
        column1.onChange = new Runnable() {
            @Override
            public void run() {
                fillColumn2(mPickerOptions.isRestoreItem ? 0 : column2.getValue());
                changed();
            }
        };
        column2.onChange = new Runnable() {
            @Override
            public void run() {
                changed();
            }
        };
        fill();
    }

    private void fill() {
        column1.setEntries(names(options1Items, mPickerOptions.label1), mPickerOptions.option1);
        column2.setVisibility(options2Items == null ? View.GONE : View.VISIBLE);
        fillColumn2(mPickerOptions.option2);
    }

    private void fillColumn2(int value) {
        if (options2Items == null) return;
        column2.setEntries(names(second(column1.getValue()), mPickerOptions.label2), value);
    }

    private List<T> second(int index) {
        if (options2Items == null || index < 0 || index >= options2Items.size()) return null;
        return options2Items.get(index);
    }

    private void changed() {
        if (mPickerOptions.optionsSelectChangeListener != null) {
            mPickerOptions.optionsSelectChangeListener.onOptionsSelectChanged(
                    column1.getValue(), options2Items == null ? 0 : column2.getValue(), 0);
        }
    }

    @Override
    protected void returnData(View v) {
        if (options1Items == null || options1Items.isEmpty()) return;
        int o1 = Math.min(column1.getValue(), options1Items.size() - 1);
        int o2 = 0;
        List<T> list2 = second(o1);
        if (list2 != null && !list2.isEmpty()) o2 = Math.min(column2.getValue(), list2.size() - 1);
        if (mPickerOptions.optionsSelectListener != null) {
            mPickerOptions.optionsSelectListener.onOptionsSelect(o1, o2, 0, v);
        }
    }

    private static String[] names(List<?> items, String label) {
        if (items == null) return new String[0];
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = text(items.get(i)) + (label == null ? "" : label);
        }
        return names;
    }

    private static String text(Object o) {
        if (o == null) return "";
        try {
            Method m = o.getClass().getMethod("getPickerViewText");
            return String.valueOf(m.invoke(o));
        } catch (Exception e) {
            return o.toString();
        }
    }
}
