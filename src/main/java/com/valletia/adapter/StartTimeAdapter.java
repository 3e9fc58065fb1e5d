/*
 * Lists the StartTimeModel entries held in ConstantUtil.startTimeModels, showing each model's item
 * value in a dialog list row. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.valletia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valletia.haiqi.R;
import com.valletia.model.StartTimeModel;
import com.valletia.util.ConstantUtil;

import java.util.List;

public class StartTimeAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;

	public StartTimeAdapter(Context context)
	{
		mInflater = LayoutInflater.from(context);
		// The field refers to the same static list object, so changes made to that list show up
		// here after the list view is refreshed.
		this.itemValues = ConstantUtil.startTimeModels;
	}

	private List<StartTimeModel> itemValues;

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
		// A new row is inflated only when no recycled view is passed in, and its text view is
		// cached in the tag.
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

		StartTimeModel itemValue = itemValues.get(position);

		// Only getItem_value is displayed; the rest of the model is reached through getItem.
		holder.text.setText(itemValue.getItem_value());

		return convertView;
	}

	class ViewHolder
	{
		public TextView text;
	}

}
