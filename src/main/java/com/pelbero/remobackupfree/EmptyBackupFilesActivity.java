/*
 * Screen shown when there are no backup files yet. It offers an underlined "create backup" text
 * that opens the contacts or bookmarks backup screen, chosen by the integer TYPE extra. A right
 * swipe on the header acts like Back, and every return plays the reverse slide. The options menu
 * works the same way as on the home screen: browser links are guarded by the browser check, and
 * the Facebook link falls back to the web address.
 */
package com.pelbero.remobackupfree;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbero.manage.bookmark.BookmarkBackUpRestoreHomeActivity;
import com.pelbero.manage.contactsmanager.sirius.ContactHomeActivity;
import com.pelbero.remobackupfree.utility.OnSwipeTouchListener;
import com.pelbero.remobackupfree.utility.Utility;

public class EmptyBackupFilesActivity extends Activity {
	/**
	 * Assigned in init, which must run after setContentView, or findViewById finds nothing.
	 */
	private TextView tvCreateBackup;
	
	private void init(){
		
		
		tvCreateBackup = (TextView)findViewById(R.id.tv_take_backup);
		// The span covers the whole string, from 0 to its length, so the full label is underlined.
		SpannableString spanString = new SpannableString(getResources().getText(R.string.create_backup).toString());
	    spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
	    tvCreateBackup.setText(spanString);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_no_backup_files);
		
		// init must come before the click listener below, since tvCreateBackup is null until it
		// runs.
		init();
		// A missing TYPE reads as 0. The value is final so the anonymous listener can read it.
		final int type = getIntent().getIntExtra("TYPE", 0);
		
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_header);
		// On a right swipe over the header, the listener calls onBackPressed, so swiping runs the
		// same exit and animation as Back.
		ll.setOnTouchListener(new OnSwipeTouchListener(){
        	  public void onSwipeRight() {
        		  onBackPressed();
        	  }
		});
		
		tvCreateBackup.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
				// Type 4 opens contacts and type 1 opens bookmarks; any other value, including the
				// default 0, makes the tap do nothing.
				if(type==4){
						// Finishing first removes this empty screen from the back stack, so Back
						// from the backup screen skips it.
						finish();
						Intent intent = new Intent(EmptyBackupFilesActivity.this, ContactHomeActivity.class);
						// BACKUP=true is passed to the target screen in both branches.
						intent.putExtra("BACKUP", true);
						startActivity(intent);
		            	overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
				else if(type==1){
					finish();
					Intent intent = new Intent(EmptyBackupFilesActivity.this, BookmarkBackUpRestoreHomeActivity.class);
					intent.putExtra("BACKUP", true);
				    startActivity(intent);
		            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		}
		});
	
		
	}
	/**
	 * Runs when a screen started with a request code, such as the browser launches with 600,
	 * returns; it plays the backward slide.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		// The transition is set after super.onBackPressed so it applies to this activity's exit.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.backup_home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items return true; unknown ids go to the platform default.
		switch (item.getItemId()) {
		// Navigating to App page
		case R.id.more_apps:
			if(new Utility(this).defaultBrowserEnabled()){
				startActivityForResult(new Intent(
						Intent.ACTION_VIEW, Uri
								.parse(Utility.MORE_APPS)), 600);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
			else{
				Toast.makeText(this, R.string.enable_browser,
						Toast.LENGTH_SHORT).show();
			}		
			break;
		case R.id.about_us:
			if(new Utility(this).defaultBrowserEnabled()){
				startActivityForResult(new Intent(
						Intent.ACTION_VIEW, Uri
								.parse(Utility.ABOUT_US)), 600);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
			else{
				Toast.makeText(this, R.string.enable_browser,
						Toast.LENGTH_SHORT).show();
			}		
			break;
		case R.id.like_us:
			// When no app can open the Facebook address, startActivity throws, and the catch opens
			// the web address instead.
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(Utility.LIKE_US_FB_APP));
				startActivityForResult(intent, 600);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			} catch (Exception e) {
				if(new Utility(this).defaultBrowserEnabled()){
					startActivityForResult(new Intent(
							Intent.ACTION_VIEW, Uri
									.parse(Utility.LIKE_US)), 600);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
				else{
					Toast.makeText(this, R.string.enable_browser,
							Toast.LENGTH_SHORT).show();
				}
			}

			break;			
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
