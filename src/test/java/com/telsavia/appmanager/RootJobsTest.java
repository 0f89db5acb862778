/*
 * Drives main through the jobs that need root, on files the tests place under /system/app and
 * /sdcard: the system app list, the per-app dialog's backup and uninstall, and batch uninstall and
 * install. Each test makes APK copies with apk, starts main with start, then taps buttons or rows.
 * Because these jobs end on worker threads and report by toast, each tap is followed by loaded or
 * idleUntilToast before anything is asserted. Checks read the title, the table rows, the toasts
 * and what is left on disk.
 */
package com.telsavia.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs that need root, on the phone of stubs/device. */
public class RootJobsTest extends AppTest {

	@Test
	public void systemAppListShowsInstalledApks() throws Exception {
		// x.apk is a copy of the app's own resources APK, so its row shows the label App Manager
		// and this package name.
		apk("/system/app/x.apk");
		main m = start();
		click(m, R.id.remover_button_system);
		assertEquals("System apps 1", m.getTitle().toString());
		assertTrue(rows(m).contains("App Manager\ncom.telsavia.appmanager"));
	}

	@Test
	public void unreadableSystemAppsLeaveUserAppsListed() {
		// With the folder gone the system list can't be read, yet start must still open the user
		// list with its one row. The finally puts the folder back for clean and later tests.
		new File("/system/app").delete();
		try {
			assertEquals("User apps 1", start().getTitle().toString());
		} finally {
			new File("/system/app").mkdir();
		}
	}

	@Test
	public void systemAppDialogBacksUpAndUninstalls() throws Exception {
		File apk = apk("/system/app/x.apk");
		Files.write(new File("/system/app/x.odex").toPath(), "odex".getBytes());
		main m = start();
		click(m, R.id.remover_button_system);

		// The neutral button backs up: x.apk and its .odex sibling are copied into the systemapp
		// backup folder, and the copy must match the source's length.
		dialogButton(m, DialogInterface.BUTTON_NEUTRAL);
		String backup = "/sdcard/apkmanager/systemapp/x.apk";
		assertEquals("backup success\n" + backup, ShadowToast.getTextOfLatestToast());
		assertEquals(apk.length(), new File(backup).length());
		assertTrue(new File("/sdcard/apkmanager/systemapp/x.odex").exists());

		// With both the earlier backup and the source deleted, a second backup must toast failure
		// and leave no file at the backup path.
		new File(backup).delete();
		apk.delete();
		dialogButton(m, DialogInterface.BUTTON_NEUTRAL);
		assertEquals("Backup Failure！！！", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(backup).exists());

		apk("/system/app/x.apk");
		// The positive button uninstalls on a worker thread: the APK and its .odex go, the list
		// reloads to zero rows, and /system/app must not stay writable by others afterwards.
		dialogButton(m, DialogInterface.BUTTON_POSITIVE);
		idleUntilToast("App Manager\nSuccess");
		assertFalse(apk.exists());
		assertFalse(new File("/system/app/x.odex").exists());
		assertEquals("System apps 0", m.getTitle().toString());
		assertFalse(openToAll());
	}

	/** Whether /system/app is open to every app's writes. */
	static boolean openToAll() throws Exception {
		return Files.getPosixFilePermissions(Paths.get("/system/app"))
				.contains(PosixFilePermission.OTHERS_WRITE);
	}

	/** Taps the app's row text and then a button of the dialog that opens. */
	static void dialogButton(main m, int which) {
		// The row is found by its package-name tag. The dialog only exists after this tap, and
		// loaded waits out the job its button starts.
		rowText(m, "com.telsavia.appmanager").performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(which).performClick();
		loaded();
	}

	@Test
	public void batchUninstallChecksSelectionAndPointsThenRemoves() throws Exception {
		apk("/system/app/x.apk");
		main m = start();
		// With nothing checked, batch only toasts, and the folder's permissions stay as they were.
		click(m, R.id.buttonpiliang);
		assertEquals("Please select apps first", ShadowToast.getTextOfLatestToast());
		assertFalse(openToAll());

		((CheckBox) m.mTable.findViewWithTag("cb:com.telsavia.appmanager")).setChecked(true);
		// The same package is checked on the user page and again on the system page, so the batch
		// below counts two selections.
		click(m, R.id.remover_button_system);
		((CheckBox) m.mTable.findViewWithTag("cb:com.telsavia.appmanager")).setChecked(true);
		click(m, R.id.buttonpiliang);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// At 0 points the batch stops at this message and removes nothing.
		assertEquals("Your points: 0\nBatch work needs points. Get some from the offers.",
				shadowOf(dialog).getMessage().toString());

		// One point is enough to reach the confirm dialog; its positive button starts the removal.
		givePoints(1);
		click(m, R.id.buttonpiliang);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		idleUntilToast("Total");
		assertEquals("Total 2, Success 2", ShadowToast.getTextOfLatestToast());
		assertFalse(new File("/system/app/x.apk").exists());
		assertEquals("System apps 0", m.getTitle().toString());
		// The user page's copy of the app was removed by the same batch, so that list is empty
		// too.
		click(m, R.id.remover_button_user);
		assertEquals("User apps 0", m.getTitle().toString());
	}

	@Test
	public void batchInstallInstallsCheckedApks() throws Exception {
		apk("/sdcard/a.apk");
		File gone = apk("/sdcard/b.apk");
		main m = start();
		click(m, R.id.button2);
		loaded();
		((CheckBox) m.mTable.findViewWithTag("cb:/sdcard/a.apk")).setChecked(true);
		((CheckBox) m.mTable.findViewWithTag("cb:/sdcard/b.apk")).setChecked(true);
		// b.apk is checked and then deleted, so one of the two installs fails; the second loaded
		// waits for the last progress dialog.
		gone.delete();
		givePoints(1);
		click(m, R.id.buttonpiliang);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		idleUntilToast("Total");
		loaded();
		assertEquals("Total 2, Success 1", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowToast.showedToast("App Manager\nSuccess"));
		assertTrue(ShadowToast.showedToast("App Manager\nFailure！！！"));
		// The batch installs through a copy named installtemp.apk in the temp folder, which is
		// still there after the job.
		assertTrue(new File("/sdcard/apkmanager/temp/installtemp.apk").exists());
	}
}
