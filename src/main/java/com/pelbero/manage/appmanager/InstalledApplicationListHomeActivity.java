/*
 * Lists every app that has a launcher activity and copies the APK files of the ticked ones into
 * Remo/Backup/Apps on external storage, naming each file after the app's label. A background task
 * loads the list and hands it to an ApplicationAdapter. The backup button reads the adapter's
 * static set of ticked package names. A second task copies those APKs off the main thread and then
 * shows how many copies finished in an alert.
 */
package com.pelbero.manage.appmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.pelbero.remobackupfree.R;
import com.pelbero.remobackupfree.utility.OnSwipeTouchListener;
import com.pelbero.remobackupfree.utility.RemoFileUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Lists the apps the launcher shows and copies the APKs of the ticked ones to Remo/Backup/Apps.
 */
public class InstalledApplicationListHomeActivity extends Activity {

	/**
	 * Null until the loading task finishes, so the select-all box does nothing before the list
	 * appears.
	 */
	private ApplicationAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_installed_application_list_home);
		// The ticked packages are shared by every adapter, so none carry over from an earlier visit.
		ApplicationAdapter.getCheckedItems().clear();

		// A right swipe on the header acts like the back key, so it also plays the slide animation
		// of onBackPressed.
		findViewById(R.id.ll_header).setOnTouchListener(new OnSwipeTouchListener() {
			@Override
			public void onSwipeRight() {
				onBackPressed();
			}
		});

		findViewById(R.id.cb_select_all_bkup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adapter != null) {
					// Sets every row to the box's state; notifyDataSetChanged then redraws the
					// visible rows so their checkboxes show it.
					adapter.selectAll(((CheckBox) v).isChecked());
					adapter.notifyDataSetChanged();
				}
			}
		});

		findViewById(R.id.btn_apps_backup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing ticked, only a toast is shown and no task starts, so no file is
				// written.
				if (ApplicationAdapter.getCheckedItems().size() > 0) {
					new BackUpApplications().execute();
				} else {
					Toast.makeText(InstalledApplicationListHomeActivity.this,
							getResources().getText(R.string.select_something), Toast.LENGTH_SHORT).show();
				}
			}
		});

		// The progress dialog cannot be cancelled. The adapter is built in onPostExecute, back on
		// the main thread, once the query is done.
		new AsyncTask<Void, Void, List<ApplicationInfo>>() {
			private ProgressDialog pd;

			@Override
			protected void onPreExecute() {
				pd = ProgressDialog.show(InstalledApplicationListHomeActivity.this,
						getResources().getString(R.string.loading),
						getResources().getString(R.string.please_wait), true, false);
			}

			@Override
			protected List<ApplicationInfo> doInBackground(Void... params) {
				Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				List<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
				HashSet<String> seen = new HashSet<String>();
				// An app with several launcher activities is listed once.
				for (ResolveInfo info : getPackageManager().queryIntentActivities(mainIntent, 0)) {
					// HashSet.add returns false for a package already met, so the first launcher
					// entry is kept and the order of the query is preserved.
					if (seen.add(info.activityInfo.packageName)) {
						apps.add(info.activityInfo.applicationInfo);
					}
				}
				return apps;
			}

			@Override
			protected void onPostExecute(List<ApplicationInfo> apps) {
				adapter = new ApplicationAdapter(InstalledApplicationListHomeActivity.this, R.layout.row, apps);
				((ListView) findViewById(R.id.ll_apps)).setAdapter(adapter);
				try {
					pd.dismiss();
				} catch (Exception e) {
				}
			}
		}.execute();
	}

	/**
	 * Copies the APK of each ticked package and counts the copies that finish. The count is read
	 * only after doInBackground returns.
	 */
	private class BackUpApplications extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progress = null;
		private int backedUp = 0;

		@Override
		protected void onPreExecute() {
			progress = ProgressDialog.show(InstalledApplicationListHomeActivity.this, null,
					getResources().getText(R.string.please_wait));
		}

		@Override
		protected Void doInBackground(Void... params) {
			PackageManager packageManager = getPackageManager();
			// Loops over a copy of the shared set, so ticks changed on the main thread during the
			// backup cannot disturb the loop.
			for (String packageName : new ArrayList<String>(ApplicationAdapter.getCheckedItems())) {
				// A copy that fails is logged and the others go on, as in the backup of all apps.
				try {
					ApplicationInfo ai = packageManager.getApplicationInfo(packageName, 0);
					// The label's plain text plus .apk gives the name; for example, label Atlas
					// gives Remo/Backup/Apps/Atlas.apk. A styled label keeps only its text in the
					// concatenation, and an existing file of that name is overwritten.
					File newAPKfile = new File(Environment.getExternalStorageDirectory().toString()
							+ File.separator + "Remo/Backup/" + "Apps/"
							+ packageManager.getApplicationLabel(ai) + ".apk");
					new RemoFileUtility().copyFile(new File(ai.publicSourceDir), newAPKfile);
					// Counted only after copyFile returns, so a package that is gone or whose copy
					// threw is left out of the total shown.
					backedUp++;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				progress.dismiss();
			} catch (Exception e) {
			}
			AlertDialog alertDialog = new AlertDialog.Builder(InstalledApplicationListHomeActivity.this).create();
			alertDialog.setTitle("Remo MORE");
			alertDialog.setMessage(backedUp + " Apps Backed Up");
			alertDialog.setIcon(R.drawable.ic_launcher);
			// The button has no action of its own; pressing it just closes the alert.
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			try {
				alertDialog.show();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
