/*
 * Shows one scheduled bus run passed in the launching Intent, lets the user pick a ticket count
 * and enter the passenger's name, phone, ID type and ID number, then posts an order-creation
 * request. The passenger fields are prefilled from the first locally stored member record. They
 * can also be replaced by picking a saved passenger in PeopleInfoActivity, which comes back
 * through onActivityResult with request code 1. The count and running total kept by add and cut
 * feed both the request and the next screen. next checks login and each input in a fixed order
 * before sending, and a successful reply opens BuyTicketFour with the order and seat numbers plus
 * the trip details.
 */
package com.valletia.haiqi;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valletia.adapter.ZjTypeAdapter;
import com.valletia.model.JsonPage;
import com.valletia.model.MemberPage;
import com.valletia.model.ScheduledBusModel;
import com.valletia.model.StartStationModel;
import com.valletia.model.StartTimeModel;
import com.valletia.model.TicketUserPage;
import com.valletia.util.AppManager;
import com.valletia.util.HttpUtils;
import com.valletia.view.SearchTextView;
import com.valletia.view.SmoothProgressBar;

import java.util.List;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class BuyTicketThree extends Activity implements Handler.Callback {
	private TextView bchTV,fcsjTV,xlmcTV,cxmcTV,ypzsTV,lxTV,pjTV,zeTV,zsTV,qdz,mdz;
	private TextView out_notice;
	private SmoothProgressBar progressBar;
	private FinalDb finalDb;
	/**
	 * Ticket count, kept between 1 and 5 by add and cut; it starts at 1 to match the single price
	 * shown in initView.
	 */
	private int count = 1;
	/**
	 * Always count times the unit price PJ, updated step by step in add and cut.
	 */
	private float totalPrice = 0;//计算票的总价
	private String ddh;//订单号
	private String mdCode;
	EditText nameET,phoneET,zjhmET;
	ScheduledBusModel scheduledBusModel;
	SearchTextView order_user_zjhm;
	private CheckBox checkBox;
	Button zjlx_btn;//证件类型。
	/**
	 * Label of the chosen ID type, set by the dialog pick or by onActivityResult and sent as
	 * bookingZjlx; while it equals the ID-card label, next requires an 18-character number.
	 */
	String zjlxStr="身份证";
	/**
	 * Created in next and dismissed in both network callbacks.
	 */
	private ProgressDialog mLoadingDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.out_bus_order_main);
		AppManager.getAppManager().addActivity(this);
		initView();
	}
	Dialog dialog;

	Handler handler = new Handler(this);
	public void initView() {
		// The stored MemberPage rows stand for the logged-in user; an empty table means nobody is
		// logged in.
		finalDb = FinalDb.create(this, "haiqi", true);
		progressBar = (SmoothProgressBar) findViewById(R.id.progress);
		// Every later method reads this model, so the launching Intent must carry it or the
		// getters below throw.
		scheduledBusModel = (ScheduledBusModel) getIntent().getSerializableExtra("scheduledBusModel");
		bchTV = (TextView) findViewById(R.id.bch);
		fcsjTV = (TextView) findViewById(R.id.fcsj);
		xlmcTV = (TextView) findViewById(R.id.xlmc);
		cxmcTV = (TextView) findViewById(R.id.cxmc);
		ypzsTV = (TextView) findViewById(R.id.ypzs);
		lxTV = (TextView) findViewById(R.id.lx);
		pjTV = (TextView) findViewById(R.id.pj);
		zeTV = (TextView) findViewById(R.id.ze);
		zsTV = (TextView) findViewById(R.id.zs);
		qdz = (TextView) findViewById(R.id.qdz);
		mdz = (TextView) findViewById(R.id.mdz);
		checkBox = (CheckBox) findViewById(R.id.box);
		out_notice = (TextView) findViewById(R.id.out_notice);
		nameET= (EditText) findViewById(R.id.order_user_name);
		phoneET= (EditText) findViewById(R.id.order_user_phone);
		zjhmET= (EditText) findViewById(R.id.order_user_zjhm);
		// Looks up the same view id as zjhmET, so both fields read and write the same widget.
		order_user_zjhm = (SearchTextView) findViewById(R.id.order_user_zjhm);
		zjlx_btn = (Button) findViewById(R.id.zjlx);
		bchTV.setText(scheduledBusModel.getCCBH());
		fcsjTV.setText(scheduledBusModel.getFCRQ() + " " + scheduledBusModel.getFCSJ());
		cxmcTV.setText(scheduledBusModel.getCXMC());
		ypzsTV.setText(scheduledBusModel.getYPZS());
		lxTV.setText(scheduledBusModel.getXLMC());
		pjTV.setText(scheduledBusModel.getPJ());
		// The total starts equal to the unit price because count starts at 1.
		zeTV.setText(scheduledBusModel.getPJ());
		qdz.setText(scheduledBusModel.getQDZMC());
		mdz.setText(scheduledBusModel.getMDZMC());
		// A non-numeric PJ throws NumberFormatException here and stops onCreate.
		totalPrice = Float.parseFloat(scheduledBusModel.getPJ());
		System.out.println("票价票价票价票价票价票价"+totalPrice);
		// 未登录时不预填，下一步时再提示登录
		if (finalDb.findAll(MemberPage.class).size() != 0) {
			MemberPage memberPage = finalDb.findAll(MemberPage.class).get(0);
			nameET.setText(memberPage.getUsername());
			phoneET.setText(memberPage.getTelphone());
			zjhmET.setText(memberPage.getCred_card());
		}
		zjlx_btn.setText("身份证");
		zjlx_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the String branch of the dialog's item listener updates zjlxStr as well as
				// the button text.
				companySelectDialog(zjlx_btn, new ZjTypeAdapter(BuyTicketThree.this), "证件类型");
			}
		});
		out_notice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the purchase notice that the checkbox in next asks the user to accept.
				String url = "http://www.bus-tickets.example/hainan/qr/notice.html";
				String title = "购票须知";
				Intent i = new Intent(BuyTicketThree.this, WebViewActivity.class);
				i.putExtra("url", url);
				i.putExtra("title", title);
				startActivity(i);
			}
		});
	}

	/**
	 * Builds a list dialog around any adapter and writes the picked item's text onto the given
	 * button: CZMC for a StartStationModel, item value for a StartTimeModel, or the String itself.
	 * Other item types only close the dialog.
	 */
	public void companySelectDialog(final Button view, BaseAdapter adapter, String titleStr) {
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
				if(model instanceof StartStationModel) {
					StartStationModel station = (StartStationModel) model;
					view.setText(station.getCZMC());
				}else if(model instanceof StartTimeModel) {
					StartTimeModel time = (StartTimeModel) model;
					view.setText(time.getItem_value());
				}else if(model instanceof String) {
					view.setText(model+"");
					zjlxStr=model+"";
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("requestCode:"+requestCode+"||resultCode:"+resultCode);
		// Only RESULT_OK with request code 1, sent by addPeople, is handled; other results are
		// ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1:
					TicketUserPage outLianXiRenBean = (TicketUserPage) data.getSerializableExtra("bean");
					if (outLianXiRenBean != null) {
						nameET.setText(outLianXiRenBean.getCert_name());
						// The phone comes from the stored member, not the picked passenger; get(0)
						// throws if no member is stored.
						phoneET.setText(finalDb.findAll(MemberPage.class).get(0).getTelphone());
						zjhmET.setText(outLianXiRenBean.getCert_num());
						// Cert type codes "1", "2" and "3" map to the three labels; any other code
						// leaves the previous type unchanged.
						if(outLianXiRenBean.getCert_type().equals("1")){
							zjlx_btn.setText("身份证");
							zjlxStr = "身份证";
						}else if(outLianXiRenBean.getCert_type().equals("2")){
							zjlx_btn.setText("军官证");
							zjlxStr = "军官证";
						}else if(outLianXiRenBean.getCert_type().equals("3")){
							zjlx_btn.setText("护照");
							zjlxStr = "护照";
						}
					}
					break;

				default:
					break;
			}
		}
	}

	/**
	 * 加车票
	 * @param v
	 */
	public void add(View v) {
		// Caps the count at 5; a sixth tap shows the limit toast and changes nothing.
		if (count < 5) {
			count++;
			zsTV.setText(count + "");
			// Adds the unit price again; with PJ "25.5", going from 1 to 2 tickets moves the total
			// from 25.5 to 51.0, shown as "51.0".
			totalPrice += Float.parseFloat(scheduledBusModel.getPJ());
			zeTV.setText(totalPrice + "");
		} else {
			Toast.makeText(this, "每次车票最多购买5张", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 减车票
	 * @param v
	 */
	public void cut(View v) {
		// Stops at 1 without any message.
		if (count > 1) {
			count--;
			zsTV.setText(count + "");
			totalPrice -= Float.parseFloat(scheduledBusModel.getPJ());
			zeTV.setText(totalPrice + "");
		}
	}

	/**
	 * 下一步
	 * @param v
	 */
	public void next(View v) {
		final String phone = phoneET.getText().toString();
		final String name = nameET.getText().toString();
		final String zjhm = order_user_zjhm.getText().toString();
		// The login check runs first, so an unlogged user never reaches the input checks.
		List<MemberPage> user = finalDb.findAll(MemberPage.class);
		if (user.size() == 0) {
			Toast.makeText(this, "请先登入！", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(this, LoginActivity.class);
			// This activity stays open under the login screen, so the user returns to the filled
			// form.
			intent.putExtra("buyticket", "1");
			startActivity(intent);
		} else if ("".equals(phone)) {
			Toast.makeText(this, "请输入联系电话！", Toast.LENGTH_SHORT).show();
		} else if(!isNumeric(phone)){
			Toast.makeText(this, "请输入正确的电话号码！", Toast.LENGTH_SHORT).show();
		} else if ("".equals(name)) {
			Toast.makeText(this, "请输入购票人姓名！", Toast.LENGTH_SHORT).show();
		} else if ("".equals(zjhm)) {
			Toast.makeText(this, "请输入证件号码！", Toast.LENGTH_SHORT).show();
		} else if("身份证".equals(zjlxStr) && !(zjhm.length()==18)){
			Toast.makeText(this, "请输入正确的证件号码！", Toast.LENGTH_SHORT).show();
		} else if (checkBox.isChecked() == false) {
			Toast.makeText(this, "请先阅读同意购票须知后再继续购票", Toast.LENGTH_SHORT).show();
		} else {
			// The member's stored phone is sent as tel, separate from the entered bookingPhone.
			final String tel = user.get(0).getTelphone();
			// Indeterminate dialog that stays up until one of the callbacks below dismisses it.
			mLoadingDialog = ProgressDialog.show(BuyTicketThree.this, "", "正在加载数据,请稍候...", true);
			AjaxParams params = new AjaxParams();
			// The station and destination codes come from the czbh and zmbh Intent extras, not
			// from scheduledBusModel.
			params.put("stationId", getIntent().getStringExtra("czbh"));
			params.put("ccbh", scheduledBusModel.getCCBH());
			params.put("mdCode", getIntent().getStringExtra("zmbh"));
			params.put("openDate", scheduledBusModel.getFCRQ());
			// gpzs carries the ticket count as text.
			params.put("gpzs", count+"");
			params.put("bookingZjlx", zjlxStr);
			params.put("bookingIdCard", zjhm);
			params.put("bookingName", name);
			params.put("bookingPwd", "BOOKING_PASSWORD");
			params.put("bookingPhone", phone);
			params.put("bookingTel", "0");
			params.put("bookingAdd", "add");
			params.put("tel", tel);
			params.put("source","app_android");
			params.put("version","1");
			FinalHttp fh = new FinalHttp();
			fh.post(HttpUtils.url+"orderAction!createOrder.action", params, new AjaxCallBack() {
				@Override
				public void onFailure(Throwable t, String strMsg) {
					super.onFailure(t, strMsg);
					mLoadingDialog.dismiss();
					Toast.makeText(BuyTicketThree.this, "网络异常", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(Object t) {
					System.out.println("订单请求返回数据："+t.toString());
					mLoadingDialog.dismiss();
					try {
						Gson gson = new Gson();
						// Any exception while parsing or building the next Intent, such as a
						// missing map, ends in the parse-failure toast.
						JsonPage data = gson.fromJson(t.toString(), JsonPage.class);
						if (data.isSuccess()) {
							Intent intent = new Intent(BuyTicketThree.this, BuyTicketFour.class);
							// The order number ddh and seat number zwbh are read from the reply
							// map and cast to String.
							intent.putExtra("ddh", (String) data.getMap().get("ddh"));
							intent.putExtra("bcmc", scheduledBusModel.getCCBH());
							intent.putExtra("fcsh", scheduledBusModel.getFCRQ() + " " + scheduledBusModel.getFCSJ());
							intent.putExtra("xlmc", scheduledBusModel.getXLMC());
							intent.putExtra("cxmc",scheduledBusModel.getCXMC());
							intent.putExtra("pj", scheduledBusModel.getPJ());
							intent.putExtra("lc", scheduledBusModel.getLC());
							intent.putExtra("ccr",nameET.getText().toString());
							intent.putExtra("dianhua",phoneET.getText().toString());
							// The total and the count are passed as strings built with float and
							// int toString.
							intent.putExtra("zhongjia", totalPrice + "");
							intent.putExtra("ps", count + "");
							intent.putExtra("zwh", (String) data.getMap().get("zwbh"));
							startActivity(intent);
						} else {
							// On a reply with success false, the server's message is shown and the
							// user stays on this screen.
							Toast.makeText(BuyTicketThree.this, data.getMsg(), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Toast.makeText(BuyTicketThree.this, "解析失败", Toast.LENGTH_SHORT).show();
					}

				}
			});
		}

	}

	/**
	 * Request code 1 matches the only case handled in onActivityResult.
	 */
	public void addPeople(View v) {
		Intent i = new Intent(this, PeopleInfoActivity.class);
		startActivityForResult(i, 1);
	}

	/**
	 * 返回
	 * @param v
	 */
	public void back(View v) {
		this.finish();
	}





	@Override
	public boolean handleMessage(Message msg) {
		// Returns false, so each message falls through to the Handler's own handling.
		return false;
	}

	/**
	 * matches() needs the whole string to be digits, so "138a" fails, while an empty string passes
	 * because the pattern allows zero digits.
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}
}
