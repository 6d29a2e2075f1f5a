/*
 * Handles the click and dismiss broadcasts that MyNotificationService attaches to its
 * notifications. onReceive rebuilds the UMessage from the raw JSON extra and branches on the
 * integer action code. A dismiss is only reported to UTrack. A click is reported too, then opens
 * MainActivity directly if isAppAlive finds the package's process, or the launcher entry point
 * otherwise. In both cases it attaches a "znMap" bundle chosen by the message's "ms_type" extra.
 */
package com.privirix.androidsjb.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.privirix.androidsjb.MainActivity;
import com.privirix.androidsjb.utils.LogUtils;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the click and dismiss broadcasts built by MyNotificationService, reports them
 * through UTrack, and on a click opens the app.
 *
 * @DES:友盟推送点击事件广播
 */
public class NotificationBroadcast extends BroadcastReceiver {

    public static final String EXTRA_KEY_MSG = "MSG";

    public static final String EXTRA_KEY_ACTION = "ACTION";

    public static final int ACTION_CLICK = 10;

    public static final int ACTION_DISMISS = 11;

    /**
     * getIntExtra returns this when the action extra is absent, which sends onReceive to its
     * do-nothing default branch.
     */
    public static final int EXTRA_ACTION_NOT_EXIST = -1;

    private static final String TAG = NotificationBroadcast.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String msg = intent.getStringExtra(EXTRA_KEY_MSG);

        // The message is parsed before the action is checked, so a bad JSON extra skips the
        // tracking for clicks and dismissals alike.
        int action = intent.getIntExtra(EXTRA_KEY_ACTION, EXTRA_ACTION_NOT_EXIST);
        try {
            JSONObject object = new JSONObject(msg);
            UMessage uMessage = new UMessage(object);
            switch (action) {
                case ACTION_CLICK:
                    Log.i(TAG, "click notification");
                    UTrack.getInstance(context).setClearPrevMessage(true);
                    UTrack.getInstance(context).trackMsgClick(uMessage);
                    boolean appAlive = isAppAlive(context, "com.privirix.androidsjb");
                    Map<String, String> gdMap = uMessage.extra;
                    // The "running" and "not running" branches build the same "znMap" payload;
                    // they differ only in which Intent they start.
                    if (appAlive) { //运行中
                        Intent intent2 = new Intent(context, MainActivity.class);
                        // Starting an activity from a BroadcastReceiver context requires
                        // FLAG_ACTIVITY_NEW_TASK.
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Type "4" needs both gd_title and gd_url, which are copied under the keys
                        // "title" and "url" with flag 888. For example, ms_type "4" with no gd_url
                        // matches neither branch, so no extra is added.
                        if (gdMap.get("ms_type") != null && "4".equals(gdMap.get("ms_type")) && gdMap.get("gd_title") != null && gdMap.get("gd_url") != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("ad_flag_ssss", 888);
                            Map<String, String> map = new HashMap<>();
                            map.put("title", gdMap.get("gd_title"));
                            map.put("url", gdMap.get("gd_url"));
                            bundle.putSerializable("map", (Serializable) map);
                            intent2.putExtra("znMap", bundle);
                        } else if (gdMap.get("ms_type") != null && "3".equals(gdMap.get("ms_type"))) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("ad_flag_ssss", 777);
                            Map<String, String> map = new HashMap<>();
                            // The extras go into a new HashMap because the bundle needs a
                            // Serializable value.
                            map.putAll(gdMap);
                            bundle.putSerializable("map", (Serializable) map);
                            intent2.putExtra("znMap", bundle);
                        }
                        context.startActivity(intent2);

                    } else {  //未运行，通过启动入口打开
                        Intent launchIntent;
                        launchIntent = context.getPackageManager()
                                .getLaunchIntentForPackage("com.privirix.androidsjb");
                        // RESET_TASK_IF_NEEDED lets the launch rebuild the app's task from its
                        // launcher entry.
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        Bundle bundle = new Bundle();
                        LogUtils.e("launchIntent ￥￥￥￥￥￥￥￥￥￥￥￥￥￥ ");
                        if (gdMap.get("ms_type") != null && "4".equals(gdMap.get("ms_type")) && gdMap.get("gd_title") != null && gdMap.get("gd_url") != null) {
                            bundle.putInt("ad_flag_ssss", 888);
                            Map<String, String> map = new HashMap<>();
                            map.put("title", gdMap.get("gd_title"));
                            map.put("url", gdMap.get("gd_url"));
                            bundle.putSerializable("map", (Serializable) map);
                            launchIntent.putExtra("znMap", bundle);
                            LogUtils.e("launchIntent （********￥￥￥￥￥￥￥￥￥ ");
                        } else if (gdMap.get("ms_type") != null && "3".equals(gdMap.get("ms_type"))) {
                            bundle.putInt("ad_flag_ssss", 777);
                            Map<String, String> map = new HashMap<>();
                            map.putAll(gdMap);
                            bundle.putSerializable("map", (Serializable) map);
                            launchIntent.putExtra("znMap", bundle);
                        }
                        // The same bundle is also passed as the options argument of startActivity.
                        // It is empty when neither message type matched.
                        context.startActivity(launchIntent, bundle);
                    }
                    break;
                case ACTION_DISMISS:
                    Log.i(TAG, "dismiss notification");
                    UTrack.getInstance(context).setClearPrevMessage(true);
                    UTrack.getInstance(context).trackMsgDismissed(uMessage);
                    break;

                default:
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns true on the first running process whose name equals packageName exactly, and false
     * when none match.
     */
    public static boolean isAppAlive(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos
                = activityManager.getRunningAppProcesses();
        for (int i = 0; i < processInfos.size(); i++) {
            if (processInfos.get(i).processName.equals(packageName)) {
                Log.i("NotificationLaunch",
                        String.format("the %s is running, isAppAlive return true", packageName));
                return true;
            }
        }
        Log.i("NotificationLaunch",
                String.format("the %s is not running, isAppAlive return false", packageName));
        return false;
    }

}
