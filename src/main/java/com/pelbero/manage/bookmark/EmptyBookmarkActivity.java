/*
 * Shows a placeholder screen with a "no bookmark" message; SeeBookmarksActivity opens it after
 * clearing bookmarks. A right swipe on the header acts as the back button. Forward transitions
 * slide in from the right, and going back or returning from another activity slides the other way.
 * The options menu opens external pages through ACTION_VIEW intents, checking Utility's browser
 * setting first and showing a toast when the browser is reported as disabled.
 */
package com.pelbero.manage.bookmark;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbero.remobackupfree.R;
import com.pelbero.remobackupfree.utility.OnSwipeTouchListener;
import com.pelbero.remobackupfree.utility.Utility;

public class EmptyBookmarkActivity extends Activity {

	private TextView tvMessage;

	/**
	 * Must run after setContentView, because the lookup of tv_info_message needs the inflated
	 * layout.
	 */
	private void init() {
		tvMessage = (TextView) findViewById(R.id.tv_info_message);
		tvMessage.setText(R.string.no_bookmark);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.empty_activity);
		init();
		// Swipe gestures are caught only on the header layout, not on the whole screen.
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_header);
		ll.setOnTouchListener(new OnSwipeTouchListener() {
			@Override
			public void onSwipeRight() {
				onBackPressed();
			}
		});
	}

	/**
	 * Runs when a page opened from the menu returns; it only plays the reverse slide animation,
	 * and the request and result codes are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onBackPressed() {
		// The animation override comes after super.onBackPressed so that it applies to the
		// finishing transition.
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
		// Handled items report true; unknown ids return whatever the superclass reports.
		boolean valueReturn = true;
		int id = item.getItemId();
		Intent intent = null;
		switch (id) {
		case R.id.more_apps:
			// A new Utility is built on each selection; when it reports the default browser as
			// disabled, no page is opened and a toast asks the user to enable it.
			if (new Utility(EmptyBookmarkActivity.this).defaultBrowserEnabled()) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.MORE_APPS));
				startActivityForResult(intent, 600);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			} else
				Toast.makeText(EmptyBookmarkActivity.this, R.string.enable_browser, Toast.LENGTH_SHORT).show();
			;
			break;
		case R.id.about_us:
			if (new Utility(EmptyBookmarkActivity.this).defaultBrowserEnabled()) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.ABOUT_US));
				startActivityForResult(intent, 600);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			} else
				Toast.makeText(EmptyBookmarkActivity.this, R.string.enable_browser, Toast.LENGTH_SHORT).show();
			break;
		case R.id.like_us:
			try {
				// Try the Facebook app link first; fall back to the browser if it cannot be opened
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.LIKE_US_FB_APP));
				// If no activity can handle the app link, this launch throws and control passes to
				// the catch, which retries with the web address.
				startActivityForResult(intent, 600);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			} catch (Exception e) {
				if (new Utility(EmptyBookmarkActivity.this).defaultBrowserEnabled()) {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.LIKE_US));
					startActivityForResult(intent, 600);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				} else
					Toast.makeText(EmptyBookmarkActivity.this, R.string.enable_browser, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			valueReturn = super.onOptionsItemSelected(item);
		}
		return valueReturn;
	}

}
