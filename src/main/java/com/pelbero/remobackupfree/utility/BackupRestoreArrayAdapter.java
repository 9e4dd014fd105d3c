/*
 * Shows backup files as list rows, each with a name, a time, an image and a checkbox, in reverse
 * order of the list it is given. Tapping a row's image starts a restore of that row's file, either
 * as a background bookmark restore or by opening RestoreActivity. Checkbox changes update each
 * item's checked flag and a static set of checked file paths that every adapter instance shares.
 * selectAll rebuilds that set from all rows, and getCheckedItems hands the same set to callers.
 */
package com.pelbero.remobackupfree.utility;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.pelbero.remobackupfree.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

// Custom array adapter to create the custom view of the list for backup files
public class BackupRestoreArrayAdapter extends ArrayAdapter<BackupModelUtility> {

    /**
     * Records every position passed to getView, so it gains one entry per call.
     */
    ArrayList<Integer> posi = new ArrayList<Integer>();
    private final Activity context;
    private final List<BackupModelUtility> list;
    private ContentResolver mContentResolver;
    private int typeToRestore;

    /**
     * Static, so the set of checked file paths is shared by all adapter instances and outlives
     * each one.
     */
    private static HashSet<String> checkedItems = new HashSet<String>();

    public BackupRestoreArrayAdapter(Activity context, List<BackupModelUtility> list, ContentResolver mContentResolver) {
        super(context, R.layout.backup_list_layout, list);
        this.context = context;
        // Lists.reverse gives a reversed view of the list, and getView indexes this view. With
        // three items A, B, C, position 0 shows C. The superclass keeps the original order.
        this.list = Lists.reverse(list);
        this.mContentResolver = mContentResolver;
    }

    /**
     * A typeToRestore of 1 makes an image tap restore bookmarks in the background. The other
     * constructor leaves it at 0, which opens RestoreActivity instead.
     */
    public BackupRestoreArrayAdapter(Activity context, List<BackupModelUtility> list, ContentResolver mContentResolver, int typeToRestore) {
        super(context, R.layout.backup_list_layout, list);
        this.context = context;
        this.list = Lists.reverse(list);
        this.mContentResolver = mContentResolver;
        this.typeToRestore = typeToRestore;
    }

    /**
     * Returns the live shared set, so later checkbox changes show up in what the caller holds.
     */
    public static HashSet<String> getCheckedItems() {
        Log.i("", "checkedItems for Backup in backup class:-" + checkedItems.size());
        return checkedItems;
    }

    /**
     * Swaps in a new empty set. Any set obtained earlier through getCheckedItems keeps its old
     * contents.
     */
    public static void setCheckedItems() {
        checkedItems = new HashSet<String>();
    }

    /**
     * Get view, It's used to inflate each list item for backup files
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        // Listeners are attached only when a row view is first inflated. A recycled view keeps
        // them and only has its tags and contents reset.
        if (convertView == null) {
            LayoutInflater inflator = context.getLayoutInflater();
            view = inflator.inflate(R.layout.backup_list_layout, null);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.name = (TextView) view.findViewById(R.id.name);
            viewHolder.name.setTextColor(Color.BLACK);
            viewHolder.time = (TextView) view.findViewById(R.id.time);
            viewHolder.time.setTextColor(Color.BLACK);
            viewHolder.image = (ImageView) view.findViewById(R.id.image);
            viewHolder.cb = (CheckBox) view.findViewById(R.id.item_check_box);
            view.setTag(viewHolder);

            // A tap on the image restores the file whose path the image is tagged with.
            viewHolder.image.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String path = (String) v.getTag();
                    // The path comes from the image's tag, which is set for each row below, so a
                    // tap always acts on the row currently shown.
                    if (typeToRestore == 1) {
                        new RestoreBookmarkAsync(path, mContentResolver, context).execute();
                    } else {
                        context.startActivity(new Intent(context, RestoreActivity.class).putExtra("path", path));
                    }
                }
            });

            viewHolder.cb.setChecked(list.get(position).isChecked());
            viewHolder.cb.setTag(list.get(position));
            // The listener reads the item from the checkbox tag when the event fires, not when the
            // listener is made. After a view is recycled, it therefore updates the item that row
            // now shows.
            viewHolder.cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    BackupModelUtility element = (BackupModelUtility) viewHolder.cb.getTag();
                    element.setChecked(buttonView.isChecked());
                    if (isChecked) {
                        checkedItems.add(element.getPath());
                    } else {
                        checkedItems.remove(element.getPath());
                        // Unchecking any row also unchecks the select-all box in the activity's
                        // layout.
                        CheckBox selectall_check = (CheckBox) context.findViewById(R.id.cb_select_all_mngbkmrks);
                        selectall_check.setChecked(false);
                    }

                }
            });

            view.setTag(viewHolder);
            viewHolder.cb.setTag(list.get(position));
        } else {
            // A reused view only gets its checkbox retagged with the item for this position before
            // the shared filling below.
            view = convertView;
            ((ViewHolder) view.getTag()).cb.setTag(list.get(position));
        }
        posi.add(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.name.setText(list.get(position).getName());
        holder.image.setTag(list.get(position).getPath());
        holder.time.setText(list.get(position).getTime());

        // The image's view id becomes the row position, for example 3 for the fourth row.
        holder.image.setId(position);
        // setChecked fires the listener only when the state actually changes. The listener then
        // adds this row's path to the shared set or removes it.
        holder.cb.setChecked(list.get(position).isChecked());
        return view;
    }

    // Manage selectall if get selectall signal
    public HashSet<String> selectAll(boolean status) {
        // Only the shared path set changes here; each item's own checked flag stays as it was.
        try {
            checkedItems.clear();
            Log.e("", "size of the list:- " + list.size());
            // When status is true, every path is added, so three rows give a set of size 3. When
            // status is false, each pass clears the set, which leaves it empty. An empty list also
            // leaves it empty.
            for (int i = 0; i < list.size(); i++) {
                if (status) {
                    checkedItems.add(list.get(i).getPath());
                    Log.e("", "checke items ccount " + checkedItems.size());
                } else {
                    checkedItems.clear();
                }
            }
            Log.e("", "list sizeeee ;- " + checkedItems.size());
        } catch (Exception e) {

        }
        return checkedItems;
    }

    /**
     * Holds a row's child views so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        protected TextView name;
        protected TextView time;
        protected ImageView image;
        protected CheckBox cb;

    }

}
