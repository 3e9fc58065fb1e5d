/*
 * Shows the member's orders. Each time the view is created, it posts the telephone of the first
 * MemberPage stored in the local haiqi database to the order endpoint, parses the JSON reply into
 * OrderToMember objects and lists them. Tapping a row opens OrderToMemberActivity with that order.
 * While loading, only the progress bar is visible; a null or empty reply shows the message view,
 * and a failed request shows a network toast.
 */
package com.valletia.haiqi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.valletia.adapter.DingDanListAdapter;
import com.valletia.model.MemberPage;
import com.valletia.model.OrderToMember;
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
 * 全部订单fragment
 * 
 */
public class AllDingDanFragment extends Fragment {

	private View view;
	private ListView dingpiaolist;
	private DingDanListAdapter dingDanListAdapter;
	private List<OrderToMember> orderToMembers = new ArrayList<OrderToMember>();
	private FinalDb finalDb;
	private ProgressBar progressBar;
	private TextView msg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The database is opened in onCreate so that it exists before onCreateView calls getData.
		finalDb = FinalDb.create(getActivity(), "haiqi", true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreation, so the layout is inflated once per
		// fragment instance, while the lookups and the request still run on every call.
		if (view == null) {
			view = inflater.inflate(R.layout.dingdanlist, null);
		}
		dingpiaolist = (ListView) view.findViewById(R.id.dingpiaolist);
		progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		msg = (TextView) view.findViewById(R.id.msg);
		// Because getData runs on each onCreateView, returning to this page fetches the orders
		// again.
		getData();
		dingpiaolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				Intent intent = new Intent(getActivity(),
						OrderToMemberActivity.class);
				// The position indexes orderToMembers, which matches the rows because the adapter
				// is built from that same list.
				intent.putExtra("bean", (Serializable) orderToMembers.get(position));
				startActivity(intent);
			}
		});
		return view;
	}

	private void getData() {
		dingpiaolist.setVisibility(View.GONE);
		msg.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams ajaxParams = new AjaxParams();
		// get(0) needs at least one stored MemberPage; with none, it throws
		// IndexOutOfBoundsException before any request is sent.
		ajaxParams.put("telphone", finalDb.findAll(MemberPage.class).get(0)
				.getTelphone());
		System.out.println("请求报文"+  finalDb.findAll(MemberPage.class).get(0)
				.getTelphone());
		finalHttp.post(HttpUtils.url + "orderAction!getMemberOrder.action", ajaxParams,
				new AjaxCallBack<Object>() {
					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						System.out.println("历史订单返回数据："+t);
						// The list is shown before parsing, and the empty branches hide it again.
						progressBar.setVisibility(View.GONE);
						dingpiaolist.setVisibility(View.VISIBLE);
						try {
							if (t != null) {
								// The reply is parsed as a JSON array, and the field is replaced
								// so that the click listener reads the new list.
								orderToMembers = JSON.parseArray(t.toString(),
										OrderToMember.class);
								if (orderToMembers != null
										&& orderToMembers.size() != 0) {
									// The callback can arrive after the fragment is detached, when
									// getActivity is null; the adapter needs a context, so binding
									// is skipped in that case.
									if (getActivity() == null) return;
									dingDanListAdapter = new DingDanListAdapter(
											getActivity(), orderToMembers);
									dingpiaolist
											.setAdapter(dingDanListAdapter);
								} else {
									msg.setVisibility(View.VISIBLE);
									dingpiaolist.setVisibility(View.GONE);
								}
							} else {
								msg.setVisibility(View.VISIBLE);
								dingpiaolist.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							// A parse error only shows a toast, and the list stays visible with
							// whatever adapter it already had.
							if (getActivity() == null) return;
							UiUtil.MyToast("解析数据失败",getActivity());
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						// On failure, the list and the message both stay hidden, leaving only the
						// toast.
						progressBar.setVisibility(View.GONE);
						if (getActivity() == null) return;
						Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
