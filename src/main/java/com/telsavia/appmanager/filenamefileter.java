package com.telsavia.appmanager;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the files that end in ext and, for type 1, folders too.
 */
public class filenamefileter implements FilenameFilter {

	String ext;
	int type;

	public filenamefileter(String ext, int type) {
		this.ext = ext;
		this.type = type;
	}

	public boolean accept(File dir, String name) {
		// Only type 1 lets folders through, whatever their name.
		if (type == 1 && new File(dir, name).isDirectory()) {
			return true;
		}
		// Case-sensitive: with ext ".apk", "X.APK" is rejected.
		return name.endsWith(ext);
	}
}
