/*
 * Receives each push message from the Umeng SDK and forwards its "body" JSON string as the
 * "UmengMsg" extra in a start request to MyNotificationService, which builds and shows the
 * notification.
 */
package com.privirix.androidsjb.service;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.UmengMessageService;

/**
 * @DES:友盟推送 消息接收服务
 */
public class YouMengPushIntentService extends UmengMessageService {


    public YouMengPushIntentService() {
    }

    @Override
    public void onMessage(Context context, Intent intent) {
        String msg = intent.getStringExtra("body");
        Intent serviceIntent = new Intent();
        serviceIntent.setClass(context, MyNotificationService.class);
        serviceIntent.putExtra("UmengMsg", msg);
        // The body is passed along unparsed; parsing and handling bad JSON are left to the started
        // service.
        context.startService(serviceIntent);
    }
}
