/*
 * Serves as the app-backup home screen. On creation it builds the Remo folder tree on external
 * storage and wires three entries: one opens the per-app backup list, one opens the restore screen
 * when the Apps backup folder exists, and one backs up every launchable app after a confirm
 * dialog. The bulk backup runs in BackUpApplications, which shows a progress dialog, copies each
 * launcher app's APK into Remo/Backup/Apps under its label, then reports how many copies
 * succeeded. The options menu opens external links, and forward and back transitions use slide
 * animations.
 */
package com.pelbero.manage.appmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbero.remobackupfree.R;
import com.pelbero.remobackupfree.utility.OnSwipeTouchListener;
import com.pelbero.remobackupfree.utility.RemoFileUtility;
import com.pelbero.remobackupfree.utility.Utility;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ApplicationListHomeActivity extends Activity{

	/**
	 * mkdir makes one level only, so Remo and Backup are made first; each later step cuts the last
	 * segment at the final "/" to get back to Backup, e.g. .../Remo/Backup/.Contacts becomes
	 * .../Remo/Backup and then .../Remo/Backup/.SMS. Existing folders are left alone and a failed
	 * mkdir is ignored.
	 */
	private void directoryCreate() {
		String dirPath = Environment.getExternalStorageDirectory().toString()
				+ "/Remo";
		File dir = new File(dirPath);
		if (!dir.exists())
			dir.mkdir();
		dirPath = dirPath + "/Backup";
		dir = new File(dirPath);
		if (!dir.exists())
			dir.mkdir();
		dirPath = dirPath + "/.Contacts";
		dir = new File(dirPath);
		if (!dir.exists())
			dir.mkdir();
		dirPath = dirPath.substring(0, dirPath.lastIndexOf("/"));
		dirPath = dirPath + "/.SMS";
		dir = new File(dirPath);
		if (!dir.exists())
			dir.mkdir();
		dirPath = dirPath.substring(0, dirPath.lastIndexOf("/"));
		dirPath = dirPath + "/.Calendar";
		dir = new File(dirPath);
		if (!dir.exists())
			dir.mkdir();
		dirPath = dirPath.substring(0, dirPath.lastIndexOf("/"));
		dirPath = dirPath + "/.Bookmarks";
		dir = new File(dirPath);
		if (!dir.exists())
			dir.mkdir();
		dirPath = dirPath.substring(0, dirPath.lastIndexOf("/"));
		dirPath = dirPath + "/.Call Logs";
		dir = new File(dirPath);
		if (!dir.exists())
			dir.mkdir();
		dirPath = dirPath.substring(0, dirPath.lastIndexOf("/"));
		dirPath = dirPath + "/Apps";
		dir = new File(dirPath);
		if (!dir.exists())
			dir.mkdir();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_application_list_home);
		directoryCreate();
		
		// A right swipe on the header acts as the Back key, animation included.
		findViewById(R.id.ll_header).setOnTouchListener(new OnSwipeTouchListener(){
			@Override
			public void onSwipeRight() {
				onBackPressed();
			};
			
		});

		findViewById(R.id.lv_backup_app).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(ApplicationListHomeActivity.this,InstalledApplicationListHomeActivity.class));
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		
		findViewById(R.id.lv_restore_apps).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same path as the Apps folder made by directoryCreate.
				File appsFolder = new File(Environment.getExternalStorageDirectory()
					.toString()+ File.separator + "Remo/Backup/"
					+ "Apps/");
				if (appsFolder.exists()) {
				startActivity(new Intent(ApplicationListHomeActivity.this,RestoreAppsActivity.class));
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			} else {
				Toast.makeText(getApplicationContext(), "No backup available", 1000).show();
			}
			}
		});
		
		findViewById(R.id.lv_backup_all_apps).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						final Dialog chnCustom = new Dialog(ApplicationListHomeActivity.this, R.style.PauseDialog) {

							@Override
							public boolean onTouchEvent(MotionEvent event) {
								// any touch not consumed by the dialog's views closes it
								this.dismiss();
								return true;

							}
						};
						chnCustom.requestWindowFeature(Window.FEATURE_NO_TITLE);
						chnCustom.setCancelable(true);
						chnCustom.setContentView(R.layout.new_custom_dialog);
						final TextView title = (TextView) chnCustom
								.findViewById(R.id.title);
						final TextView text = (TextView) chnCustom
								.findViewById(R.id.text);
						LinearLayout linearLayout = (LinearLayout) chnCustom
						.findViewById(R.id.ll_total_layout);
						title.setText(R.string.backup_contact);
						text.setText(getResources().getText(R.string.backup_all)
								.toString() + " ?");
						Button dialogButtonOk = (Button) chnCustom
								.findViewById(R.id.dialogButtonOK);
						final Button dialogButtonCancel = (Button) chnCustom
								.findViewById(R.id.dialogButtonCancel);


						// Giving the content a click listener makes it consume taps, so they never
						// reach the dialog's onTouchEvent, which would otherwise dismiss it on any
						// tap inside the body.
						linearLayout.setOnClickListener(new View.OnClickListener() {
							
							public void onClick(View v) {
								//Do Nothing If(clicked)Custom Dialog	
							}
						});					
						dialogButtonCancel
						.setOnClickListener(new View.OnClickListener() {
							
							public void onClick(View v) {
								chnCustom.dismiss();
							}
						});
						dialogButtonOk.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Folders are made again here because they may have been deleted
								// since onCreate, and the copies below need the Apps folder.
								directoryCreate();
								chnCustom.dismiss();
								// A fresh task is created for each confirm, since an AsyncTask
								// instance can be executed only once.
								new BackUpApplications().execute();
							}
						});
						chnCustom.show();
					}
				});
	}

	/**
	 * onPreExecute shows the progress dialog on the UI thread, doInBackground copies APKs on a
	 * worker thread, and onPostExecute closes the dialog and reports backedUp; AsyncTask makes the
	 * worker's writes to backedUp visible in onPostExecute.
	 */
	private class BackUpApplications extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progress = null;
		private int backedUp = 0;

		@Override
		protected Void doInBackground(Void... params) {
			// Only activities in the launcher category are found, so apps without a launcher icon
			// are skipped, and an app with several launcher activities is copied once per activity
			// to the same file.
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> pkgAppsList = getPackageManager()
					.queryIntentActivities(mainIntent, 0);

			for (ResolveInfo rinfo : pkgAppsList) {
				// publicSourceDir is the path of the app's APK that other apps can read.
				File sourceFile = new File(rinfo.activityInfo.applicationInfo.publicSourceDir);
				ActivityInfo app = rinfo.activityInfo;
				PackageManager packageManager = getApplicationContext().getPackageManager();
				// Stays empty if the lookup fails, giving a file named ".apk"; apps with the same
				// label write to the same file, the last copy winning.
				String applicationName = "";
				try {
					packageManager.getApplicationInfo(getPackageName(), 0);
					ApplicationInfo ai = packageManager.getApplicationInfo(app.applicationInfo.packageName, 0);
					// A label such as "Maps" yields .../Remo/Backup/Apps/Maps.apk below.
					applicationName = ((ai != null) ?getPackageManager().getApplicationLabel(ai) : "???").toString();
				} catch (final PackageManager.NameNotFoundException e) {
				}

				File newAPKfile = new File(Environment.getExternalStorageDirectory()
						.toString()
						+ File.separator
						+ "Remo/Backup/"
						+ "Apps/" + applicationName + ".apk");

				// A failed copy is logged and the loop moves on; the final message counts only
				// the copies made.
				try {
					new RemoFileUtility().copyFile(sourceFile, newAPKfile);
					backedUp++;
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
			
			return null;
		}

		@Override
		protected void onCancelled() {
			
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// The dismiss is guarded because the Activity's window may be gone by the time the
			// task ends.
			if (progress != null){
				try {
					progress.dismiss();
				} catch (Exception e) {
				}					
				}
			AlertDialog alertDialog = new AlertDialog.Builder(ApplicationListHomeActivity.this).create();
			alertDialog.setTitle("Remo MORE");															
			// For example, 12 successful copies show "12 Apps Backed Up".
			alertDialog.setMessage(backedUp + " Apps Backed Up");							
			alertDialog.setIcon(R.drawable.ic_launcher);
			// The button needs no action because an AlertDialog closes itself when one of its
			// buttons is pressed.
			alertDialog.setButton("OK", new DialogInterface.OnClickListener()			{
			
			public void onClick(DialogInterface dialog, int which) {
			
					    	
			}			});
			
			// Guarded as the dismiss above: the Activity may have gone away while the task ran.
			try {
				alertDialog.show();
			} catch (Exception e) {
			}
			
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {
			// Shown before doInBackground starts and closed in onPostExecute.
			progress = ProgressDialog.show(ApplicationListHomeActivity.this, null, getResources().getText(R.string.please_wait));
			super.onPreExecute();
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
			
			super.onProgressUpdate(values);
		}
	}

	/**
	 * Any returning result, such as the browser launched with request code 600, only plays the
	 * back slide animation.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The transition override must come after the finish that super triggers for it to apply
		// to this exit.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.backup_home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean isActionPerformed = true;
		// Handled items return true; anything else goes to the superclass, whose answer is
		// returned.
		switch (item.getItemId()) {

		case R.id.more_apps:
			// Each link checks first that a default browser is enabled and shows a toast
			// otherwise.
			if (new Utility(this).defaultBrowserEnabled()) {
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse(Utility.MORE_APPS));
				// Code 600 only leads to the back animation in onActivityResult.
				startActivityForResult(intent, 600);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			} else {
				Toast toast = Toast.makeText(this, R.string.enable_browser,
						Toast.LENGTH_SHORT);
				toast.show();
			}
			break;
		case R.id.about_us:
			if (new Utility(this).defaultBrowserEnabled()) {
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse(Utility.ABOUT_US));
				startActivityForResult(intent, 600);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			} else {
				Toast toast = Toast.makeText(this, R.string.enable_browser,
						Toast.LENGTH_SHORT);
				toast.show();
			}

			break;
			
		case R.id.like_us:
			// The Facebook app link is tried first; if nothing can handle it,
			// startActivityForResult throws and the web link is tried instead, behind the same
			// browser check.
			try {
				Intent fbapp = new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.LIKE_US_FB_APP));
			startActivityForResult(fbapp , 600);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			} catch (Exception e) {
				if (new Utility(this).defaultBrowserEnabled()) {
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
							Uri.parse(Utility.LIKE_US));
					startActivityForResult(intent, 600);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				} else {
					Toast toast = Toast.makeText(this, R.string.enable_browser,
							Toast.LENGTH_SHORT);
					toast.show();
				}
			}
			break;
			
		default:
			isActionPerformed = super.onOptionsItemSelected(item);
			break;
		}
		return isActionPerformed;	
	}
	
}
