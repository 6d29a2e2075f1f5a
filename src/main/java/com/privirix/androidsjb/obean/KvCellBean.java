/*
 * Pairs two TextViews, a key and a value, with the text meant for each; all fields are public and
 * mutable.
 */
package com.privirix.androidsjb.obean;

import android.widget.TextView;

public class KvCellBean {
   public TextView key;
   public String keyStr;
   public TextView value;
   public String valueStr;

    public KvCellBean(TextView key, String keyStr, TextView value, String valueStr) {
        this.key = key;
        this.keyStr = keyStr;
        this.value = value;
        this.valueStr = valueStr;
    }
}
