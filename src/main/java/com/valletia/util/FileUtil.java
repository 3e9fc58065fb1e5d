/*
 * createFileSD points the shared updateFile at name.apk inside a haiqi folder on external storage.
 * It creates the folder but not the file.
 */
package com.valletia.util;

import android.os.Environment;

import java.io.File;

public class FileUtil {
	public static File updateFile;

	/**
	 * 在SD卡的haiqi目录下准备安装包文件
	 */
	public static void createFileSD(String name) {
		File updateDir = new File(Environment.getExternalStorageDirectory(), "haiqi");
		if (!updateDir.exists()) {
			updateDir.mkdirs();
		}
		updateFile = new File(updateDir, name + ".apk");
	}
}
