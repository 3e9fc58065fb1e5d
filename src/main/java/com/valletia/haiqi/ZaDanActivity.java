/*
 * Egg-smashing reward screen that loads the remaining smash count and the gold total from the
 * first stored MemberPage row. The three egg layouts share one click flow: with a stored count of
 * zero or less a dialog is shown; otherwise, while no request is pending, a random reward of 1–10
 * is drawn and the egg image is swapped. After one second, getZaDang posts the new gold total and
 * the decremented count. On success the local row is updated and HuanYuanegg resets the eggs; on
 * failure the count is restored. The digging flag keeps a second smash from starting before the
 * reply arrives.
 */
package com.valletia.haiqi;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.valletia.model.JsonPage;
import com.valletia.model.MemberPage;
import com.valletia.util.HttpUtils;

import java.util.Random;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ZaDanActivity extends Activity{

	private RelativeLayout egglay1,egglay2,egglay3;
	private ImageView img1,img2,img3,chuizi1,chuizi2,chuizi3;
	private TextView choujiangnum,jinbinum;
	private Button duihuanbtn;
	/**
	 * Static, so it is shared by every instance of this activity; initView reloads it from the
	 * database each time.
	 */
	private static int dig_egg_count;
	private ProgressDialog mLoadingDialog	= null;
	private FinalDb finalDb;
	/**
	 * Holds the stored gold total after initView, but each smash overwrites it with that smash's
	 * reward, which is what getZaDang and the success dialog use.
	 */
	private int gold;
	private boolean digging;// 砸蛋请求返回前不再接受点击
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zadanlay);
		initView();
	}
	private void initView() {
		finalDb=FinalDb.create(this, "haiqi", true);
		dig_egg_count=finalDb.findAll(MemberPage.class).get(0).getDig_egg_count();
		gold=finalDb.findAll(MemberPage.class).get(0).getGold();
		System.out.println("进砸蛋界面获取剩余砸蛋数："+dig_egg_count);
		egglay1=(RelativeLayout) findViewById(R.id.egglay);
		egglay2=(RelativeLayout) findViewById(R.id.egglay2);
		egglay3=(RelativeLayout) findViewById(R.id.egglay3);
		img1=(ImageView) findViewById(R.id.egg);
		img2=(ImageView) findViewById(R.id.egg2);
		img3=(ImageView) findViewById(R.id.egg3);
		chuizi1=(ImageView) findViewById(R.id.chuizi);
		chuizi2=(ImageView) findViewById(R.id.chuizi2);
		chuizi3=(ImageView) findViewById(R.id.chuizi3);
		choujiangnum=(TextView) findViewById(R.id.choujiangnum);
		jinbinum=(TextView) findViewById(R.id.jinbinum);
		duihuanbtn=(Button) findViewById(R.id.duihuanbtn);
		
		choujiangnum.setText(""+finalDb.findAll(MemberPage.class).get(0).getDig_egg_count());
		jinbinum.setText(""+finalDb.findAll(MemberPage.class).get(0).getGold());
		
		egglay1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The limit check reads the stored count, not dig_egg_count. The stored value only
				// changes after a successful reply or a network failure.
				int i = finalDb.findAll(MemberPage.class).get(0).getDig_egg_count();
				if(i<=0){
					showDialog("您今天已经没有砸金蛋的机会了");
				}else if(!digging){
					digging=true;
					// Reward of 1 to 10 coins
					Random r=new Random();
					gold = r.nextInt(10)+1;
					img1.setBackgroundResource(R.drawable.img_4);
					chuizi1.setVisibility(View.GONE);
					// The one-second delay lets the smashed egg image show before the blocking
					// loading dialog appears.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							getZaDang();
						}
					}, 1000);
					
				}
			}
		});
		// Same flow as the first egg, applied to the second egg's image and hammer.
		egglay2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int i = finalDb.findAll(MemberPage.class).get(0).getDig_egg_count();
				if(i<=0){
					showDialog("您今天已经没有砸金蛋的机会了");
				}else if(!digging){
					digging=true;
					Random r=new Random();
					gold = r.nextInt(10)+1;
					img2.setBackgroundResource(R.drawable.img_4);
					chuizi2.setVisibility(View.GONE);
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							getZaDang();
						}
					}, 1000);
					
				}
			}
		});
		// Same flow as the first egg, applied to the third egg's image and hammer.
		egglay3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int i = finalDb.findAll(MemberPage.class).get(0).getDig_egg_count();
				if(i<=0){
					showDialog("您今天已经没有砸金蛋的机会了");
				}else if(!digging){
					digging=true;
					Random r=new Random();
					gold = r.nextInt(10)+1;
					img3.setBackgroundResource(R.drawable.img_4);
					chuizi3.setVisibility(View.GONE);
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							getZaDang();
						}
					}, 1000);
					
				}
			}
		});
		
		duihuanbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ZaDanActivity.this,ChouJiangActivity.class);
				startActivity(intent);
			}
		});
		
		
		
	}
	private void getZaDang() {
		mLoadingDialog = ProgressDialog.show(ZaDanActivity.this, "","正在加载数据,请稍候...", true);
		// The count is decremented up front and restored if the request fails
		dig_egg_count--;
		AjaxParams params=new AjaxParams();
		// The server receives totals, not deltas. For example, stored gold 20 with a reward of 7
		// is sent as "27", and a count of 3 is sent as "2" because it was already decremented.
		params.put("gold", gold+finalDb.findAll(MemberPage.class).get(0).getGold()+"");
		params.put("dig_egg_count", dig_egg_count+"");
		params.put("telphone", finalDb.findAll(MemberPage.class).get(0).getTelphone());
		FinalHttp fh=new FinalHttp();
		fh.post(HttpUtils.url+"memberAction!updateMemberCoin.action", params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				mLoadingDialog.dismiss();
				// Cleared before parsing, so another smash is allowed whatever the reply contains.
				digging=false;
				try {
					Gson gson=new Gson();
					JsonPage jp = gson.fromJson(t.toString(), JsonPage.class);
					if(jp.isSuccess()){
						System.out.println("抽奖后获取剩余抽奖数"+dig_egg_count);
						MemberPage mp = finalDb.findAll(MemberPage.class).get(0);
						// Adds the reward to the stored gold, which gives the same total that was
						// sent to the server.
						mp.setGold(mp.getGold()+gold);
						mp.setDig_egg_count(dig_egg_count);
						finalDb.update(mp);
						
						showDialog("您获得了"+gold+"个金币");
						HuanYuanegg();
					}else{
						// Only the field is restored here, because the database count was never
						// decremented, so the two values agree again.
						dig_egg_count=dig_egg_count+1;
						Toast.makeText(ZaDanActivity.this,jp.getMsg(), Toast.LENGTH_SHORT).show();
					}
				} catch (JsonSyntaxException e) {
					dig_egg_count=dig_egg_count+1;
					Toast.makeText(ZaDanActivity.this, "数据解析异常", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				mLoadingDialog.dismiss();
				digging=false;
				// Restores the count and also writes it to the stored row; the stored gold is left
				// unchanged.
				dig_egg_count=dig_egg_count+1;
				MemberPage mp = finalDb.findAll(MemberPage.class).get(0);
				mp.setDig_egg_count(dig_egg_count);
				finalDb.update(mp);
				Toast.makeText(ZaDanActivity.this, "网络异常"+strMsg, Toast.LENGTH_SHORT).show();
			}
			
		});
		
	}
	
	
	/**
	 * Shows a message in the update_layout dialog; both of its buttons only dismiss it.
	 */
	private void showDialog(String s){
		final Dialog dialog=new Dialog(ZaDanActivity.this,R.style.dialog);
		dialog.setContentView(R.layout.update_layout);
		TextView update_replain=(TextView) dialog.findViewById(R.id.update_replain);
		Button updateBtn=(Button) dialog.findViewById(R.id.updateBtn);
		Button cancelBtn=(Button) dialog.findViewById(R.id.cancelBtn);
		update_replain.setText(s);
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
	 * Restores all three eggs and hammers to their unsmashed state, then refreshes both counters
	 * from the row that the success path has just updated.
	 */
	private void HuanYuanegg() {
		egglay1.setVisibility(View.VISIBLE);
		egglay2.setVisibility(View.VISIBLE);
		egglay3.setVisibility(View.VISIBLE);
		img1.setVisibility(View.VISIBLE);
		img2.setVisibility(View.VISIBLE);
		img3.setVisibility(View.VISIBLE);
		chuizi1.setVisibility(View.VISIBLE);
		chuizi2.setVisibility(View.VISIBLE);
		chuizi3.setVisibility(View.VISIBLE);
		img1.setBackgroundResource(R.drawable.eggs_bg);
		img2.setBackgroundResource(R.drawable.eggs_bg);
		img3.setBackgroundResource(R.drawable.eggs_bg);
		jinbinum.setText(""+finalDb.findAll(MemberPage.class).get(0).getGold());
		choujiangnum.setText(""+finalDb.findAll(MemberPage.class).get(0).getDig_egg_count());
		
	}
	
	
	
}
