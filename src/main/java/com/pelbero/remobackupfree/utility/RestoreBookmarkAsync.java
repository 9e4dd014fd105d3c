/*
 * Restores bookmarks from a given path on a background thread while a please-wait dialog is shown,
 * then dismisses the dialog and posts a notification that the restore finished. The dialog is
 * created in onPreExecute on the UI thread, so the context passed in must be able to show dialogs.
 */
package com.pelbero.remobackupfree.utility;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;

import com.pelbero.remobackupfree.R;

public class RestoreBookmarkAsync extends AsyncTask<Void, Void, Void>{
	private Context mContext = null;
	private ContentResolver mContentResolver = null;
	private String pathToRestoreFrom ="";
	private ProgressDialog progress = null;
	public RestoreBookmarkAsync(String restorepath, ContentResolver contentresolver, Context context){
		this.pathToRestoreFrom = restorepath;
		this.mContentResolver = contentresolver;
		this.mContext = context;
	}
	@Override
	protected Void doInBackground(Void... params) {	
		new BookmarkBackupUtility(mContext, mContentResolver).restoreBookmark(pathToRestoreFrom);
		return null;
	}
	@Override
	protected void onCancelled() {	
		super.onCancelled();
	}
	@Override
	protected void onPostExecute(Void result) {
		// Errors from dismissing, for example when the dialog's window is already gone, are
		// swallowed so the notification is still posted.
		if(progress != null)
			try{
				progress.dismiss();
			}catch(Exception e){

			}
		new NotificationCreator(mContext)
		.notifyLegend(mContext.getResources().getText(R.string.app_name).toString(), mContext.getResources().getText(R.string.bookmarks).toString()+
				mContext.getResources().getText(R.string.restore_completed).toString());	
		super.onPostExecute(result);
	}
	@Override
	protected void onPreExecute() {
		progress = ProgressDialog.show(mContext, null, mContext.getResources().getText(R.string.please_wait));
		super.onPreExecute();
	}
	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}
}
