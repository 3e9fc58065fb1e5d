/*
 * Shows the signed-in member's saved ticket holders in a list and hands the tapped one back to the
 * calling screen as its result. getTicketuserData posts the uid of the first locally stored
 * MemberPage to the server, parses the JSON array into outLianXiRenBeans, and sets up a
 * ListAdapter that reads that shared field. The add button opens an editing screen with request
 * code 8, and onActivityResult reloads the list when that screen returns OK. The del button
 * toggles delete icons on every row; tapping one posts a delete request, and on success message 1
 * goes to myhandler, which reloads the list.
 */
package com.valletia.haiqi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.valletia.model.JsonPage;
import com.valletia.model.MemberPage;
import com.valletia.model.TicketUserPage;
import com.valletia.util.HttpUtils;
import com.valletia.util.UiUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 常用联系人
 */
public class PeopleInfoActivity extends Activity {
	/**
	 * Shared by the network callback and the adapter; each load replaces the whole list rather
	 * than editing it, and the adapter reads the field, so it always sees the latest list.
	 */
	private List<TicketUserPage> outLianXiRenBeans = new ArrayList<TicketUserPage>();
	private ListView listView;
	private ListAdapter listAdapter;
	private FinalDb finalDb;
	private Handler myhandler;
	/**
	 * True while rows show their delete icon; flipped by ListAdapter.del.
	 */
	private boolean isDel = false;
	/**
	 * Each load creates a new dialog and stores it here, so the field holds only the most recent
	 * one.
	 */
	private ProgressDialog mLoadingDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.outlianxiren);
		initView();
		getTicketuserData();
		// Created on the UI thread, so messages sent from the delete callback are handled there;
		// message 1 means a delete succeeded and the list must be fetched again.
		myhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					getTicketuserData();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	private void initView() {
		finalDb = FinalDb.create(this, "haiqi", true);
		listView = (ListView) this.findViewById(R.id.list_view);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// Reuses the intent that started this activity as the result and adds the chosen
				// contact under "bean"; the cast throws ClassCastException at runtime unless
				// TicketUserPage implements Serializable.
				Intent data = PeopleInfoActivity.this.getIntent();
				data.putExtra("bean", (Serializable) outLianXiRenBeans
						.get(position));
				PeopleInfoActivity.this.setResult(RESULT_OK, data);
				PeopleInfoActivity.this.finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLoadingDialog.dismiss();
	}

	/**
	 * 设置点击返回键效果
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of back (repeat count 0) ends the screen; the result intent carries
		// no "bean" extra, so the caller gets RESULT_OK with no contact chosen.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			Intent data = new Intent(this, BuyTicketThree.class);
			this.setResult(RESULT_OK, data);
			this.finish();
		}
		return false;
	}

	/**
	 * 跳转回来后刷新界面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request code 8 is the one add() uses, so a saved new contact triggers a reload.
			case 8:
				getTicketuserData();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * add 按钮
	 * 
	 * @param v
	 */
	public void add(View v) {
		Intent i = new Intent(this, OutChangYongLvKeActivity.class);
		this.startActivityForResult(i, 8);

	}

	/**
	 * del 按钮
	 * 
	 * @param v
	 */
	public void del(View v) {
		// Flips delete mode for every row at once.
		listAdapter.del();
	}

	/**
	 * btn_back
	 * 
	 * @param v
	 */
	public void back(View v) {
		this.finish();
	}

	/**
	 * 获取列表中的数据
	 */
	private void getTicketuserData() {
		mLoadingDialog = ProgressDialog.show(PeopleInfoActivity.this, "",
				"正在加载数据,请稍候...", true);
		AjaxParams ajaxParams = new AjaxParams();
		// Requires a member row in the local database; the first stored MemberPage supplies the
		// uid.
		ajaxParams.put("uid", ""
				+ (finalDb.findAll(MemberPage.class).get(0)).getUid());
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.post(HttpUtils.url + "ticketUserAction!getUser.action",
				ajaxParams, new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						mLoadingDialog.dismiss();
						System.out.println("返回常用联系人数据" + t.toString());
						try {
							// fastjson reads the body as an array of TicketUserPage; a malformed
							// body lands in the catch and shows a parse-failure toast.
							outLianXiRenBeans = JSON.parseArray(t.toString(),
									TicketUserPage.class);
							// An empty or null result becomes an empty list, so getCount returns
							// 0; an existing adapter reads the field again on refresh, so after
							// the last contact is deleted the list shows no rows.
							if (outLianXiRenBeans == null
									|| outLianXiRenBeans.size() == 0) {
								outLianXiRenBeans = new ArrayList<TicketUserPage>();
								UiUtil.MyToast("暂无数据", PeopleInfoActivity.this);
								if (listAdapter != null) {
									listAdapter.notifyDataSetChanged();
								}
							} else {
								// A new adapter is set on each non-empty load.
								listAdapter = new ListAdapter();
								listView.setAdapter(listAdapter);
								listAdapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							UiUtil.MyToast("解析数据失败", PeopleInfoActivity.this);
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						mLoadingDialog.dismiss();
						UiUtil.MyToast("网络异常", PeopleInfoActivity.this);
					}
				});
	}

	private class ListAdapter extends BaseAdapter {
		/**
		 * Row backgrounds alternate through position % 2: position 3 gives index 1, the grey
		 * entry.
		 */
		private int[] colors = new int[] { Color.parseColor("#ffffff"),
				Color.parseColor("#eaeceb") };

		@Override
		public int getCount() {
			return outLianXiRenBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled; the ViewHolder stored in the tag saves repeated findViewById
			// calls on reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(PeopleInfoActivity.this)
						.inflate(R.layout.outlianxiren_row, parent, false);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.tx);
				holder.phone = (TextView) convertView.findViewById(R.id.phone);
				holder.num = (TextView) convertView.findViewById(R.id.no);
				holder.deleteView = (ImageView) convertView
						.findViewById(R.id.delete_btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Set on every bind, because a recycled row keeps its earlier visibility; INVISIBLE
			// keeps the icon's space so row layout does not shift.
			if (isDel) {
				holder.deleteView.setVisibility(View.VISIBLE);
			} else {
				holder.deleteView.setVisibility(View.INVISIBLE);
			}
			if (outLianXiRenBeans.size() != 0) {
				// Bound again on each bind so a recycled row deletes the contact at its current
				// position, which the final parameter captures.
				holder.deleteView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AjaxParams ajaxParams = new AjaxParams();
						// The server identifies the contact to delete by its tuid.
						ajaxParams.put("tuid", ""
								+ outLianXiRenBeans.get(position).getTuid());
						FinalHttp finalHttp = new FinalHttp();
						finalHttp
								.post(HttpUtils.url
										+ "ticketUserAction!delUser.action",
										ajaxParams, new AjaxCallBack<Object>() {
											@Override
											public void onSuccess(Object t) {
												super.onSuccess(t);
												mLoadingDialog.dismiss();
												System.out.println("服务端返回数据"
														+ t.toString());
												try {
													Gson gson = new Gson();
													JsonPage jsonPage = gson
															.fromJson(
																	t.toString(),
																	JsonPage.class);
													// On success, message 1 makes the handler fetch the
													// list again rather than removing the row locally.
													if (jsonPage.isSuccess()) {
														Message message = new Message();
														message.what = 1;
														myhandler
																.sendMessage(message);
														listAdapter.notifyDataSetChanged();
													} else {
														UiUtil.MyToast("删除失败",
																PeopleInfoActivity.this);
													}
												} catch (Exception e) {
													UiUtil.MyToast("解析数据失败",
															PeopleInfoActivity.this);
												}
											}

											@Override
											public void onFailure(
													Throwable t, String strMsg) {
												super.onFailure(t, strMsg);
												mLoadingDialog.dismiss();
												UiUtil.MyToast("网络异常",
														PeopleInfoActivity.this);
											}
										});
						// Runs right after the request is sent, before the server replies, so the
						// row stays until the reload.
						listAdapter.notifyDataSetChanged();
					}
				});
			}
			if (outLianXiRenBeans != null) {
				holder.name.setText(outLianXiRenBeans.get(position)
						.getCert_name());
				holder.phone
						.setText(outLianXiRenBeans.get(position).getCert_num());
				// Numbering is 1-based: position 0 shows "1、".
				holder.num.setText(String.valueOf(position + 1) + "、");
			}
			convertView.setBackgroundColor(colors[position % 2]);
			return convertView;
		}

		/**
		 * Toggles delete mode and redraws all rows so their icons follow isDel.
		 */
		public void del() {
			if (isDel) {
				isDel = false;
			} else {
				isDel = true;
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Caches the row's views; filled once when a row is inflated and reused after.
	 */
	private static class ViewHolder {
		public TextView name;
		public TextView phone;
		public TextView num;
		public ImageView deleteView;
	}
}
