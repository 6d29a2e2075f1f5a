/*
 * All three lifecycle hooks are empty, so this screen sets no content view and loads nothing
 * beyond what BaseActivity does.
 */
package com.privirix.androidsjb.activity;

import android.os.Bundle;

import com.privirix.androidsjb.mvp.base.BaseActivity;

/**
 *  视图-实名验证
 *
 */
public class FbShimingViewActivity extends BaseActivity {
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
