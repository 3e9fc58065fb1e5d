/*
 * Loads the signed-in member's orders with dyzt "0" from the server and lists them, opening
 * OrderToMemberActivity with the order the user taps. onCreate opens the local "haiqi" FinalDb,
 * and its first MemberPage row supplies the phone number sent with the request. onCreateView
 * inflates the layout once, binds the list, progress bar and message views, and calls getData
 * every time it runs. getData swaps the list for the progress bar and posts the query, and its
 * callback replaces orderToMembers, which the click listener later reads by row position.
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

public class NoPayDingDanFragment extends Fragment {
    private FinalDb finalDb;
    private ListView dingpiaolist;
    private ProgressBar progressBar;
    private TextView msg;

    /**
     * Starts empty and is replaced as a whole by each successful parse; the item listener reads it
     * by row position, so it must be the same list the adapter was given.
     */
    private List<OrderToMember> orderToMembers = new ArrayList<OrderToMember>();
    /**
     * Kept across onCreateView calls, so the layout is inflated only once per fragment instance;
     * later calls find the child views inside it again.
     */
    private View view;
    private DingDanListAdapter dingDanListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getData reads the member row from this database, so it has to be opened here, before
        // onCreateView runs.
        finalDb = FinalDb.create(getActivity(), "haiqi", true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view == null) {
            // Inflated with a null parent, so the container's layout params are not applied and
            // nothing is attached here; the fragment manager attaches the returned view.
            view = inflater.inflate(R.layout.dingdanlist, null);
        }

        dingpiaolist = (ListView) view.findViewById(R.id.dingpiaolist);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        msg = (TextView) view.findViewById(R.id.msg);

        // Runs on every onCreateView, for example when the view is rebuilt from the back stack, so
        // the orders are fetched again each time.
        getData();


        dingpiaolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), OrderToMemberActivity.class);
                // position indexes orderToMembers directly, and the cast to Serializable throws
                // ClassCastException unless OrderToMember implements it.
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
        // The phone number of the first stored MemberPage row identifies whose orders are
        // requested.
        String telphone = finalDb.findAll(MemberPage.class).get(0).getTelphone();
        ajaxParams.put("telphone", telphone);
        // This flag is the only request difference from PayDingDanFragment, which sends "1" to the
        // same action.
        ajaxParams.put("dyzt", "0");
        finalHttp.post(HttpUtils.url + "orderAction!getMemberOrder.action", ajaxParams, new AjaxCallBack<Object>() {

            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                // The list is shown before parsing; an empty result then hides it again and shows
                // msg instead.
                progressBar.setVisibility(View.GONE);
                dingpiaolist.setVisibility(View.VISIBLE);

                System.out.println(t.toString());
                if (t != null) {
                    try {

                        // fastjson maps the response text to a list of OrderToMember; a malformed
                        // body throws into the catch below, and the list stays shown without a new
                        // adapter.
                        orderToMembers = JSON.parseArray(t.toString(), OrderToMember.class);
                        if (orderToMembers != null && orderToMembers.size() != 0) {
                            // getActivity returns null once the fragment is detached, which can
                            // happen before this asynchronous callback arrives, so the adapter,
                            // which needs a Context, is skipped then.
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
                }

            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                progressBar.setVisibility(View.GONE);
                // Guarded like onSuccess because the fragment may already be detached when the
                // request fails.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "连接超时", Toast.LENGTH_SHORT).show();
                }
            }

        });
    }
}
