/*
 * Turns a push message received as a JSON string into a system notification with a custom two-line
 * layout. onStartCommand reads the "UmengMsg" extra, parses it into a UMessage and hands it to
 * showNotification. showNotification clears the app's earlier notifications, builds the new one
 * and attaches click and dismiss PendingIntents. Those PendingIntents carry the raw message and an
 * action code to NotificationBroadcast, which handles the user's response.
 */
package com.privirix.androidsjb.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.privirix.androidsjb.R;
import com.umeng.message.entity.UMessage;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyNotificationService extends Service {

	/**
	 * Used as the user-visible name of the notification channel on Android O and later, so the
	 * channel shows YouMengPushIntentService's class name.
	 */
	private static final String TAG = YouMengPushIntentService.class.getName();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A null intent can arrive when the system restarts the service, and then there is no
		// message to show.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		String msg = intent.getStringExtra("UmengMsg");
		JSONObject jsonObject;
		try {
			// A malformed body is caught below, only printed, and posts no notification.
			jsonObject = new JSONObject(msg);
			UMessage message = new UMessage(jsonObject);
			showNotification(message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void showNotification(UMessage message) {
		Random random = new Random(System.nanoTime());
		// nextInt spans the full int range, so IDs can be negative, and a repeated ID would
		// replace an earlier notification.
		int notifyID = random.nextInt();

		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Every notification this app has posted is removed first, so at most one push
		// notification stays visible.
		manager.cancelAll();
		Notification.Builder builder = new Notification.Builder(this);

		//自定义布局
		RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notice_layout);
		remoteViews.setTextViewText(R.id.notice_layout_title, message.title);
		remoteViews.setTextViewText(R.id.notice_layout_text, message.text);

		builder.setContent(remoteViews)
				.setSmallIcon(R.drawable.umeng_push_notification_default_small_icon)
				.setTicker(message.ticker)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true);

		// From Android O a notification needs a channel; the package name serves as the channel
		// ID, and calling createNotificationChannel again with the same ID on later messages does
		// not reset an existing channel's importance.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			//android 兼容处理
			NotificationChannel notificationChannel = new NotificationChannel(getPackageName(), TAG, NotificationManager.IMPORTANCE_DEFAULT);
			manager.createNotificationChannel(notificationChannel);
			builder.setChannelId(getPackageName());
		}
		Notification notification = builder.build();

		//自定义行为
		PendingIntent clickPendingIntent = getClickPendingIntent(this, message);
		// The intents are set on the built Notification rather than on the builder; both must be
		// in place before notify posts it.
		PendingIntent dismissPendingIntent = getDismissPendingIntent(this, message);
		notification.deleteIntent = dismissPendingIntent;
		notification.contentIntent = clickPendingIntent;
		manager.notify(notifyID, notification);
	}

	/**
	 * 通知的点击事件
	 */
	public PendingIntent getClickPendingIntent(Context context, UMessage message) {
		Intent intent = new Intent();
		intent.setClass(context, NotificationBroadcast.class);
		intent.putExtra(NotificationBroadcast.EXTRA_KEY_MSG, message.getRaw().toString());
		intent.putExtra(NotificationBroadcast.EXTRA_KEY_ACTION, NotificationBroadcast.ACTION_CLICK);
		// The current time becomes the request code so each click PendingIntent is distinct, and
		// FLAG_CANCEL_CURRENT replaces any earlier one that has the same request code.
		return PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
	}

	/**
	 * 通知的删除事件
	 */
	public PendingIntent getDismissPendingIntent(Context context, UMessage message) {
		Intent intent = new Intent();
		intent.setClass(context, NotificationBroadcast.class);
		intent.putExtra(NotificationBroadcast.EXTRA_KEY_MSG, message.getRaw().toString());
		intent.putExtra(NotificationBroadcast.EXTRA_KEY_ACTION, NotificationBroadcast.ACTION_DISMISS);
		// The +1 keeps this request code apart from the click intent's, even when both are built
		// in the same millisecond.
		return PendingIntent.getBroadcast(context, (int) (System.currentTimeMillis() + 1), intent, PendingIntent.FLAG_CANCEL_CURRENT);
	}
}
