package com.telsavia.appmanager;

/**
 * Accepts .apk files.
 */
public class FileNameAPK extends filenamefileter {

	public FileNameAPK() {
		// Type 0: folders are rejected, only names ending in .apk pass.
		super(".apk", 0);
	}
}
