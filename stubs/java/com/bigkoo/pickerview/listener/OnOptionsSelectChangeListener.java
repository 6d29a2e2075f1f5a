// Stand-in for the Android-PickerView library (not served by Maven Central): told the option indexes while they change.
package com.bigkoo.pickerview.listener;

public interface OnOptionsSelectChangeListener {
    void onOptionsSelectChanged(int options1, int options2, int options3);
}
