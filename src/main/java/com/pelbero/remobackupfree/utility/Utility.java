/*
 * Bundles shared string constants with helpers that need a Context: checking whether a known
 * browser package is installed and enabled, deleting every contact while advancing a progress
 * dialog, finding a contact name for a phone number, reading an app-private file into one string,
 * collecting thumbnail directory paths from the media store, and deleting a file or directory
 * tree. Helpers that touch the system use mContext, so they need a constructor that takes a
 * Context; deleteAllContacts also needs the progress dialog given by the two-argument constructor.
 * Several helpers catch failures and return an empty or default result.
 */
package com.pelbero.remobackupfree.utility;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.HashSet;

public class Utility {
	public static final String TRANSACTIONFILE = "Transcation_Table";
	public static final String LOST = "Lost";
	public static final String MasterTable = "Master_Table";
	public static final String SK = "sk";
	public static final String LOCKING_ONCE_ID = "locking_Once";
	public static final String LOCKING_DAYS = "Locking_Days";
	public static final String LOCKING_TIMES = "Locking_Times";
	public static final String PARENT_CONTROL = "Parent_Control";
	public static final String AUTO_LOGIN = "Auto_Login";
	public static final String CLOUD_UNLOCK = "Cloud_Unlock";
	public static final String CLOUD_CHAT_MUGSHOT = "Chat_Mugshot";
	public static final String location = "location";
	public static String LOCKER_PASSWORD = "locker_pwd";
	public static String START_ALARM = "start_alarm";
	public static String STARTED = "started";
	public static String TIMEBASED_LOCK_INITIATED = "check_times";
	public static String ONLY_ONCE = "Once_Only";
	public static String OUTPUT_TO_SERVER = "Timings_to_server";
	public static String SEVEN_DAYS = "seven_day";
	public static String TEN_DAYS = "ten_day";
	public static String TWENTY_DAYS = "twenty_day";
	public static String TWENTYEIGHT_DAYS = "twentyeight_day";
	public static String CALCULATEDTIMINGS = "CalculatedTimings";
	public static String ONE_DAY_MAINTENACE = "one_day_maintennace";
	public static String RESPONSE_TO_SERVER = "responseToserver";
	public static String BKMRKS = "bkmrks";
	public static String COUNT_DETAILS = "count_details";
	public static String CHAT_DATA = "chatdata";
	public static String JUNK = "junk";
	public static String TOTAL_90_DAYS = "ninetydaysvalues";
	public static final String CANCEL = "CloudCancel";
	/**
	 * Starts as null, like RESTORE_TYPE and PATH, until some code assigns it.
	 */
	public static String PASSWORD;
	/**
	 * Link targets opened from the menu in RestoreActivity; LIKE_US_FB_APP is tried before
	 * LIKE_US.
	 */
	public static String MORE_APPS = "market://search?q=pub:Example Publisher";
	public static String DO_MORE = "http://www.publisher.example/domore";
	public static String PRIVACY_POLICY = "http://www.publisher.example/privacy";
	public static String HELP = "http://www.publisher.example/help-manual/app-more/android/en/";
	public static String ABOUT_US = "http://www.publisher.example/";
	public static String LIKE_US = "https://www.facebook.com/examplepublisher";
	public static String LIKE_US_FB_APP = "fb://page/000000000000000";
	public static String RESTORE_TYPE;
	public static String PATH;
	public static String FILENAMELOCKER = "pwd_locker";
	public static String MORE_LOCAL_PROGRESS_PREF = "more_local_progress_pref";
	public static String CIUIDFILENAME = "ciuid_file";
	public static String FAKEFILENAMELOCKER = "fake_pwd_locker";
	public static String BATTERYPROFILE = "battery_profile_pref";
	public static String SD_CARD_WIPE_PREF = "sd_card_wipe_pref";
	public static String DEFAULT_MORE_SETTINGS = "default_more_settings";
	public static String CUSTOM_MORE_SETTINGS = "custom_more_settings";
	public static String AUTO_DEFAULT_MORE_SETTINGS = "auto_default_more_settings";
	public static String AUTO_CUSTOM_MORE_SETTINGS = "auto_custom_more_settings";
	public static String DEFAULT_AUTO_TIME = "default_auto_time";
	public static String CLOUD_DEFAULT_AUTO_TIME = "cloud_default_auto_time";
	public static String CUSTOM_AUTO_TIME = "custom_auto_time";
	public static String DO_SCAN_ONE = "one_click_scan_enhance";
	public static String BATTERY_LEVEL = "battery_level_pref";
	public static String OS_BOOT_TIME = "os_boot_time_pref";
	public static String MASTER_TABLE_PREF = "master_table_pref";
	public static String FIRST_TIME_PREF = "first_time_pref";
	public static String LAST_TIME_USED_PREF = "last_time_used_pref";
	public static String CLOUD_COMM_PREF = "cloud_comms_pref";
	public static String CLOUD_DISCLAIMAR_PREF = "cloud_disclaimar_pref";
	public static String POWER_SAVER = "power_saver";
	public static String 	BALANCED_MODE="balanced_mode";
	public static String 	HIGH_PERFORMANCE="high_performance";
	/**
	 * Colour values written as hex RGB strings.
	 */
	public static String COLOR_MANAGE_DIM = "#F2987E";
	public static String COLOR_OPTIMIZE_DIM = "#A8CDF7";
	public static String COLOR_RECOVER_DIM = "#F5D398";
	public static String COLOR_ENHANCE_DIM = "#95E895";
	public static String COLOR_MANAGE_HIGHLIGHT = "#D9522C";
	public static String COLOR_OPTIMIZE_HIGHLIGHT = "#2D87EF";
	public static String COLOR_RECOVER_HIGHLIGHT = "#EE9802";
	public static String COLOR_ENHANCE_HIGHLIGHT = "#009900";
	public static String CLOUD_ADMIN_AUTO_TIME = "cloud_admin_auto_time";
	public static String clean = "Cleaning";
	Context mContext;
	public static String START_PANIC = "start_panic";


