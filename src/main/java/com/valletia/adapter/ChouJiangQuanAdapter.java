/*
 * Fills a list widget with one row per draw-code model from the list given to the constructor. Row
 * views are reused through a ViewHolder kept in each view's tag. getView inflates the row layout
 * only when no recycled view is offered. It then fills four text fields from the model at that
 * position and turns the status and source codes into fixed labels.
 */
package com.valletia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valletia.haiqi.R;
import com.valletia.model.WxMemberDrawCodeModel;

import java.util.List;

/**
 * 抽奖券列表
 */
public class ChouJiangQuanAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Held by reference, not copied, so changes the caller makes to the list are seen by the next
	 * getCount or getView call.
	 */
	private List<WxMemberDrawCodeModel> itemValues;

	public ChouJiangQuanAdapter(Context context, List<WxMemberDrawCodeModel> itemValues) {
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
		// The row id is just the position, so ids do not stay with an item when entries are
		// inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no row is free for reuse. The layout is inflated with
		// attachToRoot false so the parent's layout params apply without the view being added
		// twice. The lookups are then cached in a holder stored as the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.choujiangitem, parent, false);
			holder = new ViewHolder();
			holder.code = (TextView) convertView.findViewById(R.id.code);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			holder.info = (TextView) convertView.findViewById(R.id.info);
			holder.codefrom = (TextView) convertView.findViewById(R.id.codefrom);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder, so no findViewById calls are repeated.
			holder = (ViewHolder) convertView.getTag();
		}
		WxMemberDrawCodeModel model = itemValues.get(position);
		holder.code.setText(model.getCode());
		String status = model.getStatus();
		// Only status 0, 1 and 2 are replaced with labels; any other value, including null, is
		// passed to setText as received.
		if ("0".equals(status)) {
			status = "未开奖";
		} else if ("1".equals(status)) {
			status = "已中奖";
		} else if ("2".equals(status)) {
			status = "未中奖";
		}
		holder.status.setText(status);
		holder.info.setText(model.getInfo());
		// Only a source value of 1 becomes a label; every other value is shown as stored.
		holder.codefrom.setText("1".equals(model.getCodefrom()) ? "金币兑换" : model.getCodefrom());
		return convertView;
	}

	/**
	 * Holds the four row views that are looked up once per inflated row.
	 */
	class ViewHolder {
		public TextView code;
		public TextView status;
		public TextView info;
		public TextView codefrom;
	}
}
