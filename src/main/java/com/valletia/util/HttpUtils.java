/*
 * Sends form POST requests through the afinal FinalHttp client while an indeterminate progress
 * dialog is shown, then decodes the response body in the callback. One method decodes into a
 * JsonPage with Gson, one appends a JSON array parsed by fastjson to a fresh list, and one decodes
 * into a LoginPage with Gson. The dialog, the client and the results live in static fields shared
 * by all three methods, so each call replaces those left by the previous call.
 */
package com.valletia.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.valletia.model.JsonPage;
import com.valletia.model.LoginPage;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class HttpUtils {
	public AjaxParams params;
	public Context context;
	public static ProgressDialog mLoadingDialog = null;
	public static FinalHttp finalHttp;
	public static JsonPage jsonPage = null;
	public static LoginPage loginPage = null;
	// 解析Json数据的url前缀
	public static String url ="http://server.example:8088/AppServer/";
	
	public static List<Object> objects = new ArrayList<Object>();
	public static Object getObjectData(String url, AjaxParams params, Context context){
		mLoadingDialog = ProgressDialog.show(context, "", "正在加载数据,请稍候...", true);
		// The dialog is copied into a final local so the callback dismisses this call's dialog
		// even if a later call has replaced mLoadingDialog.
		final ProgressDialog dialog = mLoadingDialog;
		// 结果在回调里才放进jsonPage，先清掉上次的，免得拿到旧数据
		jsonPage = null;
		finalHttp = new FinalHttp();
		finalHttp.post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("服务端返回数据"+t.toString());
				// The dialog is dismissed before parsing, so on a parse failure it is still closed
				// and only a toast is shown, leaving jsonPage null.
				dialog.dismiss();
				try {
					Gson gson = new Gson();
					jsonPage = gson.fromJson(t.toString(), JsonPage.class);
				} catch (Exception e) {
					UiUtil.MyToast("解析数据失败", context);
				}

			
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				dialog.dismiss();
				UiUtil.MyToast("连接超时"+strMsg, context);
			}
		});
		return jsonPage;
	}

public static List<Object> getListObjectData(String url, AjaxParams params, Context context){
	
	mLoadingDialog = ProgressDialog.show(context, "", "正在加载数据,请稍候...", true);
	final ProgressDialog dialog = mLoadingDialog;
	// 返回的列表在回调里填入数据
	final List<Object> list = objects = new ArrayList<Object>();
	finalHttp = new FinalHttp();
	finalHttp.post(url, params, new AjaxCallBack<Object>() {
		@Override
		public void onSuccess(Object t) {
			super.onSuccess(t);
			dialog.dismiss();
			try {
			// Each array element is parsed as a plain Object, so the list holds untyped fastjson
			// values rather than model classes.
			list.addAll(JSON.parseArray(t.toString(), Object.class));
			} catch (Exception e) {
				UiUtil.MyToast("解析数据失败", context);
			}
		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			// On failure the list stays empty and strMsg is added to the toast text.
			dialog.dismiss();
			UiUtil.MyToast("连接超时"+strMsg, context);
		}
	});
	return objects;
}

public static Object getLoginData(String url, AjaxParams params, Context context){
	
	mLoadingDialog = ProgressDialog.show(context, "", "正在加载数据,请稍候...", true);
	final ProgressDialog dialog = mLoadingDialog;
	// 结果在回调里才放进loginPage，先清掉上次的，免得拿到旧数据
	loginPage = null;
	finalHttp = new FinalHttp();
	finalHttp.post(url, params, new AjaxCallBack<Object>() {
		@Override
		public void onSuccess(Object t) {
			super.onSuccess(t);
			System.out.println("服务端返回数据"+t.toString());
			dialog.dismiss();
			try {
				Gson gson = new Gson();
				loginPage = gson.fromJson(t.toString(), LoginPage.class);
			} catch (Exception e) {
				UiUtil.MyToast("解析数据失败", context);
			}

		
		}

		@Override
		public void onFailure(Throwable t, String strMsg) {
			super.onFailure(t, strMsg);
			dialog.dismiss();
			UiUtil.MyToast("连接超时"+strMsg, context);
		}
	});
	return loginPage;
}

}
