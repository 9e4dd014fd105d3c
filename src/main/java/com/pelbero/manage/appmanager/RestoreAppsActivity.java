/*
 * Lists the files in the Remo/Backup/Apps folder on external storage and lets the user install or
 * delete them. A background AsyncTask collects the absolute paths into appsList, then
 * onPostExecute sorts them case-insensitively and hands the same list to CustomAdptr. Each row
 * shows the name without its extension and the icon read from the archive. Tapping a row asks the
 * system to open the file as an Android package. A long press shows a popup whose delete button
 * removes the file and restarts the activity so the list reloads. The menu opens web pages or
 * shows a toast when no browser is enabled, and swiping right on the header goes back.
 */
package com.pelbero.manage.appmanager;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbero.remobackupfree.R;
import com.pelbero.remobackupfree.utility.OnSwipeTouchListener;
import com.pelbero.remobackupfree.utility.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.commons.io.FilenameUtils;

public class RestoreAppsActivity extends Activity {

	/**
	 * Holds the popup from the latest long press; the restore and delete handlers dismiss it
	 * through this field rather than a local.
	 */
	private Dialog dialog_long_press = null;
	private TextView tvNoFiles = null;

	/**
	 * Filled with absolute paths in doInBackground and read in onPostExecute; the adapter keeps
	 * this same list object as its backing data.
	 */
	private ArrayList<String> appsList = new ArrayList<String>();
	private ListView lvApps = null;

	/**
	 * Must run after setContentView, because findViewById only finds views in the inflated layout;
	 * the empty message stays hidden until loading finishes.
	 */
	private void init() {
		tvNoFiles = (TextView) findViewById(R.id.tv_no_file_in_view_back_up_apps);
		tvNoFiles.setVisibility(View.GONE);

		lvApps = (ListView) findViewById(R.id.lv_apps_to_restore);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_restore_apps);
		init();
		findViewById(R.id.ll_header).setOnTouchListener(
				new OnSwipeTouchListener() {
					public void onSwipeRight() {
						onBackPressed();
					}
				});

