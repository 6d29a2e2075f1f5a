/*
 * Dispatches taps on settings cells by the numeric string stored as each view's tag. Index 0 only
 * shows a toast, index 4 asks for confirmation and logs out, and indexes 1 to 3 open
 * WebViewActivity with a title and URL passed in a "znMap" extra. Logging out clears the login
 * flag through UserUtils and then calls popTop back to MainActivity.
 */
package com.privirix.androidsjb.activity;

import android.os.Bundle;
import android.view.View;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.privirix.androidsjb.MainActivity;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.mvp.base.BaseActivity;
import com.privirix.androidsjb.utils.UserUtils;

import java.util.HashMap;

public class ShezhiActivity extends BaseActivity {

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.shezhi_activity);
    }

    @Override
    protected void initViews() {
    }

    public void cellClick(View view){
        String tag = (String)view.getTag();
        // Every cell wired to this handler needs a tag that parses as an integer; a null or
        // non-numeric tag makes parseInt throw NumberFormatException.
        int index = Integer.parseInt(tag);
        if(index == 0){
            toastS("清除缓存成功");
        }else if(index == 4){
            AlertView alertView;

            alertView = new AlertView("是否退出登录?", null, "取消", null, new String[]{"退出"}, this, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o,int position) {
                    // Position 0 is the first and only entry in the others array passed to the
                    // AlertView.
                    if(position == 0){
                        UserUtils.setLoginStatus(getContext(),false);
                        popTop(MainActivity.class);
                    }
                }
            });
            alertView.show();
        }else{
            // Indexes 1, 2 and 3 each pick a title and a page. The map travels as a Serializable
            // extra under "znMap", which is the key WebViewActivity reads back.
            HashMap znMap = new HashMap();
            if(index == 1){
                znMap.put("title","用户协议");
                znMap.put("url","https://www.shopapp.example/xbsjb/xieyi1");
            }else if(index == 2){
                znMap.put("title","隐私保护协议");
                znMap.put("url","https://www.shopapp.example/xbsjb/xieyi2");
            }else if(index == 3){
                znMap.put("title","关于我们");
                znMap.put("url","https://www.shopapp.example/xbsjb/sjbgywm");
            }
            pushActivity(WebViewActivity.class,"znMap",znMap);
        }

    }

    @Override
    protected void initData() {

    }

    @Override
    protected String getNaviTitle() {
        return "设置";
    }

    @Override
    protected boolean leftBarHidde() {
        return false;
    }


}
