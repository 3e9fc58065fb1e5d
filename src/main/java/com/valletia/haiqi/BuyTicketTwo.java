/*
 * Shows the bus schedules for the route and date passed in the launching Intent, lets the user
 * step the date by one day, and sorts the list by remaining seats or by price. getStationData
 * posts the Intent extras to the server, parses the returned schedules, drops those priced "0",
 * and binds the remaining ones to the list through guolvoutBusList. changeDay writes the new date
 * back into the Intent and reloads, so the Intent extras act as the screen's shared query state.
 * sortBuses sorts guolvoutBusList in place and records the last sort, so each reload puts the same
 * order back.
 */
package com.valletia.haiqi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.valletia.adapter.OutBusListViewAdapter;
import com.valletia.model.JsonPage;
import com.valletia.model.MemberPage;
import com.valletia.model.Purpose;
import com.valletia.model.ScheduledBusModel;
import com.valletia.util.AppManager;
import com.valletia.util.HttpUtils;
import com.valletia.util.SoapUtils;
import com.valletia.util.UiUtil;
import com.valletia.view.SmoothProgressBar;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 班次列表
 */
public class BuyTicketTwo extends Activity {

	private LinearLayout up_day_btn,next_day_btn,full_ticket_btn,full_price_btn ,tip_msg;
	private SmoothProgressBar progressBar;
	private ListView out_sellable_lv;
	private View fixheaderView;// 悬浮头标
	private TextView out_bus_search_date;

	OutBusListViewAdapter outBusListViewAdapter;
	/**
	 * Each sort button's flag flips on every click before sorting, so the first click sorts
	 * ascending (true), the second descending, and so on; getStationData also reads these flags
	 * when it puts the last sort back.
	 */
	private boolean full_ticket_click = false;
	private boolean full_price_click= false;
	private Boolean sortSeats;// 上次排序：余票为true，票价为false，未排序为null

	private Handler mHandler = new Handler();
	private ProgressDialog mLoadingDialog = null;
	
	/**
	 * Both the parsing and the formatting in changeDay use this pattern, which must match the
	 * "fcrq" extra; a value in another shape fails to parse, and the day buttons then do nothing.
	 */
	private DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	private int year;
	private int month;
	private int day;

	private String startSiteName, startSiteNamePart, endSiteName, endSiteNamePart, scheduleDate, scheduleCompanyCode;
	private SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
	private int days;
	private List<ScheduledBusModel> outBusList = new ArrayList<ScheduledBusModel>();
	/**
	 * Holds the schedules the adapter shows, after the zero-price rows are removed; outBusList
	 * keeps the unfiltered parse result.
	 */
	private List<ScheduledBusModel> guolvoutBusList = new ArrayList<ScheduledBusModel>();

