// Stand-in for the UnionPay plug-in's PayActivity (billing): answers "fail" (unpaid) at once;
// not the real SDK.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
	private static String answer = "fail";

	/** For tests only: sets the pay_result the next payments answer with. */
	public static void setPayResult(String result) {
		answer = result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("pay_result", answer));
		finish();
	}
}
