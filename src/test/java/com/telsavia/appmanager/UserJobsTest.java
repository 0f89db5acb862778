/*
 * Drives main through the pages that need no root: the user list, single uninstall and install
 * through system intents, the folder browser, the back key, the options menu and size text.
 * install registers packages with Robolectric's package manager shadow over real APK copies under
 * /data/app. Results come back as fed activity results, then toasts, titles and table rows are
 * read after loaded.
 */
package com.telsavia.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.CheckBox;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The jobs that need no root. */
public class UserJobsTest extends AppTest {

	/**
	 * The package's sourceDir points at a real APK copy under /data/app, so its row can show a
	 * file size. flags decides whether it counts as a system app, and versionName is always 2.0.
	 */
	static File install(String packageName, String label, int flags) throws Exception {
		PackageInfo pi = new PackageInfo();
		pi.packageName = packageName;
		pi.versionName = "2.0";
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = packageName;
		pi.applicationInfo.nonLocalizedLabel = label;
		pi.applicationInfo.flags = flags;
		File apk = apk("/data/app/" + packageName + ".apk");
		pi.applicationInfo.sourceDir = apk.getPath();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
		return apk;
	}

	/** Starts on the start page (page 0). */
	static main startPage() {
		// page is set to 0 in the default preferences before start, so main opens on the start
		// page and not on a saved list.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putInt("page", 0).commit();
		return start();
	}

	static void back(main m) {
		// Only a key-down event is sent; loaded then waits for any list reload that stepping back
		// starts.
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		loaded();
	}

