/*
 * Every lifecycle hook is empty, so no layout is set and no data is loaded beyond whatever
 * BaseActivity itself does.
 */
package com.privirix.androidsjb.activity;

import android.os.Bundle;

import com.privirix.androidsjb.mvp.base.BaseActivity;

public class FbRz3QianViewActivity extends BaseActivity {
    @Override
    protected void initLayout(Bundle savedInstanceState) {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {

    }
}
