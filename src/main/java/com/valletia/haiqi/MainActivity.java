/*
 * Home screen with two tiles. One opens the ticket-buying flow; the other opens the personal
 * centre or the login screen, depending on whether any member record is stored locally. On
 * creation the activity registers itself with AppManager, binds its views, and then starts a
 * background update check that receives the progress layout.
 */
package com.valletia.haiqi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valletia.model.MemberPage;
import com.valletia.update.UpdateApk;
import com.valletia.util.AppManager;

import net.tsz.afinal.FinalDb;

/**
 * 首页
 */
public class MainActivity extends Activity {
	private View chepiaoview;
	private View huiyuanview;
	private View progressbarlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wp8home);
		AppManager.getAppManager().addActivity(this);
		initView();
		// 检查更新
		new Thread(new Runnable() {
			public void run() {
				// progressbarlay is read when the thread runs. It is assigned in initView above,
				// which is why the check starts only after initView.
				new UpdateApk(MainActivity.this, MainActivity.this).getServerVerCode("home", progressbarlay);
			}
		}).start();
	}

	private void initView() {
		chepiaoview = findViewById(R.id.chepiaoview);
		huiyuanview = findViewById(R.id.huiyuanview);
		progressbarlay = findViewById(R.id.progressbarlay);
		chepiaoview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, BuyTicketOne.class);
				startActivity(intent);
			}
		});
		huiyuanview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The store named haiqi is opened on each tap. Any stored MemberPage row, even one
				// with every field at its default, counts as logged in.
				FinalDb finalDb = FinalDb.create(MainActivity.this, "haiqi", true);
				Intent intent;
				// 已登录进入个人中心，否则去登录
				if (finalDb.findAll(MemberPage.class).size() != 0) {
					intent = new Intent(MainActivity.this, PersonActivity.class);
				} else {
					intent = new Intent(MainActivity.this, LoginActivity.class);
				}
				startActivity(intent);
			}
		});
	}
}
