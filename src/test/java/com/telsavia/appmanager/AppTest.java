package com.telsavia.appmanager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts main as Android does, on the phone of stubs/device: SD card mounted at /sdcard. Each test
 * leaves /system writable and /system/app, /sdcard and /data/app empty again.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * clean lists each of these, so all must exist on the device: listFiles gives null for a
	 * missing folder.
	 */
	static final String[] DIRS = { "/system/app", "/sdcard", "/data/app" };

	@Before
	public void phone() {
		// fs holds static state that outlives one activity; it is reset so no test starts on the
		// page or dialog of the last.
		fs.page = 0;
		fs.curDir = null;
		fs.mProgressDialog = null;
		fs.suok = false;
		fs.systemdev = null;
		// Without a mounted state the install browser refuses with "Need SD card".
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/sdcard"));
	}

	@After
	public void clean() throws Exception {
		// A job may leave /system read-only, which would stop the deletes below.
		new ProcessBuilder("mount", "-o", "remount,rw", "/system").start().waitFor();
		for (String dir : DIRS) {
			for (File f : new File(dir).listFiles()) {
				delete(f);
			}
		}
	}

	/**
	 * Children first: File.delete fails on a folder that isn't empty.
	 */
	static void delete(File f) {
		if (f.isDirectory()) {
			for (File c : f.listFiles()) {
				delete(c);
			}
		}
		f.delete();
	}

	/** The app's own resources APK, as an APK file at path. */
	static File apk(String path) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		// Files.copy throws when the target exists, so each path is made once per test.
		Files.copy(Paths.get("target/resources.apk"), f.toPath());
		return f;
	}

	static main start() {
		// setup runs create, start and resume; the worker threads it starts are then waited for.
		main m = Robolectric.buildActivity(main.class).setup().get();
		loaded();
		return m;
	}

	/** Runs the main looper until the worker threads' progress dialog is gone. */
	static void loaded() {
		idleUntil(() -> fs.mProgressDialog == null || !fs.mProgressDialog.isShowing());
	}

	static void idleUntilToast(String start) {
		idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(start));
	}

	static void idleUntil(BooleanSupplier done) {
		// The worker threads run for real, so the looper is idled and polled every 10 ms, for at
		// most 20 s.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The text view of the row tagged tag, which a tap opens, installs or removes by. */
	static TextView rowText(main m, Object tag) {
		// Row layout: the tagged row's first child holds the text view at index 3.
		return (TextView) ((ViewGroup) ((ViewGroup) m.mTable.findViewWithTag(tag)).getChildAt(0))
				.getChildAt(3);
	}

	static void click(main m, int id) {
		m.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void givePoints(int points) {
		// YoumiPointsManager reads its points from this file and key.
		RuntimeEnvironment.getApplication().getSharedPreferences("youmi", 0).edit()
				.putInt("points", points).commit();
	}

	/** The text of each table row, its views' texts joined. */
	static String rows(main m) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < m.mTable.getChildCount(); i++) {
			text(m.mTable.getChildAt(i), sb);
			// Each text ends in a space and each row in "|\n", so a folder row reads "  sub |\n".
			sb.append("|\n");
		}
		return sb.toString();
	}

	static void text(View v, StringBuilder sb) {
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append(' ');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				text(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
