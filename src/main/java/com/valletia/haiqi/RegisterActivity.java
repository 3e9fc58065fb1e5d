/*
 * Registration form: the sure button validates the fields in order, then getRegisterData posts
 * them to the server. If registration succeeds, getUserData logs in with the same phone and
 * password, saves the returned member to the local "haiqi" database, and writes the typed phone
 * and password into that stored row. It then closes itself if the starting intent carried a
 * "login" extra, otherwise opens MainActivity. progressBar stays visible while either request runs
 * and is hidden on success or failure.
 */
package com.valletia.haiqi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.valletia.model.JsonPage;
import com.valletia.model.LoginPage;
import com.valletia.model.MemberPage;
import com.valletia.util.AppManager;
import com.valletia.util.HttpUtils;
import com.valletia.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class RegisterActivity extends Activity {
	private EditText username;
	private EditText login_user_edit;
	private EditText mailbox_edit;
	private EditText shenfengzheng;
	private EditText login_passwd_edit;
	private EditText login_passwd_edit2;
	private Button sure;
	private FinalDb finalDb;
	private Button btn_back;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		// Registered with the shared AppManager so it can be tracked with the app's other
		// activities.
		AppManager.getAppManager().addActivity(this);
		initView();
	}

	private void initView() {

		finalDb = FinalDb.create(this, "haiqi", true);
		login_user_edit = (EditText) findViewById(R.id.login_user_edit);
		mailbox_edit = (EditText) findViewById(R.id.mailbox_edit);
		shenfengzheng = (EditText) findViewById(R.id.shenfengzheng);
		login_passwd_edit = (EditText) findViewById(R.id.login_passwd_edit);
		login_passwd_edit2 = (EditText) findViewById(R.id.login_passwd_edit2);
		username = (EditText) findViewById(R.id.username);
		sure = (Button) findViewById(R.id.sure);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		btn_back = (Button) findViewById(R.id.btn_back);

		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order and the first failure shows a toast and stops; only when
				// every check passes is the request sent.
				if (username.getText().toString().equals("")) {
					Toast.makeText(RegisterActivity.this, "请输入您的姓名",
							Toast.LENGTH_SHORT).show();
				} else if ((login_user_edit.getText().toString()).length() != 11) {
					Toast.makeText(RegisterActivity.this, "请输入正确的手机号码",
							Toast.LENGTH_SHORT).show();

				} else if (!mailbox_edit.getText().toString().equals("")
						&& checkEmail(mailbox_edit.getText().toString()) == false) {
					Toast.makeText(RegisterActivity.this, "请输入正确的邮箱",
							Toast.LENGTH_SHORT).show();
				} else if (!StringUtil.isPid(shenfengzheng.getText().toString())) {
					Toast.makeText(RegisterActivity.this, "请输入正确的身份证号",
							Toast.LENGTH_SHORT).show();
				} else if (login_passwd_edit.getText().toString().equals("")) {
					Toast.makeText(RegisterActivity.this, "请输入密码",
							Toast.LENGTH_SHORT).show();
				} else if (!login_passwd_edit.getText().toString()
						.equals(login_passwd_edit2.getText().toString())) {
					Toast.makeText(RegisterActivity.this, "两次输入的密码不一致，请重新输入",
							Toast.LENGTH_SHORT).show();
					// On a mismatch both password fields are cleared so the user types both again.
					login_passwd_edit.setText("");
					login_passwd_edit2.setText("");
				} else {
					getRegisterData();
				}
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterActivity.this.finish();
			}
		});
	}

	private void getRegisterData() {
		progressBar.setVisibility(View.VISIBLE);
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("username", username.getText().toString());
		ajaxParams.put("telphone", login_user_edit.getText().toString());
		ajaxParams.put("pwd", login_passwd_edit.getText().toString());
		// Parameter keys, including the capitalised "Email" and "cred_card", are sent as the
		// server expects them.
		ajaxParams.put("Email", mailbox_edit.getText().toString());
		ajaxParams.put("cred_card", shenfengzheng.getText().toString());
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.post(HttpUtils.url + "memberAction!regMember.action",
				ajaxParams, new AjaxCallBack<Object>() {
					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
						progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						System.out.println(t);
						progressBar.setVisibility(View.GONE);
						try {
							Gson gson = new Gson();
							JsonPage data = gson.fromJson(t.toString(),
									JsonPage.class);
							// The server's message is shown either way; only on success does login
							// follow.
							if (data.isSuccess()) {
								// 然后请求登录接口
								Toast.makeText(RegisterActivity.this,
										data.getMsg(), Toast.LENGTH_LONG).show();
								getUserData();
							} else {
								Toast.makeText(RegisterActivity.this,
										data.getMsg(), Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							// Any exception while parsing or reading the reply ends here with a
							// parse-error toast.
							Toast.makeText(RegisterActivity.this,
									"数据解析错误", Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						progressBar.setVisibility(View.GONE);
						Toast.makeText(RegisterActivity.this, "网络异常",
								Toast.LENGTH_LONG).show();
					}
				});
	}

	private void getUserData() {
		// Logs in with the same phone and password just used to register.
		progressBar.setVisibility(View.VISIBLE);
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("telphone", login_user_edit.getText().toString());
		ajaxParams.put("pwd", login_passwd_edit.getText().toString());
		FinalHttp finalHttp = new FinalHttp();
		finalHttp
				.post(HttpUtils.url + "memberAction!login.action", ajaxParams,
						new AjaxCallBack<Object>() {
							@Override
							public void onLoading(long count, long current) {
								super.onLoading(count, current);
								progressBar.setVisibility(View.VISIBLE);
							}

							@Override
							public void onSuccess(Object t) {
								super.onSuccess(t);
								progressBar.setVisibility(View.GONE);
								System.out.println(t.toString());
								try {
									Gson gson = new Gson();
									LoginPage data = gson.fromJson(
											t.toString(), LoginPage.class);

									if (data.isSuccess()) {
										Toast.makeText(RegisterActivity.this,
												"登录成功", Toast.LENGTH_LONG)
												.show();
										// Saves the member returned by the login reply as a new
										// local row.
										MemberPage userModel = data.getObject();
										finalDb.save(userModel);
										// 存储账号密码
										MemberPage memberPagenew = finalDb
												.findAll(MemberPage.class).get(
														0);
										memberPagenew
												.setTelphone(login_user_edit
														.getText().toString());
										memberPagenew
												.setPwd(login_passwd_edit
														.getText().toString());
										finalDb.update(memberPagenew);
										// 从登录界面进入则返回，否则跳转主界面
										if (getIntent().getStringExtra("login") != null) {
											System.out
													.println("接登录界面传值"
															+ getIntent()
																	.getStringExtra(
																			"login"));
											RegisterActivity.this.finish();
										} else {
											Intent intent = new Intent(
													RegisterActivity.this,
													MainActivity.class);
											RegisterActivity.this
													.startActivity(intent);
										}
									} else {
										Toast.makeText(RegisterActivity.this,
												data.getMsg(),
												Toast.LENGTH_SHORT).show();
									}
								} catch (JsonSyntaxException e) {
									// Malformed JSON in the login reply shows a parse-error toast
									// and nothing is saved.
									Toast.makeText(RegisterActivity.this,
											"数据解析错误", Toast.LENGTH_LONG)
											.show();
								}

							}

							@Override
							public void onFailure(Throwable t, String strMsg) {
								super.onFailure(t, strMsg);
								progressBar.setVisibility(View.GONE);
								Toast.makeText(RegisterActivity.this, "网络异常",
										Toast.LENGTH_LONG).show();
							}
						});
	}

	public boolean checkEmail(String mail) {
		String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(mail);
		return m.matches();
	}
}
