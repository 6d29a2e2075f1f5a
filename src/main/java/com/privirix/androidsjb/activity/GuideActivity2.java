/*
 * Reuses guide_activity's layout but wires no pager. Its click handlers either push
 * GuideActivity31 or push MainActivity and finish this screen.
 */
package com.privirix.androidsjb.activity;

import android.os.Bundle;
import android.view.View;

import com.click.guide.guide_lib.interfaces.CallBack;
import com.privirix.androidsjb.MainActivity;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.mvp.base.BaseActivity;

public class GuideActivity2 extends BaseActivity  implements CallBack {

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.guide_activity);
    }

    @Override
    protected void initViews() {

    }
    public void nextClickAction(View view){
        // Unlike onClickLastListener, this does not finish, so the guide stays beneath
        // GuideActivity31.
        pushActivity(GuideActivity31.class);
    }
    public void nextClickAction2(View view){
        onClickLastListener();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClickLastListener() {
        // Finishing after the push keeps this guide from staying beneath MainActivity.
        pushActivity(MainActivity.class);
        finish();
    }

    @Override
    public void callSlidingLast() {

    }

    @Override
    public void callSlidingPosition(int position) {

    }

}
