/*
 * Displays a page whose title and URL come from the title and url extras of the starting intent; a
 * missing extra gives null.
 */
package com.valletia.haiqi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * 网页显示，如购票须知
 */
public class WebViewActivity extends Activity {
	private TextView title;
	private WebView web;
	private View btn_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		title = (TextView) findViewById(R.id.title);
		web = (WebView) findViewById(R.id.web);
		btn_back = findViewById(R.id.btn_back);
		title.setText(getIntent().getStringExtra("title"));
		// 链接在本页面内打开
		web.setWebViewClient(new WebViewClient());
		// Loading starts at once in onCreate, and the URL is passed through without any check.
		web.loadUrl(getIntent().getStringExtra("url"));
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
