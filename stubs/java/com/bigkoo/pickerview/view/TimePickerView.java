// Stand-in for the Android-PickerView library (not served by Maven Central): year, month and day NumberPicker columns within a range; submit reports the chosen Date.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;
import java.util.Date;

/**
 * Three columns in order: year (e.g. 2020), month (1-12), day (1-31), each kept within the range of
 * setRangDate; the flags of setType hide the year, month or day column (hours, minutes and seconds
 * are not shown). The submit button ("确定") dismisses the dialog and calls onTimeSelect(the date at
 * 00:00:00, the view given to show(View)).
 */
public class TimePickerView extends BasePickerView {

    private Column year, month, day;

    public TimePickerView(PickerOptions options) {
        super(options);
    }

    @Override
    protected void initColumns(LinearLayout columns) {
        year = addColumn(columns);
        month = addColumn(columns);
        day = addColumn(columns);
        boolean[] type = mPickerOptions.type;
        if (type != null && type.length >= 3) {
            year.setVisibility(type[0] ? View.VISIBLE : View.GONE);
            month.setVisibility(type[1] ? View.VISIBLE : View.GONE);
            day.setVisibility(type[2] ? View.VISIBLE : View.GONE);
        }

        Calendar start = start(), end = end();
        Calendar date = mPickerOptions.date != null ? mPickerOptions.date : Calendar.getInstance();
        if (date.before(start)) date = start;
        if (date.after(end)) date = end;
        year.setRange(start.get(Calendar.YEAR), end.get(Calendar.YEAR), date.get(Calendar.YEAR));
        updateMonths(date.get(Calendar.MONTH) + 1);
        updateDays(date.get(Calendar.DAY_OF_MONTH));

        year.onChange = new Runnable() {
            @Override
            public void run() {
                updateMonths(month.getValue());
                updateDays(day.getValue());
                changed();
            }
        };
        month.onChange = new Runnable() {
            @Override
            public void run() {
                updateDays(day.getValue());
                changed();
            }
        };
        day.onChange = new Runnable() {
            @Override
            public void run() {
                changed();
            }
        };
    }

    private Calendar start() {
        if (mPickerOptions.startDate != null) return mPickerOptions.startDate;
        Calendar c = Calendar.getInstance();
        c.set(1900, Calendar.JANUARY, 1);
        return c;
    }

    private Calendar end() {
        if (mPickerOptions.endDate != null) return mPickerOptions.endDate;
        Calendar c = Calendar.getInstance();
        c.set(2100, Calendar.DECEMBER, 31);
        return c;
    }

    private void updateMonths(int value) {
        Calendar start = start(), end = end();
        int y = year.getValue();
        int min = y == start.get(Calendar.YEAR) ? start.get(Calendar.MONTH) + 1 : 1;
        int max = y == end.get(Calendar.YEAR) ? end.get(Calendar.MONTH) + 1 : 12;
        month.setRange(min, max, value);
    }

    private void updateDays(int value) {
        Calendar start = start(), end = end();
        int y = year.getValue(), m = month.getValue();
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, 1);
        int min = 1;
        int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (y == start.get(Calendar.YEAR) && m == start.get(Calendar.MONTH) + 1) {
            min = start.get(Calendar.DAY_OF_MONTH);
        }
        if (y == end.get(Calendar.YEAR) && m == end.get(Calendar.MONTH) + 1) {
            max = end.get(Calendar.DAY_OF_MONTH);
        }
        day.setRange(min, max, value);
    }

    private Date selected() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year.getValue(), month.getValue() - 1, day.getValue());
        return c.getTime();
    }

    private void changed() {
        if (mPickerOptions.timeSelectChangeListener != null) {
            mPickerOptions.timeSelectChangeListener.onTimeSelectChanged(selected());
        }
    }

    @Override
    protected void returnData(View v) {
        if (mPickerOptions.timeSelectListener != null) {
            mPickerOptions.timeSelectListener.onTimeSelect(selected(), v);
        }
    }
}
