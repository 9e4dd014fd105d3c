/*
 * Lists the contact backup files in a fixed folder on external storage and lets the user email or
 * delete the checked ones. A background thread builds the list while a task posted to the UI
 * thread joins it, then fills the ListView or switches to EmptyBackupFilesActivity. The checked
 * paths are read through BackupRestoreArrayAdapter's static methods. After a delete the activity
 * finishes and starts itself again with the same path extra, which reloads the list.
 */
package com.pelbero.manage.contactsmanager.sirius;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.pelbero.remobackupfree.EmptyBackupFilesActivity;
import com.pelbero.remobackupfree.R;
import com.pelbero.remobackupfree.utility.BackupModelUtility;
import com.pelbero.remobackupfree.utility.BackupRestoreArrayAdapter;
import com.pelbero.remobackupfree.utility.OnSwipeTouchListener;
import com.pelbero.remobackupfree.utility.Utility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;

public class ViewBackupFilesActivity extends Activity {
    /**
     * Month name, day, year and 24-hour time; Locale.US keeps the month names in English whatever
     * the device language.
     */
    SimpleDateFormat sdf;

    private void init() {
        BackupRestoreArrayAdapter.setCheckedItems();
        sdf = new SimpleDateFormat("MMM dd yyyy HH:mm:ss", Locale.US);

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_backup_files);
        CheckBox checkBox = (CheckBox) findViewById(R.id.cb_select_all_mngbkmrks);
        // The select-all checkbox in the shared layout is hidden on this screen.
        checkBox.setVisibility(View.GONE);
        init();
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_header);
        Intent intent = getIntent();
        final String path = intent.getStringExtra(Utility.PATH);
        // A right swipe on the header acts like the back button.
        ll.setOnTouchListener(new OnSwipeTouchListener() {

            public void onSwipeRight() {
                onBackPressed();
            }
        });
        final List<BackupModelUtility> list = new ArrayList<BackupModelUtility>();
        // The folder is fixed; the path extra is only passed along when the activity restarts
        // after a delete.
        final File file = new File(Environment.getExternalStorageDirectory().toString() + "/Remo/Backup/.Contacts/");
        final ProgressDialog dialog = ProgressDialog.show(this, "", getResources().getText(R.string.please_wait), true);
        final Thread listing = new Thread(new Runnable() {
            public void run() {
                // The progress dialog is dismissed as soon as the thread starts, before any file
                // is listed.
                dismissDialog(dialog);
                try {
                    // listFiles returns null when the folder is missing or unreadable, which
                    // raises the NullPointerException caught below and closes the screen.
                    for (File fileChild : file.listFiles()) {
                        Log.i("", "forrrrrrr" + fileChild);
                        // Skips folders and names that are empty once the extension is removed:
                        // ".vcf" or ".nomedia" becomes "" and is left out.
                        if (!fileChild.isDirectory() && !FilenameUtils.removeExtension(fileChild.getName()).equalsIgnoreCase("")) {
                            // Each entry holds the name without its extension, the absolute path
                            // and the formatted last-modified time, and starts unchecked.
                            list.add(get(FilenameUtils.removeExtension(fileChild.getName()), fileChild.getAbsolutePath(), sdf.format(fileChild.lastModified())));
                        }
                    }
                } catch (NullPointerException e) {
                    finish();
                }

            }
        });
        listing.start();
        // Posted to the UI thread, where it waits for the listing. With an empty list the screen
        // closes and EmptyBackupFilesActivity opens with TYPE 4.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // join blocks the UI thread until the listing ends and also makes the listing
                // thread's additions to list visible here; an interrupt is ignored and the list is
                // read as it is.
                try { listing.join(); } catch (InterruptedException e) { }
                if (list.size() > 0) {
                    Log.i("", "ListSize" + list.size());
                    ArrayAdapter<BackupModelUtility> adapter = new BackupRestoreArrayAdapter(ViewBackupFilesActivity.this, list, getContentResolver());
                    ListView myList = (ListView) findViewById(R.id.lv_backup_files);
                    myList.setAdapter(adapter);
                    Log.i("", "myList" + myList.getCount());
                } else {
                    finish();
                    Intent intent = new Intent(ViewBackupFilesActivity.this, EmptyBackupFilesActivity.class);
                    intent.putExtra("TYPE", 4);
                    startActivity(intent);
                }
            }
        });
        findViewById(R.id.btn_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Email is sent only when at least one file is checked; otherwise a toast asks for
                // a selection.
                if (BackupRestoreArrayAdapter.getCheckedItems().size() > 0) {
                    emailAttachment(BackupRestoreArrayAdapter.getCheckedItems());
                } else{
                    Toast.makeText(ViewBackupFilesActivity.this, getResources().getText(R.string.select_something), Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (BackupRestoreArrayAdapter.getCheckedItems().size() > 0) {
                    // The dialog is shown on the UI thread, the files are deleted off it, and the
                    // result is handled back on it.
                    new AsyncTask<Void, Void, Void>() {
                        ProgressDialog pd;

                        @Override
                        protected void onPreExecute() {
                            pd = ProgressDialog.show(ViewBackupFilesActivity.this, "", getResources().getText(R.string.please_wait), true);
                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                            for (String filesToDelete : BackupRestoreArrayAdapter.getCheckedItems()) {
                                // The result of delete is ignored, so a file that cannot be
                                // removed stays and shows again in the reloaded list.
                                new File(filesToDelete).delete();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            pd.dismiss();
                            BackupRestoreArrayAdapter.setCheckedItems();
                            // Finishing and starting the same activity rebuilds the list from disk
                            // with the same path extra.
                            finish();
                            Intent intent1 = new Intent(ViewBackupFilesActivity.this, ViewBackupFilesActivity.class);
                            intent1.putExtra(Utility.PATH, path);
                            startActivity(intent1);
                        }
                    }.execute();

                } else
                   Toast.makeText(ViewBackupFilesActivity.this, getResources().getText(R.string.select_something), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void selectAllOption(View view) {

        Toast.makeText(this, "checked", 1000).show();
    }

    /**
     * Posts the dismiss to the UI thread, so the listing thread can call it.
     */
    public void dismissDialog(final ProgressDialog dialog) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                dialog.dismiss();

            }
        });
    }

    private BackupModelUtility get(String name, String path, String time) {
        return new BackupModelUtility(name, path, time, false);
    }

    /**
     * Sends every checked path as a file Uri in one ACTION_SEND_MULTIPLE intent, with subject and
     * body from resources, through a chooser. Any Throwable is swallowed, so a failure shows the
     * user nothing.
     */
    public void emailAttachment(Set<String> files) {
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            String subject = getResources().getText(R.string.remo_more_contact_backup).toString();
            String emailtext = getResources().getText(R.string.backup_file_attached).toString();
            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            ArrayList<Uri> uris = new ArrayList<Uri>();
            for (String f : files) {
                File fileIn = new File(f);
                Uri u = Uri.fromFile(fileIn);
                uris.add(u);
            }
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            emailIntent.putExtra(Intent.EXTRA_TEXT, emailtext);
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));

        } catch (Throwable t) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Only calls the default back handling, which the header swipe also triggers.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