	private Cursor imagecursor=null;
	int deletecontacts=0;
	/**
	 * Progress dialog driven by deleteAllContacts; only the two-argument constructor sets it.
	 */
	ProgressDialog progressBarExport;
	/**
	 * Scratch fields overwritten by defaultBrowserEnabled on each call.
	 */
	ApplicationInfo ai;
	boolean appStatus;

	public Utility(Context context, ProgressDialog progressBar){
		this.mContext = context;
		this.progressBarExport = progressBar;
	}

	public Utility(Context context){
		this.mContext = context;
	}

	public Utility(){
	}

	/**
	 * Checks three browser packages in a fixed order and returns the enabled flag of the first one
	 * installed; a package that is installed but disabled returns false without trying the next.
	 * Returns false when none of them is installed.
	 */
	public boolean defaultBrowserEnabled(){
		try {
			ai = mContext.getPackageManager().getApplicationInfo("com.google.android.browser", PackageManager.GET_DISABLED_COMPONENTS);
			appStatus = ai.enabled;
		} catch (NameNotFoundException e1) {
			try{
				ai = mContext.getPackageManager().getApplicationInfo("com.android.chrome", PackageManager.GET_DISABLED_COMPONENTS);
				appStatus = ai.enabled;
			}
			catch(NameNotFoundException e2){
				try{
					ai = mContext.getPackageManager().getApplicationInfo("com.android.browser", PackageManager.GET_DISABLED_COMPONENTS);
					appStatus = ai.enabled;
				}
				catch(NameNotFoundException e3){
					appStatus = false;
				}
			}
		}
		return appStatus;
	}

