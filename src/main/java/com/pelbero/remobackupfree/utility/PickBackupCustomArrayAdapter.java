package com.pelbero.remobackupfree.utility;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.pelbero.remobackupfree.R;

import java.util.List;

// Adapter for the restore pickers: name and time of each backup file, newest first
public class PickBackupCustomArrayAdapter extends ArrayAdapter<BackupModelUtility> {

	private final Activity context;
	private final List<BackupModelUtility> list;

	public PickBackupCustomArrayAdapter(Activity context, List<BackupModelUtility> list) {
		super(context, R.layout.pick_restore_list_layout, list);
		this.context = context;
		// Row i shows list.size()-1-i, the same mapping the pickers use on a tap.
		this.list = Lists.reverse(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Inflated without a parent, so the root's layout params are not applied.
			view = context.getLayoutInflater().inflate(R.layout.pick_restore_list_layout, null);
		}
		((TextView) view.findViewById(R.id.name)).setText(list.get(position).getName());
		((TextView) view.findViewById(R.id.time)).setText(list.get(position).getTime());
		return view;
	}
}
