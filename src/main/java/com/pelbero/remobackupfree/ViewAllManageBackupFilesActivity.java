/*
 * Lists the backup files in one folder, passed as a path extra, and lets the user email or delete
 * the ones checked in the list. onCreate picks the backup kind and email subject from the folder
 * path, reads the folder on a worker thread, then fills the list on the UI thread or hands over to
 * the empty-state screen when no files qualify. Checked file paths are read through
 * BackupRestoreArrayAdapter.getCheckedItems(). The email and delete buttons both act on that set,
 * and deleting restarts this activity on the same path so the listing is read again.
 */
package com.pelbero.remobackupfree;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.pelbero.remobackupfree.utility.BackupModelUtility;
import com.pelbero.remobackupfree.utility.BackupRestoreArrayAdapter;
import com.pelbero.remobackupfree.utility.OnSwipeTouchListener;
import com.pelbero.remobackupfree.utility.Utility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;

public class ViewAllManageBackupFilesActivity extends Activity{

	/**
	 * Formats each file's last-modified time in the pattern "MMM dd yyyy HH:mm:ss" with US month
	 * names, so the text does not depend on the device locale.
	 */
	private SimpleDateFormat sdf;
	BackupRestoreArrayAdapter adapter;
	private String emailSubject;
	/**
	 * Backup kind passed to the adapter and to the empty-state screen: 0 SMS, 1 Bookmarks, 2 Call
	 * Logs, 3 Calendar.
	 */
	private int typeToRestore;
	private static HashSet<String> checkedItems = new HashSet<String>();

