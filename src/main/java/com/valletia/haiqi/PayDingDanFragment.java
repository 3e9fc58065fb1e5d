/*
 * Lists the member's orders fetched with dyzt "1" and opens the detail screen for a tapped row. It
 * matches NoPayDingDanFragment apart from that flag, the failure text and the handling of a null
 * response. The local "haiqi" database opened in onCreate supplies the phone number. onCreateView
 * reuses one inflated layout and calls getData each time, and the HTTP callback swaps the progress
 * bar for either the list or the msg text.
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class PayDingDanFragment extends Fragment {

    private FinalDb finalDb;
    private ListView dingpiaolist;
    private ProgressBar progressBar;
    private TextView msg;

    /**
     * Replaced by the parsed list on success; row clicks index it by position, so it has to be the
     * list the adapter holds.
     */
    private List<OrderToMember> orderToMembers = new ArrayList<OrderToMember>();
    /**
     * Cached so that repeated onCreateView calls reuse the same inflated views.
     */
    private View view;
    private DingDanListAdapter dingDanListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finalDb = FinalDb.create(getActivity(), "haiqi", true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.dingdanlist, null);
        }
        dingpiaolist = (ListView) view.findViewById(R.id.dingpiaolist);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        msg = (TextView) view.findViewById(R.id.msg);

        // Called before the listener is set; this works because results arrive later, in the
        // callback.
        getData();

        // 查看详情
        dingpiaolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), OrderToMemberActivity.class);
                // The OrderToMember at the clicked position travels as a Serializable extra under
                // "bean", the key OrderToMemberActivity reads.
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
        // The query is keyed by the phone number of the first stored MemberPage row.
        String telphone = finalDb.findAll(MemberPage.class).get(0).getTelphone();
        ajaxParams.put("telphone", telphone);
        // dyzt "1" selects this tab's orders from the shared getMemberOrder action; the unpaid
        // fragment sends "0".
        ajaxParams.put("dyzt", "1");
        finalHttp.post(HttpUtils.url + "orderAction!getMemberOrder.action", ajaxParams, new AjaxCallBack<Object>() {

            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                progressBar.setVisibility(View.GONE);
                dingpiaolist.setVisibility(View.VISIBLE);
                if (t != null) {
                    try {
                        // A parse exception is caught below and reported by a toast; the list view
                        // then stays visible with its earlier adapter, if it has one.
                        orderToMembers = JSON.parseArray(t.toString(), OrderToMember.class);
                        // An empty JSON array, or a body that parses to null, goes to the else
                        // branch and shows msg in place of the list.
                        if (orderToMembers != null && orderToMembers.size() != 0) {
                            // The adapter is skipped if the fragment was detached after the
                            // request started, since getActivity is then null.
                            if (getActivity() != null) {
                                dingDanListAdapter = new DingDanListAdapter(getActivity(), orderToMembers);
                                dingpiaolist.setAdapter(dingDanListAdapter);
                            }
                        } else {
                            msg.setVisibility(View.VISIBLE);
                            dingpiaolist.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "数据解析错误", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // A null response shows the same empty-state message, so a missing body looks
                    // the same as having no orders.
                    try {
                        msg.setVisibility(View.VISIBLE);
                        dingpiaolist.setVisibility(View.GONE);
                    } catch (Exception e) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "数据解析错误", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                // Only the progress bar is hidden here; the list and msg stay as getData left
                // them, both hidden.
                progressBar.setVisibility(View.GONE);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
                }
            }

        });
    }
}
