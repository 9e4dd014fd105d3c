/*
 * Shows installed applications in a list where each row has the app's label, its icon and a
 * checkbox, and it collects the package names the user ticks. Two pieces of state run side by
 * side. checkList holds one flag per position and is used to redraw recycled rows. The static
 * checkedItems set holds package names and is what other code reads through getCheckedItems. Row
 * clicks toggle the set, selectAll rewrites both at once, and getView re-sorts the list by label
 * every time it builds a row.
 */
package com.pelbero.manage.appmanager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbero.remobackupfree.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

// code to represent an Adapter class for the Applications ListView
public class ApplicationAdapter extends ArrayAdapter<ApplicationInfo> {

	// to hold the context
	private Context context;

	// to store the installed applications
	private List<ApplicationInfo> appsList = null;

	// Package manager
	private PackageManager packageManager;
    /**
     * Package names of ticked apps; being static, it is shared by every adapter instance and
     * outlives any single one.
     */
    public static HashSet<String> checkedItems = new HashSet<String>();

	/**
	 * One flag per list position, all false after construction; getView reads it to restore a
	 * reused row's checkbox and the change listener writes it.
	 */
	private ArrayList<Boolean> checkList = new ArrayList<Boolean>();
	// constructor for the ApplicationAdapter class
	public ApplicationAdapter(Context context, int textViewResourceId,
			List<ApplicationInfo> appsList) {
		super(context, textViewResourceId, appsList);
		this.context = context;
		this.appsList = appsList;
		packageManager = context.getPackageManager();
		for(int i=0;i<appsList.size();i++)
	  	   checkList.add(false);
		
	}
    
    public static HashSet<String> getCheckedItems(){
    	return checkedItems;
    }
    
    /**
     * Toggles membership: an absent name is added, a present one is removed and the select-all
     * checkbox is unticked; the context must be an Activity whose layout holds cb_select_all_bkup,
     * or the cast or setChecked call throws.
     */
    private static void setCheckedItems(String packageName,Context context){
    	if(!checkedItems.contains(packageName)){
    		checkedItems.add(packageName);
    	}  	
    		else{
    		checkedItems.remove(packageName);
          CheckBox chkbx = (CheckBox)((Activity)context).findViewById(R.id.cb_select_all_bkup);
          chkbx.setChecked(false);
    		}
    	
    }
    

	@Override
	public int getCount() {
		return ((null != appsList) ? appsList.size() : 0);
	}

	@Override
	public ApplicationInfo getItem(int position) {
		return ((null != appsList) ? appsList.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (null == view) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.row, null);
		}

		// Sorting uses String.compareTo on labels, so it is case-sensitive, e.g. "Zoom" sorts
		// before "alarm"; position below always refers to the sorted order.
		Collections.sort(appsList, new Comparator<ApplicationInfo>() {
			@Override
			public int compare(ApplicationInfo lhs, ApplicationInfo rhs) {
				return lhs.loadLabel(packageManager).toString()
						.compareTo(rhs.loadLabel(packageManager).toString());
			}
		});

		ApplicationInfo data = appsList.get(position);
		if (null != data) {
			TextView appName = (TextView) view.findViewById(R.id.app_name);
			ImageView iconview = (ImageView) view.findViewById(R.id.app_icon);

			CheckBox checkbx = (CheckBox) view.findViewById(R.id.cb_app);
			// The tag carries the position so the change listener, which may outlive this row
			// binding, writes the flag for the row currently shown.
			checkbx.setTag(position);	
			// The tag is already updated, so if a previous binding's listener fires here it writes
			// this same value back to this position.
			checkbx.setChecked(checkList.get(position));
			
			checkbx.setOnClickListener(new View.OnClickListener() {

			    @Override
			    public void onClick(View v) {
			    	// The set is toggled per click rather than set from isChecked, so it stays in
			    	// step only while every click flips the box once.
			    	setCheckedItems(appsList.get(position).packageName,context);
			    }
			});
			
			checkbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					checkList.set((Integer)buttonView.getTag(), isChecked);
				}
				
			});
	
			appName.setText(data.loadLabel(packageManager));
			iconview.setImageDrawable(data.loadIcon(packageManager));
		}
		return view;
	}

	/**
	 * Rebuilds checkList with one status flag per app; with true every package name is added, with
	 * false the set ends empty.
	 */
	public void selectAll(boolean status) {
		try {
			checkList.clear();
			checkedItems.clear();
			
			for (int i = 0; i < appsList.size(); i++){
				checkList.add(status);
				
				if(status)
				checkedItems.add(appsList.get(i).packageName);
				else
				checkedItems.clear();	
			}
				
		}
		catch (Exception e) {
			
		}
	}

}
