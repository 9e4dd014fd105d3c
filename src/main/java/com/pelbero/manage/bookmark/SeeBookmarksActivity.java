/*
 * Lists the titles of the device's browser bookmarks and lets the user erase them all. On create,
 * an AsyncTask queries the browser bookmark provider behind a modal progress dialog, copies each
 * title into array, and builds one RowItem per title with the same erase icon; on completion it
 * binds those rows to the list through CustomListViewAdapter. The clean button opens a
 * confirmation dialog whose OK calls PrivacyCleanerUtility.clearBookmark, finishes this screen and
 * opens EmptyBookmarkActivity. Swipe-back, slide animations and the options menu work as in
 * EmptyBookmarkActivity.
 */
package com.pelbero.manage.bookmark;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Browser;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbero.remobackupfree.R;
import com.pelbero.remobackupfree.utility.CustomListViewAdapter;
import com.pelbero.remobackupfree.utility.OnSwipeTouchListener;
import com.pelbero.remobackupfree.utility.PrivacyCleanerUtility;
import com.pelbero.remobackupfree.utility.RowItem;
import com.pelbero.remobackupfree.utility.Utility;

import java.util.ArrayList;
import java.util.List;

public class SeeBookmarksActivity extends Activity {

	ListView listView;
	List<RowItem> rowItems;
	/**
	 * Single-entry icon table; every row uses images[0].
	 */
	public static final Integer[] images = { R.drawable.erase_bookmarks_dark };
	private Button btnCleanBookmark;
	/**
	 * Cursor from managedQuery, so its lifecycle is tied to this activity.
	 */
	private Cursor mycur;
	/**
	 * Holds the bookmark titles, or the single marker "Sorry No Bookmark" when none were found, so
	 * it has at least one element once doInBackground has filled it.
	 */
	private List<String> array;

