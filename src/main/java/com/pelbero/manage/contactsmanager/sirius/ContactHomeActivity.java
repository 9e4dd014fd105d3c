/*
 * Backs up, restores and deletes device contacts from one screen, keeping vCard files in a hidden
 * contacts folder under external storage. onCreate starts and binds the VcfIO service, and the
 * connection stores it in mBoundService. The import, export and backup dialogs hand paths to its
 * doImport or doExport only while that reference is set. Import lists the folder's files on a
 * worker thread into BackupModelUtility rows, and the chosen row's path goes to doImport along
 * with the replace-duplicates choice. Export builds a timestamped file name and shows a
 * cancellable progress dialog that is passed to the service, while updateProgress drives the
 * window's title-bar progress and remembers the last value across pause and resume.
 */
package com.pelbero.manage.contactsmanager.sirius;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbero.remobackupfree.R;
import com.pelbero.remobackupfree.utility.BackupModelUtility;
import com.pelbero.remobackupfree.utility.OnSwipeTouchListener;
import com.pelbero.remobackupfree.utility.PickBackupCustomArrayAdapter;
import com.pelbero.remobackupfree.utility.Utility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

public class ContactHomeActivity extends Activity {
	/**
	 * Progress dialog for the current export, replaced on each export and passed to doExport
	 * together with the target path.
	 */
	private ProgressDialog progressBarExport;
	/**
	 * Folder that the import picker lists. directoryCreate makes it on start, and the export paths
	 * and the see-backup intent build the same string separately.
	 */
	final String path = Environment.getExternalStorageDirectory().toString()
			+ "/Remo/Backup/" + ".Contacts/";
	private Handler mHandler = new Handler();
	private ProgressDialog progressBar;
	/**
	 * Null until onServiceConnected runs. Every import and export checks it and skips the service
	 * call while it is null.
	 */
	private VcfIO mBoundService = null;
	TextView mStatusText = null;
	CheckBox mReplaceOnImport = null;
	private Intent app;
	/**
	 * Absolute path of the latest export target, shared between the OK handler that sets it and
	 * the progress dialog's Cancel button that deletes that file.
	 */
	private String fileName;
	/**
	 * Uses the US locale so month abbreviations in the picker rows read the same under any device
	 * language.
	 */
	private SimpleDateFormat milliSecondsToReadableDateTime;
	/**
	 * Static, so the picked path is kept across instances. It is set just before the replace
	 * dialog opens and read when that dialog's OK is tapped.
	 */
	private static String pathToRestoreFrom;

	/**
	 * Must run before any import listing, because the listing thread formats file times with the
	 * formatter built here.
	 */
	private void init() {
		milliSecondsToReadableDateTime = new SimpleDateFormat(
				"MMM dd yyyy HH:mm:ss", Locale.US);
		directoryCreate();
	}

	// Create the backup directories if they don't exist yet.
	private void directoryCreate() {
		// This local path is the base folder, not the contacts-folder field of the same name.
		String path = Environment.getExternalStorageDirectory().toString()
				+ "/Remo";
		// Each level is made on its own because mkdir creates only the last segment, so the
		// contacts folder needs both parents to exist first.
		if (!(new File(path).exists())) {
			new File(path).mkdir();
		}
		if (!(new File(path + "/Backup").exists())) {
			new File(path + "/Backup").mkdir();
		}
		if (!(new File(path + "/Backup/.Contacts").exists())) {
			new File(path + "/Backup/.Contacts").mkdir();
		}
	}

	/**
	 * True only between onResume and onPause; updateProgress writes to the window only while it is
	 * set.
	 */
	private boolean isActive;
	// 100 shows as the window maximum, which keeps the bar hidden until an import or export.
	private int mLastProgress = 100;

	@Override
	protected void onPause() {
		isActive = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActive = true;
		updateProgress(mLastProgress);
	}

	/**
	 * Posts to the main-thread handler so callers on any thread can report. The percent is scaled
	 * by 100 into the window's range, so 37 becomes 3700 and 100 becomes 10000, the end value.
	 */
	protected void updateProgress(final int progress) {
		mHandler.post(new Runnable() {
			public void run() {
				// The value is kept and shown again from onResume, so a pause shows the latest.
				mLastProgress = progress;
				if (isActive) {
					setProgress(progress * 100);
				}
			}
		});
	}

