/*
 * Shows the strings in ConstantUtil.zjlx, one per dialog list row, in their scenic_text view. Rows
 * are recycled through a ViewHolder kept in the view tag.
 */
package com.valletia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valletia.haiqi.R;
import com.valletia.util.ConstantUtil;

import java.util.List;

public class ZjTypeAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;

	public ZjTypeAdapter(Context context)
	{
		mInflater = LayoutInflater.from(context);
		// The field refers to the static list itself, so entries added to ConstantUtil.zjlx appear
		// after the list view is refreshed.
		this.itemValues = ConstantUtil.zjlx;
	}

	private List<String> itemValues;

	@Override
	public int getCount()
	{
		return itemValues.size();
	}

	@Override
	public Object getItem(int position)
	{
		return itemValues.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// A new row is inflated only when no recycled view is passed in.
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.dialog_list_item, parent, false);
			holder = new ViewHolder();

			holder.text = (TextView) convertView.findViewById(R.id.scenic_text);

			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		String itemValue = itemValues.get(position);

		holder.text.setText(itemValue);

		return convertView;
	}

	class ViewHolder
	{
		public TextView text;
	}

}
