/*
 * Lists the device's user-installed apps and the .apk files in /system/app, lets the user
 * uninstall them singly or in batches, backs up system apps, and installs .apk files found on the
 * SD card. Init restores the saved page number, then either LoadApp or LoadSetupApp starts a
 * worker thread that fills the shared lists and posts numbered messages to handler. The handler
 * runs on the UI thread, where it drives the progress dialog and rebuilds the table. fs.page picks
 * what the Back key and the batch button do: 0 home, 1 system list, 2 user list, 3 install
 * browser. Root work goes through su shells that remount /system and run pm, and batch actions
 * first check the points balance.
 */
package com.telsavia.appmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.admogo.AdMogoManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.youmi.android.appoffers.YoumiOffersManager;
import net.youmi.android.appoffers.YoumiPointsManager;

public class main extends Activity {

	FileHelper filehelper;
	TableLayout mTable;
	Button bt_appsystem, bt_appuser, bt_piliang;
	ScrollView mScroll;
	TextView joketv, romtv;
	LinearLayout adll;
	int point = -1;
	/**
	 * Filled on a worker thread by getSystemAppInfo and read by ShowAppList, ClickUnload and
	 * Remove. Each entry keeps its isselect and isexist flags, so a redraw keeps checkboxes and
	 * drops removed apps.
	 */
	ArrayList<AppInfo> SystemAppList = new ArrayList<AppInfo>();
	/**
	 * The user-app counterpart of SystemAppList, filled by getUserAppInfo and walked by Remove
	 * through shRemove.
	 */
	ArrayList<AppInfo> UserAppList = new ArrayList<AppInfo>();
	/**
	 * APKs whose checkboxes are ticked on the install page. LoadSetupApp, ShowSetupApp and
	 * SetupApps all clear it, so a selection lasts only while one directory is on screen.
	 */
	ArrayList<AppInfo> ReadyAppList = new ArrayList<AppInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		YoumiOffersManager.init(this, "YOUR_YOUMI_APP_ID", "YOUR_YOUMI_APP_SECRET"); // 广告和积分初始化
		fs.log("onCreate" + fs.page); // 启动程序
		Init();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {

		// Any exception from the ad manager is swallowed here, so super.onDestroy always runs.
		try {
			AdMogoManager.clear(); 
		} catch (Exception e) {
		}
		super.onDestroy();

	}

	/**
	 * Queries the points balance and treats 100 or more as registered. AboutDialog shows the
	 * balance as "n/100" to match this. If the query throws, the result is false.
	 */
	public static boolean isreg(Context con) {
		boolean isreg = false;
		try {
			int currentCount = YoumiPointsManager.queryPoints(con);
			if (currentCount >= 100) {
				isreg = true;
			}
		} catch (Exception e) {
		}

		return isreg;

	}

	/**
	 * Reports true whenever an active network exists. It does not check whether that network is
	 * actually connected, and any exception gives false.
	 */
	public boolean isnetable() {
		boolean isnet = false;
		try {
			ConnectivityManager con = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo info = con.getActiveNetworkInfo();
			if (info != null) {
				isnet = true;
			}
		} catch (Exception e) {
		}

		return isnet;

	}

	/**
	 * When isreg holds, the ad container is emptied of its child views. Otherwise it is left as
	 * the layout inflated it.
	 */
	public boolean addAD() {
		boolean isok = false;
		try {

			if (isreg(this)) {
				// 获取要嵌入广告条的布局
				LinearLayout adLayout = (LinearLayout) this
						.findViewById(R.id.AdLinearLayout);
				adLayout.removeAllViews();

			}

		} catch (Exception e) {
		}
		return isok;
	}

	public void Init() {

		// Created before ViewBy and any load, because backup, backdown and suSetup read its folder
		// fields.
		filehelper = new FileHelper(this);

		// The screen metrics must be filled before any table is built, because every row sizes its
		// icon and text from fs.dm.widthPixels.
		getWindowManager().getDefaultDisplay().getMetrics(fs.dm);

		// 当前的分区
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		// An empty saved value means no /system device has been found yet. In that case
		// /proc/mounts is read once and the result is stored for later starts.
		fs.systemdev = sp.getString("systemdev", "");
		if (fs.systemdev.equals("")) {
			fs.systemdev = getSystemMount();
			SharedPreferences.Editor ed = sp.edit();
			ed.putString("systemdev", fs.systemdev);
			ed.commit();
		}

		ViewBy();

		// Must run before the branch below. A fresh install has no saved page and defaults to 2,
		// so the user list loads first.
		getpage();

		// Pages 1 and 2 both load both lists. Handler case 2 then shows the list that matches the
		// saved page.
		if (fs.page == 1 || fs.page == 2) {
			// 加载系统、用户程序
			LoadApp();

		} else if (fs.page == 3) {
			// 安装模式
			if (Sdcard_Exsit()) {
				LoadSetupApp("/sdcard");
			} else {
				ToastMsg("Sorry,Need SD card");
			}

		}
	}

	public void ViewBy() {
		joketv = (TextView) this.findViewById(R.id.textView2);
		joketv.setText(fs.getRandJoke());

		romtv = (TextView) this.findViewById(R.id.romcount);
		// Shows the /data line and then the SD card line. Either one is empty if its StatFs call
		// fails.
		romtv.setText(readSystem() + "" + readSdcard());

		mScroll = (ScrollView) findViewById(R.id.remover_scrollview1);
		mTable = (TableLayout) findViewById(R.id.remover_tablelayout1);

		bt_appsystem = (Button) findViewById(R.id.remover_button_system);
		bt_appuser = (Button) findViewById(R.id.remover_button_user);
		bt_piliang = (Button) findViewById(R.id.buttonpiliang);

		Button button1 = (Button) findViewById(R.id.button1);
		Button button2 = (Button) findViewById(R.id.button2);

		button1.setOnClickListener(Button1_Click);
		button2.setOnClickListener(Button2_Click);

		bt_appsystem.setOnClickListener(System_Click);
		bt_appuser.setOnClickListener(User_Click);
		bt_piliang.setOnClickListener(Piliang_Click);

		// Both list buttons stay disabled until a list is shown. ShowAppList then enables only the
		// button for the other list.
		bt_appsystem.setEnabled(false);
		bt_appuser.setEnabled(false);

		addAD();

	}

	View.OnClickListener Button1_Click = new View.OnClickListener() {
		public void onClick(View v) {
			// Page 2 is saved before loading so that handler case 2, at the end of the load,
			// redraws the user list.
			savepage(2);
			LoadApp();
		}
	};

	View.OnClickListener Button2_Click = new View.OnClickListener() {
		public void onClick(View v) {
			if (Sdcard_Exsit()) {
				LoadSetupApp("/sdcard");
			} else {
				ToastMsg("Sorry,Need SD card");
			}
		}
	};

	/**
	 * Names, not paths, of the subdirectories of fs.curDir. The LoadSetupApp thread fills this
	 * list, and ShowSetupApp reads it after message 5.
	 */
	ArrayList<String> setupdirs = new ArrayList<String>();
	ArrayList<AppInfo> setupapps = new ArrayList<AppInfo>();

