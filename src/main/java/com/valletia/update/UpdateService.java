/*
 * Downloads the new APK in the background, shows its progress in a status-bar notification, then
 * opens the system installer. onStartCommand reads the Version extra, creates the target file
 * through FileUtil, posts the first notification and starts the download. The download callbacks
 * update the shared notification and send one message to a Handler. On success the handler points
 * the notification at the installer and launches it; on failure it shows an error. Either way the
 * service then stops. Every notify call reuses notification_id, so each update replaces the
 * previous one.
 */
package com.valletia.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.valletia.haiqi.MainActivity;
import com.valletia.haiqi.R;
import com.valletia.jpush.MyApplication;
import com.valletia.model.Version;
import com.valletia.util.FileUtil;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class UpdateService extends Service {
	private static final int DOWN_OK = 1;
	private static final int DOWN_ERROR = 0;
	private static final int TIMEOUT = 10000;

	private String app_name;
	private Version version;
	private Intent updateIntent;
	private PendingIntent pendingIntent;
	private NotificationManager notificationManager;
	private Notification notification;
	RemoteViews contentView;
	private int notification_id = 0;

	/**
	 * 获取应用程序级别的全局变量
	 */
	public MyApplication getApplicationContext() {
		return (MyApplication) super.getApplicationContext();
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Read under the same "version" key that UpdateApk uses when it starts this service.
		version = (Version) intent.getSerializableExtra("version");
		// Falls back to a fixed name when no app_name extra is given. The name is passed to
		// FileUtil.createFileSD and used as the notification title.
		app_name = intent.getStringExtra("app_name") != null ? intent
				.getStringExtra("app_name") : "示例应用";
		FileUtil.createFileSD(app_name);
		// Must come before createThread, because the download callbacks and the handler use
		// notification and notificationManager.
		createNotification();
		System.out.println("创建文件名称"+app_name);
		createThread();
		// 进程被杀后重启时带回原来的intent，version不会为空
		return START_REDELIVER_INTENT;
	}

	public void createThread() {
		// Binds to the thread calling createThread, here the service's main thread, so
		// handleMessage runs there. The download callbacks hand their results over through
		// messages.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 下载完成，点击安装
				case DOWN_OK:
					Uri uri = Uri.fromFile(FileUtil.updateFile);
					Intent installIntent = new Intent(Intent.ACTION_VIEW);
					installIntent.setDataAndType(uri,
							"application/vnd.android.package-archive");
					// Replacing pendingIntent makes a tap on the finished notification open the
					// installer instead of MainActivity.
					pendingIntent = PendingIntent.getActivity(
							UpdateService.this, 0, installIntent, 0);
					notification.setLatestEventInfo(UpdateService.this,
							app_name, "下载成功，点击安装", pendingIntent);
					notificationManager.notify(notification_id, notification);

					// intent2 needs FLAG_ACTIVITY_NEW_TASK because it is started from a Service
					// rather than an Activity.
					stopSelf();
					Intent intent2 = new Intent();
					intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent2.setAction(android.content.Intent.ACTION_VIEW);
					// 加这一句表示显示系统软件安装程序
					intent2.setDataAndType(Uri.fromFile(new File(
							FileUtil.updateFile.toString())),
							"application/vnd.android.package-archive");
					startActivity(intent2);
					break;
				case DOWN_ERROR:
					// pendingIntent is still the one from createNotification, so a tap on the
					// error notification opens MainActivity.
					notification.setLatestEventInfo(UpdateService.this,
							app_name, "下载失败", pendingIntent);
					notificationManager.notify(notification_id, notification);
					stopSelf();
					break;
				default:
					stopService(updateIntent);
					stopSelf();
					
				}
			}
		};
		// This single Message is filled in by whichever callback ends the download.
		final Message message = new Message();
		
		try {
			FinalHttp fh=new FinalHttp();
			// The download URL is the fixed update host followed by the server-supplied file path.
			System.out.println("下载地址"+"http://www.update.example/"+version.getFilepath());
			System.out.println("保存地址"+FileUtil.updateFile.toString());
			fh.download("http://www.update.example/"+ version.getFilepath(), FileUtil.updateFile.toString(), new AjaxCallBack<File>() {
				@Override
				public void onLoading(long count, long current) {
					// The title is null during progress. The percentage is current over count
					// times 100, so 2,500,000 of 10,000,000 bytes shows 25. With count 0 the
					// double math gives 0 before any bytes arrive and Integer.MAX_VALUE after.
					notification.setLatestEventInfo(UpdateService.this, null,
							"下载：" + (int) ((current * 1.0 / count) * 100) + "%",
							pendingIntent);
					notificationManager.notify(notification_id, notification);
					super.onLoading(count, current);
				}
				@Override
				public void onSuccess(File t) {
					message.what = DOWN_OK;
					handler.sendMessage(message);
					super.onSuccess(t);
				}
				@Override
				public void onFailure(Throwable t, String strMsg) {
					message.what = DOWN_ERROR;
					handler.sendMessage(message);
					super.onFailure(t, strMsg);
				}
			});
		} catch (Exception e) {
			// Catches exceptions thrown while starting the download, such as a null version, and
			// reports them like a failed download.
			e.printStackTrace();
			System.out.println("我异常了吗");
			message.what = DOWN_ERROR;
			handler.sendMessage(message);
		}
	}

	public void createNotification() {
		notificationManager = (NotificationManager) this
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = R.drawable.logo;
		notification.tickerText = "开始下载";
		// 点击通知后自动清除
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Until the download succeeds, a tap on the notification opens MainActivity.
		updateIntent = new Intent(this, MainActivity.class);
		pendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
		// app_name must already be set, which onStartCommand does before calling this method.
		notification.setLatestEventInfo(this, app_name, "下载：0%", pendingIntent);
		notificationManager.notify(notification_id, notification);
	}
}