	/**
	 * Deletes each contact through its lookup URI, counting deletions and setting the dialog to
	 * the integer percentage done; with 3 contacts it reads 100/3 = 33, then 66, then 100, and
	 * reaching 100 dismisses the dialog. Any exception stops the loop silently, leaving the count
	 * unsaved.
	 */
	@SuppressLint("InlinedApi")
	public void deleteAllContacts() {
		deletecontacts = 0;
		try{
			ContentResolver cr = mContext.getContentResolver();
			// The loop ends when moveToNext passes the last row, so an empty table deletes
			// nothing, leaves the dialog untouched and saves a count of zero.
			Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,null, null, null, null);


			while (cur.moveToNext()) {
				String lookupKey = cur
						.getString(cur
								.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
				Uri uri = Uri.withAppendedPath(
						ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
				cr.delete(uri, null, null);
				deletecontacts++;
				progressBarExport.setProgress(deletecontacts*100/cur.getCount());
				if(deletecontacts*100/cur.getCount()==100){
					try{
						if(progressBarExport.isShowing())
							progressBarExport.dismiss();
					}catch(Exception e){}
				}
			}
			SharedPreferences sharefacts = mContext.getSharedPreferences("Counter",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharefacts.edit();
			// The count is saved only once the loop completes; each call counts from zero.
			editor.putInt("deletecontacts", deletecontacts);
			editor.commit();
			cur.close();
		}catch(Exception e){}
	}


	/**
	 * Looks up the display name for a phone number, returning an empty string when nothing
	 * matches.
	 */
	public String getContactName( String phoneNumber) {
		Uri lookupUri = Contacts.Phones.CONTENT_FILTER_URL;
		String display_name_column = ContactsContract.PhoneLookup.DISPLAY_NAME;

		try {
			// Prefer the newer PhoneLookup URI when it is available
			Field field = Class.forName("android.provider.ContactsContract$PhoneLookup").getField("CONTENT_FILTER_URI");
			// CONTENT_FILTER_URI is static, so the argument to field.get is ignored; on success
			// the column becomes display_name, and on any failure the older Contacts.Phones URI is
			// kept with the name column.
			lookupUri = (Uri) field.get(lookupUri);
			display_name_column = "display_name";

		} catch (Exception e) {
			display_name_column = "name";
		}

		// The number is URI-encoded so characters such as + or spaces stay within one path
		// segment.
		Uri uri = Uri.withAppendedPath(lookupUri, Uri.encode(phoneNumber));
		Cursor cursor = mContext.getContentResolver().query(uri, new String[] { display_name_column },
				null, null, null);
		String contactName = "";
		if (cursor.moveToFirst()) {
			contactName = cursor.getString(0);
		}
		cursor.close();
		return contactName;
	}

	/**
	 * Reads a file from the app's private storage and joins its lines with no separator, so lines
	 * "a" and "b" come back as "ab"; a missing file or a read error yields an empty string.
	 */
	public String fileReader(String pathtofile){
		String ret = "";
		try {
			InputStream inputStream = mContext.openFileInput(pathtofile);
			if ( inputStream != null ) {
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();
				while ( (receiveString = bufferedReader.readLine()) != null ) {
					stringBuilder.append(receiveString);
				}
				inputStream.close();
				ret = stringBuilder.toString();
			}
		}
		catch (FileNotFoundException e) {
		}
		catch (IOException e) {
		}
		return ret;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public HashSet<String> getThumbnailPath(){
		
		HashSet<String> thumbnailPathsMap = new HashSet<String>();
		int realCount=0;
		ContentResolver cr=mContext.getContentResolver();

		try{
			Uri queryUri = MediaStore.Files.getContentUri("external");

			String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;

			imagecursor = cr.query(queryUri, null, selection,null, null);

			// Rows are counted first and then visited by position.
			while(imagecursor.moveToNext())
			{
				realCount++;
			}

			for(int i=0;i<realCount;i++)
			{
				imagecursor.moveToPosition(i);
				int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
				String uri=imagecursor.getString(dataColumnIndex);
				if(uri != null && uri.indexOf("/.thumbnails/") != -1){
					// The offset 12 is the length of "/.thumbnails", so the path is cut just
					// before the trailing slash: "/sdcard/DCIM/.thumbnails/1.jpg" becomes
					// "/sdcard/DCIM/.thumbnails", and the set keeps one entry per directory.
					uri = uri.substring(0, uri.indexOf("/.thumbnails/")+12);
					thumbnailPathsMap.add(uri);
				}
			}
			imagecursor.close();
		}

		catch(Exception e){}

		// After any failure the set holds only the paths gathered before it.
		return thumbnailPathsMap;
	}

	/**
	 * Deletes a file, or a directory after deleting its contents depth first; the directory itself
	 * is removed only if it is empty afterwards, so a child that cannot be deleted leaves its
	 * parents in place.
	 */
	public void delete(File file)
			throws IOException{

		if(file.isDirectory()){

			//directory is empty, then delete it
			if(file.list().length==0){

				file.delete();

			}else{

				//list all the directory contents
				String files[] = file.list();

				// Each entry is deleted recursively, so nested directories are emptied before
				// their parent is checked again.
				for (String temp : files) {
					//construct the file structure
					File fileDelete = new File(file, temp);

					//recursive delete
					delete(fileDelete);
				}

				//check the directory again, if empty then delete it
				if(file.list().length==0){
					file.delete();
				}
			}

		}else{
			//if file, then delete it
			file.delete();
		}
	}
}
