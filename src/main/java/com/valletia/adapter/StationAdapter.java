/*
 * Lists StartStationModel entries in dialog list rows, showing each entry's CZMC value. Rows are
 * recycled through a ViewHolder stored in the view tag.
 */
package com.valletia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valletia.haiqi.R;
import com.valletia.model.StartStationModel;

import java.util.List;

public class StationAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private Context context;
	
	public StationAdapter(List<StartStationModel> itemValues, Context context)
	{
		this.context = context;
		mInflater = LayoutInflater.from(context);
		// The adapter keeps the caller's list reference, so the caller's later edits appear after
		// the list view is refreshed.
		this.itemValues = itemValues;
	}

	private List<StartStationModel> itemValues;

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
		// Every row reports id 0, so callers should use the position or getItem to identify a
		// station.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// A new row is inflated only when none is recycled, and its text view is looked up once.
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

		StartStationModel itemValue = itemValues.get(position);

		// Only getCZMC is displayed; getItem returns the whole model for click handling.
		holder.text.setText(itemValue.getCZMC());

		return convertView;
	}

	class ViewHolder
	{
		public TextView text;
	}

}