		// Runs after init so that tvNoFiles and lvApps are set before onPostExecute uses them.
		getBackupApps();
	}

	private void getBackupApps() {
		new AsyncTask<Void, Void, Void>() {

			ProgressDialog pd;

			@Override
			protected void onPreExecute() {
				// The true and false arguments make the dialog indeterminate and not cancelable,
				// so the user cannot dismiss it while loading.
				pd = ProgressDialog
						.show(RestoreAppsActivity.this,
								getResources().getString(R.string.loading),
								getResources().getString(R.string.please_wait),
								true, false);
			}

			@Override
			protected Void doInBackground(Void... params) {

				// Only direct children are listed, so a subfolder is added as an entry like any
				// file.
				File apps = new File(Environment.getExternalStorageDirectory()
						.toString() + File.separator + "Remo/Backup/Apps/");

				// listFiles() returns null when the backup folder does not exist
				File[] children = apps.listFiles();
				if (children != null)
					for (File child : children)
						appsList.add(child.getAbsolutePath());
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (appsList.size() == 0)
					tvNoFiles.setVisibility(View.VISIBLE);
				else
					tvNoFiles.setVisibility(View.GONE);

				// Case-insensitive order keeps mixed-case names together: plain compareTo puts
				// "Zoo.apk" before "alpha.apk" because 'Z' (90) sorts below 'a' (97), but this
				// comparator gives "alpha.apk" then "Zoo.apk".
				Collections.sort(appsList, new Comparator<String>() {
					public int compare(String o1, String o2) {
						return o1.compareToIgnoreCase(o2);
					}
				});

				CustomAdptr custom = new CustomAdptr(
						RestoreAppsActivity.this, R.layout.restore_apps_list_view,
						appsList);
				lvApps.setAdapter(custom);
				// Any exception from dismiss is swallowed, so the adapter set just above stays in
				// place.
				try {
					if (pd != null)
						pd.dismiss();
				} catch (Exception e) {
					// Do nothing
				}
			}
		}.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Plays the reverse slide when returning from any page started with request code 600;
		// requestCode, resultCode and data are not checked.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.backup_home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for the three known items; any other item is passed to the superclass.
		boolean isHandled = true;
		switch (item.getItemId()) {
		case R.id.more_apps:

			if (new Utility(RestoreAppsActivity.this).defaultBrowserEnabled()) {
				startActivityForResult(
						new Intent(Intent.ACTION_VIEW, Uri
								.parse(Utility.MORE_APPS)), 600);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			} else
				Toast
						.makeText(
								RestoreAppsActivity.this,
								getResources().getString(R.string.enable_browser),
								Toast.LENGTH_SHORT).show();
			break;

		case R.id.about_us:

			if (new Utility(RestoreAppsActivity.this).defaultBrowserEnabled()) {
				startActivityForResult(
						new Intent(Intent.ACTION_VIEW, Uri
								.parse(Utility.ABOUT_US)), 600);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			} else
				Toast
				.makeText(
						RestoreAppsActivity.this,
						getResources().getString(R.string.enable_browser),
						Toast.LENGTH_SHORT).show();
			break;

		case R.id.like_us:
			// Tries the app link first; if starting it throws, such as when no activity handles
			// the link, the web link is opened instead under the same browser check.
			try {
				Intent fb = new Intent(Intent.ACTION_VIEW, Uri
						.parse(Utility.LIKE_US_FB_APP));
				startActivityForResult(fb, 600);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			} catch (Exception e) {
				if (new Utility(RestoreAppsActivity.this).defaultBrowserEnabled()) {
					startActivityForResult(
							new Intent(Intent.ACTION_VIEW, Uri
									.parse(Utility.LIKE_US)), 600);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				} else
					Toast
					.makeText(
							RestoreAppsActivity.this,
							getResources().getString(R.string.enable_browser),
							Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			isHandled = super.onOptionsItemSelected(item);
		}
		return isHandled;
	}

	/**
	 * Renders each path in files as a row with name, icon, click-to-install and long-press popup.
	 */
	class CustomAdptr extends ArrayAdapter<String> {

		Context context;
		ArrayList<String> files = new ArrayList<String>();

		public CustomAdptr(Context context, int textViewResourceId,
				ArrayList<String> objects) {
			super(context, textViewResourceId, objects);
			this.context = context;
			this.files = objects;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated once and its Holder is stored as the tag; recycled rows fetch
			// the Holder back instead of calling findViewById again.
			View cnvtVw = convertView;
			Holder holder;
			if (cnvtVw == null) {
				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();
				cnvtVw = inflater.inflate(R.layout.restore_apps_list_view, null);

				holder = new Holder();

				holder.txtVw = (TextView) cnvtVw
						.findViewById(R.id.textView_app_name);
				holder.imgVw = (ImageView) cnvtVw
						.findViewById(R.id.imageView_app_icon);

				holder.llRestoreApps = (LinearLayout) cnvtVw.findViewById(R.id.ll_restore_app_list_view);

				cnvtVw.setTag(holder);
			} else {
				holder = (Holder) cnvtVw.getTag();
			}
			// Ids and listeners are set again on every bind, so a recycled row's handlers capture
			// the position it shows now, not the one it showed first.
			holder.txtVw.setId(position);
			holder.imgVw.setId(position);
			holder.llRestoreApps.setId(position);
			
			holder.llRestoreApps.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse("file://"
							+ files.get(position)),
							"application/vnd.android.package-archive");
					startActivity(intent);
				}
			});
			
			holder.llRestoreApps.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// A new Dialog is built on each long press; overriding onTouchEvent catches
					// touches that no view inside it handles.
					dialog_long_press = new Dialog(RestoreAppsActivity.this,
							R.style.PauseDialog) {
						@Override
						public boolean onTouchEvent(MotionEvent event) {
							// If any occurence of single touch, close popup
							dismiss();
							return true;
						}
					};
					dialog_long_press.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog_long_press
							.setContentView(R.layout.powermanager_long_press);
					dialog_long_press.show();

					LinearLayout layout = (LinearLayout) dialog_long_press
							.findViewById(R.id.ll_ttl_layout);
					layout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// just to prevent closing popup on layout click
						}
					});

					/* Restore button click */
					Button btnRestore = (Button) dialog_long_press
							.findViewById(R.id.btn_profile_edit);

					// The edit button is relabelled with the restore_contact string and reused as
					// the restore action.
					btnRestore.setText(getResources().getString(
							R.string.restore_contact));
					btnRestore.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							dialog_long_press.dismiss();

							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent
									.setDataAndType(
											Uri
													.parse("file://"
															+ files.get(
																	position)),
											"application/vnd.android.package-archive");
							startActivity(intent);
						}
					});

					/* Delete button click */
					View btnDelete = dialog_long_press
							.findViewById(R.id.btn_profile_delete);
					btnDelete.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog_long_press.dismiss();

							File file = new File(files.get(position));
							// If delete returns false, the popup has already closed and nothing
							// else happens, with no message to the user.
							boolean deleted = file.delete();
							if (deleted) {
								// Finishing and starting a new instance reruns getBackupApps, so
								// the deleted file disappears from the list.
								finish();
								startActivity(new Intent(
										RestoreAppsActivity.this,
										RestoreAppsActivity.class));
								overridePendingTransition(
										R.anim.slide_in_left,
										R.anim.slide_out_right);
							}
						}

					});
					// Returning true consumes the long press, so the click listener does not also
					// fire once the popup is shown.
					return true;
				}
			});
			// The label is the text between the last "/" and the last "."; a name with no ".", such
			// as a subfolder's, shows whole.
			String appName = files.get(position).substring(
					files.get(position).lastIndexOf("/") + 1);
			// Example: "/storage/emulated/0/Remo/Backup/Apps/Foo-1.2.apk" gives "Foo-1.2.apk", and
			// removeExtension turns it into "Foo-1.2".
			holder.txtVw.setText(FilenameUtils.removeExtension(appName));

			Drawable icon = null;

			// Returns null for a file that cannot be parsed as a package, and then the icon stays
			// null.
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageArchiveInfo(files.get(position),
							PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				ApplicationInfo appInfo = packageInfo.applicationInfo;
				// Pointing both source paths at the archive lets loadIcon read the icon from a
				// file that is not installed.
				appInfo.sourceDir = files.get(position);
				appInfo.publicSourceDir = files.get(position);
				icon = appInfo.loadIcon(context.getPackageManager());
			}

			// A null icon clears any image left on a recycled row.
			holder.imgVw.setImageDrawable(icon);
			return cnvtVw;
		}

		/**
		 * Caches the three views of a row so each bind reuses them.
		 */
		class Holder {
			TextView txtVw;
			ImageView imgVw;
			LinearLayout llRestoreApps;
		}
	}
}
