package com.pelbero.remobackupfree.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// File helpers for the backups
public class RemoFileUtility {

	/**
	 * Copies the bytes of from into to, replacing what to held.
	 */
	public void copyFile(File from, File to) throws IOException {
		InputStream in = new FileInputStream(from);
		try {
			// Opening truncates an existing target, so a longer old file leaves no bytes behind.
			OutputStream out = new FileOutputStream(to);
			try {
				byte[] buf = new byte[8192];
				int len;
				// read returns -1 at the end; 0 cannot come back for a non-empty buffer.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				// Both streams are closed even when a read or write fails.
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