	/**
	 * Scans one directory for the install page on a worker thread and ends by posting message 5,
	 * whose handler builds the table through ShowSetupApp and closes the indeterminate progress
	 * dialog. Each directory found posts message 1 with its path, and each parsed APK posts
	 * message 4.
	 */
	public void LoadSetupApp(String rootdir) {
		savepage(3);

		ReadyAppList.clear();
		setupdirs.clear();
		setupapps.clear();

		bt_piliang.setBackgroundResource(R.drawable.setup);

		fs.mProgressDialog = ProgressDialog.show(main.this,
				getString(R.string.pleasewait), "", true);

		new Thread() {
			public void run() {
				File appdir = new File(rootdir);
				// list() returns null when the directory is unreadable or missing; it then shows as
				// empty.
				String[] files = appdir.list(new filenamefileter(".apk", 1));
				if (files == null) {
					files = new String[0];
				}
				// fs.curDir is set before message 5 is posted, so ShowSetupApp and the Back key
				// see this directory.
				fs.curDir = rootdir;
				for (String filestring : files) {
					final File file = new File(rootdir + File.separator
							+ filestring);
					// The filter's results are split here. Directories become navigable rows, and
					// every other entry is parsed as an APK.
					if (file.isDirectory()) {
						sendmessage(1, file.getAbsolutePath());
						setupdirs.add(filestring);
					} else {
						AppInfo app = fs.getApkFileInfo(main.this,
								file.getAbsolutePath());
						// Files that getApkFileInfo cannot turn into an AppInfo are left out of
						// the list.
						if (app != null) {
							sendmessage(4, app);
							setupapps.add(app);
						}
					}

				}
				sendmessage(5, "");

			}

		}.start();

	}

	/**
	 * Rebuilds the install table with directory rows first, then one checkbox row per APK.
	 * ReadyAppList is cleared because every new checkbox starts unchecked. If there are no
	 * directories and no APKs, it shows a toast and returns, leaving the table empty and the title
	 * unchanged.
	 */
	public void ShowSetupApp(String rootdir) {
		savepage(3);
		ReadyAppList.clear();
		try {
			int WC = TableLayout.LayoutParams.WRAP_CONTENT;
			int FP = TableLayout.LayoutParams.FILL_PARENT;
			mTable.removeAllViews();

			if (setupdirs.size() == 0 && setupapps.size() == 0) {
				ToastMsg(getString(R.string.noapkdir));
				return;
			}

			for (String filestring : setupdirs) {
				final File file = new File(rootdir + File.separator
						+ filestring);

				// 表格中的一行，一个目录
				TableRow tableRow = new TableRow(this);
				ImageView iv = new ImageView(this);// 图标
				TextView tv1 = new TextView(this);
				TextView tv2 = new TextView(this);// 内容
				TextView tv3 = new TextView(this);
				Drawable icondir = getResources()
						.getDrawable(R.drawable.icon_dir);
				iv.setImageDrawable(icondir);

				tv2.setTextSize(20);
				tv2.setText(filestring);

				// Tapping a directory row calls LoadSetupApp on that path. That call saves page 3
				// again and moves fs.curDir one level down.
				tableRow.setTag(file.getAbsolutePath());
				tableRow.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String dir = file.getAbsolutePath();
						LoadSetupApp(dir);
					}

				});

				LinearLayout ll = new LinearLayout(this);

				iv.setAdjustViewBounds(true);
				// For a screen 480 px wide, the widths come out as: icon at most 60 px, spacers 15
				// px and 30 px, and text 480*20/32 = 300 px.
				iv.setMaxWidth(fs.dm.widthPixels / 8);
				iv.setMaxHeight(fs.dm.widthPixels / 8);

				tv1.setWidth(fs.dm.widthPixels / 32);
				tv3.setWidth(fs.dm.widthPixels / 16);
				tv2.setWidth(fs.dm.widthPixels * 20 / 32);
				tv1.setTextSize(12);

				ll.addView(tv1); // as spacer
				ll.addView(iv);
				ll.addView(tv3); // as spacer
				ll.addView(tv2);

				ll.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				tableRow.setGravity(Gravity.CENTER_VERTICAL);

				tableRow.addView(ll);
				tableRow.setBackgroundResource(R.drawable.rowbg);
				mTable.addView(tableRow, new TableLayout.LayoutParams(FP, WC));

