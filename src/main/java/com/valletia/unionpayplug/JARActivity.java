/*
 * Starts the UnionPay payment plugin through the JAR-based entry point and fills a text view with
 * Chinese setup steps for bundling the SDK jar, data and native library files; both methods
 * override hooks of the parent activity.
 */
package com.valletia.unionpayplug;

import android.app.Activity;
import android.widget.TextView;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

public class JARActivity extends BaseActivity {
	@Override
	public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
		UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null, tn, mode);
	}
	
	@Override
	public void updateTextView(TextView txt) {
		String str = "接入指南：\n1:拷贝sdk目录下的UPPayAssistEx.jar到libs目录下\n2:根据需要拷贝sdk/jar/data.bin（或sdkPro/jar/data.bin）至工程的res/drawable目录下\n3:根据需要拷贝sdk/jar/XXX/XXX.so（或sdkPro/jar/XXX/XXX.so）libs目录下\n4:根据需要拷贝sdk/jar/UPPayPluginEx.jar（或sdkPro/jar/UPPayPluginExPro.jar）到工程的libs目录下5:获取tn后通过UPPayAssistEx.startPayByJar(...)方法调用控件";
        txt.setText(str);
	}
}
