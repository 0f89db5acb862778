package com.telsavia.appmanager;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

/**
 * One app of a list: an installed user or system app, or an .apk file of the install browser.
 */
public class AppInfo {

	/**
	 * packageInfo is set for .apk files by fs.getApkFileInfo.
	 */
	PackageInfo packageInfo;
	String appName;
	String packageName;
	String versionName;
	int versionCode;
	Drawable appIcon;
	String apk; // file name
	/**
	 * The file's full path, where apk holds only its name.
	 */
	String apkpath;
	long apksize;
	boolean issystem = false;
	boolean isselect = false;
	boolean isexist = true;
}
