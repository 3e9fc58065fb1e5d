/*
 * Application class holding a process-wide flag for a declined update, plus a check for a usable
 * network.
 */
package com.valletia.jpush;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class MyApplication extends Application {
	// 用户取消了本次更新
	public static boolean UNUPDATE_FLAG = false;

	/**
	 * 检测网络是否可用
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when there is no default network, so the null test must
		// come first.
		return ni != null && ni.isConnected();
	}
}
