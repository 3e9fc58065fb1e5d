/*
 * Logs a member in by posting the typed phone number and password to the server, then stores the
 * returned member record in the local FinalDb database and closes. The login button checks that
 * both fields are filled before getUserData starts the request, and the progress bar stays visible
 * until a callback runs. The register button opens RegisterActivity and passes a flag when this
 * screen was opened with a buyticket extra; coming back here afterwards finishes this activity
 * through onRestart.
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
import com.valletia.model.LoginPage;
import com.valletia.model.MemberPage;
import com.valletia.util.AppManager;
import com.valletia.util.HttpUtils;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class LoginActivity extends Activity {
    private EditText login_user_edit, login_passwd_edit;
    private Button login_register_btn, login_login_btn, btn_back;
    private ProgressBar progressBar;
    private FinalDb finalDb;
    /**
     * onRestart runs when this stopped activity comes back to the front, such as after
     * RegisterActivity closes, so this screen is dismissed then instead of being shown again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    private void initView() {
        login_user_edit = (EditText) findViewById(R.id.login_user_edit);
        login_passwd_edit = (EditText) findViewById(R.id.login_passwd_edit);
        login_register_btn = (Button) findViewById(R.id.login_register_btn);
        login_login_btn = (Button) findViewById(R.id.login_login_btn);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        btn_back = (Button) findViewById(R.id.btn_back);
        finalDb  = FinalDb.create(this, "haiqi", true);
        login_register_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                System.out.println("接车票订票界面传值"+LoginActivity.this.getIntent().getStringExtra("buyticket"));
                // Only the presence of buyticket is checked, not its value; when present, login=2
                // is passed to RegisterActivity.
                if(LoginActivity.this.getIntent().getStringExtra("buyticket")!=null)
                {
                    intent.putExtra("login", "2");
                }
                startActivity(intent);
            }
        });

        login_login_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Fields are compared untrimmed, so only completely empty fields are rejected; a
                // field that holds only spaces is still sent.
                if (login_user_edit.getText().toString().equals("")
                        || login_passwd_edit.getText().toString().equals("")) {
                    Toast.makeText(LoginActivity.this, "请输入完整内容", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    getUserData();
                }
            }
        });
        btn_back.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
                
            }
            
        });
    }

    /**
     * Sends telphone and pwd as POST parameters to the login action under HttpUtils.url; the
     * result arrives later in one of the two callbacks, and both of them hide the progress bar
     * again.
     */
    private void getUserData() {
        progressBar.setVisibility(View.VISIBLE);
        AjaxParams params = new AjaxParams();
        params.put("telphone", login_user_edit.getText().toString());
        params.put("pwd", login_passwd_edit.getText().toString());
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.post(HttpUtils.url+"memberAction!login.action", params,
                new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        progressBar.setVisibility(View.GONE);
                        System.out.println(t.toString());
                        try {
                            Gson gson = new Gson();
                            // The response text is parsed as a LoginPage; a malformed body throws
                            // JsonSyntaxException, which the catch below turns into a parse-error
                            // toast.
                            LoginPage data = gson.fromJson(t.toString(),
                                    LoginPage.class);
                            if (data.isSuccess()) {
                                Toast.makeText(LoginActivity.this, "登录成功",
                                        Toast.LENGTH_LONG).show();
                                MemberPage userModel = data.getObject();
                                System.out.println(userModel.toString());
                              
                                // The member object from the response is saved, then the first
                                // MemberPage row in the table is read back, and the typed phone
                                // and password are written into it and updated.
                                finalDb.save(userModel);
                                MemberPage memberPagenew = finalDb.findAll(MemberPage.class).get(0);
                                memberPagenew.setTelphone(login_user_edit.getText().toString());
                                memberPagenew.setPwd(login_passwd_edit.getText().toString());
                                finalDb.update(memberPagenew);
                              
                             
                                finish();
                            } else {
                                // When the login is rejected, the message from LoginPage is shown
                                // and the screen stays open for another try.
                                Toast.makeText(LoginActivity.this,
                                        data.getMsg(), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JsonSyntaxException e) {
                            Toast.makeText(LoginActivity.this, "数据解析异常",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                        // On a network failure the progress bar is hidden and a network-error
                        // toast is shown; nothing is saved.
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(LoginActivity.this, "网络异常",
                                Toast.LENGTH_LONG).show();
                    }
                });

    }
}
