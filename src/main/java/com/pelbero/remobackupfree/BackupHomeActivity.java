/*
 * Builds a fixed folder tree for backups on external storage, then routes taps on the home screen
 * to the contacts, bookmarks and app screens, or to web pages. onCreate creates the folders before
 * it wires any click listener, so the folders are in place before the user can reach a backup
 * screen. The ad slot and every menu item open an address with ACTION_VIEW only when the Utility
 * browser check passes; otherwise they show the enable_browser toast. Each forward navigation
 * plays the same slide-in-from-right transition.
 */
package com.pelbero.remobackupfree;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelbero.manage.appmanager.ApplicationListHomeActivity;
import com.pelbero.manage.bookmark.BookmarkBackUpRestoreHomeActivity;
import com.pelbero.manage.contactsmanager.sirius.ContactHomeActivity;
import com.pelbero.remobackupfree.utility.PrivacyCleanerUtility;
import com.pelbero.remobackupfree.utility.Utility;

import java.io.File;

public class BackupHomeActivity extends Activity {

	/**
	 * File.mkdir creates one level only, so the parent "/Remo" and then "/Backup" must be made
	 * before the folders inside them; if a level cannot be made, the levels below it are not made
	 * either.
	 */
	private void directoryCreate(){
		String pth=Environment.getExternalStorageDirectory().toString()+"/Remo";
		File filedirectory=new File(pth);
		if(!filedirectory.exists())
		{
			new File(pth).mkdir();
		}	
		if(!new File(pth+"/Backup").exists())
		{
			new File(pth+"/Backup").mkdir();
		}
		// Names starting with a dot are hidden by common file browsers, so only Apps under Backup
		// stays visible.
		if(!new File(pth+"/Backup/.Contacts").exists())
		{
			new File(pth+"/Backup/.Contacts").mkdir();
		}
		if(!new File(pth+"/Backup/.SMS").exists())
		{
			new File(pth+"/Backup/.SMS").mkdir();
		}
		if(!new File(pth+"/Backup/.Calendar").exists())
		{
			new File(pth+"/Backup/.Calendar").mkdir();
		}
		if(!new File(pth+"/Backup/.Bookmarks").exists())
		{
			new File(pth+"/Backup/.Bookmarks").mkdir();
		}
		if(!new File(pth+"/Backup/.Call Logs").exists())
		{
			new File(pth+"/Backup/.Call Logs").mkdir();
		}
		if(!new File(pth+"/Backup/Apps").exists())
		{
			new File(pth+"/Backup/Apps").mkdir();
		}
	}
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_backup_home);
    	// This runs on every onCreate, including after a rotation; folders that already exist are
    	// skipped, so repeat calls change nothing.
    	directoryCreate();
    	ImageView adBanner = (ImageView) findViewById(R.id.iv_ad_banner);
    	// The isTablet resource picks the larger banner; otherwise the image set in the layout
    	// stays.
    	if(getResources().getBoolean(R.bool.isTablet)){
    		adBanner.setImageResource(R.drawable.ad_banner_x_big);
    	}
    	
    	findViewById(R.id.lv_contact).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The contacts screen opens only on devices that report telephony; other devices
				// get a toast instead.
				if(new PrivacyCleanerUtility(BackupHomeActivity.this).hasTelephony()){
					startActivity(new Intent(BackupHomeActivity.this, ContactHomeActivity.class));
					// This must follow startActivity directly to replace the default animation for
					// that transition.
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
				else{
					Toast.makeText(BackupHomeActivity.this, getResources().getString(R.string.hardware_not_supported), Toast.LENGTH_SHORT).show();;
				}
			}
		});
    	
    	findViewById(R.id.lv_bookmarks).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(BackupHomeActivity.this, BookmarkBackUpRestoreHomeActivity.class));
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
 
    	findViewById(R.id.lv_apps).setOnClickListener(new View.OnClickListener() {           

			@Override
			public void onClick(View v) {  
				startActivity(new Intent(BackupHomeActivity.this, ApplicationListHomeActivity.class));
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
    	
    	findViewById(R.id.lv_ad_slot).setOnClickListener(new View.OnClickListener() {           

    		@Override
			public void onClick(View v) { 
    			// Request code 600 is shared by every browser launch in this class.
    			if(new Utility(BackupHomeActivity.this).defaultBrowserEnabled()){
    				startActivityForResult(new Intent(
    						Intent.ACTION_VIEW, Uri
    								.parse(Utility.DO_MORE)), 600);
    				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    			}
    			else{
    				Toast.makeText(BackupHomeActivity.this, R.string.enable_browser,
    						Toast.LENGTH_SHORT).show();
    			}
				
			}
		});
    }
    /**
     * Returning true makes the inflated backup_home menu visible.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.backup_home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items break out and return true; any other id goes to the platform default.
		switch (item.getItemId()) {
		// Navigating to App page
		case R.id.more_apps:
			if(new Utility(BackupHomeActivity.this).defaultBrowserEnabled()){
				startActivityForResult(new Intent(
						Intent.ACTION_VIEW, Uri
								.parse(Utility.MORE_APPS)), 600);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
			else{
				Toast.makeText(BackupHomeActivity.this, R.string.enable_browser,
						Toast.LENGTH_SHORT).show();
			}
		
			break;
		case R.id.about_us:
			if(new Utility(BackupHomeActivity.this).defaultBrowserEnabled()){
				startActivityForResult(new Intent(
						Intent.ACTION_VIEW, Uri
								.parse(Utility.ABOUT_US)), 600);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
			else{
				Toast.makeText(BackupHomeActivity.this, R.string.enable_browser,
						Toast.LENGTH_SHORT).show();
			}
		
			break;
		case R.id.like_us:
			// The Facebook app address is tried first; when no app can handle it, startActivity
			// throws, and the catch falls back to the web address behind the same browser check.
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(Utility.LIKE_US_FB_APP));
				startActivityForResult(intent, 600);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			} catch (Exception e) {
				if(new Utility(BackupHomeActivity.this).defaultBrowserEnabled()){
					startActivityForResult(new Intent(
							Intent.ACTION_VIEW, Uri
									.parse(Utility.LIKE_US)), 600);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
				else{
					Toast.makeText(BackupHomeActivity.this, R.string.enable_browser,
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
