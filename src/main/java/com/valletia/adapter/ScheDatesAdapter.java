/*
 * Shows a list of strings, one per row of the shared dialog list item layout, with each string
 * placed in that row's scenic_text view. Rows are recycled through a ViewHolder stored in the view
 * tag.
 */
package com.valletia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valletia.haiqi.R;

import java.util.List;

public class ScheDatesAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;

	public ScheDatesAdapter(List<String> itemValues, Context context)
	{
		mInflater = LayoutInflater.from(context);
		this.itemValues = itemValues;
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
		// Every row reports id 0, so ids carry no link to the strings.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// A new row is inflated only when there is none to recycle, and its text view is looked up
		// once and cached in the tag.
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

		// The string at this position is shown exactly as given, with no formatting.
		String itemValue = itemValues.get(position);

		holder.text.setText(itemValue);

		return convertView;
	}

	class ViewHolder
	{
		public TextView text;
	}

}
