/*
 * Shows the about screen with a fixed title and the installed version name read from the package
 * manager. It wires two taps. Tapping the version row starts a background thread that asks
 * UpdateApk to check the server version, passing the tag about and no progress view. The back
 * button closes the screen.
 */
package com.valletia.haiqi;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valletia.update.UpdateApk;

/**
 * 关于
 */
public class AboutActivity extends Activity {
	private TextView title;
	private TextView tx;
	private View version;
	private View btn_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		initView();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		tx = (TextView) findViewById(R.id.tx);
		version = findViewById(R.id.version);
		btn_back = findViewById(R.id.btn_back);
		title.setText("关于");
		// The lookup of the app's own package throws a checked exception that must be caught; if
		// it fails, the version text stays as the layout set it.
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			tx.setText("版本号：" + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		version.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 检查更新
				new Thread(new Runnable() {
					public void run() {
						// Every tap starts a new thread, so repeated taps run several checks side
						// by side.
						new UpdateApk(AboutActivity.this, AboutActivity.this).getServerVerCode("about", null);
					}
				}).start();
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
