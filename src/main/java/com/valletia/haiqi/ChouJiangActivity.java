/*
 * Shows the logged-in member's draw codes and trades gold for new ones, with each code costing 50
 * gold. The uid and gold balance come from the first MemberPage row in the local "haiqi" database,
 * so a stored member is required before this screen opens. getData fetches and lists the codes;
 * the confirm button checks the typed count against the balance and calls getGoldData. On success,
 * that method lowers and saves the local balance, then calls getData again so the list shows the
 * new codes.
 */
package com.valletia.haiqi;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.valletia.adapter.ChouJiangQuanAdapter;
import com.valletia.model.JsonPage;
import com.valletia.model.MemberPage;
import com.valletia.model.WxMemberDrawCodeModel;
import com.valletia.util.HttpUtils;
import com.valletia.util.UiUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ChouJiangActivity extends Activity {
	private Button duihuan,sure,quxiao;
	private TextView numtv;
	private EditText numet;
	private FinalDb finalDb;
	/**
	 * num is the last accepted count to exchange; goldnum mirrors the member's stored gold and is
	 * kept in step with the database after each successful exchange.
	 */
	private int num,goldnum;
	private ListView lv;
	private ChouJiangQuanAdapter chouJiangQuanAdapter;
	private List<WxMemberDrawCodeModel> wxMemberDrawCodeModels=new ArrayList<WxMemberDrawCodeModel>();
	private ProgressDialog mLoadingDialog = null;
	private View duihuanlay;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choujiang);
		initView();
		getData();
	}
	
	private void initView(){
		finalDb = FinalDb.create(this, "haiqi", true);
		numtv=(TextView)findViewById(R.id.numtv);
		duihuan=(Button)findViewById(R.id.duihuan);
		sure=(Button)findViewById(R.id.sure);
		quxiao=(Button)findViewById(R.id.quxiao);
		numet=(EditText)findViewById(R.id.numet);
		duihuanlay=findViewById(R.id.duihuanlay);
		lv=(ListView)findViewById(R.id.lv);
		// Reads the first stored member; with no stored member this get(0) throws and the screen
		// fails to start.
		goldnum=finalDb.findAll(MemberPage.class).get(0).getGold();
		numtv.setText(goldnum+"");
		duihuan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				duihuanlay.setVisibility(View.VISIBLE);
				duihuan.setVisibility(View.GONE);
			}
		});
		quxiao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				duihuanlay.setVisibility(View.GONE);
				duihuan.setVisibility(View.VISIBLE);
			}
		});
		sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The regex also accepts an empty string, so the separate length check is what
				// rejects empty input before parseInt runs.
				if(isNumeric(numet.getText().toString())&&numet.getText().toString().length()>0){
					if(Integer.parseInt(numet.getText().toString())>0){
						num=Integer.parseInt(numet.getText().toString());
						// The cost is computed as a long; for example, with 120 gold, a count of 2
						// costs 100 and is sent, while 3 costs 150 and shows the "not enough gold"
						// dialog.
						if(goldnum-(num*50L)>=0){
							getGoldData();
						}else{
							showDialog("您的金币数不足");}}else{
							showDialog("兑换抽奖券数量必须为正整数");
						}
				}else{
					showDialog("兑换抽奖券数量请输入数字");
				}
			}
		});
		
		
	}
	private void getData(){
		mLoadingDialog = ProgressDialog.show(ChouJiangActivity.this, "",
				"数据加载中,请稍候...", true);
		lv.setVisibility(View.GONE);
		FinalHttp finalHttp=new FinalHttp();
		AjaxParams ajaxParams = new AjaxParams();
		System.out.println("用户保存数量="+finalDb.findAll(MemberPage.class).size());
		System.out.println(finalDb.findAll(MemberPage.class).get(0).getUid()+"");
		ajaxParams.put("uid", finalDb.findAll(MemberPage.class).get(0).getUid()+"");
		finalHttp.post(HttpUtils.url+"drawCodeAction!getDrawCode.action", ajaxParams, new AjaxCallBack<Object>() {
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				mLoadingDialog.dismiss();
				lv.setVisibility(View.VISIBLE);
				try {
					// The response body is a bare JSON array of draw codes rather than a JsonPage
					// envelope; on an empty result no adapter is set, and a parse error shows a
					// toast.
					wxMemberDrawCodeModels=JSON.parseArray(t.toString(), WxMemberDrawCodeModel.class);
					if(wxMemberDrawCodeModels.size()!=0&&wxMemberDrawCodeModels!=null){
						chouJiangQuanAdapter=new ChouJiangQuanAdapter(ChouJiangActivity.this, wxMemberDrawCodeModels);
						lv.setAdapter(chouJiangQuanAdapter);
					}
				} catch (Exception e) {
					UiUtil.MyToast("数据解析异常", ChouJiangActivity.this);
				}
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				mLoadingDialog.dismiss();
				Toast.makeText(ChouJiangActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	private void getGoldData(){
		mLoadingDialog = ProgressDialog.show(ChouJiangActivity.this, "",
				"数据加载中,请稍候...", true);
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("uid", finalDb.findAll(MemberPage.class).get(0).getUid()+"");
		// The count is sent exactly as typed, and the confirm handler has already checked it as a
		// positive number that the balance covers.
		ajaxParams.put("count", numet.getText().toString());
		ajaxParams.put("codefrom", "1");
		FinalHttp finalHttp=new FinalHttp();
		finalHttp.post(HttpUtils.url+"drawCodeAction!addDrawCode.action", ajaxParams, new AjaxCallBack<Object>() {
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				mLoadingDialog.dismiss();
				Gson gson=new Gson();
				JsonPage data= gson.fromJson(t.toString(), JsonPage.class);
				// Only a success flag from the server changes the local balance; on failure the
				// server's message is shown and nothing is stored.
				if(data.isSuccess()){
					showDialog("恭喜你兑换成功");
					MemberPage memberPage=finalDb.findAll(MemberPage.class).get(0);
					// The new balance is computed from goldnum and the field's current text at the
					// time the response arrives, at 50 gold per code, then written back to the
					// stored member and to the label.
					memberPage.setGold(goldnum-Integer.parseInt(numet.getText().toString())*50);
					goldnum=memberPage.getGold();
					finalDb.update(memberPage);
					numtv.setText(goldnum+"");
					// Fetching again brings in the codes just added on the server.
					getData();
				}else{
					Toast.makeText(ChouJiangActivity.this, data.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				mLoadingDialog.dismiss();
				Toast.makeText(ChouJiangActivity.this, "连接超时", Toast.LENGTH_LONG).show();
			}
		});
	
	}
	 /**
	  * Both dialog buttons only dismiss it, so it serves as a one-message notice whatever the
	  * buttons are labelled.
	  */
	 private void showDialog(String msg) {
			final Dialog dialog = new Dialog(this,R.style.dialog);
			dialog.setContentView(R.layout.update_layout);
			TextView update_replain = (TextView) dialog.findViewById(R.id.update_replain);
			Button updateBtn = (Button) dialog.findViewById(R.id.updateBtn);
			Button cancelBtn = (Button) dialog.findViewById(R.id.cancelBtn);
			update_replain.setText(msg);
			updateBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();

		}
		 /**
		  * Accepts only ASCII digits, with no sign or decimal point, so negative and fractional
		  * input is rejected here before any parsing.
		  */
		 public static boolean isNumeric(String str){ 
		        Pattern pattern = Pattern.compile("[0-9]*"); 
		        return pattern.matcher(str).matches();    
		    } 

}
