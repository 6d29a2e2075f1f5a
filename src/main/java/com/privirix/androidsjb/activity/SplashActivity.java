/*
 * Chooses the first screen after launch: GuideActivity on first load, otherwise MainActivity after
 * either a fixed 3-second delay or an ad countdown. In the ad case a Timer ticks every second on
 * its own thread, decrements timeCount and hands the value to a Handler that displays it and
 * navigates when it reaches 1. tiaoguoFlag is shared by the skip, ad-click and countdown paths, so
 * the countdown does not navigate again after the user has already left. The timer is cancelled in
 * onDestroy.
 */
package com.privirix.androidsjb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.privirix.androidsjb.MainActivity;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.mvp.base.BaseActivity;
import com.privirix.androidsjb.obean.ADBean;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity {

    ImageView splashImg;
    TextView textView;
    int timeCount = 0;
    boolean tiaoguoFlag = false;
    Timer timer = new Timer();
    /**
     * Created while the activity is constructed, so handleMessage runs on that thread's looper and
     * may update textView.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message m) {

            // Example: with timeCount 5 the first immediate tick sends 4, then 3, 2 and 1. At 1
            // the skip path runs unless the user already left. Values of 0 and below are neither
            // shown nor acted on.
            if (m.what > 0) {
                textView.setText("" + m.what);
                textView.setVisibility(View.VISIBLE);
            }
            if (m.what == 1) {
                if (!tiaoguoFlag) {
                    tiaoguo(null);
                }
            }

            super.handleMessage(m);
        }
    };
    TimerTask task = new TimerTask() {

        @Override
        public void run() {

            Message message = new Message();

            // timeCount is set in loadView before scheduling and is changed only here afterwards.
            timeCount -= 1;

            message.what = timeCount;

            handler.sendMessage(message);
        }
    };

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.splash_activity);
    }

    @Override
    protected void initViews() {
        splashImg = (ImageView) $(R.id.splan_img);
        textView = (TextView) $(R.id.splan_adview_text);
    }

    @Override
    protected void initData() {

        loadView();

    }

    private void loadView() {

        if (ADBean.getInstance(getContext()).isAppFirstLoad()) {
            pushActivity(GuideActivity.class);
            finish();
        } else {
            if (ADBean.getInstance(getContext()).getHaveAD()) {
                $(R.id.splan_adview_button).setVisibility(View.VISIBLE);
                Glide.with(this).load(ADBean.getInstance(this).getADImage()).placeholder(R.mipmap.lauch1242).into(splashImg);
                try {
                    // A duration that does not parse as an integer falls back to 5 seconds.
                    timeCount = Integer.parseInt(ADBean.getInstance(this).getADDuring());
                } catch (Exception e) {
                    timeCount = 5;
                }
                // A delay of 0 makes the first tick fire at once, so the displayed number starts
                // at the duration minus one.
                timer.schedule(task, 0, 1000);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toMainA();
                    }
                }, 3 * 1000);
            }
        }
    }

    public void tiaoguo(View view) {
        tiaoguoFlag = true;
        toMainA();
    }

    public void guanggao(View view) {
        tiaoguoFlag = true;
        Intent intent = new Intent(this, MainActivity.class);
        // The "ad_flag_ssss" extra set to 999 marks this MainActivity launch as coming from the ad
        // tap.
        intent.putExtra("ad_flag_ssss", 999);
        startActivity(intent);
        finish();
    }

    private void toMainA() {
        pushActivity(MainActivity.class);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further timer ticks once the activity is gone, so no new countdown messages are
        // posted.
        timer.cancel();
    }

}
