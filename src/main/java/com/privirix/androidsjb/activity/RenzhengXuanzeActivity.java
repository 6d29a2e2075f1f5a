/*
 * Lets the user choose between the personal and the company verification screen, starting both
 * with request code 124. When either returns RESULT_OK this screen finishes as well, so the user
 * leaves the verification flow in one step; a cancelled form leaves this screen open.
 */
package com.privirix.androidsjb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.privirix.androidsjb.R;
import com.privirix.androidsjb.mvp.base.BaseActivity;

public class RenzhengXuanzeActivity extends BaseActivity {

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        this.setContentView(R.layout.renzhengxuanze_activity);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected String getNaviTitle() {
        return "接单实名认证";
    }

    public void gerenCellClick(View view) {
        startActivityForResult(new Intent(this, RenzhengGerenActivity.class), 124);
    }

    public void gongsiCellClick(View view) {
        startActivityForResult(new Intent(this, RenzhengGongsiActivity.class), 124);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            if (124 == requestCode) {
                this.finish();
            }
        }
    }
}
