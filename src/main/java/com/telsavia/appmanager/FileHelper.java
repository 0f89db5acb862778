package com.telsavia.appmanager;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's folders on the SD card, <storage>/apkmanager/..., made when missing.
 */
public class FileHelper {

	String SystemAppBackupFolder;
	String UserAppBackupFolder;
	String TempFolder;

	public FileHelper(Context con) {
		String root = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "apkmanager" + File.separator;
		SystemAppBackupFolder = root + "systemapp";
		UserAppBackupFolder = root + "userapp";
		TempFolder = root + "temp";
		// mkdirs results go unchecked: a folder that exists or can't be made still leaves its path
		// set.
		new File(SystemAppBackupFolder).mkdirs();
		new File(UserAppBackupFolder).mkdirs();
		new File(TempFolder).mkdirs();
	}

	/**
	 * Copies one file over another. False when the source can't be read or the target written.
	 */
	public boolean copyFileTo(File src, File dest) {
		// try-with-resources closes both streams, also when a read or write throws; dest is
		// created or truncated first.
		try (InputStream in = new FileInputStream(src);
				OutputStream out = new FileOutputStream(dest)) {
			byte[] buf = new byte[8192];
			int n;
			// read gives -1 at the end of the file, which ends the loop.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (Exception e) {
			// A failure part way can leave dest partly written.
			fs.log(e.getMessage());
			return false;
		}
	}
}
