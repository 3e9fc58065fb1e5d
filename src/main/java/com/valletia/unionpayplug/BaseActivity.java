/*
 * Base screen for the payment plug-in. onCreate builds a single TextView and lets the subclass
 * fill it. It starts the plug-in only when the intent carries a tn extra, passing mode 00.
 */
package com.valletia.unionpayplug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 银联支付控件界面基类
 */
public abstract class BaseActivity extends Activity {

	public abstract void doStartUnionPayPlugin(Activity activity, String tn, String mode);

	public abstract void updateTextView(TextView txt);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView txt = new TextView(this);
		// The subclass fills the view before setContentView attaches it.
		updateTextView(txt);
		setContentView(txt);
		String tn = getIntent().getStringExtra("tn");
		if (tn != null) {
			doStartUnionPayPlugin(this, tn, "00");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// Only results that come back with data show a long toast of their pay_result extra.
			Toast.makeText(this, data.getExtras().getString("pay_result"), Toast.LENGTH_LONG).show();
		}
	}
}
