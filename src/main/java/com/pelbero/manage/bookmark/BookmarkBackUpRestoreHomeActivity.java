/*
 * Hosts the bookmark backup screen, where each row opens a flow: back up under a typed name,
 * restore from a file in the hidden bookmark backup folder, manage that folder, view the current
 * bookmarks, or delete them all. Backup and restore run in AsyncTask subclasses that pass the work
 * to BookmarkBackupUtility and then show a count read from the "Counter" shared preferences. The
 * restore picker scans the folder on a worker thread, then fills a list on the UI thread. A static
 * path field carries the chosen file from the picker to the restore confirmation.
 */
package com.pelbero.manage.bookmark;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbero.remobackupfree.R;
import com.pelbero.remobackupfree.ViewAllManageBackupFilesActivity;
import com.pelbero.remobackupfree.utility.BackupModelUtility;
import com.pelbero.remobackupfree.utility.BookmarkBackupUtility;
import com.pelbero.remobackupfree.utility.OnSwipeTouchListener;
import com.pelbero.remobackupfree.utility.PickBackupCustomArrayAdapter;
import com.pelbero.remobackupfree.utility.PrivacyCleanerUtility;
import com.pelbero.remobackupfree.utility.Utility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

/**
 * Every dialog here uses the same setup: an untitled Dialog whose onTouchEvent dismisses it, plus
 * an empty click listener on its root layout. That listener consumes taps inside the layout, so
 * only touches that no view handles reach onTouchEvent and close the dialog.
 */
public class BookmarkBackUpRestoreHomeActivity extends Activity {
	/**
	 * Absolute folder that holds the bookmark backups, under external storage. The restore picker
	 * lists it, and the same path string is rebuilt in directoryCreator and for the manage screen.
	 */
	private final String path = Environment.getExternalStorageDirectory()
			.toString() + "/Remo" + "/Backup/.Bookmarks/";
	/**
	 * Formats each backup file's lastModified millis for the picker: abbreviated month, day and
	 * four-digit year split by slashes, then 24-hour time. Locale.US keeps the month names in
	 * English whatever the device language is.
	 */
	private SimpleDateFormat milliSecondsToReadableDateTime;

	/**
	 * Must run before any listing, because the picker's scanning thread reads
	 * milliSecondsToReadableDateTime.
	 */
	private void init() {
		milliSecondsToReadableDateTime = new SimpleDateFormat(
				"MMM/dd/yyyy HH:mm:ss", Locale.US);
		// Makes sure the backup folder exists when the screen opens, so a later restore click can
		// list it.
		directoryCreator();
	}

	/**
	 * mkdirs() also creates "/Remo/Backup" when it is missing; its result is not checked.
	 */
	private void directoryCreator() {
		File bookmarkFilesDir = new File(Environment
				.getExternalStorageDirectory().toString()
				+ "/Remo"
				+ "/Backup/.Bookmarks/");
		if (!bookmarkFilesDir.exists()) {
			new File(Environment.getExternalStorageDirectory().toString()
					+ "/Remo" + "/Backup/.Bookmarks/").mkdirs();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookmark_backup_restore_home);
		init();
		// A launching intent with BACKUP set to true opens the name prompt right away, without
		// waiting for a tap on the backup row. When the extra is missing, the default false skips
		// this.
		boolean backup = this.getIntent().getBooleanExtra("BACKUP", false);

		if (backup) {
			backupBookmark();
		}
		View ll_header_contacts = findViewById(R.id.ll_header);
		// Swiping right on the header acts like the back key, including the reverse slide
		// animation in onBackPressed.
		ll_header_contacts.setOnTouchListener(new OnSwipeTouchListener() {
			public void onSwipeRight() {
				onBackPressed();

			}
		});
		View lv_backup_bookmark = findViewById(R.id.lv_backup_bookmark);
		lv_backup_bookmark.setOnClickListener(new OnClickListener() {

			// Kept as a field of the listener, not a local, so the nested button listeners can
			// dismiss it. Each click replaces it with a new dialog.
			Dialog chnCustom;

			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v) {

				chnCustom = new Dialog(BookmarkBackUpRestoreHomeActivity.this,
						R.style.PauseDialog) {

					@Override
					public boolean onTouchEvent(MotionEvent event) {

						dismiss();
						return true;

					}

				};
				// The title feature has to be requested before setContentView, or the window would
				// add a title bar above the custom layout.
				chnCustom.requestWindowFeature(Window.FEATURE_NO_TITLE);
				chnCustom.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				chnCustom.setCancelable(true);
				chnCustom.setContentView(R.layout.new_custom_name_dialog);

				TextView title = (TextView) chnCustom
						.findViewById(R.id.title);
				final EditText etInputFileName = (EditText) chnCustom
						.findViewById(R.id.et_file_name);
				LinearLayout layout = (LinearLayout) chnCustom
						.findViewById(R.id.ll_total_layout);

				title.setText(R.string.bookmarks);
				Button dialogButtonOk = (Button) chnCustom
						.findViewById(R.id.dialogButtonOK);
				Button dialogButtonCancel = (Button) chnCustom
						.findViewById(R.id.dialogButtonCancel);

				layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
				dialogButtonCancel
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								chnCustom.dismiss();

							}
						});

				dialogButtonOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Only an empty name is rejected, so a name of spaces passes. The text
						// goes unchanged to BookmarkBackupUtility.backUpBookmark as the backup's
						// name, and the dialog closes before the task starts.
						if (etInputFileName.getText().toString().length() != 0) {
							chnCustom.dismiss();
							new BackUpBookmarkAsync(etInputFileName.getText()
									.toString()).execute();

						} else {
							Toast.makeText(
									BookmarkBackUpRestoreHomeActivity.this,
									getResources()
											.getText(R.string.enter_file_name),
									Toast.LENGTH_SHORT).show();

						}

					}
				});
				chnCustom.show();

			}
		});

		View lv_restore_bookmark = findViewById(R.id.lv_restore_bookmark);
		lv_restore_bookmark.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// list() counts every entry in the folder, including subfolders and files with no
				// base name. So the picker can open even when the scan below adds nothing to it.
				if (new File(path).list().length > 0) {
					final Dialog chnCustom = new Dialog(
							BookmarkBackUpRestoreHomeActivity.this,
							R.style.PauseDialog) {

						@Override
						public boolean onTouchEvent(MotionEvent event) {

							dismiss();
							return true;

						}

					};
					chnCustom.requestWindowFeature(Window.FEATURE_NO_TITLE);
					chnCustom.setCancelable(true);
					chnCustom.setContentView(R.layout.pick_restore_dialog_contacts);
					LinearLayout layout = (LinearLayout) chnCustom
							.findViewById(R.id.ll_total_layout);
					final ListView listView = (ListView) chnCustom.findViewById(R.id.list_to_pick);
					Button dialogButtonCancel = (Button) chnCustom
							.findViewById(R.id.pickDialogButtonCancel);
					dialogButtonCancel.setText(R.string.cancel);
					// Shared by the scanning thread, which fills it, and the UI thread, which
					// wraps it in the adapter and reads it back on item clicks.
					final List<BackupModelUtility> list = new ArrayList<BackupModelUtility>();
					final File file = new File(path);
					// The indeterminate wait dialog shown while the folder is scanned. The
					// scanning thread closes it through dismissDialog, because only the UI thread
					// may touch it.
					final ProgressDialog dialog = ProgressDialog.show(BookmarkBackUpRestoreHomeActivity.this, "", getResources().getText(R.string.please_wait), true);
					final Thread listing = new Thread(new Runnable() {

						public void run() {
							dismissDialog(dialog);
							try {
								for (File fileChild : file.listFiles()) {
									// Skips subfolders and any file whose name is empty once the
									// extension is removed. For example, "work.html" becomes the
									// entry "work", while ".hidden" reduces to "" and is left out.
									if((!fileChild.isDirectory()) && (!FilenameUtils.removeExtension(fileChild.getName()).equalsIgnoreCase(""))) {
										// Each entry keeps the display name, the absolute path
										// used later for the restore, and the formatted
										// modification time.
										BackupModelUtility model = get(FilenameUtils.removeExtension(fileChild.getName()), fileChild.getAbsolutePath(), milliSecondsToReadableDateTime.format(fileChild.lastModified()));
										list.add(model);
									}
								}
							} catch (NullPointerException e) {
								// listFiles returns null when the path is not a readable
								// directory, and the for-each then throws. In that case the whole
								// screen closes instead of showing a picker.
								finish();
							}
                        }
                    });
					listing.start();
					// The adapter is built on the UI thread over the same list the scanning thread
					// fills, once that thread has listed every file.
					new Handler().post(new Runnable() {
						 public void run() {
							 // join blocks the UI thread until the scan is done. If it is
							 // interrupted, the adapter is built from whatever had been listed so
							 // far.
							 try { listing.join(); } catch (InterruptedException e) { }
							 ArrayAdapter<BackupModelUtility> adapter = new PickBackupCustomArrayAdapter(BookmarkBackUpRestoreHomeActivity.this, list);
							listView.setAdapter(adapter);
						 }
					});
					
					
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {
							chnCustom.dismiss();
							// Clicked rows map to the list in reverse. With three entries,
							// position 0 picks index 2 and position 2 picks index 0. The path is
							// stored in the static field so the OK button of the next dialog can
							// read it.
							pathToRestoreFrom = list.get(list.size()-1-i).getPath();
							// This shadows the picker dialog dismissed just above. From here on,
							// chnCustom is the yes/no confirmation for restoring the chosen file.
							final Dialog chnCustom = new Dialog(
									BookmarkBackUpRestoreHomeActivity.this,
									R.style.PauseDialog) {

								@Override
								public boolean onTouchEvent(MotionEvent event) {

									dismiss();
									return true;

								}

							};
							chnCustom.requestWindowFeature(Window.FEATURE_NO_TITLE);
							chnCustom.getWindow().setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
							chnCustom.setCancelable(true);
							chnCustom.setContentView(R.layout.new_custom_dialog);

							TextView title = (TextView) chnCustom
									.findViewById(R.id.title);
							TextView text = (TextView) chnCustom
									.findViewById(R.id.text);
							LinearLayout layout = (LinearLayout) chnCustom
									.findViewById(R.id.ll_total_layout);

							title.setText(R.string.backup_bookmark);
							text.setText(R.string.restore_bookmark_now);
							Button dialogButtonOk = (Button) chnCustom
									.findViewById(R.id.dialogButtonOK);
							Button dialogButtonCancel = (Button) chnCustom
									.findViewById(R.id.dialogButtonCancel);

							layout.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {

								}
							});
							dialogButtonCancel
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {

											chnCustom.dismiss();

										}
									});

							dialogButtonOk
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											chnCustom.dismiss();
											// Runs the restore in the background from the path
											// stored at click time. The task's constructor copies
											// it, so a later pick does not change a restore that
											// is already running.
											new RestoreBookmarkAsync(pathToRestoreFrom).execute();
										}
									});
							chnCustom.show();
						}
					});
					layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
					dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							chnCustom.dismiss();
						}
					});
					chnCustom.show();
				} else {
					Toast.makeText(
							BookmarkBackUpRestoreHomeActivity.this,
							getResources().getText(R.string.no_backup_files),
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		View lv_manage_bookmark_backup = findViewById(R.id.lv_manage_bookmark_backup);
		lv_manage_bookmark_backup.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i_manage_backup = new Intent(
						BookmarkBackUpRestoreHomeActivity.this,
						ViewAllManageBackupFilesActivity.class);
				i_manage_backup.putExtra(Utility.PATH,
						Environment.getExternalStorageDirectory().toString()
								+ "/Remo" + "/Backup/.Bookmarks/");
				startActivity(i_manage_backup);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});

		View lv_see_bookmarks = findViewById(R.id.lv_see_bookmarks);
		lv_see_bookmarks.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// totalBookmark is asked twice, once per branch. A positive count opens the
				// bookmark list, zero opens the empty-state screen, and any other value opens
				// neither.
				if (new PrivacyCleanerUtility(
						BookmarkBackUpRestoreHomeActivity.this).totalBookmark() > 0) {
					Intent i_see_bookmark = new Intent(
							BookmarkBackUpRestoreHomeActivity.this,
							SeeBookmarksActivity.class);
					startActivity(i_see_bookmark);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				}

				else if (new PrivacyCleanerUtility(
						BookmarkBackUpRestoreHomeActivity.this).totalBookmark() == 0) {
					Intent emptyIntent = new Intent(
							BookmarkBackUpRestoreHomeActivity.this,
							EmptyBookmarkActivity.class);
					startActivity(emptyIntent);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				}

			}
		});

		View lv_delete_all_bookmark = findViewById(R.id.lv_delete_all_bookmark);
		lv_delete_all_bookmark.setOnClickListener(new OnClickListener() {

			Dialog chnCustom;

			@Override
			public void onClick(View v) {

				// The delete confirmation uses the same yes/no layout as the restore prompt, with
				// an info icon and a red-prefixed warning instead.
				chnCustom = new Dialog(BookmarkBackUpRestoreHomeActivity.this,
						R.style.PauseDialog) {

					@Override
					public boolean onTouchEvent(MotionEvent event) {

						dismiss();
						return true;

					}

				};
				chnCustom.requestWindowFeature(Window.FEATURE_NO_TITLE);
				chnCustom.setCancelable(true);
				chnCustom.setContentView(R.layout.new_custom_dialog);

				TextView title = (TextView) chnCustom.findViewById(R.id.title);
				TextView text = (TextView) chnCustom.findViewById(R.id.text);

				title.setText(R.string.delete_all_bookmark);
				ImageView image = (ImageView) chnCustom
						.findViewById(R.id.image);
				image.setImageResource(R.drawable.info_dark);

				// The caution word is wrapped in an HTML font tag and shown through Html.fromHtml,
				// so only that prefix turns red. The question text after it keeps the default
				// colour.
				String warning = "<font color='#FF0000'>"
						+ getResources().getText(R.string.caution)
						+ "</font> "
						+ getResources().getText(R.string.are_you_really_sure);

				text.setText(Html.fromHtml(warning));
				LinearLayout layout = (LinearLayout) chnCustom
						.findViewById(R.id.ll_total_layout);
				layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
				Button dialogButtonOk = (Button) chnCustom
						.findViewById(R.id.dialogButtonOK);
				Button dialogButtonCancel = (Button) chnCustom
						.findViewById(R.id.dialogButtonCancel);
				dialogButtonOk.setText(R.string.ok);
				dialogButtonCancel.setText(R.string.cancel);
				dialogButtonOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						chnCustom.dismiss();
						// clearBookmark runs on the UI thread before anything else. finish only
						// marks this screen to close, so the empty-state screen can still be
						// started from it, and back navigation will not return here.
						new PrivacyCleanerUtility(
								BookmarkBackUpRestoreHomeActivity.this)
								.clearBookmark();
						finish();
						Intent emptyIntent = new Intent(
								BookmarkBackUpRestoreHomeActivity.this,
								EmptyBookmarkActivity.class);
						startActivity(emptyIntent);
						overridePendingTransition(R.anim.slide_in_right,
								R.anim.slide_out_left);
					}
				});
				dialogButtonCancel
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								chnCustom.dismiss();
							}
						});
				chnCustom.show();

			}
		});

	}

	/**
	 * Builds the same name prompt as the backup row's click handler. It is used when the activity
	 * is launched with the BACKUP extra, and here the dialog is a final local, not a listener
	 * field.
	 */
	private void backupBookmark() {
		final Dialog chnCustom = new Dialog(
				BookmarkBackUpRestoreHomeActivity.this, R.style.PauseDialog) {

			@Override
			public boolean onTouchEvent(MotionEvent event) {

				dismiss();
				return true;

			}

		};
		chnCustom.requestWindowFeature(Window.FEATURE_NO_TITLE);
		chnCustom.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		chnCustom.setCancelable(true);
		chnCustom.setContentView(R.layout.new_custom_name_dialog);

		TextView title = (TextView) chnCustom
				.findViewById(R.id.title);
		final EditText etInputFileName = (EditText) chnCustom
				.findViewById(R.id.et_file_name);
		LinearLayout layout = (LinearLayout) chnCustom
				.findViewById(R.id.ll_total_layout);

		title.setText(R.string.bookmarks);
		Button dialogButtonOk = (Button) chnCustom
				.findViewById(R.id.dialogButtonOK);
		Button dialogButtonCancel = (Button) chnCustom
				.findViewById(R.id.dialogButtonCancel);

		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		dialogButtonCancel
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						chnCustom.dismiss();

					}
				});

		dialogButtonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (etInputFileName.getText().toString().length() != 0) {
					chnCustom.dismiss();
					new BackUpBookmarkAsync(etInputFileName.getText()
							.toString()).execute();

				} else {
					Toast.makeText(
							BookmarkBackUpRestoreHomeActivity.this,
							getResources()
									.getText(R.string.enter_file_name),
							Toast.LENGTH_SHORT).show();

				}

			}
		});
		chnCustom.show();
	}

	/**
	 * Hands the dismissal to the UI thread so code on a worker thread, such as the folder scan,
	 * can close a progress dialog.
	 */
	public void dismissDialog(final ProgressDialog dialog) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Backs up under a typed name. onPreExecute shows the wait dialog on the UI thread,
	 * doInBackground calls the utility on a worker thread, and onPostExecute closes the dialog and
	 * reports the count.
	 */
	private class BackUpBookmarkAsync extends AsyncTask<Void, Void, Void> {

		private ProgressDialog progress = null;
		private String bookmarkBackupFileName;

		BackUpBookmarkAsync(String bookmarkBackupFileName) {
			this.bookmarkBackupFileName = bookmarkBackupFileName;
		}

		/**
		 * The application context and the activity's content resolver go to BookmarkBackupUtility,
		 * which does the actual reading and writing of the backup.
		 */
		protected Void doInBackground(Void... unused) {
			new BookmarkBackupUtility(
					BookmarkBackUpRestoreHomeActivity.this
							.getApplicationContext(),
					BookmarkBackUpRestoreHomeActivity.this
							.getContentResolver())
					.backUpBookmark(bookmarkBackupFileName);
			return null;
		}

		protected void onCancelled() {
			super.onCancelled();
		}

		protected void onPostExecute(Void result) {
			if (progress != null) {
				try {
					progress.dismiss();
				} catch (Exception e) {
				}
			}

			// The count comes from the private "Counter" preferences, not from the task's result,
			// which is always null. Its value is whatever is stored under BackupBookMarks when the
			// task finishes.
			SharedPreferences preferences = getApplicationContext()
					.getSharedPreferences("Counter", Context.MODE_PRIVATE);

			// A missing key reads as 0, which leads to the "No Bookmarks Available" message
			// instead of a count.
			final int BackUpBookMarks = preferences.getInt("BackupBookMarks", 0);

			Log.i("######################", "%%%%%%%%%%%%%%%%%%%%%%%%"
					+ BackUpBookMarks);

			// For example, a stored count of 12 shows "12 Bookmarks Backed Up", while 0 or a
			// missing key shows the no-bookmarks text.
			if (BackUpBookMarks == 0) {

				AlertDialog alertDialog = new AlertDialog.Builder(
						BookmarkBackUpRestoreHomeActivity.this).create();
				alertDialog.setTitle("Remo MORE");
				alertDialog.setMessage("No Bookmarks Available ");
				alertDialog.setIcon(R.drawable.ic_launcher);
				alertDialog.setButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {

							}
						});
				// Any exception thrown while showing the alert is discarded, so the result message
				// may simply not appear.
				try {
					alertDialog.show();
				} catch (Exception e) {
				}

			} else {

				AlertDialog alertDialog = new AlertDialog.Builder(
						BookmarkBackUpRestoreHomeActivity.this).create();
				alertDialog.setTitle("Remo MORE");
				alertDialog.setMessage(BackUpBookMarks
						+ " Bookmarks Backed Up");
				alertDialog.setIcon(R.drawable.ic_launcher);
				alertDialog.setButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {

							}
						});
				try {
					alertDialog.show();
				} catch (Exception e) {
				}

				super.onPostExecute(result);
			}
		}

		protected void onPreExecute() {
			progress = ProgressDialog.show(
					BookmarkBackUpRestoreHomeActivity.this, null,
					BookmarkBackUpRestoreHomeActivity.this.getResources()
							.getText(R.string.please_wait));
			super.onPreExecute();
		}

		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * Follows the same wait-dialog, worker and report steps as the backup task, but restores from
	 * a chosen file and always shows a count.
	 */
	private class RestoreBookmarkAsync extends AsyncTask<Void, Void, Void> {

		private ProgressDialog progress = null;
		private String pathToRestoreFrom;

		RestoreBookmarkAsync(String pathToRestoreFrom) {
			this.pathToRestoreFrom = pathToRestoreFrom;
		}

		/**
		 * pathToRestoreFrom here is the task's own field, set in the constructor. It is not the
		 * static field of the activity, which it shadows.
		 */
		protected Void doInBackground(Void... unused) {
			new BookmarkBackupUtility(
					BookmarkBackUpRestoreHomeActivity.this
							.getApplicationContext(),
					BookmarkBackUpRestoreHomeActivity.this
							.getContentResolver())
					.restoreBookmark(pathToRestoreFrom);
			return null;
		}

		protected void onCancelled() {
			super.onCancelled();
		}

		protected void onPostExecute(Void result) {
			if (progress != null) {
				try {
					progress.dismiss();
				} catch (Exception e) {
				}
			}

			
			// Reads RestoreBookMarks from the same "Counter" file, with 0 when it is absent.
			// Unlike the backup task, zero still shows "0  Bookmarks Restored" rather than a
			// separate message.
			final int restoreBookMarks = getApplicationContext().getSharedPreferences("Counter", Context.MODE_PRIVATE).getInt("RestoreBookMarks", 0);

			Log.i("######################", "%%%%%%%%%%%%%%%%%%%%%%%%"
					+ restoreBookMarks);

				AlertDialog alertDialog = new AlertDialog.Builder(
						BookmarkBackUpRestoreHomeActivity.this).create();
				alertDialog.setTitle("Remo MORE");
				alertDialog.setMessage(restoreBookMarks
						+ "  Bookmarks Restored");
				alertDialog.setIcon(R.drawable.ic_launcher);
				alertDialog.setButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {

							}
						});
				try {
					alertDialog.show();
				} catch (Exception e) {
				}

				super.onPostExecute(result);
			}
		

		protected void onPreExecute() {
			progress = ProgressDialog.show(
					BookmarkBackUpRestoreHomeActivity.this, null,
					BookmarkBackUpRestoreHomeActivity.this.getResources()
							.getText(R.string.please_wait));
			super.onPreExecute();
		}

		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * Wraps one backup file for the picker adapter. The last argument is always false for entries
	 * built here.
	 */
	private BackupModelUtility get(String name, String filePath, String pickedDate) {
		return new BackupModelUtility(name, filePath, pickedDate, false);
	}

	/**
	 * Static, so the value is shared by every instance of this activity and outlives a single
	 * picker session. It is written on an item click and read by that confirmation's OK button.
	 */
	private static String pathToRestoreFrom;

	/**
	 * The request code, result code and data are all ignored. Coming back from a launched page
	 * only plays the reverse slide animation.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * The reverse slide is set after super.onBackPressed, so it applies to the closing of this
	 * screen.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.backup_home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Each handled item returns true. Unknown ids go to the superclass, whose return value is
		// passed on.
		switch (item.getItemId()) {

		// more_apps and about_us open their Utility links in a viewer only when
		// defaultBrowserEnabled is true. Otherwise a toast asks the user to enable a browser.
		case R.id.more_apps:
			if (new Utility(BookmarkBackUpRestoreHomeActivity.this)
					.defaultBrowserEnabled()) {
				startActivityForResult(new Intent(Intent.ACTION_VIEW,
						Uri.parse(Utility.MORE_APPS)), 600);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			} else {
				Toast.makeText(BookmarkBackUpRestoreHomeActivity.this,
						R.string.enable_browser, Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.about_us:
			if (new Utility(BookmarkBackUpRestoreHomeActivity.this)
					.defaultBrowserEnabled()) {
				startActivityForResult(new Intent(Intent.ACTION_VIEW,
						Uri.parse(Utility.ABOUT_US)), 600);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			} else {
				Toast.makeText(BookmarkBackUpRestoreHomeActivity.this,
						R.string.enable_browser, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.like_us:
			// First tries the app-specific LIKE_US_FB_APP link. If starting it throws, for example
			// because no app handles the link, the catch falls back to the plain LIKE_US web link
			// under the same browser check as the other items.
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(Utility.LIKE_US_FB_APP));
				startActivityForResult(intent, 600);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			} catch (Exception e) {
				if (new Utility(BookmarkBackUpRestoreHomeActivity.this)
						.defaultBrowserEnabled()) {
					startActivityForResult(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse(Utility.LIKE_US)), 600);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				} else {
					Toast.makeText(BookmarkBackUpRestoreHomeActivity.this,
							R.string.enable_browser, Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
