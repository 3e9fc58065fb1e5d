/*
 * Profile-editing screen that prefills its form from the first MemberPage row in the local "haiqi"
 * FinalDb and sends the edited fields to the server's updateMember action. The commit button runs
 * local checks before commit() builds the request. A successful JSON reply is written back into
 * that same stored row, and then the screen closes. Any other outcome leaves the local data
 * unchanged and keeps the form open so the user can retry.
 */
package com.valletia.haiqi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.valletia.model.JsonPage;
import com.valletia.model.MemberPage;
import com.valletia.util.HttpUtils;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class XiuGaiInformation extends Activity {

	private EditText name,sfz,email,phone;
	private EditText oldpassword,newpassword,newpassword2;
	private Button commit,btn_back;
	private FinalDb finalDb;
	private ProgressBar progressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiugaiinformation);
		initView();
	}
	
	private void initView(){
		// Opens the same "haiqi" database that ZaDanActivity reads, so both screens share one
		// stored MemberPage row.
		finalDb=FinalDb.create(this, "haiqi", true);
		phone=(EditText) findViewById(R.id.phone);
		name=(EditText) findViewById(R.id.name);
		sfz=(EditText) findViewById(R.id.sfz);
		email=(EditText) findViewById(R.id.email);
		oldpassword=(EditText) findViewById(R.id.oldpassword);
		newpassword=(EditText) findViewById(R.id.newpassword);
		newpassword2=(EditText) findViewById(R.id.newpassword2);
		commit=(Button) findViewById(R.id.commit);
		progressBar=(ProgressBar) findViewById(R.id.progressbar);
		btn_back=(Button) findViewById(R.id.btn_back);
		
		// Prefill the form with the locally stored member data
		if(!finalDb.findAll(MemberPage.class).get(0).getUsername().equals("")){
			// Each check and each setText runs findAll again and takes element 0, so this screen
			// requires at least one stored MemberPage row; an empty table would fail on get(0).
			name.setText(finalDb.findAll(MemberPage.class).get(0).getUsername());
		}
		if(!finalDb.findAll(MemberPage.class).get(0).getTelphone().equals("")){
			phone.setText(finalDb.findAll(MemberPage.class).get(0).getTelphone());
		}
		if(!finalDb.findAll(MemberPage.class).get(0).getCred_card().equals("")){
			sfz.setText(finalDb.findAll(MemberPage.class).get(0).getCred_card());
		}
		if(!finalDb.findAll(MemberPage.class).get(0).getEmail().equals("")){
			email.setText(finalDb.findAll(MemberPage.class).get(0).getEmail());
		}
		
		commit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in order: a missing old password is reported first, then a mismatch.
				// Two empty new-password fields count as equal and pass, and the request then
				// sends the stored password.
				if(oldpassword.getText().toString().equals("")){
					Toast.makeText(XiuGaiInformation.this, "请输入旧密码", Toast.LENGTH_SHORT).show();
				}else if(!newpassword.getText().toString().equals(newpassword2.getText().toString())){
					Toast.makeText(XiuGaiInformation.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
				}else{
					commit();
				}
			}
		});
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				XiuGaiInformation.this.finish();
			}
		});
		
	}
	
	
	private void commit(){
		progressBar.setVisibility(View.VISIBLE);
		AjaxParams params=new AjaxParams();
		params.put("telphone", phone.getText().toString());
		// The uid comes from the stored row, not from the form, so the user cannot change which
		// member is updated.
		params.put("uid", finalDb.findAll(MemberPage.class).get(0).getUid()+"");
		params.put("username", name.getText().toString());
		// An empty new password keeps the stored one
		if(newpassword.getText().toString().equals("")){
			params.put("pwd", finalDb.findAll(MemberPage.class).get(0).getPwd());
		}else{			
			params.put("pwd", newpassword.getText().toString());
		}
		params.put("oldpwd", oldpassword.getText().toString());
		params.put("cred_card", sfz.getText().toString());
		params.put("email", email.getText().toString());
		FinalHttp fh=new FinalHttp();
		fh.post(HttpUtils.url+"memberAction!updateMember.action", params, new AjaxCallBack<Object>() {

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				progressBar.setVisibility(View.GONE);
				try {
					Gson gson=new Gson();
					// The reply is parsed as a JsonPage, and its msg is shown whether isSuccess is
					// true or false.
					JsonPage jp= gson.fromJson(t.toString(), JsonPage.class);
					if(jp.isSuccess()){
						Toast.makeText(XiuGaiInformation.this, jp.getMsg(), Toast.LENGTH_LONG).show();
						MemberPage mp=finalDb.findAll(MemberPage.class).get(0);
						// Name, ID card, email and password are copied only when non-empty, so an
						// empty field keeps the stored value. The telephone is written
						// unconditionally, so a cleared phone field stores an empty string.
						if(!name.getText().toString().equals("")){							
							mp.setUsername(name.getText().toString());
						}
						if(!sfz.getText().toString().equals("")){							
							mp.setCred_card(sfz.getText().toString());
						}
						if(!email.getText().toString().equals("")){							
							mp.setEmail(email.getText().toString());
						}
						if(!newpassword.getText().toString().equals("")){							
							mp.setPwd(newpassword.getText().toString());
						}
						mp.setTelphone(phone.getText().toString());
						// The row is persisted before finish(), so the next screen that reads the
						// database sees the new values.
						finalDb.update(mp);
						finish();
					}else{
						Toast.makeText(XiuGaiInformation.this, jp.getMsg(), Toast.LENGTH_LONG).show();
					}
				} catch (JsonSyntaxException e) {
					// A malformed reply only shows a toast; nothing is written locally.
					Toast.makeText(XiuGaiInformation.this, "数据解析错误", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				progressBar.setVisibility(View.GONE);
				Toast.makeText(XiuGaiInformation.this, "网络异常，修改信息失败", Toast.LENGTH_LONG).show();
			}
			
		});
		
	}
	
	
}
