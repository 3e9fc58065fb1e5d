/*
 * Personal-center screen that shows the locally saved member's name, phone, score and gold and
 * opens orders, profile editing, two prize screens and the about screen. Member data comes from
 * the first MemberPage row in the "haiqi" database, read in initView and again in onRestart, so
 * changes made in other screens appear when the user comes back. Logging out removes the stored
 * member and opens MainActivity; when this screen is restarted later it finds the table empty and
 * finishes itself.
 */
package com.valletia.haiqi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valletia.model.MemberPage;

import net.tsz.afinal.FinalDb;

public class PersonActivity extends Activity {

	// 个人中心界面

	private TextView username;
	private TextView phone;
	private TextView jifen;
	private TextView gold;
	private View dingdan;
	private View xinxi;
	private View exit;
	private Button btn_back;
	private FinalDb finalDb;
	private MemberPage userModel;
	private View zadan;
	private View choujiang;
	private View version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.person);
		initView();
	}

	private void initView() {
		finalDb = FinalDb.create(this, "haiqi", true);
		username = (TextView) this.findViewById(R.id.username);
		phone = (TextView) this.findViewById(R.id.phone);
		jifen = (TextView) this.findViewById(R.id.jifen);
		gold = (TextView) this.findViewById(R.id.gold);
		dingdan = this.findViewById(R.id.dingdan);
		xinxi = this.findViewById(R.id.xinxi);
		exit = this.findViewById(R.id.exit);
		zadan = this.findViewById(R.id.zadan);
		choujiang = this.findViewById(R.id.choujiang);
		version = this.findViewById(R.id.version);
		btn_back = (Button) this.findViewById(R.id.btn_back);
		// 判断是否有数据
		if (finalDb.findAll(MemberPage.class).size() != 0) {
			userModel = finalDb.findAll(MemberPage.class).get(0);
			username.setText(userModel.getUsername());
			phone.setText(userModel.getTelphone());
			// Prefixing "" turns the values into text whatever their type, so setText shows the
			// number itself.
			jifen.setText("" + userModel.getScore());
			gold.setText("" + userModel.getGold());
		}
		dingdan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonActivity.this,
						DingDanActivity.class);
				PersonActivity.this.startActivity(intent);
			}
		});
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the stored member with no where clause; this screen stays on the back
				// stack, and onRestart finishes it once the table is empty.
				finalDb.deleteByWhere(MemberPage.class, null);
				Toast.makeText(PersonActivity.this, "退出成功", Toast.LENGTH_LONG)
						.show();
				Intent intent = new Intent(PersonActivity.this,
						MainActivity.class);
				PersonActivity.this.startActivity(intent);

			}
		});
		xinxi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonActivity.this,
						XiuGaiInformation.class);
				PersonActivity.this.startActivity(intent);

			}
		});
		// Back only closes this screen; the data already stored is untouched.
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonActivity.this.finish();
			}
		});
		zadan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(PersonActivity.this, ZaDanActivity.class);
				PersonActivity.this.startActivity(i);

			}
		});

		choujiang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(PersonActivity.this,
						ChouJiangActivity.class);
				PersonActivity.this.startActivity(i);

			}
		});
		version.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(PersonActivity.this, AboutActivity.class);
				PersonActivity.this.startActivity(i);
			}
		});

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Runs when the user returns from another screen, so edits from the profile screen show
		// here without a restart.
		if (finalDb.findAll(MemberPage.class).size() != 0) {
			userModel = finalDb.findAll(MemberPage.class).get(0);
			username.setText(userModel.getUsername());
			phone.setText(userModel.getTelphone());
			jifen.setText("" + userModel.getScore());
			gold.setText("" + userModel.getGold());
		} else {
			// 已退出登录，不再显示会员信息
			finish();
		}
	}
}
