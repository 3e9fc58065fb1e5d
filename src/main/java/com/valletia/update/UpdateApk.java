/*
 * Checks a server for a newer app version and shows a bottom dialog that either offers the update
 * or says the app is current. getServerVerCode sends a blocking HTTP request, parses the JSON into
 * a Version and compares its version code with the installed one. Each dialog method prepares a
 * Looper on the calling thread and blocks in Looper.loop until the shared quitLooper listener ends
 * it on dismiss. The whole check must therefore run on a worker thread that has no Looper.
 * Accepting the update starts UpdateService with the Version; cancelling sets the application's
 * UNUPDATE_FLAG.
 */
package com.valletia.update;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.valletia.haiqi.R;
import com.valletia.jpush.MyApplication;
import com.valletia.model.Version;

import net.tsz.afinal.FinalHttp;

/**
 * 判断是否更新
 * 
 * 
 */
public class UpdateApk {
	// 最新版本号
	public int newVerCode = 0;
	/**
	 * Used both to build the dialogs and to start the download service.
	 */
	private Context context;
	public  ProgressDialog pBar;
	private Activity activity;
	// 对话框关闭后结束检查线程的消息循环，getServerVerCode才能返回
	private DialogInterface.OnDismissListener quitLooper = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			Looper.myLooper().quit();
		}
	};
	public UpdateApk(Context context,Activity activity) {
		this.context = context;
		this.activity=activity;
	}

	/**
	 * 获取服务器返回的版本号
	 */
	public Version getServerVerCode(final String fromType,final View layout) {
		Version entity = null;
		// Without a network connection no request is sent and null is returned.
		if (getApplicationContext().isNetworkConnected()) {
			FinalHttp net = new FinalHttp();
			Gson gson = new GsonBuilder().create();
			try {
				String url = "http://www.update.example/index.php?a=getVer&m=app&rid=3272";
				System.out.println("请求地址" + url);
				// Each postSync call sends a new blocking request, so one check can send up to
				// four requests to the server.
				if (net.postSync(url) != null) {
					System.out.println("请求版本号返回："+net.postSync(url).toString());
					if (gson.fromJson(net.postSync(url).toString(),
							Version.class) != null) {
						// 获取版本号
						Version nVersion = gson.fromJson(net.postSync(url)
								.toString(), Version.class);
						entity = nVersion;
						// A missing or empty verCode shows no dialog, but the parsed Version is
						// still returned.
						if (nVersion.getVerCode() != null
								&& !"".equals(nVersion.getVerCode())) {
							// A non-numeric verCode throws NumberFormatException, which is caught
							// below. entity is already set at that point, so the Version is still
							// returned.
							newVerCode = Integer.parseInt(nVersion.getVerCode());
							int verCode = Config.getVerCode(activity);
							// post runs the change on the view's UI thread, because this method is
							// not running there. The layout is hidden whether or not an update
							// exists.
							if(layout!=null)
								layout.post(new Runnable() {
									@Override
									public void run() {
										layout.setVisibility(View.GONE);
									}
								});
							
							// For example, a server code "12" against an installed 11 offers the
							// update. An equal or lower code shows "already latest", except when
							// fromType is "home", where nothing is shown.
							if (newVerCode > verCode) {
								doNewVersionUpdate(entity);
							} else {
								// 如果不是首页灭有新版本更新
								if (!"home".equals(fromType)) {
									notNewVersionShow();
								}
							}
						}
					}
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return entity;
	}

	/**
	 * 获取应用程序级别的全局变量
	 */
	public MyApplication getApplicationContext() {
		return (MyApplication) context.getApplicationContext();
	}

	public void notNewVersionShow() {
		// Looper.prepare throws if this thread already has a Looper, so this cannot run on the
		// main thread or twice on the same worker thread.
		Looper.prepare();
		final Dialog dialog = new Dialog(context, R.style.MyDialogStyleBottom);
		dialog.setContentView(R.layout.update_layout);
		TextView update_replain = (TextView) dialog
				.findViewById(R.id.update_replain);
		Button updateBtn = (Button) dialog.findViewById(R.id.updateBtn);
		Button cancelBtn = (Button) dialog.findViewById(R.id.cancelBtn);
		// With the cancel button hidden, the confirm button is the only way to dismiss the dialog
		// from its layout.
		cancelBtn.setVisibility(View.GONE);
		updateBtn.setText("确定");
		update_replain.setText("已是最新版本");
		updateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(quitLooper);
		dialog.show();
		// Blocks until quitLooper runs on dismiss, so the caller of getServerVerCode waits here
		// for the user.
		Looper.loop();
	}
	public void doNewVersionUpdate(final Version version) {
		Looper.prepare();
		final Dialog dialog = new Dialog(context, R.style.MyDialogStyleBottom);
		dialog.setContentView(R.layout.update_layout);
		TextView new_calendar = (TextView) dialog
				.findViewById(R.id.new_calendar);
		TextView update_replain = (TextView) dialog
				.findViewById(R.id.update_replain);
		Button updateBtn = (Button) dialog.findViewById(R.id.updateBtn);
		Button cancelBtn = (Button) dialog.findViewById(R.id.cancelBtn);
		new_calendar.setText("更新提示");
		// The text shown is the update description sent by the server.
		update_replain.setText(version.getVerReplain());
		updateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 当点击确定按钮时启动下载服务
				Intent updateIntent = new Intent(context,
						UpdateService.class);
				// UpdateService reads this back with getSerializableExtra under the same "version"
				// key.
				updateIntent.putExtra("version",version);
				context.startService(updateIntent);
				dialog.dismiss();
				
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 当点击取消按钮时不下载
				getApplicationContext().UNUPDATE_FLAG = true;
				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(quitLooper);
		dialog.show();
		Looper.loop();
	}
}
