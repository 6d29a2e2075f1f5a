/*
 * Shows a three-page swipeable guide built from fixed images, then opens MainActivity. The page
 * listener records the current index, so nextClickAction leaves only from the last page, while
 * nextClickAction2 leaves from any page. Both exits pass the same two extras and finish this
 * activity, so back does not return to the guide.
 */
package com.privirix.androidsjb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.click.guide.guide_lib.interfaces.CallBack;
import com.privirix.androidsjb.MainActivity;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.mvp.base.BaseActivity;

public class GuideActivity  extends BaseActivity  implements CallBack {

    /**
     * The page count follows this array's length. nextClickAction hard-codes 2 as the last index,
     * so adding images means changing that check too.
     */
    int[] imgs = {R.mipmap.ngui1,R.mipmap.ngui2,R.mipmap.ngui3};
    ViewPager viewPager ;
    int currentPage = 0;
    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.guide_activity);
    }

    @Override
    protected void initViews() {
        viewPager = (ViewPager)findViewById(R.id.guide_viewpager);
        viewPager.setAdapter(new HBImageAdpater());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Records the last selected index; it stays 0 until the user swipes.
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }
    public void nextClickAction2(View view){
        Intent intent = new Intent(this,MainActivity.class);
        // Both exit paths send these same extras (1089 under "ad_flag_ssss" and an empty
        // "shi_ssss"), so change them together.
        intent.putExtra("ad_flag_ssss",1089);
        intent.putExtra("shi_ssss","");
        startActivity(intent);
        finish();
    }
    public void nextClickAction(View view){


        if(currentPage!=2){
            return;
        }

        Intent intent = new Intent(this,MainActivity.class);
        intent.putExtra("ad_flag_ssss",1089);
        intent.putExtra("shi_ssss","");
        startActivity(intent);
        finish();

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClickLastListener() {
        // Unlike the button handlers, this calls pushActivity with no extras and does not finish.
        pushActivity(MainActivity.class);
    }

    @Override
    public void callSlidingLast() {

    }

    @Override
    public void callSlidingPosition(int position) {

    }
    private class HBImageAdpater extends PagerAdapter {
        @Override
        public int getCount() {
            return imgs.length;
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {

            // Each page is a new ImageView stretched with FIT_XY. destroyItem removes it again,
            // and isViewFromObject matches because the returned key is the view itself.
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(imgs[position]);

            container.addView(imageView);

            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
