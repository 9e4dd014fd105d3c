/*
 * Lets the user restore contacts from a file path passed as the "path" extra. On creation it
 * starts and binds the VcfIO service, then shows a dialog asking whether duplicates should be
 * replaced. Confirming opens a horizontal progress dialog and hands the path, the replace choice,
 * this activity and that dialog to the bound service's doImportAny; cancelling, or touching
 * outside the dialog, closes the activity. Progress given to updateProgress is posted to the main
 * thread, held in mLastProgress while paused and replayed on resume; destruction stops and unbinds
 * the service.
 */
package com.pelbero.remobackupfree.utility;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.pelbero.manage.contactsmanager.sirius.VcfIO;
import com.pelbero.remobackupfree.R;

public class RestoreActivity extends Activity{
	private String pathToRestoreFrom;
	Intent app;

	/**
	 * Set by onResume and cleared by onPause; the runnable in updateProgress reads it on the main
	 * thread to decide whether to show a value or hold it.
	 */
	boolean isActive;
	Handler mHandler = new Handler();
	/**
	 * Last progress received while paused; onResume passes it back to updateProgress.
	 */
	int mLastProgress;
    ProgressDialog progressBar;
	@Override
	protected void onPause() {
		isActive=false;
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		isActive=true;  
		// Replays any progress that arrived while the activity was paused.
		updateProgress(mLastProgress); 
	}
	protected void updateProgress(final int progress)
	{
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if(isActive)
				{						
					// Activity.setProgress takes 0 to 10000, so a percentage is scaled by 100,
					// e.g. 50 becomes 5000.
					RestoreActivity.this.setProgress(progress * 100);    
				}
				else
				{
						 mLastProgress = progress;
				}
			}
		});
	}
	
	void updateStatus(String msg)
	{
		mHandler.post(new Runnable() {

			@Override
			public void run() 
			{
			}
		});
	}
	
	VcfIO	mBoundService =null;
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			// Called when the connection with the service has been
			// established; keep the service object to interact with it.
			mBoundService = ((VcfIO.LocalBinder)service).getService();

			
		}

		public void onServiceDisconnected(ComponentName className) {
			// Called when the connection with the service is lost.
			mBoundService.stopSelf();
			mBoundService = null;

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pathToRestoreFrom = getIntent().getStringExtra("path");
			app = new Intent(this, VcfIO.class);
			startService(app);
			bindService(app, mConnection, Context.BIND_AUTO_CREATE);	
			
			// A dialog's onTouchEvent only sees touches that no view inside it consumed, so a tap
			// outside the content dismisses the dialog and ends the activity.
			final Dialog chnCustom = new Dialog(this, R.style.PauseDialog) {
				public boolean onTouchEvent(MotionEvent event) {
					dismiss();
					finish();
					return true;
				}
			};

			chnCustom.requestWindowFeature(Window.FEATURE_NO_TITLE);
			chnCustom.setCancelable(true);
			chnCustom.setContentView(R.layout.restore_dialog_contacts);
			LinearLayout layout=(LinearLayout)chnCustom.findViewById(R.id.ll_total_layout);
			final RadioButton rbReplace=(RadioButton)chnCustom.findViewById(R.id.radio_replace_duplicate);
			Button dialogButtonOk  = (Button) chnCustom.findViewById(R.id.dialogButtonOK);
			Button dialogButtonCancel  = (Button) chnCustom.findViewById(R.id.dialogButtonCancel);
			dialogButtonOk.setText(R.string.ok);
			dialogButtonCancel.setText(R.string.cancel);
			// The empty listener makes the layout clickable, so taps inside the content are
			// consumed and never reach the dialog's onTouchEvent close handler.
			layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {


				}

			});

			dialogButtonOk.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
						chnCustom.dismiss();
						progressBar = new ProgressDialog(v.getContext());
						progressBar.setCancelable(false);
						progressBar.setMessage(getResources().getText(R.string.importing_contact).toString());
						progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						progressBar.setProgress(0);
						progressBar.setMax(100);
						progressBar.show();
						// Null hides the count text beside the bar, leaving only the percentage.
						progressBar.setProgressNumberFormat(null);
						
						// The service reference exists only after onServiceConnected has run, and
						// the binding started in onCreate completes asynchronously.
						if(mBoundService!=null){
							RestoreActivity.this.setProgress(0);
							mBoundService.doImportAny(pathToRestoreFrom,rbReplace.isChecked(),RestoreActivity.this,progressBar);
						}
					
				}

			});

			dialogButtonCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					chnCustom.dismiss();
					finish();

				}

			});
			chnCustom.show();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes both the explicit start and the binding made in onCreate.
		stopService(app);
		unbindService(mConnection);
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.backup_home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.more_apps:                
			// Web pages open only when defaultBrowserEnabled finds an enabled browser; otherwise a
			// toast asks the user to enable one.
			if(new Utility(this).defaultBrowserEnabled()){
				Intent intent1 = new Intent(Intent.ACTION_VIEW,
						Uri.parse(Utility.MORE_APPS));
				startActivityForResult(intent1, 600);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
			else
				Toast.makeText(this, R.string.enable_browser, Toast.LENGTH_SHORT).show();
			return true;
		case R.id.about_us:
			if(new Utility(this).defaultBrowserEnabled()){
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(Utility.ABOUT_US));
				startActivityForResult(intent, 600);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
			else
				Toast.makeText(this, R.string.enable_browser, Toast.LENGTH_SHORT).show();
			return true;
		case R.id.like_us:
			// The page is first opened through its app URI; if launching throws, for example
			// because nothing handles that URI, the web address is opened instead when a browser
			// is enabled.
			try{
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(Utility.LIKE_US_FB_APP));
				startActivityForResult(intent, 600);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
			catch (Exception  e){
				if(new Utility(this).defaultBrowserEnabled()){
					Intent intent1 = new Intent(Intent.ACTION_VIEW,
							Uri.parse(Utility.LIKE_US));
					startActivityForResult(intent1, 600);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
				else
					Toast.makeText(this, R.string.enable_browser, Toast.LENGTH_SHORT).show();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
