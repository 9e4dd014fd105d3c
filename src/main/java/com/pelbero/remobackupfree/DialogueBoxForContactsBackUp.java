/*
 * Shows a one-button alert reporting how many contacts were imported or backed up, using long
 * extras from the launching intent. Each of the "import" and "backed up" extras sets both the
 * count and the text that follows it. If both are non-zero, "backed up" wins because it is checked
 * second. A count of zero or less shows "No Contacts Available" instead.
 */
package com.pelbero.remobackupfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

public class DialogueBoxForContactsBackUp extends Activity {
    Button b1;
    /**
     * Text placed after the count; it stays empty when neither count extra is non-zero.
     */
    String result = "";
    /**
     * Count shown in the message; a value of zero or less selects the no-contacts dialog.
     */
    long temp = 0;
    long emptyTemp = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialogue_box_for_contacts_back_up);

        getSharedPreferences("Counter", MODE_PRIVATE).getLong("BackUpContacts", 0);

        Intent imp = getIntent();

        // getLongExtra returns 0 when the key is missing, so a missing extra and an explicit 0 are
        // treated alike.
        if (imp.getLongExtra("import", 0) != 0) {
            result = " Contacts Imported";
            temp = imp.getLongExtra("import", 0);
            Log.v("imported", "imported");
        }
        if (imp.getLongExtra("backed up", 0) != 0) {
            result = " Contacts Backed Up";
            temp = imp.getLongExtra("backed up", 0);
            Log.v("imported", "backed up" + temp);
        }
        if (imp.getLongExtra("empty", 0) == 0) {
            emptyTemp = imp.getLongExtra("empty", 0);
            Log.v("imported", "empty" + temp);
        }
        // For example, a "backed up" extra of 12 gives the message "12 Contacts Backed Up".
        if (temp > 0) {
            Log.v("if", "true");
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    this);
            alertDialogBuilder.setTitle("Remo MORE");
            // Because the dialog is not cancelable, Back and outside taps cannot close it; only OK
            // ends it.
            alertDialogBuilder.setMessage("" + temp + result).setCancelable(
                    false).setIcon(R.drawable.ic_launcher).setNeutralButton(
                    "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            stopService(getIntent());

                            dialog.cancel();
                            // Finishing after the dialog closes means this activity does not stay
                            // on screen without a dialog.
                            finish();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {
            Log.v("else", "false");
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    this);
            alertDialogBuilder.setTitle("Remo MORE");
            alertDialogBuilder.setMessage("No Contacts Available").setCancelable(
                    false).setIcon(R.drawable.ic_launcher).setNeutralButton(
                            "OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    stopService(getIntent());

                                    dialog.cancel();
                                    finish();
                                }
                            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }

    }

}