	private FinalDb finalDb;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.out_bus_list_main);    
		AppManager.getAppManager().addActivity(this);
		initView();
		getStationData();
	}
	
	/**
	 * Every request reads the query fields from the Intent extras, so a date changed in changeDay
	 * is picked up here without further arguments.
	 */
	private void getStationData(){
		mLoadingDialog = ProgressDialog.show(this, "", "正在努力的获取班次列表中,请稍候...", true);
		out_bus_search_date.setText(getIntent().getStringExtra("fcrq"));
		// Emptying the shown list and detaching the adapter first keeps the previous day's
		// schedules from staying on screen, and from being added twice, while the new request runs
		// or if it fails.
		guolvoutBusList.clear();
		out_sellable_lv.setAdapter(null);
		AjaxParams params = new AjaxParams();
		params.put("czbh",getIntent().getStringExtra("czbh"));
		params.put("ddzm",getIntent().getStringExtra("ddzm"));
		params.put("fcrq", getIntent().getStringExtra("fcrq"));
		params.put("fcsj_b", getIntent().getStringExtra("fcsj_b"));
		params.put("fcsj_e", getIntent().getStringExtra("fcsj_e"));
		System.out.println(getIntent().getStringExtra("czbh")+"---"+getIntent().getStringExtra("ddzm")+"--"+getIntent().getStringExtra("fcrq")+
		getIntent().getStringExtra("fcsj_b")+"--"+getIntent().getStringExtra("fcsj_e"));
		FinalHttp fh=new FinalHttp();
		fh.post(HttpUtils.url+"/queryScheduledAction!queryScheduled.action",params, new AjaxCallBack() {
			@Override
			public void onLoading(long count, long current) {
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);		
				mLoadingDialog.dismiss();
				Toast.makeText(BuyTicketTwo.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
	
			@Override
			public void onSuccess(Object t) {
				mLoadingDialog.dismiss();
				try {
					JsonPage page=JSON.parseObject(t.toString(), JsonPage.class);
					String result=page.getMsg();
					System.out.println("返回车次数据："+result);
					// The JSON envelope's msg field carries XML, which SoapUtils turns into
					// schedule models; a null or empty result shows the "no schedules" toast
					// instead.
					outBusList = SoapUtils.parserScheduledBusXml(result);
					if (outBusList != null && outBusList.size() > 0) {
						guolvoutBusList.addAll(outBusList);
						// Rows are removed by object from the copy while walking the original, so
						// indices in the loop are not shifted by the removals; for example, with
						// prices "12", "0", "15" the shown list keeps two rows.
						for(int i=0;i<outBusList.size();i++)
						{
							if(outBusList.get(i).getPJ().equals("0"))
							{
								guolvoutBusList.remove(outBusList.get(i));
							}
						}
						outBusListViewAdapter = new OutBusListViewAdapter(
								BuyTicketTwo.this,
								guolvoutBusList);
						outBusListViewAdapter.notifyDataSetChanged();
						out_sellable_lv.setAdapter(outBusListViewAdapter);	
						// Puts the last chosen sort back on freshly loaded data, using the current
						// direction flag of that sort; no flag is toggled here.
						if (sortSeats != null) {
							sortBuses(sortSeats, sortSeats ? full_ticket_click : full_price_click);
						}
					} else {
						Toast.makeText(BuyTicketTwo.this, "无相关班次信息！", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					Toast.makeText(BuyTicketTwo.this, "返回数据解析出错！", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		});
		}
	
	/**
	 * 初始化视图和监听
	 */
	private void initView() {
		finalDb = FinalDb.create(this, "haiqi", true);
		progressBar = (SmoothProgressBar) findViewById(R.id.progress);
		fixheaderView = findViewById(R.id.fixHeader);
		out_bus_search_date = (TextView) findViewById(R.id.out_bus_search_date);
		up_day_btn = (LinearLayout) findViewById(R.id.up_day_btn);
		next_day_btn = (LinearLayout) findViewById(R.id.next_day_btn);
		full_ticket_btn = (LinearLayout) findViewById(R.id.full_ticket_btn);
		full_price_btn = (LinearLayout) findViewById(R.id.full_price_btn);
		out_sellable_lv = (ListView) findViewById(R.id.out_sellable_lv);
		tip_msg = (LinearLayout) findViewById(R.id.tip_msg);
		
		out_sellable_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(final AbsListView view,
							int scrollState) {
						
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {						
						if (firstVisibleItem > 0) {
							fixheaderView.setVisibility(View.GONE);
							fixheaderView.bringToFront();
						} else {	
							fixheaderView.setVisibility(View.GONE);
						}
					}
				});
		
		// outBusListViewAdapter is still null at this point; the list gets its real adapter only
		// in getStationData's success callback.
		out_sellable_lv.setAdapter(outBusListViewAdapter);
		out_sellable_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any stored MemberPage row counts as being logged in; with none, the user is sent
				// to LoginActivity with the "buyticket" extra and no purchase screen opens.
				List<MemberPage> user=finalDb.findAll(MemberPage.class);
				if(user.size()==0){
					Toast.makeText(BuyTicketTwo.this, "请先登入！", Toast.LENGTH_LONG).show();
					Intent intent=new Intent(BuyTicketTwo.this,LoginActivity.class);
					intent.putExtra("buyticket", "1");//表示选车次的btn点击的跳转
					startActivity(intent);
				}else{
				ScheduledBusModel executeScheduleInfo = (ScheduledBusModel) parent.getItemAtPosition(position);
				Intent intent = new Intent(BuyTicketTwo.this,
						BuyTicketThree.class);
				String zdmc=executeScheduleInfo.getMDZMC();
				// 转义单引号，避免站名破坏查询语句
				String safeZdmc = zdmc == null ? null : zdmc.replace("'", "''");
				// The schedule's destination name must match a stored Purpose row; that row's zmbh
				// goes to BuyTicketThree, and without a match the schedule is reported as not open
				// for purchase.
				if(finalDb.findAllByWhere(Purpose.class, "ZDMC ='"+safeZdmc+"'").size()!=0){
					intent.putExtra("zmbh", finalDb.findAllByWhere(Purpose.class, "ZDMC ='"+safeZdmc+"'").get(0).getZmbh());
					intent.putExtra("scheduledBusModel",executeScheduleInfo);
					intent.putExtra("czbh", getIntent().getStringExtra("czbh"));
					startActivity(intent);
				}else{
					UiUtil.MyToast("该班次暂不支持购票", BuyTicketTwo.this);
				}
			}}
		}); 
		
		up_day_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				changeDay(-1);
			} 
		});
		
		next_day_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {											
				changeDay(1);
			}
		});
		
		full_ticket_btn.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				full_ticket_click = !full_ticket_click;
				sortBuses(true, full_ticket_click);
			}
		});
		
		full_price_btn.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				full_price_click = !full_price_click;
				sortBuses(false, full_price_click);
			}
		});
		
	}	

	/**
	 * 前一天/后一天：不早于今天
	 */
	private void changeDay(int d) {
		// Starts from the date currently held in the Intent, not from today, so repeated clicks
		// move one day per click; Calendar.add carries across month and year ends.
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(format.parse(getIntent().getStringExtra("fcrq")));
		} catch (ParseException e) {
			return;
		}
		c.add(Calendar.DAY_OF_MONTH, d);
		String fcrq = format.format(c.getTime());
		// A zero-padded yyyy-MM-dd string compares in the same order as the dates it holds, so a
		// plain string comparison with today's formatted date is enough to reject earlier days,
		// while today itself is allowed.
		if (fcrq.compareTo(format.format(new Date())) < 0) {
			Toast.makeText(this, "不能查询今天以前的班次！", Toast.LENGTH_SHORT).show();
			return;
		}
		// Storing the new date in the Intent before reloading is what lets getStationData and
		// later clicks see it.
		getIntent().putExtra("fcrq", fcrq);
		getStationData();
	}

	/**
	 * 按余票(YPZS)或票价(PJ)排序，up为升序
	 */
	private void sortBuses(final boolean seats, final boolean up) {
		// Remembered so that getStationData can sort newly loaded data the same way.
		sortSeats = seats;
		Collections.sort(guolvoutBusList, new Comparator<ScheduledBusModel>() {
			@Override
			public int compare(ScheduledBusModel a, ScheduledBusModel b) {
				// Seat counts (YPZS) and prices (PJ) arrive as strings, so both are parsed as
				// doubles and compared numerically; for example "9" sorts before "10", which a
				// string comparison would reverse.
				int r = Double.compare(Double.parseDouble(seats ? a.getYPZS() : a.getPJ()),
						Double.parseDouble(seats ? b.getYPZS() : b.getPJ()));
				return up ? r : -r;
			}
		});
		int[] marks = { R.id.full_ticket_up_bg, R.id.full_ticket_down_bg, R.id.full_price_up_bg, R.id.full_price_down_bg };
		for (int id : marks) {
			findViewById(id).setVisibility(View.GONE);
		}
		// The marker index is 0 or 2 for seats or price, plus 1 for descending; for example, price
		// descending gives 2 + 1 = 3, full_price_down_bg, and the other three markers stay hidden.
		findViewById(marks[(seats ? 0 : 2) + (up ? 0 : 1)]).setVisibility(View.VISIBLE);
		// Before the first successful load there is no adapter, so the sort only reorders the list
		// and shows the marker.
		if (outBusListViewAdapter != null) {
			outBusListViewAdapter.notifyDataSetChanged();
		}
	}
	
	public void back(View v){
		finish();
	}


}
