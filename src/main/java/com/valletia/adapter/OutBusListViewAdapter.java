/*
 * Binds a list of ScheduledBusModel records to list-view rows. Each row puts the values from the
 * record's getters into six text views, with the price prefixed by a yuan sign. Rows are inflated
 * once and then recycled through a ViewHolder kept in each view's tag, so getView only rebinds
 * text when a row is reused.
 */
package com.valletia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valletia.haiqi.R;
import com.valletia.model.ScheduledBusModel;

import java.text.SimpleDateFormat;
import java.util.List;

public class OutBusListViewAdapter extends BaseAdapter
{

    private Context context;

    private List<ScheduledBusModel> outBusList;

    public OutBusListViewAdapter(Context context, List<ScheduledBusModel> outBusList)
    {
        this.context = context;
        this.outBusList = outBusList;
        // The inflater is created once here. mInflater is declared further down but is set before
        // any getView call can use it.
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return outBusList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return outBusList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0, so ids cannot be used to tell records apart.
        return 0;
    }

    private LayoutInflater mInflater;

    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // A null convertView means no recycled row is available. A new row is inflated and its
        // text views are looked up once; passing parent with false gives the row layout params
        // without attaching it.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.out_bus_list_item_view, parent, false);
            holder = new ViewHolder();

            holder.FreeSeats = (TextView) convertView.findViewById(R.id.FreeSeats);
            holder.data = (TextView) convertView.findViewById(R.id.data);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.FullPrice = (TextView) convertView.findViewById(R.id.FullPrice);
            holder.LineNamestart = (TextView) convertView.findViewById(R.id.LineNamestart);
            holder.LineNameend = (TextView) convertView.findViewById(R.id.LineNameend);

            convertView.setTag(holder);

        } else
        {
            // A recycled row carries the holder that was stored as its tag when it was first
            // inflated.
            holder = (ViewHolder) convertView.getTag();

        }

        holder.FreeSeats.setText(outBusList.get(position).getYPZS());
        holder.data.setText(outBusList.get(position).getFCRQ());
        System.out.println("发车日期"+outBusList.get(position).getFCRQ());
        holder.time.setText(outBusList.get(position).getFCSJ());
        holder.LineNamestart.setText(outBusList.get(position).getQDZMC());
        holder.LineNameend.setText(outBusList.get(position).getMDZMC());
        // String concatenation prepends the yuan sign, so a PJ of 35 shows as ￥35, and a null
        // price would show as ￥null.
        holder.FullPrice.setText("￥" + outBusList.get(position).getPJ());

        return convertView;
    }

    /**
     * Caches the row's six text views so that findViewById runs only once per inflated row rather
     * than on every bind.
     */
    static class ViewHolder
    {
        public TextView FreeSeats;
        public TextView data;
        public TextView time;
        public TextView FullPrice;
        public TextView LineNamestart;
        public TextView LineNameend;

    }

}
