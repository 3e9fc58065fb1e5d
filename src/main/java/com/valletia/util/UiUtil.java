/*
 * Shows a message as a short-duration Android toast in the given context.
 */
package com.valletia.util;

import android.content.Context;
import android.widget.Toast;

public class UiUtil {
	public Context context;

	public static void MyToast(String msg,Context context){
		//Toast.makeText方法有三个参数，前两个好理解，一个是Context对象，另一个是要显示的信息，最后一个参数是显示的时间长短
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
