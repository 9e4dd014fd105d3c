package com.pelbero.remobackupfree;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BackupHomeActivityTest {

    @Test
    public void startMakesTheBackupFolders() {
        Robolectric.buildActivity(BackupHomeActivity.class).setup();
        File backup = new File(Environment.getExternalStorageDirectory(), "Remo/Backup");
        for (String folder : new String[] {".Contacts", ".SMS", ".Calendar", ".Bookmarks", ".Call Logs", "Apps"}) {
            assertTrue(folder, new File(backup, folder).isDirectory());
        }
    }
}
