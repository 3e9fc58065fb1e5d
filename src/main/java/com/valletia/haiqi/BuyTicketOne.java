/*
 * Builds the ticket search form. Departure stations are read from a bundled SQLite database,
 * destinations for the current departure code are fetched from the server and cached in the local
 * haiqi database, and a list of departure dates is generated. The departure, date and time buttons
 * share one list dialog, whose chosen item updates both the button text and the matching query
 * field. Picking a station also regenerates the dates and refetches the destinations. The
 * destination button opens a separate picker whose answer returns in onActivityResult, and search
 * passes all query fields to BuyTicketTwo.
 */
package com.valletia.haiqi;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.valletia.adapter.ScheDatesAdapter;
import com.valletia.adapter.StartTimeAdapter;
import com.valletia.adapter.StationAdapter;
import com.valletia.model.Purpose;
import com.valletia.model.StartStationModel;
import com.valletia.model.StartTimeModel;
import com.valletia.util.AppManager;
import com.valletia.util.DBHelper;
import com.valletia.util.DateUtil;
import com.valletia.util.HttpUtils;
import com.valletia.util.UiUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 车票预订
 */
public class	BuyTicketOne extends Activity {

	int fininshedCount =0;
	SQLiteDatabase database;	//数据库
	List			scheDates	=new ArrayList();
	List			stationDatas = new ArrayList();//始发站数据
	Button			start_site;	// 出发地
	Button			searchBt;	// 搜索
	Button			dateBt;		// 出发日期
	Button			timeBt;		// 出发时间
	Button			destinationEt; //目的站点
	private Dialog	dialog;
	DBHelper			helper;
	private ProgressDialog 		mLoadingDialog	= null;// 加载状态
	private	FinalDb			 finalDb;//数据库实例
	/**
	 * Departure code sent with the first destination request, before any station is picked. It is
	 * replaced by the code of the station chosen in the dialog.
	 */
	String czbh="4";//出发站编号
	/**
	 * Read from the destination button text when search is tapped.
	 */
	String ddzm="";//目的站名
	String fcrq="";//发车日期
	/**
	 * Together with fcsj_e, the default range 00:00 to 24:00 covers the whole day until a time
	 * slot is picked.
	 */
	String fcsj_b="00:00";//发车时间开始
	String fcsj_e="24:00";//发车时间结束
	String zmbh="";//目的站编号
	private          List<Purpose>           purposes   = new ArrayList<Purpose>();// 目的站点

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_tickey_one);
		 AppManager.getAppManager().addActivity(this);
		initView();
	}
	 
	 /**
	  * 数据初始化
	  */
	public void initView() {
		//初始化数据库实例
		 finalDb=FinalDb.create(BuyTicketOne.this, "haiqi", true);
		start_site=(Button) findViewById(R.id.start_site);
		dateBt=(Button) findViewById(R.id.date);
		timeBt=(Button) findViewById(R.id.time);
		searchBt =(Button) findViewById(R.id.search);
		destinationEt=(Button) findViewById(R.id.destination);
		//获取目的站
		 destinationEt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The picker opens only once destinations have loaded. purposes goes in as a
				// serialized list, and the picker's answer comes back under request code 1.
				if (  purposes!=null&&purposes.size()!=0) {
					Intent i = new Intent(BuyTicketOne.this, DesitationActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("beanlist", (Serializable) purposes);//传递给另一个activity
					i.putExtras(mBundle);
					startActivityForResult(i, 1);
				}	
			}
		});
		
		//点击出发地
		start_site.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StationAdapter adapter = new StationAdapter(stationDatas, BuyTicketOne.this);
				companySelectDialog(start_site,adapter,"出发地");
			}
		});
		
		//点击开行日期
		dateBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ScheDatesAdapter adapter =new ScheDatesAdapter(scheDates, BuyTicketOne.this);	
				companySelectDialog(dateBt,adapter,"出发日期");
			}
		});
		//点击开行时间
		timeBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StartTimeAdapter adapter =new StartTimeAdapter(BuyTicketOne.this);	
				companySelectDialog(timeBt,adapter,"出发时间");
			}
		});
		//点击搜索
		searchBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ddzm=destinationEt.getText().toString().trim();
				// 请选择 is treated as the unselected placeholder; any other text on the destination
				// button is sent as the destination name.
				if ("请选择".equals(ddzm)) {//判断目的站是否为请选择
					Toast.makeText(BuyTicketOne.this, "请输入到达城市！", Toast.LENGTH_LONG).show();
				}else {
					Intent i = new Intent(BuyTicketOne.this, BuyTicketTwo.class);
					i.putExtra("czbh", czbh);// 出发地编号
					i.putExtra("ddzm", ddzm);// 目的站点名称
					i.putExtra("fcrq", fcrq);// 发车日期
					i.putExtra("fcsj_b", fcsj_b);// 开始发车时间
					i.putExtra("fcsj_e", fcsj_e);// 结束发车时间
					i.putExtra("zmbh", zmbh);// 目的地编号
					System.out.println("目的站点名称："+ddzm+"目地站点id"+zmbh+"出发站id"+czbh);
					startActivity(i);
				}	
			}
		});
	
			//从数据库获取始发站数据
		getStationDataFromNative();
		//发送网络获取目的站点数据
		getStationDatas();
		//生成出发日期
		getScheDatesFromNative(3);
	}
	/**
	 * 获取并更新目的站数据
	 */
	private void getStationDatas() {
		// Runs at start and again each time a departure station is picked. Each success replaces
		// purposes with the parsed server reply.
		mLoadingDialog	= ProgressDialog.show(this, "", "数据加载中,请稍候...", true);
		
	      AjaxParams ajaxParams=new AjaxParams();
	       ajaxParams.put("czbh", czbh);
	       FinalHttp finalHttp=new FinalHttp();
	       finalHttp.post(HttpUtils.url+"purposeAction!getPurposes.action",ajaxParams,new AjaxCallBack<Object>() {
				@Override
	   			public void onSuccess(Object t) {
	   				super.onSuccess(t);
	   				mLoadingDialog.dismiss();
	   				try {
	   					//解析数据
	   					purposes =JSONArray.parseArray(t.toString(), Purpose.class);
	   					//判断解析是否正确
	   					if ( purposes==null||purposes.size()==0) {
	   						UiUtil.MyToast("暂无数据", BuyTicketOne.this);
	   					}else {
	   						//删除数据库目的站表是数据
	   						finalDb.deleteByWhere(Purpose.class, null);
	   						//存入新的数据到数据库目的站表
	   						for (int i = 0; i < purposes.size(); i++) {				
								// The stored Purpose rows are removed with no where clause and
								// then each parsed destination is saved, so the local table
								// follows the latest reply for this departure code.
								finalDb.save(purposes.get(i));
							}
	   						//设置目的站为第一条数据
	   						destinationEt.setText(purposes.get(0).getZdmc());
	   						// The first destination becomes the default, setting both the button
	   						// text and zmbh, so a search works without opening the picker.
	   						zmbh=purposes.get(0).getZmbh();
	   					}
	   				} catch (Exception e) {
	   					// If parsing throws, purposes keeps its previous value because the
	   					// assignment never completes.
	   					UiUtil.MyToast("数据解析异常", BuyTicketOne.this);
	   				}
	   			}
	   			@Override
	   			public void onFailure(Throwable t, String strMsg) {
	   				super.onFailure(t, strMsg);
	   				mLoadingDialog.dismiss();
	   				UiUtil.MyToast("网络异常", BuyTicketOne.this);
	   			}
	   			});
	}
	  @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        switch (requestCode) {
	            case 1:
	                // The result code is not checked: any returned Intent updates the destination
	                // from its name and code extras, and a null Intent leaves it unchanged.
	                if(data!=null) {
	                    destinationEt.setText(data.getStringExtra("name"));
	                    zmbh=data.getStringExtra("code");
	                }
	                break;
	            default:
	                break;
	        }
	    }

	/**
	 * 选择发车站，日期，时间弹框
	 */
	public void companySelectDialog(final Button view,
		BaseAdapter adapter,String titleStr) {
	// One dialog serves three pickers. The adapter passed in decides the list's item type, and the
	// click handler below branches on that type.
	dialog = new Dialog(this, R.style.dialog);
	dialog.setContentView(R.layout.dialog_list);
	TextView title = (TextView) dialog.findViewById(R.id.title);
	title.setText(titleStr);
	ListView dialog_list = (ListView) dialog.findViewById(R.id.dialog_list);
	LinearLayout tip_msg = (LinearLayout) dialog.findViewById(R.id.tip_msg);
	
	dialog_list.setAdapter(adapter);
	tip_msg.setVisibility(View.GONE);
	dialog_list.setVisibility(View.VISIBLE);
	
	dialog_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, int position,
				long id) {
			Object model = parent.getItemAtPosition(position);
			// A station pick regenerates the dates from its PBTS count, which resets the date
			// button to its first entry, and refetches destinations, which resets the destination
			// after a successful load.
			if (model instanceof StartStationModel) {// 点击发车站
				StartStationModel	station	=(StartStationModel) model;
				view.setText(station.getCZMC());
				czbh=station.getCZBH();//获取出发地编号
				getScheDatesFromNative(station.getPBTS());// 生成排班日期，参数是排班的数量
				getStationDatas();//重新获取并更新目的站数据
			
			}else if(model instanceof StartTimeModel){//点击发车时间
					StartTimeModel	time =	(StartTimeModel) model;
					view.setText(time.getItem_value());
			        fcsj_b=time.getTime_b();//选择开始发车
			        fcsj_e=time.getTime_e();//选择结束发车时间
				}else if(model instanceof String) {
					view.setText(""+model);
				   fcrq=""+model;//选择日期
				}
				dialog.dismiss();
			}
	});
	
	dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
		
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
       	   // Cancels the dialog on the first back press. Returning false lets the default key
       	   // handling run as well.
       	   if ( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 ) {
          	dialog.cancel();
          }
       	return false;
		}
	});
	
	dialog.show();
	}
	/**
	 * 读取数据库中的始发站数据
	 */
	public void getStationDataFromNative() {
		fininshedCount++;
		helper	=new DBHelper(this);
		
		try {
			// An IOException from createDataBase is only printed, so the query below runs against
			// whatever database the helper then opens.
			helper.createDataBase();
		} catch (IOException e) {	
			e.printStackTrace();
		}
		database = 	helper.getReadableDatabase();
		
		//查询
		Cursor cursor = database.rawQuery("select * from station where '1'=?", new String[] {"1"});
		while (cursor.moveToNext()) {
			StartStationModel	station = new	StartStationModel();
			station.setCZMC(cursor.getString(0));
			station.setCZBH(cursor.getString(1));
			// Integer.valueOf throws NumberFormatException if the stored count is not a number.
			station.setPBTS(Integer.valueOf(cursor.getString(2)));//获取排班数据
			
	        this.stationDatas.add(station);
	        System.out.println("=========================="+cursor.getString(0)+"|"+cursor.getString(1)+"|"+cursor.getString(2));
	    }
		cursor.close();
		database.close();
		// Shows the first station as the default, so the station table must hold at least one row
		// or get(0) throws.
		start_site.setText(((StartStationModel)stationDatas.get(0)).getCZMC());
	}
	/**
	 * 生成出发日期
	 * @param n 排班天数
	 */
	public void getScheDatesFromNative(int n){
		// DateUtil.getDates(n) supplies the selectable dates, and the first one becomes the
		// default on the button and in fcrq, so the list must not be empty. At start n is 3; after
		// a station pick it is that station's PBTS.
		scheDates=	DateUtil.getDates( n);
		dateBt.setText(""+scheDates.get(0));
		fcrq=""+scheDates.get(0);
	}
	/**
	 * 点击回退
	 * @param v
	 */
	 public void back(View v){
	        // Only closes this screen; the back key keeps its default handling.
	        this.finish();
	    }
}
