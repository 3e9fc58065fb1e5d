/*
 * Reads the installed versionCode of the caller's package; if the lookup fails it returns -1.
 */
package com.valletia.update;

import android.content.Context;
import android.content.pm.PackageManager;

public class Config {

	/**
	 * 获取当前版本号
	 */
	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}
}
