package com.telsavia.appmanager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.util.Random;

/**
 * State shared by the pages and their worker threads, and small helpers.
 */
public class fs {

	// 0 start screen, 1 system apps, 2 user apps, 3 install browser
	public static int page = 0;
	public static DisplayMetrics dm = new DisplayMetrics();
	public static String systemdev;
	public static String curDir;
	public static ProgressDialog mProgressDialog;
	public static boolean suok = false;

	static String[] jokes = { "Less is more: keep only the apps you use.",
			"A clean phone is a fast phone.",
			"Backup first, uninstall later.",
			"Every app you remove gives the battery a rest." };

	public static void log(String msg) {
		// Prepending "" keeps a null message, as from Exception.getMessage, printable as "null".
		Log.i("appmanager", "" + msg);
	}

	public static String getRandJoke() {
		// A new Random on each call; the same entry can come twice in a row.
		return jokes[new Random().nextInt(jokes.length)];
	}

	public static void closeProgressDialog() {
		// The dialog is null until a worker makes one, and may already be dismissed.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Reads an .apk file. Its sourceDir is pointed at the file so that label and icon load from
	 * it. Null when the file is no readable APK.
	 */
	public static AppInfo getApkFileInfo(Context con, String apkpath) {
		PackageManager pm = con.getPackageManager();
		// Flags 0 reads only the basic fields; null means the file doesn't parse as a package.
		PackageInfo pi = pm.getPackageArchiveInfo(apkpath, 0);
		if (pi == null) {
			return null;
		}
		// Both paths must be set before loadLabel and loadIcon below, or they can't read from the
		// file.
		pi.applicationInfo.sourceDir = apkpath;
		pi.applicationInfo.publicSourceDir = apkpath;

		File file = new File(apkpath);
		AppInfo ai = new AppInfo();
		ai.packageInfo = pi;
		ai.apk = file.getName();
		ai.apkpath = apkpath;
		ai.apksize = file.length();
		ai.appName = pi.applicationInfo.loadLabel(pm).toString();
		ai.packageName = pi.packageName;
		ai.versionCode = pi.versionCode;
		ai.versionName = pi.versionName;
		ai.appIcon = pi.applicationInfo.loadIcon(pm);
		return ai;
	}
}
