/*
 * Runs the UnionPay payment step of ticket buying. It shows the order details passed in the
 * launching Intent and runs a five-minute countdown. A tap on the pay button asks the server for a
 * transaction number (tn) and hands it to the UnionPay plugin. The plugin's answer comes back in
 * onActivityResult: success calls payFinish, which has the server update the order and then opens
 * the order list, while a cancel restarts the countdown. The countdown is a self-reposting
 * runnable that reports through the handler, and the static time field is shared by the runnable,
 * the handler and the pay button.
 */
package com.valletia.haiqi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.valletia.model.JsonPage;
import com.valletia.model.MemberPage;
import com.valletia.model.OrderConfirmPage;
import com.valletia.util.AppManager;
import com.valletia.util.HttpUtils;
import com.valletia.util.UiUtil;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 支付功能 银联支付
 */
public class BuyTicketFour extends Activity {
    private Button paybtn; 
    private Handler handler;//实例化handler
    private  TextView bch,fcsj,xlmc,cxmc,ypzs,lx,ze,ps,zwh,timenum;//出发日期，车次类型，班次号，预留座数，联系电话etc
    private ProgressDialog 		mLoadingDialog	= null;// 加载状态

    /**
     * Passed unchanged as the mode argument of doStartUnionPayPlugin for every payment started
     * from this screen.
     */
    private String mMode = "00"; // 银联支付环境模式
    private long exitTime=0;//获取当前系列毫秒
    /**
     * Seconds left. Each run of the runnable lowers it by one, and it is left at -1 once the
     * countdown has run out, which is the value the pay button checks. Being static, it is shared
     * by every instance of this activity.
     */
    private static int time;//倒计时时间5分钟
    private FinalDb	finalDb;//数据库实例


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yinlianpay);
		 AppManager.getAppManager().addActivity(this);
        initView();// 初始化控件方法
    }

	/**
	 * 初始化控件方法
	 */
	private void initView() {
		//初始化数据库
		finalDb=FinalDb.create(BuyTicketFour.this, "haiqi", true);
		
		//获取控件id
		bch=(TextView) findViewById(R.id.bch);
		fcsj=(TextView) findViewById(R.id.fcsj);
		xlmc=(TextView) findViewById(R.id.xlmc);
		cxmc=(TextView) findViewById(R.id.cxmc);
		ypzs=(TextView) findViewById(R.id.ypzs);
		lx=(TextView) findViewById(R.id.lx);
		ze=(TextView) findViewById(R.id.ze);
		ps=(TextView) findViewById(R.id.ps);
		zwh=(TextView) findViewById(R.id.zwh);
		timenum=(TextView) findViewById(R.id.timenum);
		paybtn= (Button)findViewById(R.id.paybtn);
		//传值
	bch.setText(getIntent().getStringExtra("bcmc"));//班次号
	fcsj.setText(getIntent().getStringExtra("fcsh"));//发车时间
	xlmc.setText(getIntent().getStringExtra("xlmc"));//线路名称
	cxmc.setText(getIntent().getStringExtra("cxmc"));//车型名称
	ypzs.setText(getIntent().getStringExtra("ccr"));//乘车人
	lx.setText(getIntent().getStringExtra("dianhua"));//联系电话
	ze.setText(getIntent().getStringExtra("zhongjia"));//总额
	ps.setText(getIntent().getStringExtra("ps"));//配载
	zwh.setText(getIntent().getStringExtra("zwh"));//座位号
	
	//倒计时获取系统时间
	exitTime= System.currentTimeMillis();
	// The first run of the runnable lowers this to 299 at once, so the label first reads 4分59秒 and
	// time reaches -1 on the 301st run, about 300 seconds later.
	time=300;//设置5分钟
	// Shows 5分0秒 before the first tick: 300/60 = 5 minutes and 300%60 = 0 seconds.
	timenum.setText("剩余时间："+time/60+"分"+time%60+"秒");
	
	//倒计时 调用handle
			handler=new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Sent once time drops below zero, after the runnable has already stopped
                    // reposting itself. The toast only warns; the screen stays open until the user
                    // taps pay or goes back.
                    case 1:
                        handler.removeCallbacks(runnable);//倒计时结束时关闭自定义的runnable
                        UiUtil.MyToast("订单超时，请重新选择班次", BuyTicketFour.this);
                        break;
                    // Sent on every tick while time is zero or more, to redraw the minutes and
                    // seconds left.
                    case 2:
                        timenum.setText("剩余时间："+time/60+"分"+time%60+"秒");
                        break;
                }
            }
        };
       
        // runnable is an instance field initialised before onCreate runs, so it is non-null here.
        // Posting it starts the first tick at once.
        handler.post(runnable);//调用runnable
		
        paybtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println("尼玛的是多少啊"+time);
				// Only the exact value -1 counts as expired, and that is where the runnable leaves
				// time after its last run.
				if (time==-1) {
					UiUtil.MyToast("订单超时，请重新选择班次", BuyTicketFour.this);
					finish();
					//返回购票界面
					Intent intent =new Intent(BuyTicketFour.this, BuyTicketOne.class);
					startActivity(intent);
				}else {
					// Stops the countdown while the server and the plugin handle the payment. A
					// cancel in onActivityResult starts it again from the seconds still left.
					handler.removeCallbacks(runnable);//取消倒计时
					//获取tn(交易流水号)    ddh,price,payment
					 getTnData();//调用获取数据的方法
				}
			}
		});
	
	}
	/**
	 * 获取银联数据
	 */
	private void getTnData() {
		 mLoadingDialog	= ProgressDialog.show(this, "", "数据加载中,请稍候...", true);
	       
	        FinalHttp finalHttp=new FinalHttp();
	        AjaxParams ajaxParams = new AjaxParams();
	  
	        // The order number and total price come from extras set by the launching screen;
	        // payment names the payment channel.
	        ajaxParams.put("ddh", getIntent().getStringExtra("ddh"));
	        ajaxParams.put("price", getIntent().getStringExtra("zhongjia"));
	        ajaxParams.put("payment", "unionpay");
	        finalHttp.post(HttpUtils.url+"orderAction!getPayTn.action",ajaxParams,new AjaxCallBack<Object>() {
	        	
	        	@Override
	        	public void onSuccess(Object t) {
	        		super.onSuccess(t);
	        		mLoadingDialog.dismiss();
	        		System.out.println("订单请求返回数据："+t.toString());
	        		
	        		try {
	        	
	        			OrderConfirmPage result = JSON.parseObject(t.toString(),OrderConfirmPage.class);
	            		
	        			//判断请求是否成功
	            		if (result!=null&&result.isB()) {
	            			//判断tn是否为空
	                		if (result.getTn()!=null) {
	                			
	                			String tn = result.getTn();
								doStartUnionPayPlugin(BuyTicketFour.this, tn, mMode);
							} else {
								 Toast.makeText(BuyTicketFour.this, result.getResultMsg(), Toast.LENGTH_SHORT).show();
							}
	                		
						}else if (result!=null) {
							 Toast.makeText(BuyTicketFour.this, "请求失败", Toast.LENGTH_SHORT).show();							
						}else {
							 Toast.makeText(BuyTicketFour.this, "请求失败", Toast.LENGTH_SHORT).show();							
						}
						
					} catch (Exception e) {
						 Toast.makeText(BuyTicketFour.this, "数据解析失败", Toast.LENGTH_SHORT).show();
					}
	        	}
	        	@Override
	        		public void onFailure(Throwable t, String strMsg) {
	        			super.onFailure(t, strMsg);
	        			// The loading dialog is dismissed on failure as well as on success, so it
	        			// cannot stay on screen.
	        			mLoadingDialog.dismiss();
	        			 Toast.makeText(BuyTicketFour.this, "网络异常", Toast.LENGTH_SHORT).show();
	        		}
	        	});	
		
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
    	System.out.println("requestCode:"+requestCode+"||resultCode:"+resultCode);
    	 // Only RESULT_OK with request code 10 is handled. Any other result shows no dialog and
    	 // leaves the countdown stopped.
    	 if (resultCode == RESULT_OK) {
             switch (requestCode) {
             // 处理被调起的支付control后的返回数据
             case 10:
                 String msg = "";
                 // 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
                 if (data == null) {
                     msg = "支付失败！";
                 } else {
                     String str = data.getExtras().getString("pay_result");
                     if (str.equalsIgnoreCase("success")) {
                         // Success starts the server notification in payFinish before the result
                         // dialog below is shown.
                         msg = "支付成功！";
                         //返回请求结果
                         payFinish();
                     } else if (str.equalsIgnoreCase("fail")) {
                         msg = "支付失败！";
                     } else if (str.equalsIgnoreCase("cancel")) {
                         // A cancel posts the runnable again, so the countdown resumes from the
                         // remaining seconds.
                         msg = "用户取消了支付";
                         //重新启动倒计时
                         handler.post(runnable);
                     }
                 }

                 // The result dialog is built for every handled result, including a null Intent.
                 AlertDialog.Builder builder = new AlertDialog.Builder(this);
                 builder.setTitle("支付结果通知");
                 builder.setMessage(msg);
                 builder.setInverseBackgroundForced(true);
                 builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                         dialog.dismiss();
                     }
                 });
                 builder.create().show();
                 break;

             }
         }
    }

    /**
     * 通知服务器改变订单状态
     */
	public void payFinish() {
		  // Called only after the plugin reports success. It sends the order number, price, route
		  // stops, vehicle name and user id.
		  mLoadingDialog	= ProgressDialog.show(this, "", "正在通知后台改变订单状态,请稍候...", true);
        // ddh,zpk,更该订单状态
        AjaxParams params = new AjaxParams();
        params.put("ddh", getIntent().getStringExtra("ddh"));
        params.put("zpk", getIntent().getStringExtra("zhongjia"));
        params.put("lc", getIntent().getStringExtra("lc"));//途径站名称
        params.put("cxmc", getIntent().getStringExtra("cxmc"));//车次名称
        // Takes the uid of the first MemberPage row in the local haiqi database, so at least one
        // member row must be stored before payment.
        params.put("uid",finalDb.findAll(MemberPage.class).get(0).getUid()+"");//用户ID
       
        FinalHttp fh = new FinalHttp();
        fh.post(HttpUtils.url+"/orderAction!updateDdzt.action", params,new AjaxCallBack() {
        	@Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                mLoadingDialog.dismiss();
                Toast.makeText(BuyTicketFour.this, "网络异常", Toast.LENGTH_SHORT) .show(); 
            }
            @Override
            public void onSuccess(Object t) {
               String result = t.toString();
               System.out.println("支付结果通知后台返回成功："+result);
               mLoadingDialog.dismiss();
               //解析后台的返回值
            	try {
                	//后台返回是否成功  返回订单信息
                	JsonPage mData=JSON.parseObject(t.toString(),JsonPage.class);		
                	// On success the screen closes and the order list opens. Otherwise the
                	// server's message is shown and the user stays on this screen.
                	if (mData.isSuccess()) {					
						// 请求成功
                		//返回信息
                		 Toast.makeText(BuyTicketFour.this, mData.getMsg(), Toast.LENGTH_LONG) .show();
                		 finish();
                		 Intent intent=new Intent(BuyTicketFour.this, DingDanActivity.class);
                		 startActivity(intent);
					
				}else {
					//请求出现异常
					 Toast.makeText(BuyTicketFour.this, mData.getMsg(), Toast.LENGTH_LONG) .show();
				}
			} catch (Exception e) {
				// Parsing errors and a null reply object both end here.
				UiUtil.MyToast("服务器异常，请联系客服！", BuyTicketFour.this);
			}
            }
        });

	}
    /**
     * Besides closing the screen, it removes the pending tick so the countdown stops.
     */
    public void back(View v){
        this.finish();
        //销毁run
        handler.removeCallbacks(runnable);
    }

    /**
     * Starts the plugin's PayActivity for transaction number tn in the given mode, with the two
     * null arguments passed through. The outcome arrives in onActivityResult.
     */
    public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
    	
    	UPPayAssistEx.startPayByJAR(activity,
					PayActivity.class, null, null, tn, mode);
    }
    // 倒计时runnable
         Runnable runnable = new Runnable() {
         // Each run lowers time by one. While time is still zero or more, it refreshes the label
         // via message 2 and reschedules itself after 1000 ms; otherwise it sends message 1 and
         // stops.
         public void run() {
          time--;
          if (time<0) {
          	//倒计时为0时结束
                Message msg = new Message();
                msg.what = 1;//标志为1
                handler.sendMessage(msg);
                }else {
            	//正在倒计时
			  Message msg = new Message();
              msg.what = 2;//标志为2
              handler.sendMessage(msg);
              handler.postDelayed(runnable, 1000);//设置时间间隔1000=1秒 调用runnable
                }
         }
         };
         @Override
         public boolean onKeyDown(int keyCode, KeyEvent event) {
		         	  // Only the first back press (repeat count 0) cancels the countdown.
		         	  // Returning the super result keeps the default back behaviour.
		         	  if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0 ) {
			         	  //取消倒计时
				           this.handler.removeCallbacks(this.runnable); }
			       	 return super.onKeyDown(keyCode, event);
				    	}
		  
		         @Override
		         protected void onDestroy() {
		       	  // Removing the callback stops a pending tick from reaching the handler after the
		       	  // activity is destroyed.
		       	  this.handler.removeCallbacks(this.runnable); //退出时取消
		       	  super.onDestroy();
		        	  }
		         
}
