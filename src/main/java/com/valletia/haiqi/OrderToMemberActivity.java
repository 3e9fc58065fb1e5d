/*
 * Shows the fields of one OrderToMember passed in through the "bean" intent extra, which both
 * order list fragments send. onCreate sets the dingdancontent layout, and initView binds each
 * TextView by id and copies the order's getters into them. Two coded fields, ddzt and dyzt, are
 * shown as labels rather than as their raw values.
 */
package com.valletia.haiqi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.valletia.model.OrderToMember;

public class OrderToMemberActivity extends Activity {
    /**
     * Read from the intent in initView; it is null when the activity starts without a "bean"
     * extra, and then every view keeps its layout text.
     */
    private OrderToMember orderToMember;
    private TextView xlmc, cxmc, czmc, dpsj, fcsj, spsj, ddzt, dyzt, dysj, pjmc, ddh,
            zjlx, zjhm, xm, qpmm, gpzs, zpk, dlf, ph, qdzm, mdzm, ccbh, zwbh, fjf1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dingdancontent);


        initView();

    }

    private void initView() {
        ddh = (TextView) findViewById(R.id.ddh);
        zjlx = (TextView) findViewById(R.id.zjlx);
        zjhm = (TextView) findViewById(R.id.zjhm);
        xm = (TextView) findViewById(R.id.xm);
        qpmm = (TextView) findViewById(R.id.qpmm);
        ddzt = (TextView) findViewById(R.id.ddzt);
        dpsj = (TextView) findViewById(R.id.dpsj);

        gpzs = (TextView) findViewById(R.id.gpzs);
        zpk = (TextView) findViewById(R.id.zpk);
        dlf = (TextView) findViewById(R.id.dlf);
        spsj = (TextView) findViewById(R.id.spsj);

        ph = (TextView) findViewById(R.id.ph);
        qdzm = (TextView) findViewById(R.id.qdzm);
        mdzm = (TextView) findViewById(R.id.mdzm);
        pjmc = (TextView) findViewById(R.id.pjmc);

        ccbh = (TextView) findViewById(R.id.ccbh);
        zwbh = (TextView) findViewById(R.id.zwbh);
        fcsj = (TextView) findViewById(R.id.fcsj);
        fjf1 = (TextView) findViewById(R.id.fjf1);

        xlmc = (TextView) findViewById(R.id.xlmc);
        cxmc = (TextView) findViewById(R.id.cxmc);
        czmc = (TextView) findViewById(R.id.czmc);
        dyzt = (TextView) findViewById(R.id.dyzt);
        dysj = (TextView) findViewById(R.id.dysj);

        // The key "bean" must match the one the list fragments pass to putExtra.
        orderToMember = (OrderToMember) getIntent().getSerializableExtra("bean");
        if (orderToMember != null) {
            ddh.setText(orderToMember.getDdh());
            zjlx.setText(orderToMember.getZjlx());
            zjhm.setText(orderToMember.getZjhm());
            xm.setText(orderToMember.getXm());
            qpmm.setText(orderToMember.getQpmm());
            // ddzt is compared as a number: 0, 1, 2 and 3 each get a fixed label, and any other
            // value leaves the view's text unchanged.
            if (orderToMember.getDdzt() == 0) {
                ddzt.setText("订票未支付");
            } else if (orderToMember.getDdzt() == 1) {
                ddzt.setText("订单已付款出票");
            } else if (orderToMember.getDdzt() == 2) {
                ddzt.setText("订单支付超时取消");
            } else if (orderToMember.getDdzt() == 3) {
                ddzt.setText("订单已撤消");
            }
            dpsj.setText(orderToMember.getDpsj());

            gpzs.setText(orderToMember.getGpzs());
            // Appending "" turns the value into a String whatever its type, so setText receives
            // text.
            zpk.setText(orderToMember.getZpk() + "");
            dlf.setText(orderToMember.getDlf() + "");
            spsj.setText(orderToMember.getSpsj());

            ph.setText(orderToMember.getPh());
            qdzm.setText(orderToMember.getQdzm());
            mdzm.setText(orderToMember.getMdzm());
            pjmc.setText(orderToMember.getPjmc());

            ccbh.setText(orderToMember.getCcbh());
            zwbh.setText(orderToMember.getZwbh());
            fcsj.setText(orderToMember.getFcsj());
            fjf1.setText(orderToMember.getFjf1() + "");

            xlmc.setText(orderToMember.getXlmc());
            cxmc.setText(orderToMember.getCxmc());
            czmc.setText(orderToMember.getCzmc());

            // Unlike ddzt, dyzt is compared as a String with equals: "0" and "1" each map to a
            // label, and any other value leaves the view as laid out.
            if (orderToMember.getDyzt().equals("0")) {
                dyzt.setText("未取票");
            } else if (orderToMember.getDyzt().equals("1")) {
                dyzt.setText("已取票");
            }
            dysj.setText(orderToMember.getDysj());
        }


    }


}