	@Test
	public void userAppListShowsNonSystemPackages() throws Exception {
		File apk = install("com.example.other", "Other", 0);
		install("com.example.sys", "Sys", ApplicationInfo.FLAG_SYSTEM);
		main m = startPage();
		click(m, R.id.button1);
		loaded();
		// Of the two installed packages only the non-system one is listed, together with the app
		// itself, hence 2.
		assertEquals("User apps 2", m.getTitle().toString());
		// A row reads label, package, version and a size formatted by getValue from the APK file's
		// length.
		assertEquals("Other\ncom.example.other\nVersion: 2.0  Size: " + m.getValue(apk.length()),
				rowText(m, "com.example.other").getText().toString());
		assertFalse(rows(m).contains("com.example.sys"));
		// Opening the user page saves page 2.
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(m).getInt("page", 0));
	}

	@Test
	public void uninstallOneUserAppHidesItsRowOnceGone() throws Exception {
		install("com.example.other", "Other", 0);
		main m = start();
		// Tapping a user app's row asks the system to delete that package, with request code 100.
		rowText(m, "com.example.other").performClick();
		ShadowActivity.IntentForResult started = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_DELETE, started.intent.getAction());
		assertEquals(Uri.parse("package:com.example.other"), started.intent.getData());
		assertEquals(100, started.requestCode);

		// A canceled result gives no toast, and the row stays because the package is still
		// installed.
		shadowOf(m).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		loaded();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("User apps 2", m.getTitle().toString());

		// The package is removed before RESULT_OK arrives, so the success toast names its label
		// and its row is gone.
		shadowOf(m.getPackageManager()).removePackage("com.example.other");
		shadowOf(m).receiveResult(started.intent, Activity.RESULT_OK, null);
		loaded();
		assertEquals("Success Other", ShadowToast.getTextOfLatestToast());
		assertEquals("User apps 1", m.getTitle().toString());
		assertNull(m.mTable.findViewWithTag("com.example.other"));
	}

	@Test
	public void installBrowserWalksFoldersAndBack() throws Exception {
		// The folder holds a subfolder, a valid APK, a bad.apk that is no zip, and a text file;
		// only the first two must get rows.
		new File("/sdcard/apps/sub").mkdirs();
		File apk = apk("/sdcard/apps/x.apk");
		Files.write(Paths.get("/sdcard/apps/bad.apk"), "no zip".getBytes());
		Files.write(Paths.get("/sdcard/apps/notes.txt"), "no apk".getBytes());
		main m = startPage();
		click(m, R.id.button2);
		loaded();
		// Folder rows are tagged with their full path, APK rows with the APK's path.
		m.mTable.findViewWithTag("/sdcard/apps").performClick();
		loaded();
		String listed = rows(m);
		// Folders are listed first, as the name after two spaces.
		assertTrue(listed.startsWith("  sub |\n"));
		assertEquals("App Manager\ncom.telsavia.appmanager\nVersion: 1.0  Size: "
				+ m.getValue(apk.length()), rowText(m, apk.getPath()).getText().toString());
		assertEquals(2, m.mTable.getChildCount());
		assertEquals("Folders: 1    APKs: 1", m.getTitle().toString());

		m.mTable.findViewWithTag("/sdcard/apps/sub").performClick();
		loaded();
		// An empty folder only toasts, so after back the parent's rows equal the earlier listing.
		assertEquals("No folders or APK files here", ShadowToast.getTextOfLatestToast());
		back(m);
		assertEquals(listed, rows(m));
		// Once sub is deleted, tapping its old row leaves the table empty.
		new File("/sdcard/apps/sub").delete();
		m.mTable.findViewWithTag("/sdcard/apps/sub").performClick();
		loaded();
		assertEquals(0, m.mTable.getChildCount());
		// Two backs climb from /sdcard/apps/sub to /sdcard; one more back at /sdcard leaves the
		// browser for the start page.
		back(m);
		back(m);
		assertEquals("/sdcard", fs.curDir);
		back(m);
		assertEquals(0, fs.page);
		assertEquals(0, m.mTable.getChildCount());

		// Without mounted storage the browser refuses to open.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(m, R.id.button2);
		assertEquals("Sorry,Need SD card", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void installOneApkOpensTheInstaller() throws Exception {
		File apk = apk("/sdcard/x.apk");
		main m = startPage();
		click(m, R.id.button2);
		loaded();
		// Tapping an APK row opens the package installer on that file, with request code 101.
		rowText(m, "/sdcard/x.apk").performClick();
		ShadowActivity.IntentForResult started = shadowOf(m).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
		assertEquals(Uri.fromFile(apk), started.intent.getData());
		assertEquals("application/vnd.android.package-archive", started.intent.getType());
		assertEquals(101, started.requestCode);
	}

	@Test
	public void backKeyLeavesAppPageThenAsksToExit() throws Exception {
		apk("/system/app/x.apk");
		main m = start();
		((CheckBox) m.mTable.findViewWithTag("cb:com.telsavia.appmanager")).setChecked(true);
		// Going back to page 0 clears every selection, turns both list buttons back on and empties
		// the table.
		back(m);
		assertEquals(0, fs.page);
		assertFalse(m.UserAppList.get(0).isselect);
		assertTrue(m.bt_appsystem.isEnabled() && m.bt_appuser.isEnabled());
		assertEquals(0, m.mTable.getChildCount());

		// A back on the start page asks before exiting.
		back(m);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		assertEquals("Exit the app manager?", shadowOf(exit).getMessage().toString());
	}

	@Test
	public void optionsMenu() {
		main m = start();
		Menu menu = shadowOf(m).getOptionsMenu();
		// There are four menu items, with Exit at index 3.
		assertEquals(4, menu.size());
		assertEquals("Exit", menu.getItem(3).getTitle().toString());

		// Item 1 opens the system's testing settings screen.
		shadowOf(m).clickMenuItem(1);
		assertEquals("com.android.settings.TestingSettings",
				shadowOf(m).getNextStartedActivity().getComponent().getClassName());

		// Item 2's dialog shows points out of 100. After its negative button the count reads 0, as
		// reopening it shows.
		givePoints(5);
		shadowOf(m).clickMenuItem(2);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("App Manager\n\nUninstalls, backs up and installs apps on a rooted phone.\n"
				+ "points 5/100", shadowOf(about).getMessage().toString());
		about.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		loaded();
		shadowOf(m).clickMenuItem(2);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.endsWith("points 0/100"));

		// Item 0 shows one toast, and the negative button of item 3's exit dialog shows a second
		// one.
		shadowOf(m).clickMenuItem(0);
		assertEquals(1, ShadowToast.shownToastCount());
		shadowOf(m).clickMenuItem(3);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE)
				.performClick();
		loaded();
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void sizesTakeTheLargestUnitPassed() {
		// The activity is only built, not set up; both size methods must give the same text.
		main m = Robolectric.buildActivity(main.class).get();
		// Worked values: 104 is 104/1024 ≈ 0.1016, shown as 0.10KB, while 103 stays in bytes.
		// 512001 is 512001/1048576 ≈ 0.488, shown as 0.49MB, while 512000 stays 500.00KB. 600MB is
		// 600/1024 ≈ 0.586, shown as 0.59GB. -2048 keeps its sign.
		long[] values = { 100, 103, 104, 2048, 500L * 1024, 500L * 1024 + 1,
				600L * 1024 * 1024, -2048 };
		String[] shown = { "100B", "103B", "0.10KB", "2.00KB", "500.00KB", "0.49MB", "0.59GB",
				"-2.00KB" };
		for (int i = 0; i < values.length; i++) {
			assertEquals(shown[i], m.getValue(values[i]));
			assertEquals(shown[i], m.getinfo(values[i]));
		}
	}
}
