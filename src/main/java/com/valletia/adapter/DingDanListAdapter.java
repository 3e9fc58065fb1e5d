/*
 * Binds a list of order records to rows of the order-list layout, one row per entry. It uses the
 * same recycle-and-tag ViewHolder pattern as the draw-code adapter. Each row shows a route made of
 * two fields joined by a dash, an identifier, a count with a unit suffix, and an amount after a
 * currency sign.
 */
package com.valletia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valletia.haiqi.R;
import com.valletia.model.OrderToMember;

import java.util.List;

/**
 * 订单列表
 */
public class DingDanListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Kept by reference, so later changes to the caller's list reach getCount and getView.
	 */
	private List<OrderToMember> itemValues;

	public DingDanListAdapter(Context context, List<OrderToMember> itemValues) {
		mInflater = LayoutInflater.from(context);
		this.itemValues = itemValues;
	}

	@Override
	public int getCount() {
		return itemValues.size();
	}

	@Override
	public Object getItem(int position) {
		return itemValues.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflate only when nothing can be recycled; attachToRoot false leaves adding the row
			// to the list itself.
			convertView = mInflater.inflate(R.layout.dingdanlist_item, parent, false);
			holder = new ViewHolder();
			holder.line = (TextView) convertView.findViewById(R.id.line);
			holder.checi = (TextView) convertView.findViewById(R.id.checi);
			holder.num = (TextView) convertView.findViewById(R.id.num);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderToMember order = itemValues.get(position);
		// String concatenation turns a null field into the text null, so a missing end point shows
		// as, say, A-null.
		holder.line.setText(order.getQdzm() + "-" + order.getMdzm());
		holder.checi.setText(order.getCcbh());
		// The count gets a fixed suffix; a count of 3 shows as 3张.
		holder.num.setText(order.getGpzs() + "张");
		// The amount is not formatted here, so it prints exactly as the string form of getZpk's
		// value.
		holder.price.setText("￥" + order.getZpk());
		return convertView;
	}

	class ViewHolder {
		public TextView line;
		public TextView checi;
		public TextView num;
		public TextView price;
	}
}