	void updateStatus(final String status) {
		mHandler.post(new Runnable() {
			public void run() {
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, since window features must be set before content is
		// added.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		// The window progress maximum hides the bar until an import or export sets it lower.
		setProgress(Window.PROGRESS_END);
		setContentView(R.layout.activity_contacts_home);
		init();
		// A launching intent with BACKUP set to true opens the backup name dialog at once. It
		// appears before bindService below, but the service reference is read only when OK is
		// tapped.
		boolean backup = getIntent().getBooleanExtra("BACKUP",false);
		if(backup){
			backupContact();
		}

		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_header);
		// A right swipe on the header acts like the back key.
		ll.setOnTouchListener(new OnSwipeTouchListener() {
			public void onSwipeRight() {
				onBackPressed();
			}
		});

		LinearLayout importButton = (LinearLayout) findViewById(R.id.lv_import);
		LinearLayout exportButton = (LinearLayout) findViewById(R.id.lv_export);
		// The same intent both starts and binds the service, and onDestroy reuses it to stop the
		// service.
		app = new Intent(this, VcfIO.class);

		OnClickListener listenImport = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any entry, whether a file or a subfolder, opens the picker. A null listing
				// (missing or unreadable folder) or an empty one shows the no-backups toast
				// instead.
				if ((new File(path).list() != null)
						&& (new File(path).list().length > 0)) {
					final Dialog chnCustom = new Dialog(
							ContactHomeActivity.this, R.style.PauseDialog) {
						@Override
						public boolean onTouchEvent(MotionEvent event) {
							// Any touch dismisses the dialog.
							dismiss();
							return true;
						}
					};

					chnCustom.requestWindowFeature(Window.FEATURE_NO_TITLE);
					chnCustom.setCancelable(true);
					chnCustom.setContentView(R.layout.pick_restore_dialog_contacts);

					LinearLayout layout = (LinearLayout) chnCustom
							.findViewById(R.id.ll_total_layout);
					ListView listView = (ListView) chnCustom.findViewById(R.id.list_to_pick);
					Button dialogButtonCancel = (Button) chnCustom
							.findViewById(R.id.pickDialogButtonCancel);
					dialogButtonCancel.setText(R.string.cancel);

					final List<BackupModelUtility> list = new ArrayList<BackupModelUtility>();
					final File file = new File(path);
					// Indeterminate wait dialog shown while the folder is listed. The listing
					// thread closes it through dismissDialog, which runs the dismiss on the UI
					// thread.
					final ProgressDialog dialog = ProgressDialog.show(
							ContactHomeActivity.this, "",
							getResources().getText(R.string.please_wait), true);

					// Listing runs off the main thread and appends to list, which the adapter
					// reads only after join.
					final Thread listing = new Thread(new Runnable() {
						@Override
						public void run() {

							// The dismissal is posted when listing starts, not after it ends.
							dismissDialog(dialog);
							try {
								for (File file1 : file.listFiles()) {

									// Subfolders are skipped, as are files whose name is only an
									// extension; for example ".vcf" strips to an empty name.
									if (!file1.isDirectory()) {
										if (!FilenameUtils.removeExtension(
												file1.getName())
												.equalsIgnoreCase("")) {
											// Each row carries the name without its extension, the
											// absolute path, and the formatted last-modified time.
											list.add(get(
													FilenameUtils
															.removeExtension(file1
																	.getName()),
													file1.getAbsolutePath(),
													milliSecondsToReadableDateTime
															.format(file1
																	.lastModified())));
										}
									}
								}

							} catch (NullPointerException e) {
								// listFiles returns null when the folder cannot be read, and the
								// resulting exception closes the activity.
								finish();
							}
						}
					});
					listing.start();

					Handler handler = new Handler();
					// This post runs on the main thread and waits for the listing thread, so the
					// adapter is built from the whole list.
					handler.post(new Runnable() {
						@Override
						public void run() {
							try { listing.join(); } catch (InterruptedException e) { }
							// Built only after join, so the adapter sees every row the thread
							// added.
							ArrayAdapter<BackupModelUtility> adapter = new PickBackupCustomArrayAdapter(
									ContactHomeActivity.this, list);
							listView.setAdapter(adapter);
						}
					});

					listView.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							// The picker closes before the replace dialog opens, so only one
							// dialog shows at a time.
							chnCustom.dismiss();

							// Rows are mapped from the end of the list. With three files, position
							// 0 takes index 2 and position 2 takes index 0.
							pathToRestoreFrom = list
									.get(list.size() - 1 - position).getPath();

							// This dialog shadows the picker dialog of the same name inside this
							// listener.
							final Dialog chnCustom = new Dialog(
									ContactHomeActivity.this,
									R.style.PauseDialog) {
								@Override
								public boolean onTouchEvent(MotionEvent event) {
									// Any touch dismisses the dialog.
									dismiss();
									return true;
								}
							};
							chnCustom
									.requestWindowFeature(Window.FEATURE_NO_TITLE);
							chnCustom.setCancelable(true);
							chnCustom
									.setContentView(R.layout.restore_dialog_contacts);

							LinearLayout layout = (LinearLayout) chnCustom
									.findViewById(R.id.ll_total_layout);
							// Its checked state is read only when OK is tapped and is passed to
							// doImport as the replace flag.
							RadioButton rbReplace = (RadioButton) chnCustom
									.findViewById(R.id.radio_replace_duplicate);
							Button dialogButtonOk = (Button) chnCustom
									.findViewById(R.id.dialogButtonOK);
							Button dialogButtonCancel = (Button) chnCustom
									.findViewById(R.id.dialogButtonCancel);

							dialogButtonOk.setText(R.string.ok);
							dialogButtonCancel.setText(R.string.cancel);

							// An empty click listener makes the root layout consume touches inside
							// the content, so they never reach the dialog's dismiss-on-touch
							// handler.
							layout.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							});

							dialogButtonOk
									.setOnClickListener(new OnClickListener() {
										@TargetApi(Build.VERSION_CODES.HONEYCOMB)
										@Override
										public void onClick(View v) {
											chnCustom.dismiss();
											if (mBoundService != null) {
												// Puts the window bar at its start before doImport
												// runs.
												setProgress(0);
												mBoundService.doImport(
														pathToRestoreFrom,
														rbReplace.isChecked(),
														ContactHomeActivity.this);
											}
										}
									});

							dialogButtonCancel
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											chnCustom.dismiss();
										}
									});

							chnCustom.show();

						}
					});

					// As in the restore dialog, this keeps taps on the content from dismissing the
					// picker.
					layout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					});

					dialogButtonCancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							chnCustom.dismiss();
						}
					});
					// Shown at once, while the listing thread is still filling the list.
					chnCustom.show();
				} else {
					Toast.makeText(
							ContactHomeActivity.this,
							getResources().getText(R.string.no_backup_files),
							Toast.LENGTH_SHORT).show();
				}
			}
		};

		OnClickListener listenExport = new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Dialog chnCustom = new Dialog(ContactHomeActivity.this,
						R.style.PauseDialog) {
					@Override
					public boolean onTouchEvent(MotionEvent event) {
						// Any touch dismisses the dialog.
						dismiss();
						return true;
					}
				};

				chnCustom.requestWindowFeature(Window.FEATURE_NO_TITLE);
				chnCustom.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				chnCustom.setCancelable(true);
				chnCustom.setContentView(R.layout.new_custom_name_dialog);
				TextView title = (TextView) chnCustom.findViewById(R.id.title);
				final EditText etInputFileName = (EditText) chnCustom
						.findViewById(R.id.et_file_name);
				LinearLayout layout = (LinearLayout) chnCustom
						.findViewById(R.id.ll_total_layout);
				title.setText(R.string.backup_contact_dialog);
				ImageView image = (ImageView) chnCustom
						.findViewById(R.id.image);

				image.setImageResource(R.drawable.info_dark);
				Button dialogButtonOk = (Button) chnCustom
						.findViewById(R.id.dialogButtonOK);
				Button dialogButtonCancel = (Button) chnCustom
						.findViewById(R.id.dialogButtonCancel);

				dialogButtonOk.setText(R.string.ok);
				dialogButtonCancel.setText(R.string.cancel);

				layout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});

				dialogButtonOk.setOnClickListener(new OnClickListener() {
					@TargetApi(Build.VERSION_CODES.HONEYCOMB)
					@Override
					public void onClick(View v) {
						// An empty name shows a toast and leaves the dialog open.
						if (etInputFileName.getText().toString().length() != 0) {
							chnCustom.dismiss();
							progressBarExport = new ProgressDialog(v
									.getContext());
							// Back cannot close this dialog; only its Cancel button acts on it.
							progressBarExport.setCancelable(false);
							progressBarExport.setMessage(getResources()
									.getText(R.string.exporting_contact)
									.toString());
							progressBarExport
									.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							progressBarExport.setProgress(0);
							progressBarExport.setMax(100);
							// A null format hides the "n/max" counter, leaving only the
							// percentage.
							progressBarExport.setProgressNumberFormat(null);

							progressBarExport.setButton(
									DialogInterface.BUTTON_NEGATIVE,
									getResources().getText(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												final int which) {
											// Cancel stops the service, then removes the file at
											// the current export path. Errors from the delete are
											// ignored.
											stopService(new Intent(
															ContactHomeActivity.this,
															VcfIO.class));
											try {
												if (new File(fileName).exists()) {
													new File(fileName).delete();
												}
											} catch (Exception e) {

											}
										}
									});

							progressBarExport.show();
							if (mBoundService != null) {
								// The name is the typed text plus an underscore and the current
								// epoch milliseconds, so "home" becomes "home_<millis>.vcf".
								// Repeated exports under the same name therefore get distinct
								// files.
								String contactsFile = etInputFileName
										.getText().toString()
										+ "_"
										+ System.currentTimeMillis() + ".vcf";
								fileName = Environment
										.getExternalStorageDirectory()
										.toString()
										+ "/Remo/Backup/"
										+ ".Contacts/" + contactsFile;
								// Any existing file at that exact path is removed before the
								// export writes to it.
								if (new File(fileName).exists()) {
									new File(fileName).delete();
								}

								setProgress(0);
								// Called on the main thread here, unlike backupContact, which runs
								// doExport inside an AsyncTask.
								mBoundService.doExport(fileName,
										ContactHomeActivity.this,
										progressBarExport);
							}
						} else {
							Toast.makeText(
									ContactHomeActivity.this,
									getResources().getText(
											R.string.enter_file_name),
									Toast.LENGTH_SHORT).show();
						}
					}
				});

				dialogButtonCancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						chnCustom.dismiss();
					}
				});

				chnCustom.show();
			}
		};

		
		// Starting the service as well as binding it keeps it running apart from the binding until
		// onDestroy stops it.
		startService(app);
		bindService(app, mConnection, Context.BIND_AUTO_CREATE);
		importButton.setOnClickListener(listenImport);
		exportButton.setOnClickListener(listenExport);
		
		// Delete-all asks for confirmation, then deletes on an AsyncTask and reports a count
		// afterwards.
		findViewById(R.id.lv_delete_all).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						final Dialog chnCustom = new Dialog(
								ContactHomeActivity.this, R.style.PauseDialog) {
							@Override
							public boolean onTouchEvent(MotionEvent event) {
								// Any touch dismisses the dialog.
								dismiss();
								return true;
							}
						};
						chnCustom.requestWindowFeature(Window.FEATURE_NO_TITLE);
						chnCustom.setCancelable(true);
						chnCustom.setContentView(R.layout.new_custom_dialog);
						TextView title = (TextView) chnCustom
								.findViewById(R.id.title);
						TextView text = (TextView) chnCustom
								.findViewById(R.id.text);
						LinearLayout layout = (LinearLayout) chnCustom
								.findViewById(R.id.ll_total_layout);
						title.setText("Remo MORE");
						// Builds HTML that shows the caution word in red, followed by the
						// confirmation question.
						String s = "<font color='#FF0000'>"
								+ getResources().getText(R.string.caution)
								+ "</font> "
								+ getResources().getText(
										R.string.are_you_really_sure);
						text.setText(Html.fromHtml(s));
						Button dialogButtonOk = (Button) chnCustom
								.findViewById(R.id.dialogButtonOK);
						Button dialogButtonCancel = (Button) chnCustom
								.findViewById(R.id.dialogButtonCancel);

						dialogButtonOk.setText(R.string.ok);
						dialogButtonCancel.setText(R.string.cancel);

						layout.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});

						dialogButtonOk
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										chnCustom.dismiss();

										new AsyncTask<Void, Void, Void>() {
											// This dialog belongs to the task and is separate from
											// the activity field of the same name.
											private ProgressDialog progressBarExport;

											@Override
											protected void onPreExecute() {
												progressBarExport = new ProgressDialog(
														ContactHomeActivity.this);
												progressBarExport
														.setCancelable(false);
												progressBarExport
														.setMessage(getResources()
																.getText(
																		R.string.please_wait)
																.toString());

												progressBarExport
														.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
												// Starts at 1 of 100, so the bar is not empty when
												// first shown.
												progressBarExport
														.setProgress(1);
												progressBarExport.setMax(100);
												progressBarExport
														.setProgressNumberFormat(null);

												progressBarExport.show();

												super.onPreExecute();
											}

											@Override
											protected Void doInBackground(
													Void... params) {
												// Utility receives this task's dialog together with
												// the context, and the deletion runs on the
												// background thread.
												Utility utility = new Utility(
														ContactHomeActivity.this,
														progressBarExport);
												utility.deleteAllContacts();
												return null;
											}

											@Override
											protected void onPostExecute(
													Void result) {

												try {
													if (progressBarExport != null) {
														progressBarExport
																.dismiss();
													}
												} catch (Exception e) {
												}

												// Reads the count from the private Counter
												// preferences under deletecontacts. A missing key
												// reads as 0 and leads to the second message.
												int deleted = getApplicationContext()
														.getSharedPreferences(
																"Counter",
																Context.MODE_PRIVATE)
														.getInt("deletecontacts",
																0);
												if (deleted > 0) {
													AlertDialog alertDialog = new AlertDialog.Builder(
															ContactHomeActivity.this)
															.create();
													alertDialog
															.setTitle("Remo MORE");
													alertDialog
															.setMessage("Contacts Deleted: "
																	+ deleted);

													alertDialog
															.setIcon(R.drawable.ic_launcher);

													alertDialog
															.setButton(
																	"OK",
																	new DialogInterface.OnClickListener() {

																		@Override
																		public void onClick(
																				DialogInterface dialog,
																				int which) {
																			return;
																		}
																	});
													// Any exception thrown while showing the alert is
													// caught and ignored.
													try {
														alertDialog.show();
													} catch (Exception e) {
													}
												} else {
													AlertDialog alertDialog = new AlertDialog.Builder(
															ContactHomeActivity.this)
															.create();
													alertDialog
															.setTitle("Remo MORE");
													alertDialog
															.setMessage("No Backup Available");

													alertDialog
															.setIcon(R.drawable.ic_launcher);

													alertDialog
															.setButton(
																	"OK",
																	new DialogInterface.OnClickListener() {

																		@Override
																		public void onClick(
																				DialogInterface dialog,
																				int which) {
																			return;
																		}
																	});
													try {
														alertDialog.show();
													} catch (Exception e) {
													}
												}

											}

										}.execute();
									}
								});

						dialogButtonCancel
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										chnCustom.dismiss();
									}
								});

						chnCustom.show();
					}
				});

		findViewById(R.id.lv_see_contact).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the system contact picker over the contacts provider's list.
						startActivity(new Intent(Intent.ACTION_PICK,
								ContactsContract.Contacts.CONTENT_URI));
					}
				});

		findViewById(R.id.lv_see_backup).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ContactHomeActivity.this,
								ViewBackupFilesActivity.class);
						// Passes the contacts backup folder under Utility.PATH so the viewer lists
						// the same files the picker shows.
						intent.putExtra(Utility.PATH, Environment
								.getExternalStorageDirectory().toString()
								+ "/Remo/Backup/" + ".Contacts/");
						startActivity(intent);
					}
				});
	}

	/**
	 * Lets worker threads close a dialog by running the dismiss on the UI thread.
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
	 * Builds a picker row with its selected flag set to false.
	 */
	private BackupModelUtility get(String name, String path, String time) {
		return new BackupModelUtility(name, path, time, false);
	}

	/**
	 * Same name dialog and export flow as the export button, but here doExport runs on an
	 * AsyncTask's background thread. The service reference is checked on the UI thread and read
	 * again when the task runs.
	 */
	private void backupContact() {

		final Dialog chnCustom = new Dialog(ContactHomeActivity.this,
				R.style.PauseDialog) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				// Any touch dismisses the dialog.
				dismiss();
				return true;
			}
		};

		chnCustom.requestWindowFeature(Window.FEATURE_NO_TITLE);
		chnCustom.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		chnCustom.setCancelable(true);
		chnCustom.setContentView(R.layout.new_custom_name_dialog);
		TextView title = (TextView) chnCustom.findViewById(R.id.title);
		final EditText etInputFileName = (EditText) chnCustom
				.findViewById(R.id.et_file_name);
		LinearLayout layout = (LinearLayout) chnCustom
				.findViewById(R.id.ll_total_layout);
		title.setText(R.string.backup_contact_dialog);
		ImageView image = (ImageView) chnCustom.findViewById(R.id.image);

		image.setImageResource(R.drawable.info_dark);
		Button dialogButtonOk = (Button) chnCustom
				.findViewById(R.id.dialogButtonOK);
		Button dialogButtonCancel = (Button) chnCustom
				.findViewById(R.id.dialogButtonCancel);

		dialogButtonOk.setText(R.string.ok);
		dialogButtonCancel.setText(R.string.cancel);

		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		dialogButtonOk.setOnClickListener(new OnClickListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {
				if (etInputFileName.getText().toString().length() != 0) {
					chnCustom.dismiss();
					progressBarExport = new ProgressDialog(v.getContext());
					progressBarExport.setCancelable(false);
					progressBarExport.setMessage(getResources()
							.getText(R.string.exporting_contact)
							.toString());
					progressBarExport
							.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressBarExport.setProgress(0);
					progressBarExport.setMax(100);
					progressBarExport
							.setProgressNumberFormat(null);

					progressBarExport.setButton(
							DialogInterface.BUTTON_NEGATIVE,
							getResources().getText(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										final int which) {
									stopService(new Intent(
													ContactHomeActivity.this,
													VcfIO.class));
									try {
										if (new File(fileName)
												.exists()) {
											new File(fileName)
													.delete();
										}
									} catch (Exception e) {

									}
								}
							});

					progressBarExport.show();
					// The progress dialog is shown before this check, and the export starts only
					// once the service is bound.
					if (mBoundService != null) {
						String contactsFile = etInputFileName
								.getText().toString()
								+ "_"
								+ System.currentTimeMillis() + ".vcf";
						fileName = Environment
								.getExternalStorageDirectory()
								.toString()
								+ "/Remo/Backup/"
								+ ".Contacts/" + contactsFile;
						if (new File(fileName).exists()) {
							new File(fileName).delete();
						}

						setProgress(0);
						// Only doInBackground does work; the empty onPostExecute means completion
						// is left to whatever doExport does with the dialog.
						new AsyncTask<Void, Void, Void>() {

							@Override
							protected Void doInBackground(
									Void... voids) {
								mBoundService.doExport(fileName,
										ContactHomeActivity.this,
										progressBarExport);
								return null;
							}

							@Override
							protected void onPostExecute(
									Void results) {
							}
						}.execute();

					}
				} else {
					Toast.makeText(
							ContactHomeActivity.this,
							getResources().getText(
									R.string.enter_file_name),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		dialogButtonCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chnCustom.dismiss();
			}
		});

		chnCustom.show();
	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Stops the started service and releases the binding, which together let the service shut
	 * down.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopService(app);
		unbindService(mConnection);
	}

	/**
	 * Sets mBoundService when the bind completes and clears it if the connection drops.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The service runs in this process, so its binder can be cast
			// directly to the local binder class.
			mBoundService = ((VcfIO.LocalBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Called when the connection with the service is lost unexpectedly.
			mBoundService.stopSelf();
			mBoundService = null;
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