				fs.log(file.getAbsolutePath());
			}

			for (final AppInfo app : setupapps) {
				// 表格中的一行，一个应用
				TableRow tableRow = new TableRow(this);
				ImageView iv = new ImageView(this);// 图标
				TextView tv1 = new TextView(this);
				TextView tv2 = new TextView(this);// 内容
				TextView tv3 = new TextView(this);
				CheckBox cb = new CheckBox(this); // 选择

				iv.setImageDrawable(app.appIcon);

				tv2.setTextSize(12);
				tv2.setText(app.appName + "\n" + app.packageName + "\n"
						+ "Version: " + app.versionName + "  Size: "
						+ getValue(app.apksize));

				tableRow.setTag(app.apkpath);
				// Tapping the text starts the platform installer for this one APK with request
				// code 101. onActivityResult does nothing for that code.
				tv2.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						nomalSetup(app.apkpath);
					}

				});

				LinearLayout ll = new LinearLayout(this);

				iv.setAdjustViewBounds(true);
				iv.setMaxWidth(fs.dm.widthPixels / 8);
				iv.setMaxHeight(fs.dm.widthPixels / 8);

				tv1.setWidth(fs.dm.widthPixels / 32);
				tv3.setWidth(fs.dm.widthPixels / 16);
				tv2.setWidth(fs.dm.widthPixels * 20 / 32);
				tv1.setTextSize(12);

				ll.addView(tv1); // as spacer
				ll.addView(iv);
				ll.addView(tv3); // as spacer
				ll.addView(tv2);

				cb.setTag("cb:" + app.apkpath);
				// Ticking a box adds the app to ReadyAppList and unticking removes it. Because a
				// box only toggles, each app appears in the list at most once per table.
				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							ReadyAppList.add(app);
							fs.log("ok:" + ReadyAppList.size());
						} else {
							ReadyAppList.remove(app);
							fs.log("cancle:" + ReadyAppList.size());
						}

					}

				});

				ll.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				tableRow.setGravity(Gravity.CENTER_VERTICAL);

				tableRow.addView(ll);
				tableRow.addView(cb);
				tableRow.setBackgroundResource(R.drawable.rowbg);
				mTable.addView(tableRow, new TableLayout.LayoutParams(FP, WC));
			}

			// Message 1000 puts the directory and APK counts into the window title.
			sendmessage(1000, getString(R.string.dir) + setupdirs.size()
					+ "    " + getString(R.string.app) + setupapps.size());

			// Slides the list up from one screen height below its place to its final position over
			// 700 ms.
			TranslateAnimation am = new TranslateAnimation(0, 0,
					fs.dm.heightPixels, 0);
			am.setDuration(700);
			mScroll.startAnimation(am);

		} catch (Exception e) {
			fs.log(e.toString());
		}

	}

	public boolean Sdcard_Exsit() {  
		boolean isOk = false;
		// Only the MEDIA_MOUNTED state counts, so a card mounted read-only also returns false.
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {

			isOk = true;

		}
		return isOk;
	}

	private void ShowpointsDialog() {
		String msg = getString(R.string.Error_Points);
		// The current balance goes before the error text. The button opens the offers screen,
		// where points can be earned.
		msg = getString(R.string.cur_Points) + " "
				+ YoumiPointsManager.queryPoints(this) + "\n" + msg;
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.warning))
				.setMessage(msg)
				.setPositiveButton(R.string.getpoints,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								try {
									YoumiOffersManager.showOffers(
											main.this, 0);
								} catch (Exception e) {
								}
							}
						}).show();
	}

	/**
	 * Remounts the partition found by getSystemMount read-write or read-only through su. Read-write
	 * opens system/app to every app's writes, so that this app can delete and copy there;
	 * read-only closes it again. Success means the su shell exited with 0. A missing /system entry
	 * returns false without starting a shell.
	 */
	public boolean ChangeSystemAuthority(boolean rw) {
		boolean succeed = false;
		String exit = "exit\n";
		String cmdmount;
		Process p;
		// This reads /proc/mounts on every call instead of using the value cached in Init. The
		// returned "device /system" pair completes the mount command, e.g. "mount -w -o remount
		// <device> /system".
		String dev = getSystemMount();

		if (dev == null) {
			return false;
		}

		try {
			p = Runtime.getRuntime().exec("su");
			// The order matters. Writing remounts first, because chmod fails on a read-only mount.
			// Reverting restores mode 755 before the remount to read-only.
			if (rw) {
				cmdmount = "mount -w -o remount " + dev + "\n"
						+ "chmod 777 system/app" + "\n" + exit;
			} else {
				cmdmount = "chmod 755 system/app" + "\n" + "mount -r -o remount "
						+ dev + "\n" + exit;
			}

			fs.log(cmdmount);
			p.getOutputStream().write(cmdmount.getBytes());
			p.getOutputStream().flush();
			// Without an argument, exit leaves the shell with the status of its last command. That
			// command is the chmod when making writable and the remount when making read-only.
			succeed = p.waitFor() == 0 ? true : false;
		} catch (Exception e) {
			fs.log(e.getMessage());
		}

		return succeed;
	}

	/**
	 * Returns the first field of the first /proc/mounts line whose second field is /system, joined
	 * with " /system". For a line "/dev/block/mtdblock3 /system yaffs2 ro 0 0" it returns
	 * "/dev/block/mtdblock3 /system". Lines with fewer than five space-separated fields are
	 * skipped. The result is null when the file cannot be opened, no line matches, or reading
	 * fails.
	 */
	public String getSystemMount() {
		String s_dev = null;
		FileReader fstream;
		try {
			fstream = new FileReader("/proc/mounts");
		} catch (FileNotFoundException e) {
			fs.log(e.getMessage());
			return s_dev;
		}
		BufferedReader in = new BufferedReader(fstream, 2048);
		try {
			String line;
			while ((line = in.readLine()) != null) {
				String[] segs = line.trim().split(" ");
				if (segs.length > 4) {
					if (segs[1].equals("/system")) {
						fs.log(segs[0] + " " + "/system");
						return segs[0] + " " + "/system";
					}
				}
			}
		} catch (IOException e) {

			fs.log(e.getMessage());
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		return s_dev;
	}

	/**
	 * Despite its name, this returns the total capacity of the filesystem holding the path (blocks
	 * × block size), not the size of a folder. It returns 0 when StatFs throws.
	 */
	public long FolderSize(String filePath) {
		long nSDTotalSize = 0; 
		try {
			File pathFile = new File(filePath);
			android.os.StatFs statfs = new android.os.StatFs(pathFile.getPath());
 
			// 获取BLOCK总数
			long nTotalBlocks = statfs.getBlockCount();

			// 获取每个block的SIZE
			long nBlocSize = statfs.getBlockSize();

			// 计算总容量大小（字节）
			nSDTotalSize = nTotalBlocks * nBlocSize;
		} catch (Exception e) {

		}
		return nSDTotalSize;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Title
		menu.add(0, 0, 0, R.string.menu_offers).setIcon(
				getResources().getDrawable(android.R.drawable.ic_menu_share));
		menu.add(0, 1, 1, R.string.menu_engineer).setIcon(
				getResources().getDrawable(android.R.drawable.ic_menu_manage));
		menu.add(0, 2, 2, R.string.menu_about).setIcon(
				getResources().getDrawable(
						android.R.drawable.ic_menu_info_details));
		menu.add(0, 3, 3, R.string.menu_exit).setIcon(
				getResources().getDrawable(android.R.drawable.ic_lock_power_off));
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case 0:

			YoumiOffersManager.showOffers(main.this, 1);

			break;
		case 1:
			try {
				// Opens the settings app's TestingSettings activity by explicit class name. On a
				// device without that activity, startActivity throws and the exception is
				// swallowed.
				Intent settingsIntent = new Intent();
				settingsIntent.setClassName("com.android.settings",
						"com.android.settings.TestingSettings");

				startActivity(settingsIntent);
			} catch (Exception e) {
			}

			break;
		case 2:
			AboutDialog();
			break;
		case 3:
			AlertExit();
			break;
		default:
			break;
		}

		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onKeyDown(int feature, KeyEvent event) {

		// Back is always consumed here and never reaches the default handling. fs.page is reset to
		// 0 in memory only, so the next launch reopens the last saved page.
		if (feature == KeyEvent.KEYCODE_BACK) {
			boolean res = true;
			switch (fs.page) {
			case 0:
				AlertExit();
				break;
			case 1:
			case 2:
				// If the system list is empty, loading has not produced anything, so both buttons
				// stay disabled. Otherwise every selection in both lists is cleared before
				// returning home.
				if (SystemAppList == null || SystemAppList.size() == 0) {
					bt_appsystem.setEnabled(false);
					bt_appuser.setEnabled(false);
				} else {
					for (AppInfo app : SystemAppList) {
						app.isselect = false;
					}

					for (AppInfo app : UserAppList) {
						app.isselect = false;
					}

					bt_appsystem.setEnabled(true);
					bt_appuser.setEnabled(true);

				}

				mTable.removeAllViews();
				joketv.setText(fs.getRandJoke());
				romtv.setText(readSystem() + "" + readSdcard());

				fs.page = 0;
				break;
			case 3:

				// Tapped directories are always absolute paths under /sdcard, so walking up from
				// e.g. /sdcard/apps/games goes to /sdcard/apps and then stops at /sdcard, which
				// returns home.
				if (fs.curDir.equals("/sdcard")) {
					mTable.removeAllViews();
					joketv.setText(fs.getRandJoke());
					romtv.setText(readSystem() + "" + readSdcard());

					fs.page = 0;
				} else {
					File dir = new File(fs.curDir);
					File dir1 = new File(dir.getParent());

					LoadSetupApp(dir1.getAbsolutePath());
				}

				break;
			default:
				break;
			}
			return res;
		} else {
			return super.onKeyDown(feature, event);
		}
	}

	/**
	 * OK ends the process through appExit, the negative button opens the offers screen, and
	 * cancelling only shows a new joke.
	 */
	public void AlertExit() {
		new AlertDialog.Builder(main.this)
				.setIcon(R.drawable.icon).setTitle(fs.getRandJoke())
				.setMessage(R.string.exit_note)
				.setPositiveButton(R.string.ok, new OkClickListener()) 
				.setNegativeButton(R.string.tryhand, new CancleClickListener())
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						joketv.setText(fs.getRandJoke());
					}

				}).show();

	}

	private class OkClickListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			appExit();
		}
	}

	private class CancleClickListener implements
			DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {

			YoumiOffersManager.showOffers(main.this, 2);

		}
	}

	private void AboutDialog() {
		String msg = getString(R.string.app_name);
		msg += "\n\n";
		msg += getString(R.string.About);
		msg = msg + "\n" + getString(R.string.points) + " "
				+ YoumiPointsManager.queryPoints(this) + "/100";
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.menu_about)).setMessage(msg)
				.setNeutralButton(R.string.getpoints,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								try {
									YoumiOffersManager.showOffers(
											main.this, 0);
								} catch (Exception e) {
								}
							}
						})
				.setNegativeButton(R.string.Retrieve,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// Spends exactly the balance just queried, which leaves the
								// account at zero points.
								try {
									int points = YoumiPointsManager
											.queryPoints(main.this);
									YoumiPointsManager.spendPoints(main.this, points);
								} catch (Exception e) {
								}

							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {

					}
				}).show();

	}

	public void appExit() {
		// Finishes the activity and then kills the whole process, so worker threads and dialogs go
		// with it.
		this.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	public void ToastMsg(String msg) {
		// Long, centred toast for UI-thread callers. Worker threads go through message 999 and the
		// short toastMsg instead.
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	// 获得系统程序
	public boolean getSystemAppInfo() {
		try {
			String appdir = "/system/app/";
			SystemAppList.clear();
			PackageManager pm = getPackageManager();

			File sysFile = new File(appdir); 
			String[] files = sysFile.list(new FileNameAPK());

			int size = files.length;
			for (int i = 0; i < size; i++) {
				try {
					PackageInfo pki = pm.getPackageArchiveInfo(appdir
							+ files[i], 0);
					PackageInfo pi = pm.getPackageInfo(pki.packageName, 0);

					AppInfo ai = new AppInfo();
					ai.packageInfo = pi;
					ai.issystem = true;
					ai.apk = files[i];
					ai.apkpath = appdir + files[i];
					ai.apksize = new File(appdir + files[i]).length();
					ai.appName = pi.applicationInfo.loadLabel(getPackageManager())
							.toString();
					ai.packageName = pi.packageName;
					ai.versionCode = pi.versionCode;
					ai.versionName = pi.versionName;
					ai.appIcon = pi.applicationInfo.loadIcon(getPackageManager());
					SystemAppList.add(ai);
					// Message 0 advances the progress bar by one and shows the app's name as the
					// title.
					sendmessage(0, ai);
				} catch (Exception e) {
					fs.log("sys:" + e.toString());
				}
			}
			fs.log("get systemapp OK:" + SystemAppList.size());
			return true;

		} catch (Exception e) {
			fs.log(e.getMessage());
		}
		SystemAppList.clear();
		return false;

	}

	// 用户安装的软件
	public boolean getUserAppInfo() {

		try {

			UserAppList.clear();
			List<PackageInfo> packages = getPackageManager()
					.getInstalledPackages(0);
			for (PackageInfo pi : packages) {
				try {
					// 获得第三方
					if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
						AppInfo ai = new AppInfo();
						ai.packageInfo = pi;
						ai.issystem = false;
						ai.apk = new File(pi.applicationInfo.sourceDir)
								.getName();
						ai.apkpath = pi.applicationInfo.sourceDir;
						ai.apksize = new File(pi.applicationInfo.sourceDir)
								.length();
						ai.appName = pi.applicationInfo.loadLabel(
								getPackageManager()).toString();
						ai.packageName = pi.packageName;
						ai.versionCode = pi.versionCode;
						ai.versionName = pi.versionName;
						ai.appIcon = pi.applicationInfo
								.loadIcon(getPackageManager());
						UserAppList.add(ai);
						sendmessage(0, ai);

					}

				} catch (Exception e) {
					fs.log(e.toString());

				}

			}
			fs.log("get userapp OK:" + UserAppList.size());
			return true;

		} catch (Exception e) {
			fs.log(e.getMessage());
		}
		UserAppList.clear();
		return false;
	}

	/**
	 * Redraws the table from SystemAppList or UserAppList and saves the matching page, 1 or 2.
	 * Rows are built for every entry but only added when isexist is true, which the removal code
	 * clears. count therefore equals the rows shown, and it goes into the title.
	 */
	public void ShowAppList(boolean issys) {
		try {
			int WC = TableLayout.LayoutParams.WRAP_CONTENT;
			int FP = TableLayout.LayoutParams.FILL_PARENT;
			mTable.removeAllViews();

			bt_piliang.setBackgroundResource(R.drawable.icon_conew1);

			ArrayList<AppInfo> AL;
			int count = 0;

			if (issys) {
				savepage(1);
				AL = SystemAppList;
				bt_appsystem.setEnabled(false);
				bt_appuser.setEnabled(true);
			} else {
				savepage(2);
				AL = UserAppList;
				bt_appsystem.setEnabled(true);
				bt_appuser.setEnabled(false);
			}

			for (final AppInfo app : AL) {

				try {
					// 表格中的一行，一个应用
					TableRow tableRow = new TableRow(this);
					ImageView iv = new ImageView(this);// 图标
					TextView tv1 = new TextView(this);
					TextView tv2 = new TextView(this);// 内容
					TextView tv3 = new TextView(this);
					CheckBox cb = new CheckBox(this); // 选择

					iv.setImageDrawable(app.appIcon);

					String stv = app.appName + "\n" + app.packageName + "\n"
							+ "Version: " + app.versionName + "  " + "Size: "
							+ getValue(app.apksize);
					tv2.setText(stv);

					tableRow.setTag(app.packageName);
					// User apps go to the platform uninstall screen. System apps get the dialog
					// with uninstall and backup choices.
					tv2.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							if (!app.issystem) {
								nomalRemove(app);
							} else {
								ShowSystemUninstallDiag(app);
							}
						}

					});

					LinearLayout ll = new LinearLayout(this);

					iv.setAdjustViewBounds(true);
					iv.setMaxWidth(fs.dm.widthPixels / 8);
					iv.setMaxHeight(fs.dm.widthPixels / 8);

					tv1.setWidth(fs.dm.widthPixels / 32);
					tv3.setWidth(fs.dm.widthPixels / 16);
					tv2.setWidth(fs.dm.widthPixels * 20 / 32);

					tv1.setTextSize(12);
					tv2.setTextSize(12);

					ll.addView(tv1); // as spacer
					ll.addView(iv);
					ll.addView(tv3); // as spacer
					ll.addView(tv2);

					cb.setTag("cb:" + app.packageName);
					cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {

							if (isChecked) {
								app.isselect = true;
							} else {
								app.isselect = false;
							}

						}

					});

					// The listener is attached before setChecked, so restoring a ticked box fires
					// it and sets isselect to the same value again.
					if (app.isselect) {
						cb.setChecked(true);
					} else {
						cb.setChecked(false);
					}

					ll.setGravity(Gravity.RIGHT);
					tableRow.setGravity(Gravity.CENTER_VERTICAL);

					tableRow.addView(ll);
					tableRow.addView(cb);
					tableRow.setBackgroundResource(R.drawable.rowbg);
					if (app.isexist) {
						count++;
						mTable.addView(tableRow, new TableLayout.LayoutParams(
								FP, WC));
					}

				} catch (Exception e) {

				}

			}

			if (issys) {
				sendmessage(1000, getString(R.string.systemapp) + " " + count);
			} else {
				sendmessage(1000, getString(R.string.userapp) + " " + count);
			}

			TranslateAnimation am = new TranslateAnimation(0, 0,
					fs.dm.heightPixels, 0);
			am.setDuration(700);
			mScroll.startAnimation(am);

		} catch (Exception e) {
			fs.log(e.getMessage());
		}

	}

	public void ShowSystemUninstallDiag(final AppInfo app) {
		String Title = app.appName + "\n" + app.packageName;
		String msg = app.apk + "\n" + "Version: " + app.versionName + "\n"
				+ "Size: " + getValue(app.apksize);
		new AlertDialog.Builder(main.this)
				.setIcon(app.appIcon)
				.setTitle(Title)
				.setMessage(msg)
				.setPositiveButton(R.string.uninstall,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The first remount doubles as the root check. suRemove remounts
								// again and ends by making /system read-only.
								fs.suok = ChangeSystemAuthority(true);
								if (fs.suok) {
									if (suRemove(app)) {
										ShowAppList(true);
									}
								} else {
									ToastMsg("sorry need root!");
								}
							}
						})
				.setNeutralButton(R.string.backup,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// The toast names the backup path for the .apk only. An .odex
								// copy, if one was made, sits beside it.
								if (backup(app)) {
									ToastMsg("backup success" + "\n"
											+ filehelper.SystemAppBackupFolder
											+ File.separator + app.apk);
								} else {
									ToastMsg("Backup " + getString(R.string.failure) + "！！！");
								}
							}
						})
				.setNegativeButton(R.string.cancle,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						})

				.show();
	}

	View.OnClickListener System_Click = new View.OnClickListener() {
		public void onClick(View v) {
			ShowAppList(true);
		}
	};

	View.OnClickListener User_Click = new View.OnClickListener() {
		public void onClick(View v) {
			ShowAppList(false);
		}
	};

	// 批量卸载或安装，取决于当前页面
	View.OnClickListener Piliang_Click = new View.OnClickListener() {
		public void onClick(View v) {

			// This remount checks root; suRemove makes /system writable again where it needs to,
			// so /system is made read-only again once the work is handed on.
			fs.suok = ChangeSystemAuthority(true);
			if (!fs.suok) {
				ToastMsg("sorry,neet root");
			} else {

				// ClickUnload and ClickSetup only show confirmation dialogs. The removal or
				// install threads start later, from the dialog buttons.
				switch (fs.page) {
				case 1:
				case 2:
					ClickUnload();
					break;

				case 3:
					ClickSetup();
					break;
				default:
					break;
				}
				ChangeSystemAuthority(false);
			}

		}
	};

	CompoundButton.OnCheckedChangeListener Selectall_Click = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
		}
	};

	View.OnClickListener Uninstall_Click = new View.OnClickListener() {
		public void onClick(View v) {
			// Restores one fixed backup path through backdown.
			backdown("/mnt/sdcard/apkmanager/systemapp/MyRichpad.apk");
		}
	};

	/**
	 * Created while the activity is being constructed, so it is bound to the main looper and every
	 * case runs on the UI thread. Worker threads post to it through sendmessage.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 0:
				AppInfo app = (AppInfo) msg.obj;

				fs.mProgressDialog.setTitle(app.appName);
				fs.mProgressDialog.incrementProgressBy(1);
				break;

			// LoadApp sends this code with no object, so between the user and system loads the
			// dialog message is set to null.
			case 1:
				String prompt = (String) msg.obj;

				fs.mProgressDialog.setMessage(prompt);

				break;
			// Ends LoadApp and Remove by closing the dialog and redrawing whichever list fs.page
			// names. On page 3, nothing is redrawn.
			case 2:
				fs.closeProgressDialog();
				if (fs.page == 2) {
					ShowAppList(false);
				} else if (fs.page == 1) {
					ShowAppList(true);
				}

				break;

			// Ends SetupApps by rescanning the current directory, so newly installed files show as
			// they now are.
			case 3:
				fs.closeProgressDialog();

				LoadSetupApp(fs.curDir);
				break;

			case 4:
				AppInfo app1 = (AppInfo) msg.obj;
				fs.mProgressDialog.setIcon(app1.appIcon);

				fs.mProgressDialog.setTitle(app1.appName);
				fs.mProgressDialog.setMessage(app1.apkpath);
				fs.mProgressDialog.incrementProgressBy(1);

				break;
			// The table is built before the dialog closes, so the animation starts behind the
			// dialog.
			case 5:
				ShowSetupApp(fs.curDir);
				fs.closeProgressDialog();
				break;
			case 999:
				String ss = (String) msg.obj;
				toastMsg(ss);
				break;
			case 1000:
				String ss1 = (String) msg.obj;
				setTitle(ss1);

				break;
			default:
				break;
			}
		}
	};

	public void sendmessage(int what, Object obj) {
		Message msgMessage = new Message();

		msgMessage.what = what;
		msgMessage.obj = obj;

		handler.sendMessage(msgMessage);
	}

	/**
	 * Sends an empty message, so msg.obj is null for these codes.
	 */
	public void sendmessage(int what) {
		handler.sendEmptyMessage(what);
	}

	public void toastMsg(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

	}

	/**
	 * Updates fs.page and persists it under "page". commit writes synchronously, so Init finds it
	 * on the next start.
	 */
	public void savepage(int i) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sp.edit();
		fs.page = i;
		editor.putInt("page", fs.page);
		editor.commit();

	}

	public int getpage() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		fs.page = sp.getInt("page", 2);
		return fs.page;
	}

	/**
	 * The dialog's maximum is the number of installed packages. Progress advances once for each
	 * user app and once for each system APK that was read.
	 */
	public void LoadApp() {
		List<PackageInfo> packages = getPackageManager()
				.getInstalledPackages(0);
		fs.mProgressDialog = new ProgressDialog(this);
		fs.mProgressDialog
				.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		fs.mProgressDialog.setTitle(R.string.pleasewait);
		fs.mProgressDialog.setMax(packages.size());
		// Not cancelable: the pages read the lists that the thread below is still filling.
		fs.mProgressDialog.setCancelable(false);
		fs.mProgressDialog.show();
		new Thread() {
			public void run() {

				// User apps load first, then system apps. Message 2 then closes the dialog and
				// redraws the page saved before this call.
				getUserAppInfo();
				sendmessage(1);

				getSystemAppInfo();

				sendmessage(2);

			}

		}.start();
	}

	/**
	 * Builds a numbered confirmation text from the selected apps that still exist. For example,
	 * two system apps A and B plus one user app C give "<systemapp>2\n1: A\n2: B\n\n<userapp>1\n1:
	 * C" with a total of 3. A balance below 1 shows the points dialog instead. This method spends
	 * no points.
	 */
	private void ClickUnload() {
		try {

			String msg1 = "";
			String msg2 = "";
			int i = 0;
			int j = 0;

			for (AppInfo app : SystemAppList) {
				if (app.isselect && app.isexist) {
					msg1 = msg1 + "\n" + (i + 1) + ": " + app.appName;
					i++;
				}
			}

			if (i != 0) {
				msg1 = getString(R.string.systemapp) + i + msg1 + "\n\n";
			}

			for (AppInfo app : UserAppList) {
				if (app.isselect && app.isexist) {
					msg2 = msg2 + "\n" + (j + 1) + ": " + app.appName;
					j++;
				}
			}

			if (j != 0) {
				msg2 = getString(R.string.userapp) + j + msg2;
			}

			if ((i + j) > 0) {

				if (YoumiPointsManager.queryPoints(this) < 1) {
					ShowpointsDialog();
					return;
				}

				UninstallDialog(i + j, msg1 + msg2);
			} else {
				ToastMsg(getString(R.string.pleaseselectapp));
			}

		} catch (Exception e) {
			fs.log(e.getMessage());
		}

	}

	public void nomalRemove(AppInfo app) {
		// curapp remembers the app so onActivityResult can check whether its package is gone.
		curapp = app;
		String packageName = app.packageName;
		Uri uri = Uri.parse("package:" + packageName);
		Intent intent = new Intent(Intent.ACTION_DELETE);
		intent.setData(uri);
		startActivityForResult(intent, 100); 
	}

	public void nomalSetup(String apkpath) {
		Uri uri = Uri.fromFile(new File(apkpath));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivityForResult(intent, 101); 
	}

	AppInfo curapp = null;

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The uninstall screen's result code is not used. Instead the package is looked up again,
		// and only NameNotFoundException counts as success. That marks the app removed and redraws
		// the user list. If the user cancelled, the lookup succeeds and nothing changes.
		if (requestCode == 100) {
			try {
				try {
					getPackageManager().getApplicationInfo(
							curapp.packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
				} catch (PackageManager.NameNotFoundException e) {
					try {
						sendmessage(999, getString(R.string.success) + " "
								+ curapp.appName);
						curapp.isexist = false;

						ShowAppList(false);
					} catch (Exception e1) {
						fs.log(e.toString());
					}
				}

			} catch (Exception e) {
				fs.log(e.toString());
			}

		}
	}

	public boolean backup(AppInfo app) {

		// Rebuilt on every call, so the backup folders come from a fresh FileHelper.
		filehelper = new FileHelper(this);
		boolean isok = false;
		boolean isodexok = true;
		if (app.issystem) {

			try {
				File apkfile = new File("/system/app/" + app.apk);
				// Replacing "apk" with "odex" turns e.g. "Browser.apk" into "Browser.odex", the
				// pre-optimised file that can sit beside the APK.
				File odexfile = new File("/system/app/"
						+ app.apk.replace("apk", "odex"));

				File backapkfile = new File(
						filehelper.SystemAppBackupFolder + File.separator
								+ app.apk);
				// Old system backups are deleted first, so each backup replaces the previous copy
				// rather than adding to it.
				backapkfile.delete();

				if (odexfile.exists()) {
					File backodexfile = new File(
							filehelper.SystemAppBackupFolder + File.separator
									+ app.apk.replace("apk", "odex"));
					backodexfile.delete();
					isodexok = filehelper.copyFileTo(odexfile, backodexfile);
				}

				// The APK copy is evaluated first, so it runs even when the .odex copy failed. The
				// result is true only if both succeeded.
				isok = filehelper.copyFileTo(apkfile, backapkfile) && isodexok;
				if (isok && isodexok) {
					return true;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				// User apps are read from /data/app under their APK file name. Existing backups
				// are not deleted beforehand.
				File apkfile = new File("/data/app/" + app.apk);
				File odexfile = new File("/data/app/"
						+ app.apk.replace("apk", "odex"));
				File backapkfile = new File(
						filehelper.UserAppBackupFolder + File.separator
								+ app.apk);
				if (odexfile.exists()) {
					File backodexfile = new File(
							filehelper.UserAppBackupFolder + File.separator
									+ app.apk.replace("apk", "odex"));
					isodexok = filehelper.copyFileTo(odexfile, backodexfile);
				}
				
				isok = filehelper.copyFileTo(apkfile, backapkfile) && isodexok;
				if (isok && isodexok) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return isok;

	}

	public boolean backdown(String apkpath) {
		boolean isok = false;
		boolean isodexok = true;

		File dir = new File(apkpath);

		String path = dir.getAbsolutePath();
		// Only paths inside the system backup folder are restored. For any other path, isok stays
		// false and the method returns false.
		if (path.contains(filehelper.SystemAppBackupFolder)) {
			try {
				// 获取system 写的权限
				fs.suok = ChangeSystemAuthority(true);
				if (fs.suok) {
					File apkfile = new File(apkpath);
					File odexfile = new File(apkpath.replace(".apk", ".odex"));

					File backapkfile = new File("/system/app/"
							+ apkfile.getName());

					if (odexfile.exists()) {
						File backodexfile = new File("/system/app/"
								+ odexfile.getName());
						isodexok = filehelper.copyFileTo(odexfile, backodexfile);
					}

					// The APK is copied back into /system/app and then installed from the backup
					// path with suSetup. isok becomes true once root was obtained, whatever the
					// copies or the install returned.
					if (filehelper.copyFileTo(apkfile, backapkfile) && isodexok) {
						suSetup(apkpath);
					}
					ChangeSystemAuthority(false);
					isok = true;
				} else {
					return false;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			isok = isok && isodexok;
		}
		return isok;

	}

	/**
	 * Chooses the unit by thresholds: above 500 MB in GB, above 500 KB in MB, above 103 bytes in
	 * KB, otherwise bytes. The leading divisions are integer ones, so 1,500,000 becomes 1464 KB,
	 * then 1464/1024.0 = 1.43 and "1.43MB". Negative values use the same thresholds.
	 */
	public String getValue(long value) {
		String svalue = "";
		if (value > 500L * 1024L * 1024L || value < -500L * 1024L * 1024L) {
			float tn = value / 1024L / 1024L / 1024.0F;
			svalue = String.format("%1.2f", tn) + "GB";

		} else if (value > 500L * 1024L || value < -500L * 1024L) {
			float tn = value / 1024L / 1024.0F;
			svalue = String.format("%1.2f", tn) + "MB";
		} else if (value > 103 || value < -103) {
			float tn = value / 1024.0F;
			svalue = String.format("%1.2f", tn) + "KB";
		} else {
			svalue = value + "B";
		}
		return svalue;
	}

	public void setapp() {

		// The arrays below are sized 64 and 21, exactly one past the highest index written here.
		systemPackages[0] = "com.android.providers.subscribedfeeds";
		systemPackages[1] = "com.android.providers.applications";
		systemPackages[2] = "com.sec.android.provider.badge";
		systemPackages[3] = "com.android.bluetooth";
		systemPackages[4] = "com.broadcom.bt.app";
		systemPackages[5] = "com.broad.bt.app";
		systemPackages[6] = "com.broadcom.bt.app.system";
		systemPackages[7] = "com.bt.app.system";
		systemPackages[8] = "com.android.providers.calendar";
		systemPackages[9] = "com.sec.android.app.callsetting";
		systemPackages[10] = "com.sec.android.app.camerafirmware";
		systemPackages[11] = "com.android.certinstaller";
		systemPackages[12] = "com.sec.android.app.clockpackage";
		systemPackages[13] = "com.android.providers.contacts";
		systemPackages[14] = "com.samsung.sec.android.application.csc";
		systemPackages[15] = "com.android.samsungtest.DataCreate";
		systemPackages[16] = "com.android.defcontainer";
		systemPackages[17] = "com.sec.android.app.dialertab";
		systemPackages[18] = "com.android.providers.downloads";
		systemPackages[19] = "com.sec.android.app.factorytest";
		systemPackages[20] = "com.google.android.backup";
		systemPackages[21] = "com.google.android.syncadapters.calendar";
		systemPackages[22] = "com.google.android.syncadapters.contacts";
		systemPackages[23] = "com.google.android.partnersetup";
		systemPackages[24] = "com.google.android.gsf";
		systemPackages[25] = "com.samsung.InputEventApp";
		systemPackages[26] = "com.sec.android.app.lbstestmode";
		systemPackages[27] = "com.sec.android.app.lcdtest";
		systemPackages[28] = "com.sec.android.provider.logsprovider";
		systemPackages[29] = "com.android.vending.updater";
		systemPackages[30] = "com.android.providers.media";
		systemPackages[31] = "com.google.android.apps.uploader";
		systemPackages[32] = "com.google.android.location";
		systemPackages[33] = "com.sec.app.OmaCP";
		systemPackages[34] = "com.android.packageinstaller";
		systemPackages[35] = "com.sec.android.app.personalization";
		systemPackages[36] = "com.android.phone";
		systemPackages[37] = "com.sec.android.app.phoneutil";
		systemPackages[38] = "com.sec.app.RilErrorNotifier";
		systemPackages[39] = "com.svox.pico";
		systemPackages[40] = "com.android.Preconfig";
		systemPackages[41] = "com.sec.android.providers.downloads";
		systemPackages[42] = "com.android.providers.security";
		systemPackages[43] = "com.sec.android.app.selftestmode";
		systemPackages[44] = "com.sec.android.app.servicemodeapp";
		systemPackages[45] = "com.android.settings";
		systemPackages[46] = "com.android.providers.settings";
		systemPackages[47] = "com.android.setupwizard";
		systemPackages[48] = "com.sec.android.app.shutdown";
		systemPackages[49] = "com.osp.app.signin";
		systemPackages[50] = "com.samsung.simdetachnotifier";
		systemPackages[51] = "com.sec.android.providers.drm";
		systemPackages[52] = "com.sec.android.app.soundplayer";
		systemPackages[53] = "com.wssyncmldm";
		systemPackages[54] = "com.smlds";
		systemPackages[55] = "com.android.providers.telephony";
		systemPackages[56] = "com.sec.android.app.twlauncher";
		systemPackages[57] = "android.tts";
		systemPackages[58] = "com.sec.android.app.samsungapps.una";
		systemPackages[59] = "com.android.providers.userdictionary";
		systemPackages[60] = "com.android.server.vpn";
		systemPackages[61] = "com.sec.android.app.wlantest";
		systemPackages[62] = "com.wsomacp";
		systemPackages[63] = "com.wssnps";

		userPackages[0] = "com.android.calendar";
		userPackages[1] = "com.sec.android.app.calculator";
		userPackages[2] = "com.sec.android.inputmethod.axt9";
		userPackages[3] = "com.android.bluetooth.bpp";
		userPackages[4] = "com.sec.android.app.camera";
		userPackages[5] = "com.android.contacts";
		userPackages[6] = "com.samsung.android.app.divx";
		userPackages[7] = "com.sec.android.app.drmua";
		userPackages[8] = "com.android.email";
		userPackages[9] = "com.sec.android.app.fm";
		userPackages[10] = "com.cooliris.media";
		userPackages[11] = "com.google.android.googlequicksearchbox";
		userPackages[12] = "com.android.wallpaper";
		userPackages[13] = "com.android.wallpaper.livepicker";
		userPackages[14] = "com.android.magicsmoke";
		userPackages[15] = "com.android.mms";
		userPackages[16] = "com.android.music";
		userPackages[17] = "com.sec.android.app.myfiles";
		userPackages[18] = "com.noshufou.android.su";
		userPackages[19] = "com.android.vending";
		userPackages[20] = "com.android.voicedialer";

	}

	String[] systemPackages = new String[64];
	String[] userPackages = new String[21];

	/**
	 * Returns a line with total and free space on the external storage, or "" when it is not
	 * mounted or StatFs throws. The block values are longs before they are multiplied, so sizes
	 * above 2 GB do not overflow.
	 */
	String readSdcard() {
		String s = "";
		try {
			String state = Environment.getExternalStorageState();
			if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {

				File sdcardDir = android.os.Environment
						.getExternalStorageDirectory();

				StatFs sf = new StatFs(sdcardDir.getPath());
				long blockSize = sf.getBlockSize();
				long blockCount = sf.getBlockCount();
				long availCount = sf.getAvailableBlocks();

				s = getString(R.string.sdcardinfo)
						+ " "
						+ getinfo(blockSize * blockCount)
						+ "  "
						+ getString(R.string.avinfo)
						+ " "
						+ getinfo(availCount * blockSize) + "\n";

			}

		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * Reports total and free space of /data, under the label rominfo.
	 */
	String readSystem() {
		String s = "";
		try {
			File root = new File("/data");

			StatFs sf = new StatFs(root.getPath());
			long blockSize = sf.getBlockSize();
			long blockCount = sf.getBlockCount();
			long availCount = sf.getAvailableBlocks();

			s = getString(R.string.rominfo) + " "
					+ getinfo(blockSize * blockCount) + "  "
					+ getString(R.string.avinfo)
					+ getinfo(availCount * blockSize) + "\n";

		} catch (Exception e) {
		}

		return s;
	}

	/**
	 * Same thresholds and rounding as getValue.
	 */
	public String getinfo(long value) {
		String svalue = "";
		if (value > 500L * 1024L * 1024L || value < -500L * 1024L * 1024L) {
			float tn = value / 1024L / 1024L / 1024.0F;
			svalue = String.format("%1.2f", tn) + "GB";

		} else if (value > 500L * 1024L || value < -500L * 1024L) {
			float tn = value / 1024L / 1024.0F;
			svalue = String.format("%1.2f", tn) + "MB";
		} else if (value > 103 || value < -103) {
			float tn = value / 1024.0F;
			svalue = String.format("%1.2f", tn) + "KB";
		} else {
			svalue = value + "B";
		}
		return svalue;
	}

	/**
	 * Lists ReadyAppList with the same numbering as ClickUnload and applies the same check for at
	 * least 1 point. Any exception is shown to the user as a failure toast.
	 */
	public void ClickSetup() {
		try {
			String msg1 = "";
			int i = 0;

			for (AppInfo app : ReadyAppList) {
				msg1 = msg1 + "\n" + (i + 1) + ": " + app.appName;
				i++;
			}

			if (i > 0) {

				if (YoumiPointsManager.queryPoints(this) < 1) {
					ShowpointsDialog();
					return;
				}

				SetupDialog(i, msg1);
			} else {
				ToastMsg(getString(R.string.pleaseselectapp));
			}

		} catch (Exception e) {
			ToastMsg(getString(R.string.failure) + " " + e.getMessage());
			fs.log(e.getMessage());
		}

	}

	private void UninstallDialog(final int num, String msg) {
		new AlertDialog.Builder(main.this)
				.setTitle(R.string.waitremove)
				.setMessage(msg)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								// num sets the progress maximum and the total in the final toast.
								// The selection is read again by the thread when it runs.
								Remove(num);
							}
						})
				.setNegativeButton(R.string.cancle,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
					}

				}).show();

	}

	private void SetupDialog(final int num, String msg) {
		new AlertDialog.Builder(main.this)
				.setTitle(getString(R.string.waitsetup))
				.setMessage(msg)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								SetupApps(num);
							}
						})
				.setNegativeButton(R.string.cancle,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
					}

				}).show();

	}

	/**
	 * The worker removes selected, still-existing system apps with suRemove, which remounts
	 * /system for each app. It then removes user apps with shRemove. Each app posts message 4 to
	 * advance the bar. When all are done, message 2 redraws the page, followed by a toast with num
	 * and the successes.
	 */
	public void Remove(final int num) {
		try {

			fs.mProgressDialog = new ProgressDialog(this);
			fs.mProgressDialog
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			fs.mProgressDialog.setTitle(R.string.waitremove);
			fs.mProgressDialog.setMax(num);
			fs.mProgressDialog.show();

			new Thread() {
				public void run() {

					int i = 0;
					int j = 0;
					for (AppInfo app : SystemAppList) {
						try {
							if (app.isselect && app.isexist) {

								sendmessage(4, app);

								if (suRemove(app)) {
									// suRemove already clears isexist on success. Setting it here
									// as well keeps the count and the list in step.
									app.isexist = false;
									i++;
								}
							}
						} catch (Exception e) {
							fs.log("rem:" + e.toString());
						}
					}

					for (AppInfo app : UserAppList) {
						try {
							if (app.isselect && app.isexist) {
								sendmessage(4, app);
								if (shRemove(app)) {
									app.isexist = false;
									j++;
								}
							}
						} catch (Exception e) {
							fs.log("remuser:" + e.toString());
						}
					}

					sendmessage(2);
					sendmessage(999, getString(R.string.total) + " " + num
							+ ", " + getString(R.string.success) + " " + (i + j));

				}

			}.start();

		} catch (Exception e) {
			fs.log(e.toString());
		}
	}

	public void SetupApps(final int num) {
		try {

			fs.mProgressDialog = new ProgressDialog(this);
			fs.mProgressDialog
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			fs.mProgressDialog.setTitle(R.string.pleasewait);
			fs.mProgressDialog.setMax(num);
			fs.mProgressDialog.show();

			new Thread() {
				public void run() {
					int i = 0;
					// Runs on the worker thread and installs one APK at a time through suSetup, so
					// the shared temp copy is never written by two installs at once. A toast is
					// posted per app.
					for (AppInfo app : ReadyAppList) {
						try {

							sendmessage(4, app);
							fs.log(app.apkpath);

							if (suSetup(app.apkpath)) {
								sendmessage(999, app.appName + "\n"
										+ getString(R.string.success));
								i++;
							} else {
								sendmessage(
										999,
										app.appName
												+ "\n"
												+ getString(R.string.failure)
												+ "！！！");
							}

						} catch (Exception e) {
							fs.log("rem:" + e.toString());
						}
					}
					// Cleared before message 3 rescans the directory, which would clear it anyway.
					ReadyAppList.clear();
					sendmessage(3);

					sendmessage(999, getString(R.string.total) + " " + num
							+ ", " + getString(R.string.success) + " " + i);

				}

			}.start();

		} catch (Exception e) {
			fs.log(e.toString());
		}
	}

	/**
	 * Runs "pm uninstall <package>" in a root shell. The first readLine blocks until pm prints its
	 * result line. A line with neither "Success" nor "Failure" leaves the result false without a
	 * toast.
	 */
	boolean shRemove(AppInfo app) {
		boolean isok = false;
		String exit = "exit\n";
		String cmd = "pm uninstall ";
		fs.log(app.packageName);
		try {
			Process su;

			su = Runtime.getRuntime().exec("su");

			BufferedReader in = new BufferedReader(new InputStreamReader(
					su.getInputStream()));

			String cmdString = cmd + app.packageName + "\n";

			su.getOutputStream().write(cmdString.getBytes());
			su.getOutputStream().flush();

			// Only the first output line decides the result; a null line means the shell printed
			// nothing and the method returns false.
			String line = in.readLine();
			if (line != null) {
				if (line.contains("Success")) {
					isok = true;
					sendmessage(999,
							app.appName + "\n" + "卸载成功");

				} else if (line.contains("Failure")) {
					isok = false;
					sendmessage(
							999,
							app.appName + "\n" + "卸载失败！！！");
				}
			}

			// exit is written after the result is read, so the shell ends and waitFor can return.
			su.getOutputStream().write(exit.getBytes());
			su.getOutputStream().flush();

			su.waitFor();
		} catch (Exception e) {
			isok = false;
			fs.log(e.getMessage());
		}
		return isok;
	}

	/**
	 * Removes a system app by remounting /system writable, deleting its .apk and any .odex, then
	 * running "pm uninstall" as root, and then remounts /system read-only. Returns true only when pm
	 * reports "Success"; on success it also clears app.isexist.
	 */
	public boolean suRemove(AppInfo app) {
		boolean isok = false;
		try {
			String exit = "exit\n";
			String cmd = "pm uninstall ";

			// 获取system 写的权限
			fs.suok = ChangeSystemAuthority(true);
			if (!fs.suok) {
				isok = false;
			} else {

				File apkfile = new File("/system/app/" + app.apk);
				File odexfile = new File("/system/app/"
						+ app.apk.replace("apk", "odex"));
				// Both files are deleted before pm runs.
				apkfile.delete();
				if (odexfile.exists()) {
					odexfile.delete();
				}

				// pm runs only if both files are really gone. If the deletes failed, no shell
				// starts and the method returns false after /system is remounted read-only.
				if (!odexfile.exists() && !apkfile.exists()) {
					Process su;
					su = Runtime.getRuntime().exec("su");
					BufferedReader in = new BufferedReader(
							new InputStreamReader(su.getInputStream()));

					String cmdString = cmd + app.packageName + "\n";

					su.getOutputStream().write(cmdString.getBytes());
					su.getOutputStream().flush();
					String line = in.readLine();
					if (line != null) {
						if (line.contains("Success")) {
							isok = true;
							sendmessage(999, app.appName + "\n"
									+ getString(R.string.success));
							app.isexist = false;
							fs.log(app.appName + ":remove ok");
						} else if (line.contains("Failure")) {
							isok = false;
							sendmessage(999, app.appName + "\n"
									+ getString(R.string.failure) + "！！！");
							fs.log(app.appName + ":remove Failure");
						}
					}

					su.getOutputStream().write(exit.getBytes());
					su.getOutputStream().flush();
					su.waitFor();
				}

				ChangeSystemAuthority(false);
			}

		} catch (Exception e) {
			fs.log(e.getMessage());
		}

		return isok;
	}

	/**
	 * Installs through a root shell with "pm install -r" on a copy at a fixed temp path, so each
	 * call overwrites the previous copy. Returns false when the copy fails, and false when no
	 * line of pm's output has "Success" or "Failure".
	 */
	public boolean suSetup(String filename) {
		boolean isok = false;
		String cmd = "pm install -r ";
		String exit = "exit\n";
		// Every install copies the source to this one temp file, so it also works for files the
		// installer could not read in their original place.
		File installfile = new File(filehelper.TempFolder + File.separator
				+ "installtemp.apk");
		try {
			Process su;

			su = Runtime.getRuntime().exec("su");
			BufferedReader in = new BufferedReader(new InputStreamReader(
					su.getInputStream()));

			// The su process is already started before this copy, so a failed copy ends it.
			if (!filehelper.copyFileTo(new File(filename), installfile)) {
				su.destroy();
				return false;
			}
			// "-r" lets pm replace an already installed package while keeping its data.
			String cmdString = cmd + installfile.getAbsolutePath() + "\n";

			su.getOutputStream().write(cmdString.getBytes());
			su.getOutputStream().flush();

			// pm prints the package path before its result, so lines are read until the result.
			String line;
			while ((line = in.readLine()) != null) {
				if (line.contains("Success")) {
					isok = true;
					fs.log("suSetup ok");
					break;
				} else if (line.contains("Failure")) {
					isok = false;
					fs.log("suSetup Failure");
					break;
				}
			}

			// exit follows the read loop, so the shell closes only after pm's result, or the end
			// of output, has been seen.
			su.getOutputStream().write(exit.getBytes());
			su.getOutputStream().flush();
			su.waitFor();
		} catch (Exception e) {
			fs.log(e.getMessage());
		}

		return isok;
	}

}