	private void init(int type){

		sdf = new SimpleDateFormat("MMM dd yyyy HH:mm:ss", Locale.US);
		BackupRestoreArrayAdapter.setCheckedItems();
	}

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_backup_files);

		Intent intent = getIntent();
		final String path = intent.getStringExtra(Utility.PATH);

		// The first name found in the path decides the kind, so the order of these checks matters
		// when a path contains more than one of them.
		if(path.contains("SMS")){
			typeToRestore = 0;
			emailSubject = getResources().getText(R.string.remo_more_bookmark_backup).toString();
			init(typeToRestore);
		}
		else if(path.contains("Bookmarks")){
			typeToRestore = 1;
			emailSubject = getResources().getText(R.string.remo_more_bookmark_backup).toString();
			init(typeToRestore);
		}
		else if(path.contains("Call Logs")){
			typeToRestore = 2;
			emailSubject = getResources().getText(R.string.remo_more_call_log_backup).toString();
			init(typeToRestore);
		}
		else if(path.contains("Calendar")){
			typeToRestore = 3;
			emailSubject = getResources().getText(R.string.remo_more_calendar_backup).toString();
			init(typeToRestore);
		}

		final LinearLayout ll = (LinearLayout) findViewById(R.id.ll_header);

		ll.setOnTouchListener(new OnSwipeTouchListener() {
			public void onSwipeRight() {
				ViewAllManageBackupFilesActivity.this.onBackPressed();
			}
		});

		final List<BackupModelUtility> list = new ArrayList<BackupModelUtility>();

		final File file = new File(path);

		final ProgressDialog dialog = ProgressDialog.show(ViewAllManageBackupFilesActivity.this, "", getResources().getText(R.string.please_wait), true);

		// Reads the folder off the UI thread, and only the UI-thread Runnable below reads list
		// after join().
		final Thread thread = new Thread(new Runnable() {

			public void run() {

				// The dialog is closed through runOnUiThread, because this code runs on the worker
				// thread.
				dismissDialog(dialog);

				try{
					// listFiles() returns null when the path is not a readable directory, and
					// iterating that throws the NullPointerException caught below, which closes
					// the screen.
					for( File f : file.listFiles()){
	
						if(f.isDirectory())continue;
	
						// Names that are empty after removing the extension are skipped. For
						// example, ".xml" becomes "" and is left out, while "backup.xml" is listed
						// as "backup".
						if(FilenameUtils.removeExtension(f.getName()).equalsIgnoreCase("")){
						}
						else
							list.add(get(FilenameUtils.removeExtension(f.getName()), f.getAbsolutePath(), sdf.format(f.lastModified())));
					}
				}
				catch(NullPointerException npe){
					finish();
				}
			}
		});

		thread.start();
		final Handler handler = new Handler();
		// This runs on the UI thread, waits for the listing, and decides from the size of list
		// whether to show the backups or the empty screen.
		handler.post(new Runnable() {

			public void run() {
				// join() blocks the UI thread until the listing is done, so list.size() below sees
				// every file that was added.
				try { thread.join(); } catch (InterruptedException e) { }
	
				if(list.size() > 0){

					adapter = new BackupRestoreArrayAdapter(ViewAllManageBackupFilesActivity.this, list, getContentResolver(), typeToRestore);
	
					final ListView myList = (ListView) findViewById(R.id.lv_backup_files);
					myList.setAdapter(adapter);
	
					myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						}
					});
				}
				else{
					// With no files to show, this screen closes and EmptyBackupFilesActivity
					// opens, given the kind under the key "TYPE".
					finish();
					
					Intent intent = new Intent(ViewAllManageBackupFilesActivity.this, EmptyBackupFilesActivity.class);
					intent.putExtra("TYPE", typeToRestore);
					startActivity(intent);
				}
			}

		});

		findViewById(R.id.btn_email).setOnClickListener( new View.OnClickListener() {

			public void onClick(View v) {

				//if everything is fine
				if( BackupRestoreArrayAdapter.getCheckedItems().size() > 0){
					emailAttachment(BackupRestoreArrayAdapter.getCheckedItems());
				}
				else{
					Toast.makeText(ViewAllManageBackupFilesActivity.this, getResources().getText(R.string.select_something), Toast.LENGTH_SHORT).show();
				}

			}
		});

		findViewById(R.id.cb_select_all_mngbkmrks).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Sets the checked state on each model to match the checkbox, then has the adapter
				// do the same and redraw.
				for(int i=0 ; i< adapter.getCount() ; i++){
					BackupModelUtility temp = list.get(i);
					temp.setChecked(((CheckBox) v).isChecked());
				}
				adapter.selectAll(((CheckBox) v).isChecked());
				adapter.notifyDataSetChanged();

			}
		});

		findViewById(R.id.btn_delete).setOnClickListener( new View.OnClickListener() {

			public void onClick(View v) {

				if( BackupRestoreArrayAdapter.getCheckedItems().size() > 0)
				{
					new AsyncTask<Void, Void, Void>()
					{
						ProgressDialog pd;

						@Override
						protected void onPreExecute() {
							pd = ProgressDialog.show(ViewAllManageBackupFilesActivity.this, "", getResources().getText(R.string.please_wait), true);					
						}

						@Override
						protected Void doInBackground(Void... arg0)
						{
							// Runs on a background thread, deleting each checked path in turn. The
							// boolean returned by delete() is ignored, so a file that could not be
							// removed gives no error.
							for ( String items : BackupRestoreArrayAdapter.getCheckedItems() )
							{
								File fItems = new File ( items);
								fItems.delete();
							}

							return null;
						}

						@Override
						protected void onPostExecute(Void result)
						{
							pd.dismiss();
							// Calls setCheckedItems(), as init does, before relaunching, so the
							// next screen starts from the adapter's fresh checked state.
							BackupRestoreArrayAdapter.setCheckedItems();
							finish();

							// Restarting this activity with the same path reads the folder again,
							// so deleted files disappear from the list.
							Intent intent = new Intent(ViewAllManageBackupFilesActivity.this, ViewAllManageBackupFilesActivity.class);
							intent.putExtra(Utility.PATH, path);
							startActivity(intent);

							Toast.makeText(ViewAllManageBackupFilesActivity.this, "Delete Completed", Toast.LENGTH_SHORT).show();
						}
					}.execute();
				}
				else
					Toast.makeText(ViewAllManageBackupFilesActivity.this, getResources().getText(R.string.select_something), Toast.LENGTH_SHORT).show();

			}
		});
	}

	/**
	 * Lets a non-UI thread close a dialog by posting the dismiss call to the UI thread.
	 */
	public void dismissDialog( final ProgressDialog dialog )
	{
		runOnUiThread(new Runnable() {
			public void run() {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Each new entry starts unchecked.
	 */
	private BackupModelUtility get(String name, String path, String readableTime) {
		return new BackupModelUtility(name, path, readableTime, false);
	}

	public void emailAttachment(Set<String> files) {

		try {
			Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);

			String subject = emailSubject;
			String emailtext = getResources().getText(R.string.backup_file_attached).toString();

			emailIntent.setType("text/plain");
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

			ArrayList<Uri> uris = new ArrayList<Uri>();

			for (final String f : files) {
				File fileIn = new File(f);
				Uri u = Uri.fromFile(fileIn);
				uris.add(u);
			}

			emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			emailIntent.putExtra(Intent.EXTRA_TEXT, emailtext);

			startActivity(Intent.createChooser(emailIntent, getResources().getText(R.string.send_mail)));
		} catch (final Throwable t) {

		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	public void onBackPressed() {

		super.onBackPressed();
	}
}