	private void init() {
		btnCleanBookmark = (Button) findViewById(R.id.btnBookmark);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_see_bookmarks);
		init();
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_header);
		ll.setOnTouchListener(new OnSwipeTouchListener() {
			@Override
			public void onSwipeRight() {
				onBackPressed();
			}
		});

		new AsyncTask<Void, Void, Void>() {
			private ProgressDialog pd;

			protected void onPreExecute() {
				// The last two arguments make the dialog indeterminate and not cancelable, so the
				// user waits until onPostExecute dismisses it.
				pd = ProgressDialog.show(SeeBookmarksActivity.this, getResources().getString(R.string.loading),
						getResources().getString(R.string.please_wait), true, false);
			};

			@Override
			protected Void doInBackground(Void... params) {
				String[] columns2 = new String[] { Browser.BookmarkColumns.TITLE, Browser.BookmarkColumns.VISITS, Browser.BookmarkColumns.BOOKMARK };
				// Selects only rows whose bookmark flag is 1, ordered by visit count ascending.
				mycur = managedQuery(Browser.BOOKMARKS_URI, columns2, Browser.BookmarkColumns.BOOKMARK + "=1", null, Browser.BookmarkColumns.VISITS);
				// The loop is bounded by count rather than by checking for the last row; with 3
				// rows it reads rows 0, 1 and 2 and stops when count reaches 0.
				int count = mycur.getCount();
				int title = mycur.getColumnIndex(Browser.BookmarkColumns.TITLE);
				mycur.moveToFirst();
				array = new ArrayList<String>();
				// An empty cursor makes moveToFirst return false, so the loop is skipped and array
				// stays empty.
				if (mycur.moveToFirst() && count > 0) {
					while (count-- > 0) {
						array.add(mycur.getString(title));
						mycur.moveToNext();
					}
				}
				// An empty result is replaced by this marker, and both checks below compare
				// against the same text ignoring case to decide whether there is anything to show.
				if (array.size() == 0) {
					array.add("Sorry No Bookmark");
				}
				if (!array.get(0).equalsIgnoreCase("Sorry No Bookmark")) {

					// rowItems is built only when real titles exist; otherwise it stays null and
					// onPostExecute never reads it.
					rowItems = new ArrayList<RowItem>();
					for (int j = 0; j < array.size(); j++) {
						RowItem item = new RowItem(images[0], array.get(j));
						rowItems.add(item);
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Any exception from dismissing is swallowed so that the list binding below still
				// runs.
				try {
					if (pd != null) {
						pd.dismiss();
					}
				} catch (Exception e) {
				}
				// Runs on the UI thread, so the view lookup and adapter binding are done here;
				// when there are no bookmarks, the list view gets no adapter.
				if (!array.get(0).equalsIgnoreCase("Sorry No Bookmark")) {

					listView = (ListView) findViewById(R.id.lvBookmark);
					CustomListViewAdapter adapter = new CustomListViewAdapter(SeeBookmarksActivity.this, R.layout.list_item, rowItems, 2);
					listView.setAdapter(adapter);
				}
			};
		}.execute();

		btnCleanBookmark.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A new dialog is built on each click from new_custom_dialog; it is cancelable, so
				// the back key closes it without clearing anything.
				final Dialog chnCustom = new Dialog(SeeBookmarksActivity.this, R.style.PauseDialog);
				chnCustom.requestWindowFeature(Window.FEATURE_NO_TITLE);
				chnCustom.setCancelable(true);
				chnCustom.setContentView(R.layout.new_custom_dialog);
				TextView title = (TextView) chnCustom.findViewById(R.id.title);
				TextView text = (TextView) chnCustom.findViewById(R.id.text);
				title.setText(R.string.tv_bookmark);
				ImageView image = (ImageView) chnCustom.findViewById(R.id.image);
				image.setImageResource(R.drawable.info_dark);
				text.setText(R.string.clean_now);
				Button dialogButtonOk = (Button) chnCustom.findViewById(R.id.dialogButtonOK);
				Button dialogButtonCancel = (Button) chnCustom.findViewById(R.id.dialogButtonCancel);
				dialogButtonOk.setText(R.string.ok);
				dialogButtonCancel.setText(R.string.cancel);
				dialogButtonOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						chnCustom.dismiss();
						PrivacyCleanerUtility privacyCleanerUtility = new PrivacyCleanerUtility(SeeBookmarksActivity.this);
						// After clearing, finish() removes this screen from the back stack, so
						// pressing back on the empty screen does not return to the list of removed
						// bookmarks.
						privacyCleanerUtility.clearBookmark();
						finish();
						startActivity(new Intent(SeeBookmarksActivity.this, EmptyBookmarkActivity.class));
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				});
				dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						chnCustom.dismiss();
					}
				});
				chnCustom.show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Plays the reverse slide when a page opened from the options menu returns; the codes are
		// ignored.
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
		boolean valueReturn = true;
		int id = item.getItemId();
		Intent intent = null;
		switch (id) {
		case R.id.more_apps:
			// Each link checks Utility's browser setting first and shows a toast instead of
			// opening the page when it reports the browser as disabled.
			if (new Utility(SeeBookmarksActivity.this).defaultBrowserEnabled()) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.MORE_APPS));
				startActivityForResult(intent, 600);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			} else
				Toast.makeText(SeeBookmarksActivity.this, R.string.enable_browser, Toast.LENGTH_SHORT).show();
			;
			break;
		case R.id.about_us:
			if (new Utility(SeeBookmarksActivity.this).defaultBrowserEnabled()) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.ABOUT_US));
				startActivityForResult(intent, 600);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			} else
				Toast.makeText(SeeBookmarksActivity.this, R.string.enable_browser, Toast.LENGTH_SHORT).show();
			break;
		case R.id.like_us:
			try {
				// Try the Facebook app link first; fall back to the browser if it cannot be opened
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.LIKE_US_FB_APP));
				// If no activity can handle the app link, this launch throws and the catch retries
				// with the web address.
				startActivityForResult(intent, 600);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			} catch (Exception e) {
				if (new Utility(SeeBookmarksActivity.this).defaultBrowserEnabled()) {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.LIKE_US));
					startActivityForResult(intent, 600);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				} else
					Toast.makeText(SeeBookmarksActivity.this, R.string.enable_browser, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			valueReturn = super.onOptionsItemSelected(item);
		}
		return valueReturn;
	}
}
