/*
 * Form for adding a passenger. The user enters a name and ID number and picks an ID type from a
 * dialog list, and the data is posted to the server under the uid of the locally stored member.
 * initView opens the "haiqi" FinalDb and wires two buttons. The zjlx button opens
 * companySelectDialog with a ZjTypeAdapter and writes the chosen item back into the button text.
 * sure_btn checks the fields, shows a progress dialog and posts saveUser; a success response ends
 * the activity with RESULT_OK, and any other outcome shows a toast and keeps the form open.
 */
package com.valletia.haiqi;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valletia.adapter.ZjTypeAdapter;
import com.valletia.model.JsonPage;
import com.valletia.model.MemberPage;
import com.valletia.model.StartStationModel;
import com.valletia.model.StartTimeModel;
import com.valletia.util.HttpUtils;
import com.valletia.util.UiUtil;
import com.valletia.view.SearchTextView;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class OutChangYongLvKeActivity extends Activity {
    private Button sure_btn, zjlx_btn;
    private Dialog dialog;
    private SearchTextView order_user_name, order_user_zjhm;
    /**
     * Updated when a String item is picked in the dialog; the request itself reads the button
     * text, not this field.
     */
    private String zjlxStr = "身份证";
    private FinalDb finalDb;
    /**
     * Created on each submit; this ProgressDialog.show overload makes it non-cancelable, so only
     * the two callbacks close it.
     */
    private ProgressDialog mLoadingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.outchangyonglvke);
        initView();
    }

    private void initView() {
        // Same database name as the order screens, so the MemberPage row stored there supplies
        // uid.
        finalDb = FinalDb.create(OutChangYongLvKeActivity.this, "haiqi", true);

        order_user_name = (SearchTextView) findViewById(R.id.order_user_name);
        order_user_zjhm = (SearchTextView) findViewById(R.id.order_user_zjhm);

        sure_btn = (Button) findViewById(R.id.sure_btn);
        zjlx_btn = (Button) findViewById(R.id.zjlx);

        zjlx_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZjTypeAdapter adapter = new ZjTypeAdapter(OutChangYongLvKeActivity.this);
                // The third argument becomes the dialog heading; the picked item is written into
                // zjlx_btn, which the submit handler reads.
                companySelectDialog(zjlx_btn, adapter, "证件类型");
            }
        });

        sure_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed before the check, so input of only spaces counts as
                // empty; the name is checked first, so at most one toast shows per tap.
                if (order_user_name.getText().toString().trim().equals("")) {
                    Toast.makeText(OutChangYongLvKeActivity.this, "请填写旅客姓名", Toast.LENGTH_LONG)
                            .show();
                } else if (order_user_zjhm.getText().toString().trim().equals("")) {
                    Toast.makeText(OutChangYongLvKeActivity.this, "请填写证件号码", Toast.LENGTH_LONG)
                            .show();
                } else {
                    mLoadingDialog = ProgressDialog
                            .show(OutChangYongLvKeActivity.this, "", "正在加载数据,请稍候...", true);
                    AjaxParams params = new AjaxParams();
                    // uid is turned into text with + ""; the first stored MemberPage row is taken
                    // as the current member.
                    params.put("uid", finalDb.findAll(MemberPage.class).get(0).getUid() + "");
                    params.put("cert_name", order_user_name.getText().toString().trim());

                    // The button text maps to cert_type "1", "2" or "3"; text matching none of the
                    // three sends no cert_type. The starting text comes from the layout, not from
                    // zjlxStr.
                    if (zjlx_btn.getText().toString().trim().equals("身份证")) {
                        params.put("cert_type", "1");
                    } else if (zjlx_btn.getText().toString().trim().equals("军官证")) {
                        params.put("cert_type", "2");
                    } else if (zjlx_btn.getText().toString().trim().equals("护照")) {
                        params.put("cert_type", "3");
                    }

                    params.put("cert_num", order_user_zjhm.getText().toString().trim());
                    FinalHttp finalHttp = new FinalHttp();

                    finalHttp.post(HttpUtils.url + "ticketUserAction!saveUser.action", params, new AjaxCallBack<Object>() {
                        @Override
                        public void onSuccess(Object t) {
                            super.onSuccess(t);
                            mLoadingDialog.dismiss();
                            System.out.println("服务端返回数据" + t.toString());
                            try {
                                Gson gson = new Gson();
                                // Gson parses the body as a JsonPage; a body that does not parse
                                // throws, and the catch reports it with a toast.
                                JsonPage jsonPage = gson.fromJson(t.toString(), JsonPage.class);
                                if (jsonPage.isSuccess()) {
                                    UiUtil.MyToast("添加成功", OutChangYongLvKeActivity.this);
                                    Intent intent = getIntent();
                                    // Handing back the launching intent with RESULT_OK lets a
                                    // caller that used startActivityForResult see that the add
                                    // succeeded.
                                    setResult(RESULT_OK, intent);
                                    finish();

                                } else {
                                    UiUtil.MyToast("添加失败", OutChangYongLvKeActivity.this);
                                }
                            } catch (Exception e) {
                                UiUtil.MyToast("解析数据失败", OutChangYongLvKeActivity.this);
                            }

                        }

                        @Override
                        public void onFailure(Throwable t, String strMsg) {
                            super.onFailure(t, strMsg);
                            // Dismissed before the toast, so the form can be used again for a
                            // retry.
                            mLoadingDialog.dismiss();
                            UiUtil.MyToast("网络异常", OutChangYongLvKeActivity.this);
                        }
                    });
                }
            }
        });
    }

    /**
     * Generic list picker: it fills the dialog_list layout from any adapter and writes the picked
     * item's text into the given button. Items are matched by runtime type, so one dialog serves
     * station, time and plain String adapters; an item of any other type just closes the dialog.
     */
    public void companySelectDialog(final Button view, BaseAdapter adapter, String titleStr) {
        // Each call builds a new Dialog and overwrites this field, which the item listener uses to
        // dismiss it.
        dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(R.layout.dialog_list);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setText(titleStr);
        ListView dialog_list = (ListView) dialog.findViewById(R.id.dialog_list);
        LinearLayout tip_msg = (LinearLayout) dialog.findViewById(R.id.tip_msg);
        dialog_list.setAdapter(adapter);
        // The tip area is hidden and the list shown whatever number of items the adapter holds.
        tip_msg.setVisibility(View.GONE);
        dialog_list.setVisibility(View.VISIBLE);
        dialog_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                Object model = parent.getItemAtPosition(position);
                if (model instanceof StartStationModel) {
                    StartStationModel station = (StartStationModel) model;
                    view.setText(station.getCZMC());
                } else if (model instanceof StartTimeModel) {
                    StartTimeModel time = (StartTimeModel) model;
                    view.setText(time.getItem_value());
                } else if (model instanceof String) {
                    view.setText(model + "");
                    zjlxStr = model + "";
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
