/*
 * Renders RowItem entries, inflating each row from the layout passed to the constructor and
 * filling it with the item's image resource and title.
 */
package com.pelbero.remobackupfree.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbero.remobackupfree.R;

import java.util.List;

// Adapter showing each RowItem's image and title
public class CustomListViewAdapter extends ArrayAdapter<RowItem> {

	private final int resourceId;

	public CustomListViewAdapter(Context context, int resourceId, List<RowItem> items, int type) {
		super(context, resourceId, items);
		this.resourceId = resourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row is reused as is and only its icon and title are reset, so the layout must
		// hold both ids.
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
		}
		RowItem rowItem = getItem(position);
		((ImageView) view.findViewById(R.id.ivIconListView)).setImageResource(rowItem.getImageId());
		((TextView) view.findViewById(R.id.title)).setText(rowItem.getTitle());
		return view;
	}
}
