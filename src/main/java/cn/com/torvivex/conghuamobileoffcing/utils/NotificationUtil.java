/*
 * Shows, updates and removes download notifications keyed by an int id, each built on a custom
 * RemoteViews layout that shows the file name and holds a progress bar. showNotification posts a
 * notification and stores it in mNotifications under its id. updateNotification looks that stored
 * object up, sets its bar to progress out of 100 and posts it again, so it has to follow
 * showNotification for the same id. cancelNotification removes the notification from the shade and
 * from the map, and tapping a notification opens MainActivity.
 */
package cn.com.torvivex.conghuamobileoffcing.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.activity.MainActivity;

import java.util.HashMap;
import java.util.Map;

public class NotificationUtil {

	private NotificationManager mManager = null;
	/**
	 * Keeps each posted notification so that an update can change its RemoteViews and post the
	 * same object again.
	 */
	private Map<Integer, Notification> mNotifications = null;
	private Notification mNotification;
	private Context mContext;

	public NotificationUtil(Context context) {
		mManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotifications = new HashMap<Integer, Notification>();
		mContext = context;
	}

	public void showNotification(String fileName, int id) {
		mNotification = new Notification();
		mNotification.tickerText = fileName + "开始下载";
		mNotification.when = System.currentTimeMillis();
		mNotification.icon = R.mipmap.app_icon;
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;// 点击后自动清除
		// 2.设置点击通知要执行的操作Intent
		Intent intent = new Intent(mContext, MainActivity.class);
		// Request code 0 and flags 0 are used for every id, so all these notifications share one
		// PendingIntent that opens MainActivity.
		PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, intent,
				0);
		mNotification.contentIntent = pIntent;
		// 3.设置View显示
		RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(),
				R.layout.notification);// 对应的自定义布局
		remoteViews.setTextViewText(R.id.tv_notifi_name, fileName);

		mNotification.contentView = remoteViews;
		// Reusing an id replaces both the stored notification and the one on screen.
		mNotifications.put(id, mNotification);
		mManager.notify(id, mNotification);
	}

	/**
	 * @param id
	 *            下载成功或者失败后调用 清除通知栏
	 */
	public void cancelNotification(int id) {
		mManager.cancel(id);
		mNotifications.remove(id);
	}

	/**
	 * 更新通知栏
	 * 
	 * @param id
	 * @param progress
	 */
	public void updateNotification(int id, int progress) {
		// Throws NullPointerException when no notification is stored for this id, meaning it was
		// never shown or was already cancelled.
		mNotifications.get(id).contentView.setProgressBar(R.id.pb_notifi, 100, progress, false);
		mManager.notify(id, mNotifications.get(id));
	}

}
