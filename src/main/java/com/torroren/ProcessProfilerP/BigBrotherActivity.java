/*
 * The activity is the app's main screen. It shows a navigation drawer, a health panel filled from
 * a Snapshot, and a list of top processes loaded from ProfilerDatabase. It starts and binds
 * CPULoggerService and talks to it by sending integer message types through a Messenger; replies
 * go to replyMessenger. Settings live in public static fields, so code outside this class can read
 * or change them. loadPreferences fills those fields, and onResume resets them to defaults when
 * the stored release_notes value differs from the version code. Menu choices, context-menu titles
 * and dialog buttons hand off to the helpers below or to listener classes that receive this
 * activity.
 */
package com.torroren.ProcessProfilerP;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.torroren.ProcessProfilerP.data.CpuSample;
import com.torroren.ProcessProfilerP.data.DeviceUtils;
import com.torroren.ProcessProfilerP.data.MemoryInfo;
import com.torroren.ProcessProfilerP.data.BatteryRecord;
import com.torroren.ProcessProfilerP.data.ProfilerDatabase;
import com.torroren.ProcessProfilerP.data.Snapshot;
import com.torroren.ProcessProfilerP.data.SystemInfo;
import com.torroren.ProcessProfilerP.data.SystemMonitor;
import com.torroren.ProcessProfilerP.data.StorageLevels;
import com.torroren.swipe.ListSwipeListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Main Activity - dashboard and process list.
 */
@SuppressLint("NewApi")
public class BigBrotherActivity extends LicenseCheckActivity {

	/**
	 * When true, paid-only screens show the featureNotice confirm dialog instead of opening. It
	 * also loads the banner ad in onCreate, caps capture settings in loadPreferences, and switches
	 * the options menu resource and the help action.
	 */
	public static boolean isLimitedVersion = false;
	private static String cpuLoggerServiceClass = "com.torroren.ProcessProfilerP.CPULoggerService";
	private static String liveServiceClass = "com.torroren.ProcessProfilerP.LiveService";

	public static String marketUrl = "market://details?id=com.torroren.ProcessProfilerP";
	public static String webMarketUrl = "https://market.android.com/details?id=com.torroren.ProcessProfilerP";

	public static String marketUrlLite = "market://details?id=com.torroren.ProcessProfiler";
	public static String webMarketUrlLite = "https://market.android.com/details?id=com.torroren.ProcessProfiler";
	public static String notesUrl = "file:///android_asset/notesp.html";
	public static String moreAppsUrl = "https://market.android.com/details?id=com.cpumonitor.easy";
	public static String installerGoogle = "GOOGLE";
	public static String appVersion = null;
	public static String helpUrl = "http://app-vendor.example/blog/help/";
	public static String siteUrl = "http://app-vendor.example";

	public static boolean firstRun = false;
	public static String dataFileName = "cpumptp.dat";
	public static String dcimPath = null;
	public static String sdcardPath = null;

	/**
	 * Millisecond and interval values here are shared settings. Some are only declared here and
	 * are read elsewhere; the ones used in this class are overwritten by loadPreferences,
	 * enableBatterySaver and the release-notes reset in onResume.
	 */
	public static int longTimeoutMs = 120000;
	public static int batteryLogIntervalMs = 180000;
	public static int pollIntervalMs = 2000;

	public static float batteryLowThreshold = 20;

	/**
	 * The default* fields below are the values that loadPreferences falls back to and that the
	 * release-notes reset in onResume writes back into preferences.
	 */
	public static int fontSizeSp = 11;
	public static int defaultDelaySec = 10;
	public static int autoStartDelay = 10;
	public static int maxGraphPoints = 100;
	/**
	 * Capture auto-stop time in milliseconds, taken from the spinTime preference in seconds;
	 * enableBatterySaver forces it to 6000.
	 */
	public static int autoStopMs = 35000;
	/**
	 * Recording time in milliseconds, taken from the spinTimeRecording preference in seconds times
	 * 1000. loadPreferences replaces it with a fixed 15000 whenever battery saver is off.
	 */
	public static int recordingTimeMs = 8000;
	public static int cpuThreshold = 0;
	public static int defaultMaxPoints = 50;
	/**
	 * Capture interval in minutes. The progress bar maximum is this value times 60, so 2 minutes
	 * gives a maximum of 120.
	 */
	public static int captureIntervalMin = 2;
	public static boolean autoStartEnabled = false;
	public static int maxSnapshotCount = 25;
	public static int maxProcesses = 50;
	public static boolean includeIdleProcesses = false;
	public static boolean overwriteLockedSets = false;
	public static int maxAutoSamples = 4800;

	public static int screenSizeCategory = 0;
	public static boolean notificationsEnabled = true;

	public static boolean busyBoxCheck = false;
	public static boolean debugLog = false;
	/**
	 * Holds snapshotOnValue or snapshotOffValue, chosen from the checkUseSnapShot boolean
	 * preference.
	 */
	public static int snapshotMode = 0;
	public static int snapshotOnValue = 1;
	public static int snapshotOffValue = 0;

	public static int autoSaverCpu = 0;
	public static int autoSaverCpuTime = 0;
	public static String battTempLimit = "";
	public static boolean defaultFlag = false;

	public static int sampleBatchSize = 10;
	public static int defaultAutoSaverCpu = 40;
	public static int defaultAutoSaverTime = 10;
	public static int defaultCaptureInterval = 2;
	public static int defaultSpinTime = 20;
	public static int defaultDelay = 10;
	public static int defaultRecordingTime = 10;
	public static int defaultSnapshotCount = 40;
	public static int defaultMaxProcs = 50;

	public static boolean mediaKillEnabled = false;
	public static String logTag = "BB";
	public static int dialogDelayMs = 15000;

	/**
	 * Compared against tempUnitFahrenheit and tempUnitCelsius when updateStatus formats battery
	 * and CPU temperatures.
	 */
	public static int tempUnit = 0;
	public static int tempUnitFahrenheit = 0;
	public static int tempUnitCelsius = 1;

	/**
	 * batterySaverOn is set by enableBatterySaver. batterySaverAuto decides whether a high CPU
	 * state turns the saver on at once (true) or asks the user first (false).
	 */
	public static boolean batterySaverOn = false;
	public static boolean batterySaverAuto = true;

	@SuppressWarnings("unused")
	private ImageView healthImage;

	private Button liveButton;
	private Button startButton;
	private Button stopButton;
	private Button processButton;
	TextProgressBar progressBar;
	private ListView mainList;

	private Button liveTasksButton;
	private Button liveRealtimeButton;

	private TextView wifiStatusText;
	private TextView mobileDataText;
	private TextView cpuTempText;
	private TextView cpuTempLabel;

	private TextView tempText;
	private TextView batteryLevelText;
	private TextView batteryStatusText;
	private TextView memoryText;
	private TextView cpuStatusText;
	private TextView diskText;
	private TextView diskExtText;

	private ImageView wifiIcon;
	private ImageView internetIcon;
	private ImageView battIcon;
	private ImageView tempIcon;
	private ImageView batLevelIcon;
	private ImageView memIcon;
	private ImageView cpuIcon;
	private ImageView diskIcon;
	private ImageView diskExtIcon;
	private ImageView cpuTempIcon;

	private AdView adView;
	private ShareActionProvider shareProvider;
	private CharSequence originalTitle;
	private CharSequence currentTitle;
	private String[] menuItems;
	DrawerLayout drawerLayout;
	ListView drawerList;
	ActionBarDrawerToggle drawerToggle;
	@SuppressWarnings("deprecation")
	MenuAdapter menuAdapter;
	boolean menuHidden;
	MainProcessListAdapter processAdapter;

	public String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	public boolean unlicensed = false;
	int settleDelayMs = 8000;
	final int initialState = 0;

	Button quickStartButton;
	public long lastRunTime = 0;
	public String lastReportPath = null;
	/**
	 * Row position saved by onCreateContextMenu. onMenuItemSelected reads it back, because the
	 * chosen context item carries only its title.
	 */
	private int selectedPosition = 0;
	public Intent launchIntent = null;
	/**
	 * replyMessenger is attached as replyTo on every message sent to the service, so replies reach
	 * ServiceMessageHandler.
	 */
	final Messenger incomingMessenger = new Messenger(new FilteredMessageHandler(this));
	final Messenger replyMessenger = new Messenger(new ServiceMessageHandler(this));

	public int actionKill = 2;
	public int actionDeleteHistory = 0;

	private BroadcastReceiver statusReceiver = new IdleReceiver(this);

	String cachedPath = null;
	boolean pendingDialog = false;

	boolean serviceBound;

	Messenger serviceMessenger = null;
	/**
	 * Passed to both bindService and unbindService. serviceBound records whether a bind has been
	 * requested through it.
	 */
	private ServiceConnection serviceConnection = new MessengerServiceConnection(this);
	/**
	 * Backing list for processAdapter. loadProcessesFromDb clears and refills it, and the context
	 * menu reads rows from the adapter by position.
	 */
	private ArrayList<CpuSample> processList = new ArrayList<>();

	/**
	 * Dispatches a drawer position to its screen or action. Position 0 does nothing and returns
	 * before the drawer is touched; onCreate relies on this when it calls with 0. Request codes
	 * passed to startActivityForResult are 1 for the file list, 2 for preferences, 3 for report,
	 * chart and about, 4 for the scheduler and 5 for the live screens; onActivityResult acts only
	 * on 2 and 4.
	 */
	void selectMenuItem(final int menuitem) {
		if (menuitem == 0) {
			return;
		}
		switch (menuitem) {
		case 1:
			startRecording();
			break;
		case 2: {
			// Stopping only makes sense while a capture runs. Otherwise a message is shown and the
			// method returns early, so the drawer is left open and the row is not checked.
			boolean isServiceReady = CPULoggerService.isReady();
			if (!isServiceReady) {
				String msg = getString(R.string.txtStatusCapturedIsNotRunning);
				showMessage(msg);
				return;
			}
			// stopRecording itself asks to view the recording.
			stopRecording();
			break;
		}
		case 3: {
			// Recordings cannot be browsed during a capture. When there is none, checkRecordings
			// may prompt first; its exceptions are caught so the file list still opens.
			boolean isServiceReady = CPULoggerService.isReady();
			if (isServiceReady) {
				showMessage(getString(R.string.txtStatusRecordingalreadyinprogressLong));
				return;
			}
			try {
				checkRecordings();
			} catch (Exception e) {
				e.printStackTrace();
			}
			openFileList();
			break;
		}
		case 5:
			if (!isLimitedVersion) {
				final Intent myIntent = new Intent(this, ReportActivity.class);
				startActivityForResult(myIntent, 3);
			} else {
				String message = getString(R.string.featureNotice);
				showConfirmDialog(message);
			}
			break;
		case 6: {
			// The spinner comes from the FEATURE_INDETERMINATE_PROGRESS window feature that
			// onCreate requests before setContentView. It stays on while the next screen starts.
			setProgressBarIndeterminateVisibility(true);
			setProgressBarIndeterminate(true);
			final Intent myIntent = new Intent(this, TaskProcessMgrActivity.class);
			startActivityForResult(myIntent, 5);
			break;
		}
		case 7: {
			setProgressBarIndeterminateVisibility(true);
			setProgressBarIndeterminate(true);
			final Intent myIntent = new Intent(this, LiveActivity.class);
			startActivityForResult(myIntent, 5);
			break;
		}
		case 8: {
			setProgressBarIndeterminateVisibility(true);
			setProgressBarIndeterminate(true);
			final Intent myIntent = new Intent(this, LiveTaskActivity.class);
			startActivityForResult(myIntent, 5);
			break;
		}
		case 9:
			if (!isLimitedVersion) {
				final Intent myIntent = new Intent(this, CPUTempDetailsChartActitivty.class);
				startActivityForResult(myIntent, 3);
			} else {
				String message = getString(R.string.featureNotice);
				showConfirmDialog(message);
			}
			break;
		case 10:
			if (!isLimitedVersion) {
				final Intent myIntent = new Intent(this, BatteryDetailsChartActitivty.class);
				startActivity(myIntent);
			} else {
				String message = getString(R.string.featureNotice);
				showConfirmDialog(message);
			}
			break;
		case 11: {
			try {
				setProgressBarIndeterminateVisibility(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			final Intent myIntent = new Intent(this, DeviceConfigurationActivity.class);
			startActivity(myIntent);
			break;
		}
		case 12: {
			final Intent myIntent = new Intent(this, StorageAnalysisActivity.class);
			startActivity(myIntent);
			break;
		}
		case 13:
			openScheduler();
			break;
		case 14: {
			final Intent myIntent = new Intent(this, AboutActivity.class);
			startActivityForResult(myIntent, 3);
			break;
		}
		case 15:
			try {
				// The market: scheme opens the store app. If no activity handles it, the exception
				// is caught and the web store URL is opened instead.
				final Intent myIntent = new Intent(Intent.ACTION_VIEW);
				myIntent.setData(Uri.parse(marketUrl));
				startActivity(myIntent);
			} catch (Exception e) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webMarketUrl)));
			}
			break;
		// Unmatched positions, such as 4, do nothing here but still fall through to the row check
		// and drawer close below.
		default:
			break;
		}
		// Runs for every case that does not return early: it marks the chosen row and closes the
		// drawer.
		drawerList.setItemChecked(menuitem, true);
		drawerLayout.closeDrawer(drawerList);
	}

	// ── Helpers ───────────────────────────────────────────────────────────────

	final void showInfoDialog(final String message,
			final boolean suppressKey) {
		// Builds and shows a titled information dialog. With suppressKey true it adds a
		// don't-show-again button handled by DontShowAgainListener. In this class, startRecording
		// passes true and shows the dialog only while the int preference btnDontShowAgain is 0.
		final AlertDialog.Builder dialog = new AlertDialog.Builder(
				BigBrotherActivity.this);
		String title = getString(R.string.information);
		dialog.setTitle(title);
		dialog.setMessage(message);

		if (suppressKey) {
			String dontShowAgainLabel = getString(R.string.btnDontShowAgain);
			dialog.setNegativeButton(dontShowAgainLabel, new DontShowAgainListener(this));
		}
		String neutralLabel = getString(R.string.close);
		dialog.setNeutralButton(neutralLabel, new KeepDialogListener(this));
		dialog.show();
	}

	private void showPlainInfoDialog(final String message) {
		// Same information dialog without the don't-show-again button.
		showInfoDialog(message, false);
	}

	/** Reminder dialog with "don't show again", OK and cancel buttons. */
	private void showReminderDialog(final String message, final String prefKey, final int reminderId,
			final String title, final String target) {
		final AlertDialog.Builder dialog = new AlertDialog.Builder(BigBrotherActivity.this);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setNeutralButton(getString(R.string.btnDontShowAgain), new ShowProcessDialogListener(this, prefKey));
		dialog.setPositiveButton(getString(R.string.OK), new OnClickReminderOk(this, reminderId, target, title));
		dialog.setNegativeButton(getString(R.string.cancel), new CloseDialogListener(this));
		dialog.show();
	}

	/** Returns true if installed from Google Play. */
	private static boolean isInstalledFromStore(Context context) {
		// Compares the installer package name with com.android.vending. Any Throwable, including a
		// failing package manager lookup or a null installer, yields false.
		try {
			final String source = context.getPackageManager().getInstallerPackageName(context.getPackageName());
			return "com.android.vending".equals(source);
		} catch (Throwable t) {
			return false;
		}
	}

	/** Parses /proc/PID/status and returns [State, Uid, Gid, Threads]. */
	private static String[] readProcStatus(final int pid) {
		// Reads the kernel's per-process status text, whose lines look like "Key:<tab>value". The
		// result is always four strings in the order state, uid, gid, threads; a key not found
		// stays an empty string. Any exception, such as the process having exited and the file
		// being gone, returns null, and the finally block still closes the reader.
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(
					new InputStreamReader(new FileInputStream("/proc/" + pid + "/status")), 1024);
			String line = "", uid = "", gid = "";
			String state = "", threads = "";
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("State:")) {
					// Example: "State:\tS (sleeping)" keeps "S (sleeping)" after the six-character
					// prefix is cut and trimmed.
					if (line.length() > 6) state = line.substring(6).trim();
				} else if (line.startsWith("Uid:")) {
					if (line.length() > 4) {
						// Uid lists several ids separated by tabs; only the first is kept.
						// Example: "Uid:\t10045\t10045\t10045\t10045" trims to "10045\t10045..."
						// and is cut at the first tab to "10045". A space is the fallback
						// separator.
						uid = line.substring(4).trim();
						int ti = uid.indexOf('\t');
						if (ti != -1) uid = uid.substring(0, ti);
						else {
							ti = uid.indexOf(' ');
							if (ti != -1) uid = uid.substring(0, ti);
						}
					}
				} else if (line.startsWith("Gid:")) {
					if (line.length() > 4) {
						// Gid is cut to its first field exactly as Uid is.
						gid = line.substring(4).trim();
						int ti = gid.indexOf('\t');
						if (ti != -1) gid = gid.substring(0, ti);
						else {
							ti = gid.indexOf(' ');
							if (ti != -1) gid = gid.substring(0, ti);
						}
					}
				} else if (line.startsWith("Threads:")) {
					if (line.length() > 8) threads = line.substring(8).trim();
				}
			}
			return new String[]{state, uid, gid, threads};
		} catch (Exception e) {
			return null;
		} finally {
			if (reader != null) {
				try { reader.close(); } catch (IOException e) { /**/ }
			}
		}
	}

	/** Sends a message to the service. */
	private void sendToService(int msgType) {
		// Messages are dropped without error while serviceBound is false or serviceMessenger is
		// null. The message carries only the type; arg1 and arg2 are zero.
		if (!serviceBound || serviceMessenger == null) return;
		try {
			Message msg = Message.obtain(null, msgType, 0, 0);
			msg.replyTo = replyMessenger;
			serviceMessenger.send(msg);
		} catch (RemoteException e) {
			// A RemoteException is printed and appended to the app log; the caller goes on as if
			// the send worked.
			e.printStackTrace();
			DeviceUtils.appendExceptionToLog(e.getMessage(), e);
		}
	}

	private void showConfirmDialog(String msg) {
		// The dialog is not cancelable, so the user must choose no (NegativeDialogListener) or yes
		// (OnActionConf).
		final AlertDialog.Builder dialog = new AlertDialog.Builder(BigBrotherActivity.this);
		dialog.setMessage(msg);
		dialog.setCancelable(false);
		dialog.setNegativeButton(android.R.string.no, new NegativeDialogListener(this));
		dialog.setPositiveButton(android.R.string.yes, new OnActionConf(this));
		dialog.create().show();
	}

	/**
	 * Asks before a swipe action on a process row. "Don't show again" stores 1 under prefKey, so
	 * later swipes act at once; OK runs the action.
	 */
	static void showActionConfirm(final BigBrotherActivity activity, final String message, final String prefKey,
			final int action, final String procName, final String packageName) {
		final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle(activity.getString(R.string.information));
		dialog.setMessage(message);
		dialog.setNeutralButton(activity.getString(R.string.btnDontShowAgain), new PreferenceSetClickListener(activity, prefKey));
		dialog.setPositiveButton(activity.getString(R.string.OK), new ConfirmActionClickListener(activity, action, procName, packageName));
		// A null listener means cancel only dismisses the dialog, and no action runs.
		dialog.setNegativeButton(activity.getString(R.string.cancel), null);
		dialog.show();
	}

	public static boolean isCapturing() {
		// True while the logger service reports itself ready, which this class treats as a capture
		// being in progress.
		return CPULoggerService.isReady();
	}

	private void openScheduler() {
		final Intent myIntent = new Intent(this, SchedulerActivity.class);
		startActivityForResult(myIntent, 4);
	}

	private Intent createShareIntent() {
		// Plain-text share: the subject is the app name, and the body is the "found this app" text
		// followed by a blank line and the web store URL.
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		String subject = getString(R.string.app_name);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		String ifoundIt = getString(R.string.Ifoundthisappat);
		shareIntent.putExtra(Intent.EXTRA_TEXT, ifoundIt + "\n\n" + webMarketUrl);
		return shareIntent;
	}

	/**
	 * Reads every setting into the static fields and pushes related state to the service. It has
	 * two independent try blocks, so a failure while finding the SD card does not stop the
	 * settings load. Both blocks report failure through showSettingsError.
	 */
	private void loadPreferences() {
		DeviceUtils sys = new DeviceUtils();
		try {
			// Stores the first mounted filesystem whose lowercase name contains "sdcard" at an
			// index above 0. Example: "/mnt/sdcard" has it at index 5 and matches, while a name
			// that starts with "sdcard" has index 0 and is skipped. The match is saved under
			// sdcard_mount and in sdcardPath.
			ArrayList<StorageInfo> diskUsage = SystemInfo.getDiskUsage();
			if (diskUsage != null) {
				for (int i = 0; i < diskUsage.size(); i++) {
					StorageInfo mem = diskUsage.get(i);
					if (mem.fileSystem.toLowerCase().indexOf("sdcard") > 0) {
						DeviceUtils.putStringPreference("sdcard_mount", mem.fileSystem, this);
						sdcardPath = mem.fileSystem;
						break;
					}
				}
			}
		} catch (Exception e) {
			DeviceUtils.logException(e.getMessage(), e);
			showSettingsError();
		}

		try {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// firstRun is true when the int preference firsttime is 0 or absent.
			int fr = DeviceUtils.getIntPreference("firsttime", this, 0);
			if (fr == 0) {
				firstRun = true;
			} else {
				firstRun = false;
			}

			// Spinner preferences are stored as strings. Integer.valueOf throws on a non-numeric
			// value, which jumps to the catch, shows the settings error and leaves every later
			// field at its old value.
			String spinCI = prefs.getString("spinCaptureInterval", defaultCaptureInterval + "");
			int captureInterval = Integer.valueOf(spinCI);
			String spinMSS = prefs.getString("spinMaxSnapshotCount", defaultSnapshotCount + "");
			int snapshotCount = Integer.valueOf(spinMSS);
			boolean snapshotCheck = DeviceUtils.getBooleanPreference("checkUseSnapShot", this, false);
			if (snapshotCheck) {
				snapshotMode = snapshotOnValue;
			} else {
				snapshotMode = snapshotOffValue;
			}

			// Only the full version syncs the media auto-kill option: message 56 is sent when it
			// is on, and message 55 when it is off, after mediaKillEnabled is cleared.
			boolean killProcs = false;
			if (!isLimitedVersion) {
				killProcs = DeviceUtils.getBooleanPreference("chkAutoKillMediaProcess", this, false);
				if (killProcs) {
					sendToService(56);
				} else {
					mediaKillEnabled = false;
					sendToService(55);
				}
			}

			// The limited version caps stored values. A capture interval above 2 is reset to
			// defaultCaptureInterval, and a snapshot count above 10 is replaced with
			// defaultSnapshotCount. Each reset is committed to preferences and announced through
			// the confirm dialog.
			if (isLimitedVersion) {
				if (captureInterval > 2) {
					captureInterval = defaultCaptureInterval;
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("spinCaptureInterval", defaultCaptureInterval + "");
					editor.commit();
					String msg = getString(R.string.recordinglimit);
					showConfirmDialog(msg);
				}
				if (snapshotCount > 10) {
					snapshotCount = defaultSnapshotCount;
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("spinMaxSnapshotCount", defaultSnapshotCount + "");
					editor.commit();
					String msg = getString(R.string.snapshotlimit);
					showConfirmDialog(msg);
				}
			}

			String spinTimeRec = prefs.getString("spinTimeRecording", defaultRecordingTime + "");
			int mSpinTimeRec = Integer.valueOf(spinTimeRec);
			// Seconds to milliseconds: the default "10" gives 10000.
			recordingTimeMs = mSpinTimeRec * 1000;

			String delayAutoStart = prefs.getString("delayAutoStart", defaultDelay + "");
			autoStartDelay = Integer.valueOf(delayAutoStart);
			String spinCPU = prefs.getString("spinCPU", "0");
			int cpuThresh = Integer.valueOf(spinCPU);
			String spinMaxGraphicPoints = prefs.getString("spinMaxGraphicPoints", "100");
			int graphPoints = Integer.valueOf(spinMaxGraphicPoints);
			String spinProcMax = prefs.getString("spinMaxProcShowCount", "50");
			int processCount = Integer.valueOf(spinProcMax);
			// Only the exact string "Fahrenheit" selects Fahrenheit; any other stored value
			// selects Celsius.
			String settingsTemp = prefs.getString("spinTempFormat", "Fahrenheit");
			if (settingsTemp.equals("Fahrenheit")) {
				tempUnit = tempUnitFahrenheit;
			} else {
				tempUnit = tempUnitCelsius;
			}

			String spinTime = prefs.getString("spinTime", defaultSpinTime + "");
			int mSpinTime = Integer.valueOf(spinTime);
			// Seconds to milliseconds: the default 20 gives 20000.
			autoStopMs = mSpinTime * 1000;

			boolean checkBatterySaverAuto = prefs.getBoolean("checkBatterySaverAuto", true);
			if (checkBatterySaverAuto) {
				batterySaverAuto = true;
			} else {
				batterySaverAuto = false;
			}

			boolean checkBatterySaver = prefs.getBoolean("checkBatterySaver", false);
			// With saver on, enableBatterySaver supplies its own thresholds and interval.
			// Otherwise the auto-saver thresholds, the battery temperature limit and the capture
			// interval come from preferences, and recordingTimeMs is set to 15000, replacing the
			// value computed above.
			if (checkBatterySaver) {
				enableBatterySaver();
			} else {
				batterySaverOn = false;
				String spinAutoSaverCPU = prefs.getString("spinASCPU", defaultAutoSaverCpu + "");
				int asCPU = Integer.valueOf(spinAutoSaverCPU);
				String spinAutoSaverCPUTime = prefs.getString("spinASCPUTime", defaultAutoSaverTime + "");
				int asCPUTime = Integer.valueOf(spinAutoSaverCPUTime);
				String spinBattTempLimit = prefs.getString("spinBattTemp", getString(R.string.mnuBattTemp106));
				autoSaverCpu = asCPU;
				autoSaverCpuTime = asCPUTime;
				battTempLimit = spinBattTempLimit;
				autoStopMs = mSpinTime * 1000;
				captureIntervalMin = captureInterval;
				recordingTimeMs = 15000;
			}

			maxProcesses = processCount;
			maxSnapshotCount = snapshotCount;
			// Missing booleans default to true for autostart, debug logging and notifications, and
			// to false for the BusyBox check.
			autoStartEnabled = prefs.getBoolean("checkAutoStart", true);
			debugLog = prefs.getBoolean("debug_log", true);
			notificationsEnabled = prefs.getBoolean("checkNotifications", true);
			cpuThreshold = cpuThresh;
			maxGraphPoints = graphPoints;
			busyBoxCheck = prefs.getBoolean("checkBusyBox", false);

			boolean autostart = autoStartEnabled;
			// With notifications on, message 14 goes to the service. With them off, notifications
			// are cancelled directly on the static service instance, if one exists.
			if (notificationsEnabled) {
				sendToService(14);
			} else {
				if (CPULoggerService.instance != null) {
					CPULoggerService.instance.cancelNotifications();
				}
			}

			if (isLimitedVersion) {
				captureIntervalMin = defaultCaptureInterval;
				maxSnapshotCount = defaultSnapshotCount;
			}
			// When called from onCreate, this runs before the view fields are looked up, so the
			// progress bar is found here.
			if (progressBar == null) {
				progressBar = (TextProgressBar) this.findViewById(R.id.mainProgressBar);
			}
			// The maximum is set from captureIntervalMin as it stands at this point, in seconds.
			// captureIntervalMin then takes the preference value, and message 33 is sent last.
			progressBar.setMax(captureIntervalMin * 60);
			captureIntervalMin = captureInterval;
			sendToService(33);

		} catch (Exception e) {
			DeviceUtils.logException(e.getMessage(), e);
			showSettingsError();
		}
	}

	private void showSettingsError() {
		// Shown whenever a settings read fails. Its OK button is handled by
		// OpenPreferencesClickListener.
		final AlertDialog.Builder dialog = new AlertDialog.Builder(BigBrotherActivity.this);
		String title = getString(R.string.information);
		dialog.setTitle(title);
		String msg = getString(R.string.settingserrorinformation);
		dialog.setMessage(msg);
		String neutralLabel = getString(R.string.OK);
		dialog.setNeutralButton(neutralLabel, new OpenPreferencesClickListener(this));
		dialog.show();
	}

	private boolean disableMediaScanner() {
		// The full version runs a pm disable shell command on the media scanner receiver and shows
		// whatever output comes back. Only an exception counts as failure, with a toast and a
		// dialog. The limited version returns false after the feature notice.
		boolean status = true;
		if (!isLimitedVersion) {
			try {
				String reply = DeviceUtils.runShellCommandOutput("pm disable com.android.providers.media/com.android.providers.media.MediaScannerReceiver" + "\n");
				showInfoDialog(reply, false);
			} catch (Exception e) {
				status = false;
				String msg = getString(R.string.processDisableFailed);
				Toast toast1 = Toast.makeText(this, msg, Toast.LENGTH_LONG);
				toast1.show();
				showInfoDialog(getString(R.string.processDisableFailed), false);
			}
		} else {
			status = false;
			String message = getString(R.string.featureNotice);
			showConfirmDialog(message);
		}
		return status;
	}

	private boolean isServiceRunning() {
		// Scans every running service for the logger service's class name, compared as the
		// cpuLoggerServiceClass string.
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (cpuLoggerServiceClass.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	private void bindLoggerService() {
		try {
			// serviceBound is set as soon as bindService is called, before the connection arrives,
			// so repeated calls do not bind twice. If bindService throws, the flag stays false and
			// the error is dropped.
			if (!serviceBound) {
				Intent bindIntent = new Intent(this, CPULoggerService.class);
				bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
				serviceBound = true;
			}
		} catch (Exception e) {
			String err = e.getMessage();
		}
	}

	private void unbindLoggerService() {
		// Before unbinding, message type 2 is sent with replyTo when a messenger exists. A
		// RemoteException there is ignored so the unbind still happens, and clearing the flag lets
		// bindLoggerService bind again later.
		if (!serviceBound) return;
		if (serviceMessenger != null) {
			try {
				final Message msg = Message.obtain(null, 2);
				msg.replyTo = replyMessenger;
				serviceMessenger.send(msg);
			} catch (RemoteException e) { /**/ }
		}
		unbindService(serviceConnection);
		serviceBound = false;
	}

	public void ShowNotEnoughDataDialog(final View v) {
		// The public void (View) signature matches what a layout android:onClick handler needs; v
		// is not used. Any failure to build the dialog is swallowed.
		try {
			final AlertDialog.Builder dialog = new AlertDialog.Builder(BigBrotherActivity.this);
			String title = getString(R.string.information);
			dialog.setTitle(title);
			String msg = getString(R.string.lMainTopHistoricalNoEnoughDataDialog);
			dialog.setMessage(msg);
			String neutralLabel = getString(R.string.close);
			dialog.setNeutralButton(neutralLabel, new IgnoreDialogListener(this));
			dialog.show();
		} catch (Exception e) {
		}
	}

	public void ShowTopImpactDialog(final View v) {
		// Same pattern as ShowNotEnoughDataDialog, with the top-impact text and
		// DismissDialogListener.
		try {
			final AlertDialog.Builder dialog = new AlertDialog.Builder(BigBrotherActivity.this);
			String title = getString(R.string.information);
			dialog.setTitle(title);
			String msg = getString(R.string.lMainTopHistoricalTopImpactDialog);
			dialog.setMessage(msg);
			String neutralLabel = getString(R.string.close);
			dialog.setNeutralButton(neutralLabel, new DismissDialogListener(this));
			dialog.show();
		} catch (Exception e) {
		}
	}

	public final void exitApp() {
		// Shutdown order: send message 32, unbind, stop the logger and live services, run the exit
		// cleanup, then finish. Each step has its own try, so one failure does not skip the rest.
		try {
			sendToService(32);
		} catch (Exception e) { /**/ }
		try {
			unbindLoggerService();
		} catch (Exception e) { /**/ }
		try {
			stopService(new Intent(BigBrotherActivity.this, CPULoggerService.class));
		} catch (Exception e) { /**/ }
		try {
			stopService(new Intent(BigBrotherActivity.this, LiveService.class));
		} catch (Exception e) { /**/ }

		try {
			DeviceUtils.cleanupOnExit();
		} catch (Exception e) { /**/ }
		super.finish();
	}

	public final void updateStatus(final Snapshot s) {
		// Fills each dashboard row from the snapshot. Each row gets a green check, a warning or a
		// question mark. The method counts warnings in numWarnings and raises deviceSevere for
		// serious states, then turns both into a star rating at the end.
		final MemoryInfo memory = s.getMemory();
		final int cpuState = s.getCpuHealth();
		final boolean networkStatus_wifi = s.wifiConnected;
		final boolean networkStatus_mobile = s.connected;
		BatteryRecord battery = null;
		StorageLevels storage = null;

		try {
			battery = s.getBattery();
		} catch (Exception e) {
			DeviceUtils.logException(e.getMessage(), e);
		}

		// On failure, storage is replaced by an empty StorageLevels with extAvailable false, so
		// the disk rows below still have an object to read.
		try {
			storage = s.getStorage();
		} catch (Exception e) {
			DeviceUtils.logException(e.getMessage(), e);
			storage = new StorageLevels();
			storage.extAvailable = false;
		}

		// Looked up again if still null, because this method can be reached without the field set.
		if (batteryStatusText == null) {
			batteryStatusText = (TextView) findViewById(R.id.statusBatteryValue);
		}
		boolean deviceSevere = false;
		int numWarnings = 0;

		if (batteryStatusText != null) {
			if (battery != null) {
				batteryStatusText.setText(battery.getHealth() + "");
				// Health is compared with localized resource strings. Overheat, dead, overvoltage
				// and failure are yellow and severe; unknown is blue and also severe. Good or
				// charging is green, and any other value leaves the icon and color unchanged.
				if (battery.getHealth().equals(getString(R.string.overheat))
						|| battery.getHealth().equals(getString(R.string.dead))
						|| battery.getHealth().equals(getString(R.string.overvoltage))
						|| battery.getHealth().equals(getString(R.string.failure))) {
					numWarnings = 1;
					battIcon.setImageResource(R.drawable.exclamation1);
					batteryStatusText.setText(battery.getHealth() + "");
					batteryStatusText.setTextColor(Color.YELLOW);
					deviceSevere = true;
				} else if (battery.getHealth().equals(getString(R.string.unknown))) {
					numWarnings = 1;
					battIcon.setImageResource(R.drawable.questionmark);
					batteryStatusText.setText(battery.getHealth() + "");
					batteryStatusText.setTextColor(Color.BLUE);
					deviceSevere = true;
				} else if (battery.getHealth().equals(getString(R.string.good))
						|| battery.getHealth().equals(getString(R.string.charging))) {
					battIcon.setImageResource(R.drawable.greenchecks_small);
					batteryStatusText.setText(battery.getHealth() + "");
					batteryStatusText.setTextColor(Color.GREEN);
				}
			}
		}

		memoryText.setText(memory.getAvailableMb() + " MB");
		if (memory.isLowMemory()) {
			numWarnings++;
			memIcon.setImageResource(R.drawable.exclamation1);
			memoryText.setTextColor(Color.YELLOW);
		} else {
			memIcon.setImageResource(R.drawable.greenchecks_small);
			memoryText.setTextColor(Color.GREEN);
		}

		batteryLevelText.setText(battery.getLevel() + " %");
		// A level below 50 is a warning, and below 31 it is also severe. Example: 40 gives a
		// warning only, and 25 gives both.
		if (battery.getLevel() < 50) {
			numWarnings++;
			if (battery.getLevel() < 31) {
				deviceSevere = true;
			}
			batLevelIcon.setImageResource(R.drawable.exclamation1);
			batteryLevelText.setTextColor(Color.YELLOW);
		} else {
			batLevelIcon.setImageResource(R.drawable.greenchecks_small);
			batteryLevelText.setTextColor(Color.GREEN);
		}
		// getTemperature is shown as is for Celsius or converted for Fahrenheit; the cast to int
		// drops the fraction.
		int temperatureDsp = battery.getTemperature();
		if (tempUnit == tempUnitFahrenheit) {
			double tempConv = DeviceUtils.convertToFahrenheit(battery.getTemperature());
			temperatureDsp = ((int) tempConv);
			tempText.setText(temperatureDsp + "F");
		} else {
			tempText.setText(temperatureDsp + "C");
		}

		// Thresholds use the raw getTemperature value, so they do not depend on tempUnit. Example:
		// 41 is a yellow warning, and 42 is also red and severe.
		if (battery.getTemperature() > 40) {
			numWarnings++;
			tempIcon.setImageResource(R.drawable.exclamation1);
			tempText.setTextColor(Color.YELLOW);
			if (battery.getTemperature() > 41) {
				deviceSevere = true;
				tempText.setTextColor(Color.RED);
			}
		} else {
			tempIcon.setImageResource(R.drawable.greenchecks_small);
			tempText.setTextColor(Color.GREEN);
		}

		diskText.setText(storage.storagePercent + " %");
		// At 20 or below the disk row is yellow and counted as a warning. Below 5 it turns red and
		// is severe.
		if (storage.storagePercent <= 20) {
			numWarnings++;
			diskIcon.setImageResource(R.drawable.exclamation1);
			if (storage.storagePercent <= 20) {
				diskText.setTextColor(Color.YELLOW);
			}
			if (storage.storagePercent < 5) {
				diskText.setTextColor(Color.RED);
				deviceSevere = true;
			}
		} else {
			diskIcon.setImageResource(R.drawable.greenchecks_small);
			diskText.setTextColor(Color.GREEN);
		}

		// Without external storage the row shows unknown in gray and adds no warning.
		if (storage.extAvailable) {
			diskExtText.setText(storage.extStoragePercent + " %");
			if (storage.extStoragePercent <= 20) {
				numWarnings++;
				diskExtIcon.setImageResource(R.drawable.exclamation1);
				diskExtText.setTextColor(Color.YELLOW);
			} else {
				diskExtIcon.setImageResource(R.drawable.greenchecks_small);
				diskExtText.setTextColor(Color.GREEN);
			}
		} else {
			diskExtText.setText(getString(R.string.unknown));
			diskExtIcon.setImageResource(R.drawable.questionmark);
			diskExtText.setTextColor(Color.LTGRAY);
		}

		// STATE_LOW shows the high text and counts a warning. STATE_HIGH never adds a warning; it
		// shows high and then depends on the saver flags. With saver off and auto off it asks
		// through a non-cancelable dialog, with saver off and auto on it enables the saver at
		// once, and with saver on it only shows the state.
		if (cpuState == Snapshot.STATE_LOW) {
			numWarnings++;
			cpuStatusText.setText(getString(R.string.high));
			cpuIcon.setImageResource(R.drawable.exclamation1);
			cpuStatusText.setTextColor(Color.YELLOW);
		} else if (cpuState == Snapshot.STATE_NONE) {
			cpuStatusText.setText(getString(R.string.normal));
			cpuIcon.setImageResource(R.drawable.greenchecks_small);
			cpuStatusText.setTextColor(Color.GREEN);
		} else if ((cpuState == Snapshot.STATE_HIGH) && !batterySaverOn && !batterySaverAuto) {
			cpuStatusText.setText(getString(R.string.high));
			cpuIcon.setImageResource(R.drawable.exclamation1);
			cpuStatusText.setTextColor(Color.YELLOW);
			// ask to enter battsaver mode
			final AlertDialog.Builder dialog = new AlertDialog.Builder(BigBrotherActivity.this);
			String msg = getString(R.string.battModeMessage);
			dialog.setMessage(msg);
			dialog.setCancelable(false);
			dialog.setNegativeButton(android.R.string.no, null);
			dialog.setPositiveButton(android.R.string.yes, new ConfirmActionListener(this));
			dialog.create().show();
		} else if ((cpuState == Snapshot.STATE_HIGH) && !batterySaverOn && batterySaverAuto) {
			cpuStatusText.setText(getString(R.string.high));
			cpuIcon.setImageResource(R.drawable.exclamation1);
			cpuStatusText.setTextColor(Color.YELLOW);
			enableBatterySaver();
		} else if ((cpuState == Snapshot.STATE_HIGH) && batterySaverOn) {
			cpuStatusText.setText(getString(R.string.high));
			cpuIcon.setImageResource(R.drawable.exclamation1);
			cpuStatusText.setTextColor(Color.YELLOW);
		} else {
			cpuStatusText.setText(getString(R.string.unknown));
			cpuIcon.setImageResource(R.drawable.questionmark);
			cpuStatusText.setTextColor(Color.BLUE);
		}

		// No Wi-Fi shows a warning icon but is not counted. No mobile data is counted.
		if (!networkStatus_wifi) {
			wifiStatusText.setText(getString(R.string.no));
			wifiIcon.setImageResource(R.drawable.exclamation1);
			wifiStatusText.setTextColor(Color.YELLOW);
		} else {
			wifiStatusText.setText(getString(R.string.OK));
			wifiIcon.setImageResource(R.drawable.greenchecks_small);
			wifiStatusText.setTextColor(Color.GREEN);
		}

		if (!networkStatus_mobile) {
			numWarnings++;
			mobileDataText.setText(getString(R.string.no));
			internetIcon.setImageResource(R.drawable.exclamation1);
			mobileDataText.setTextColor(Color.YELLOW);
		} else {
			mobileDataText.setText(getString(R.string.OK));
			internetIcon.setImageResource(R.drawable.greenchecks_small);
			mobileDataText.setTextColor(Color.GREEN);
		}

		boolean showCpuTemp = false;
		// The int preference cputemp_notsupported tracks failed CPU temperature reads: 0 or absent
		// means try, 1 means one read returned -1, and 2 means the row is hidden. A positive first
		// reading clears 1 or 2 back to 0. Example: reads of -1 then -1 move it 0 to 1 to 2, and
		// the row stays hidden until a first reading is positive.
		int tempReading = new SystemMonitor(this).readTemperature();
		DeviceUtils sys = new DeviceUtils();
		int tempFailures = DeviceUtils.getIntPreference("cputemp_notsupported", this, 0);
		if (tempReading > 0 && tempFailures == 2) {
			DeviceUtils.removePreference("cputemp_notsupported", getApplicationContext());
			tempFailures = 0;
		} else if (tempReading > 0 && tempFailures == 1) {
			DeviceUtils.removePreference("cputemp_notsupported", getApplicationContext());
			tempFailures = 0;
		}
		if (tempFailures == 2) {
			showCpuTemp = false;
		} else if (tempFailures == 0) {
			// A second read decides what is shown. -1 moves the counter up, while 0 or more clears
			// it and shows the row. Other negative values hide the row without changing the
			// preference.
			tempReading = new SystemMonitor(this).readTemperature();
			if (tempReading == -1) {
				DeviceUtils.putIntPreference("cputemp_notsupported", 1, this);
				showCpuTemp = false;
			} else if (tempReading >= 0) {
				DeviceUtils.removePreference("cputemp_notsupported", getApplicationContext());
				showCpuTemp = true;
			}
		} else if (tempFailures == 1) {
			tempReading = new SystemMonitor(this).readTemperature();
			if (tempReading == -1) {
				DeviceUtils.putIntPreference("cputemp_notsupported", 2, this);
				showCpuTemp = false;
			} else if (tempReading >= 0) {
				DeviceUtils.removePreference("cputemp_notsupported", getApplicationContext());
				showCpuTemp = true;
			}
		}
		if (showCpuTemp) {
			// The displayed value is the snapshot's cpuTemp, not the reading just used for the
			// support check.
			int temperature = s.cpuTemp;
			int fahrenheit = DeviceUtils.convertToFahrenheit(temperature);
			String temperatureText = fahrenheit + "F";
			if (tempUnit == tempUnitFahrenheit) {
				temperatureText = fahrenheit + "F";
			} else {
				temperatureText = temperature + "C";
			}
			cpuTempIcon.setImageResource(R.drawable.greenchecks_small);
			cpuTempText.setText(temperatureText);
			cpuTempText.setTextColor(Color.GREEN);
			cpuTempLabel.setVisibility(View.VISIBLE);
			cpuTempText.setVisibility(View.VISIBLE);
		} else {
			cpuTempLabel.setVisibility(View.INVISIBLE);
			cpuTempText.setVisibility(View.INVISIBLE);
			cpuTempIcon.setVisibility(View.INVISIBLE);
		}
		// warningPercent is (total − warnings) / total × 100, truncated. Example with total 9: 2
		// warnings give 77 (four stars), 3 give 66 (three stars) and 4 give 55 (critical). With
		// total 8, 2 warnings give exactly 75. Any severe condition forces the one-star critical
		// text whatever the percent.
		int totalWarnings = 9;
		if (storage.extAvailable) {
			totalWarnings = 8;
		}

		int warningPercent = (int) ((float) (totalWarnings - numWarnings) / totalWarnings * 100.0F);
		TextView txtHealth = (TextView) findViewById(R.id.txtStatus2);
		ImageView imgHealth = (ImageView) findViewById(R.id.imageHealth);
		if (warningPercent >= 60 && !deviceSevere) {
			if (warningPercent >= 60 && warningPercent < 75) {
				String msg = getString(R.string.deviceHealthWarning);
				txtHealth.setText(msg);
				if (imgHealth != null) {
					imgHealth.setImageResource(R.drawable.threestar);
				}
			} else if (warningPercent >= 75 && warningPercent < 95) {
				String msg = getString(R.string.deviceHealthGood);
				txtHealth.setText(msg);
				if (imgHealth != null) {
					imgHealth.setImageResource(R.drawable.fourstar);
				}
			} else if (warningPercent >= 95) {
				String msg = getString(R.string.deviceHealthExcellent);
				txtHealth.setText(msg);
				if (imgHealth != null) {
					imgHealth.setImageResource(R.drawable.fivestar);
				}
			}
		} else {
			String msg = getString(R.string.deviceHealthCritical);
			txtHealth.setText(msg);
			if (imgHealth != null) {
				imgHealth.setImageResource(R.drawable.onestar);
			}
		}
	}

	public final void updateLastAnalysis(String dbdate) {
		// The stored date is parsed with the database's date pattern in the English locale. On a
		// ParseException the raw stored string is shown after the label instead.
		SimpleDateFormat sdf = new SimpleDateFormat(ProfilerDatabase.dateFormat, Locale.ENGLISH);
		Date strDate;
		try {
			strDate = sdf.parse(dbdate);
			Calendar cal = Calendar.getInstance();
			Date endDate = cal.getTime();
			long diff = endDate.getTime() - strDate.getTime();
			// Each figure is the whole quotient in its unit. For example, a difference of 90
			// minutes gives minutes 90, hours 1 and days 0, so the hours branch is chosen.
			long elapsedMinutes = diff / (60 * 1000);
			// Whole hours and whole days, truncated the same way as the minutes.
			long elapsedHours = diff / (60 * 60 * 1000);
			long elapsedDays = diff / (24 * 60 * 60 * 1000);
			String status = "";
			// The branches test the smallest unit first, so the largest non-zero unit is shown.
			if (elapsedMinutes == 0) {
				String mago = getString(R.string.lessthan1minago);
				status = getString(R.string.LastAnalysis) + " " + mago;
			} else if (elapsedHours == 0) {
				String mago = getString(R.string.minutesago);
				status = getString(R.string.LastAnalysis) + " " + elapsedMinutes + " " + mago;
			} else if (elapsedDays == 0) {
				String mago = getString(R.string.hoursago);
				status = getString(R.string.LastAnalysis) + " " + elapsedHours + " " + mago;
			} else if (elapsedDays > 0) {
				String mago = getString(R.string.daysago);
				status = getString(R.string.LastAnalysis) + " " + elapsedDays + " " + mago;
			}
			// The text goes on the text progress bar, which doubles as the status line.
			progressBar.setText(status);
		} catch (ParseException e2) {
			e2.printStackTrace();
			String mlastanlysis = getString(R.string.LastAnalysis);
			progressBar.setText(mlastanlysis + " " + DeviceUtils.getLastRunTime(getApplicationContext()));
		}
	}

	public final void showViewRecordingDialog() {
		// Not cancelable. Yes runs RefreshClickListener; no only dismisses.
		final AlertDialog.Builder dialog = new AlertDialog.Builder(BigBrotherActivity.this);
		String msg = getString(R.string.lMainDialogWouldYouLikeToView);
		dialog.setMessage(msg);
		dialog.setCancelable(false);
		dialog.setNegativeButton(android.R.string.no, null);
		dialog.setPositiveButton(android.R.string.yes, new RefreshClickListener(this));
		dialog.create().show();
	}

	public final boolean showMessage(final String message) {
		// Always returns true. A failure to build or show the dialog is logged under "showdialog"
		// and never reaches the caller.
		try {
			final AlertDialog.Builder dialog = new AlertDialog.Builder(BigBrotherActivity.this);
			dialog.setMessage(message);
			dialog.setCancelable(false);
			dialog.setPositiveButton(getString(R.string.OK), new NoopClickListener(this));
			dialog.show();
		} catch (Exception e) {
			DeviceUtils.logException("showdialog", e);
		}
		return true;
	}

	/**
	 * Reloads the process list from the database and runs the analysis task.
	 */
	public final void refreshProcesses() {
		// The list is reloaded first, on the calling thread, before the analysis task starts.
		loadProcessesFromDb();
		new ProcessAnalysisTask(this, this).execute();
	}

	public final void openFileList() {
		// Request code 1; onActivityResult does nothing specific for it beyond the recordings
		// check.
		final Intent myIntent = new Intent(this, ListFilesActivity.class);
		startActivityForResult(myIntent, 1);
	}

	public final void checkRecordings() {
		// Opens the database for writing and shows a non-cancelable prompt only when it is empty;
		// OK runs ScanClickListener. Errors are printed and nothing is shown.
		ProfilerDatabase dbHelper = ProfilerDatabase.getInstance(this);
		try {
			dbHelper.openWritable();
			if (dbHelper.isDatabaseEmpty()) {
				final AlertDialog.Builder dialog = new AlertDialog.Builder(BigBrotherActivity.this);
				String msg = getString(R.string.lMainDialogNoRecordings);
				dialog.setMessage(msg);
				dialog.setCancelable(false);
				dialog.setPositiveButton(getString(R.string.OK), new ScanClickListener(this));
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void enableBatterySaver() {
		// Saver values come from the defaults: CPU threshold 40 + 10 = 50, time 10 + 5 = 15,
		// auto-stop 6000 ms, and the default capture interval. Storing checkBatterySaver true
		// makes the next loadPreferences take its saver branch and call this method again.
		int spinCI = defaultCaptureInterval;
		int asCPU = defaultAutoSaverCpu + 10;
		int asCPUTime = defaultAutoSaverTime + 5;
		String spinBattTimeLimit = getString(R.string.mnuBattTemp110);
		autoSaverCpu = asCPU;
		autoSaverCpuTime = asCPUTime;
		battTempLimit = spinBattTimeLimit;
		batterySaverOn = true;
		autoStopMs = 6000;
		captureIntervalMin = spinCI;
		DeviceUtils sys = new DeviceUtils();
		DeviceUtils.putBooleanPreference("checkBatterySaver", true, this);
		DeviceUtils.putStringPreference("spinCaptureInterval", defaultCaptureInterval + "", this);
	}

	public final void startRecording() {
		// The button text switches to stop before the ready check, so it reads stop in both
		// branches.
		quickStartButton.setText(getString(R.string.recordactivity_stop));
		boolean isServiceReady = CPULoggerService.isReady();
		if (isServiceReady) {
			showMessage(getString(R.string.txtStatusRecordingalreadyinprogress));
			progressBar.setText(getString(R.string.txtStatusRecordingalreadyinprogress));
		} else {
			DeviceUtils sys = new DeviceUtils();
			// The start-recording info dialog appears until the user picks don't-show-again, as
			// long as btnDontShowAgain is 0. Then the service is bound and message 4 is sent, and
			// the status text and toast say capture is starting.
			int dontShowInfo = DeviceUtils.getIntPreference("btnDontShowAgain", this, 0);
			if (dontShowInfo == 0) {
				String message = getString(R.string.recording_start_dialog);
				showInfoDialog(message, true);
			}
			bindLoggerService();
			sendToService(4);
			progressBar.setText(getString(R.string.txtStatusStartingCapturePleaseWait));
			String startmsg = getString(R.string.txtStatusStartingCapturePleaseWait);
			Toast toast1 = Toast.makeText(this, startmsg, Toast.LENGTH_LONG);
			toast1.show();
		}
	}

	public final void stopRecording() {
		// The last run time is saved first, so the next updateLastAnalysis counts from this stop.
		// Then message 7 is sent, the list refreshes and the user is asked whether to view the
		// recording.
		DeviceUtils.saveLastRunTime(getApplicationContext());
		sendToService(7);
		progressBar.setText(getString(R.string.txtStatusCapturedStopped));
		refreshProcesses();
		showViewRecordingDialog();
	}

	public final void loadProcessesFromDb() {
		try {
			// processList and the adapter are both cleared before refilling. The exception is only
			// printed, so a failure leaves whatever rows were added before it.
			ProfilerDatabase dbHelper = ProfilerDatabase.getInstance(this);
			dbHelper.openWritable();
			Cursor cursor = dbHelper.queryTopProcesses();
			processList.clear();
			processAdapter.clear();
			// The loop assumes the returned cursor is already positioned on its first row. Columns
			// 1 to 7 are max_cpu, max_mem, process_name, package_name, max_net, avg_cpu and the
			// latest date_time.
			while (!cursor.isAfterLast()) {
				// Column 0 is skipped. Column 3 fills both the process name and the display name.
				CpuSample proc = new CpuSample();
				proc.setMaxCpu(cursor.getString(1));
				proc.setMemory(cursor.getString(2));
				proc.setProcessName(cursor.getString(3));
				proc.setDisplayName(cursor.getString(3));
				proc.setPackageName(cursor.getString(4));
				proc.setNetRx(cursor.getString(5));
				proc.setAvgCpu(cursor.getString(6));
				proc.setTimestamp(cursor.getString(7));
				processList.add(proc);
				cursor.moveToNext();
			}
			cursor.close();
			processAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ── Lifecycle ─────────────────────────────────────────────────────────────

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2 (preferences) reloads all settings. Request code 4 (scheduler) sends
		// message 34 when scheduler_enabled is true and 35 otherwise. After any result, the
		// recordings check runs unless a capture is in progress.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2) {
			loadPreferences();
		} else if (requestCode == 4) {
			DeviceUtils sys = new DeviceUtils();
			boolean scheduler = DeviceUtils.getBooleanPreference("scheduler_enabled", this, false);
			if (scheduler) {
				sendToService(34);
			} else {
				sendToService(35);
			}
		}
		boolean isServiceReady = CPULoggerService.isReady();
		if (!isServiceReady) {
			checkRecordings();
		}
	}

	/**
	 * With autostart enabled, back sends the user to the home screen and leaves this activity
	 * alive; otherwise the activity finishes.
	 */
	@Override
	public void onBackPressed() {
		if (autoStartEnabled) {
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			startActivity(startMain);
		} else {
			super.finish();
			finish();
		}
	}

	/**
	 * The drawer toggle must see configuration changes to keep its indicator in step.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Sets up the UI in a fixed order: window feature, layout, list and swipe handling, ads,
	 * drawer, action bar, settings, widgets, adapter and listeners. The service is started and
	 * bound only when external storage is mounted or its warning has been suppressed; otherwise
	 * the storage dialog is shown and that whole block waits for a later launch.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings({ "deprecation"})
	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.main);
		mainList = getListView();
		mainList.setTextFilterEnabled(true);
		// Long-press on a row opens the context menu built in onCreateContextMenu.
		mainList.setOnCreateContextMenuListener(this);
		registerForContextMenu(mainList);

		// One listener handles both touch and scroll for swipe gestures and passes swipe actions
		// to ProcessActionListener.
		ListSwipeListener slideListener = new ListSwipeListener(mainList, new ProcessActionListener(this));
		mainList.setOnTouchListener(slideListener);
		mainList.setOnScrollListener(slideListener.getScrollListener());

		try {
			boolean installedOk = isInstalledFromStore(this);
		} catch (Exception e1) {
			e1.printStackTrace();
			DeviceUtils.logException(e1.getMessage(), e1);
		}

		try {
			// The limited version loads a banner ad on a gray background; the full version hides
			// the ad view. Ad errors are only logged.
			if (isLimitedVersion) {
				try {
					int colorResour = com.torroren.ProcessProfilerP.R.color.gray4;
					adView = (com.google.android.gms.ads.AdView) this.findViewById(R.id.adView);
					adView.setBackgroundColor(getResources().getColor(colorResour));
					AdRequest adRequest = new AdRequest.Builder().build();
					adView.loadAd(adRequest);
				} catch (Exception e2) {
					DeviceUtils.logException("ad", e2);
				}
			} else {
				adView = (com.google.android.gms.ads.AdView) this.findViewById(R.id.adView);
				if (adView != null) {
					adView.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			DeviceUtils.logException(e.getMessage(), e);
		}

		try {
			screenSizeCategory = DeviceUtils.getScreenSizeCategory(this);
		} catch (Exception e) {
			DeviceUtils.logException(e.getMessage(), e);
			// If the screen size lookup fails, 2 is used.
			screenSizeCategory = 2;
		}

		appVersion = getString(R.string.app_version);
		currentTitle = originalTitle = getTitle();
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.listview_drawer);
		drawerLayout.setDrawerShadow(R.drawable.navigation_drawer_shadow, GravityCompat.START);

		// The drawer holds two header-plus-items groups built from string arrays. Each title and
		// icon is resolved by resource name, so each icon array must be at least as long as its
		// title array. getIdentifier returns 0 for a name it cannot find. Items at index 1 and 3
		// of each group get the counters 12 and 3.
		menuAdapter = new MenuAdapter(this);
		menuAdapter.addHeader(R.string.ns_menu_main_header);
		menuItems = getResources().getStringArray(R.array.ns_menu_items);
		String[] menuItemsIcon = getResources().getStringArray(R.array.ns_menu_items_icon);
		int menuIconImgId;
		int i = 0;
		for (String item : menuItems) {
			int menuTitleId = getResources().getIdentifier(item, "string", getPackageName());
			menuIconImgId = getResources().getIdentifier(menuItemsIcon[i], "drawable", getPackageName());
			DrawerMenuItem it = new DrawerMenuItem(menuTitleId, menuIconImgId);
			if (i == 1) {
				it.counter = 12;
			}
			if (i == 3) {
				it.counter = 3;
			}
			menuAdapter.addItem(it);
			i++;
		}

		menuAdapter.addHeader(R.string.ns_menu_main_header2);
		menuItems = getResources().getStringArray(R.array.ns_menu_items_tools);
		String[] menuItemsIcon2 = getResources().getStringArray(R.array.ns_menu_items_icon_tools);
		int j = 0;
		for (String item : menuItems) {
			int menuTitleId = getResources().getIdentifier(item, "string", getPackageName());
			int menuIconImgId2 = getResources().getIdentifier(menuItemsIcon2[j], "drawable", getPackageName());
			DrawerMenuItem it = new DrawerMenuItem(menuTitleId, menuIconImgId2);
			if (j == 1) {
				it.counter = 12;
			}
			if (j == 3) {
				it.counter = 3;
			}
			menuAdapter.addItem(it);
			j++;
		}

		if (drawerList != null) {
			drawerList.setAdapter(menuAdapter);
		}

		drawerList.setOnItemClickListener(new ItemClickListener(this));

		try {
			ActionBar ab = getActionBar();
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setHomeButtonEnabled(true);
			ab.setDisplayUseLogoEnabled(false);
			Drawable background = getResources().getDrawable(R.drawable.actionbar_background);
			ab.setBackgroundDrawable(background);
			ab.setDisplayShowTitleEnabled(false);
			ab.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		} catch (Exception e2) {
			DeviceUtils.logException(e2.getMessage(), e2);
		}

		// The toggle is registered as the drawer listener; onPostCreate later syncs its state.
		drawerToggle = new DrawerToggle(this, this, drawerLayout);
		drawerLayout.setDrawerListener(drawerToggle);
		// Only on a fresh start; position 0 makes selectMenuItem return without acting.
		if (savedState == null) {
			selectMenuItem(0);
		}

		try {
			// Runs before the widget fields below are looked up; loadPreferences finds the
			// progress bar itself.
			loadPreferences();
		} catch (Exception e1) {
			DeviceUtils.logException("settings", e1);
		}

		healthImage = (ImageView) findViewById(R.id.imageHealth);
		liveButton = (Button) findViewById(R.id.btnLive);
		startButton = (Button) findViewById(R.id.btnStart);
		stopButton = (Button) findViewById(R.id.btnStop);
		processButton = (Button) findViewById(R.id.btnProcess);
		liveTasksButton = (Button) findViewById(R.id.btnLiveTasks);
		liveRealtimeButton = (Button) findViewById(R.id.btnLiveRealtime);
		quickStartButton = (Button) findViewById(R.id.btnQuickStart);
		String stxt = getString(R.string.recordactivity);
		quickStartButton.setText(stxt);

		cpuTempText = (TextView) findViewById(R.id.CPUTempstatusValue);
		cpuTempLabel = (TextView) findViewById(R.id.CPUTempstatus);
		cpuStatusText = (TextView) findViewById(R.id.CPUTempstatus);
		wifiStatusText = (TextView) findViewById(R.id.statusWifiValue);
		mobileDataText = (TextView) findViewById(R.id.statusMobilDataValue);
		tempText = (TextView) findViewById(R.id.statusTemperatureValue);
		batteryLevelText = (TextView) findViewById(R.id.statusBattLevelValue);
		batteryStatusText = (TextView) findViewById(R.id.statusBatteryValue);
		memoryText = (TextView) findViewById(R.id.statusMemoryValue);
		cpuStatusText = (TextView) findViewById(R.id.statusCPUValue);
		diskText = (TextView) findViewById(R.id.statusDiskValue);
		diskExtText = (TextView) findViewById(R.id.statusDiskExtValue);

		wifiIcon = (ImageView) findViewById(R.id.imageWifiStatus);
		internetIcon = (ImageView) findViewById(R.id.imageInternetStatus);
		battIcon = (ImageView) findViewById(R.id.imageBattStatus);
		tempIcon = (ImageView) findViewById(R.id.imageTempStatus);
		batLevelIcon = (ImageView) findViewById(R.id.imageBatLevelStatus);
		memIcon = (ImageView) findViewById(R.id.imageMemStatus);
		cpuIcon = (ImageView) findViewById(R.id.imageCPUStatus);
		diskIcon = (ImageView) findViewById(R.id.imageDiskStatus);
		diskExtIcon = (ImageView) findViewById(R.id.imageDiskStatusExt);
		cpuTempIcon = (ImageView) findViewById(R.id.imageCPUTempStatus);
		progressBar = (TextProgressBar) findViewById(R.id.mainProgressBar);
		// The maximum is the capture interval in seconds, for example 2 minutes gives 120.
		if (progressBar != null) {
			progressBar.setProgress(0);
			int mmax = (captureIntervalMin * 60);
			progressBar.setMax(mmax);
		}
		startButton.setEnabled(true);
		stopButton.setEnabled(true);
		processButton.setEnabled(true);

		// The adapter wraps processList directly, so loadProcessesFromDb changes show after
		// notifyDataSetChanged.
		processAdapter = new MainProcessListAdapter(this, processList, MainProcessListAdapter.MODE_SHOW_CPU);
		processAdapter.setNotifyOnChange(true);
		mainList.setAdapter(processAdapter);

		updateLastAnalysis(DeviceUtils.getLastRunTime(getApplicationContext()));

		quickStartButton.setOnClickListener(new RecordToggleClickListener(this));
		liveTasksButton.setOnClickListener(new OpenRealtimeClickListener(this));
		if (liveRealtimeButton != null) {
			liveRealtimeButton.setOnClickListener(new OpenLiveTaskClickListener(this));
		}
		liveButton.setOnClickListener(new OpenLiveClickListener(this));

		// event handlers
		stopButton.setOnClickListener(new ToggleCaptureClickListener(this));
		processButton.setOnClickListener(new StartRecordingClickListener(this));

		DeviceUtils sys = new DeviceUtils();
		int dontShowInfo = DeviceUtils.getIntPreference("btnDontShowAgainStorage", this, 0);

		// When external storage is missing and btnDontShowAgainStorage is 0, the user sees a
		// dialog and the service startup in the else branch is skipped this time.
		if (dontShowInfo == 0 && !DeviceUtils.isExternalStorageMounted()) {
			String message = getString(R.string.lMainStorageNotAvailable);
			DeviceUtils.logMessage(message);
			message = getString(R.string.lMainStorageNotAvailable);

			final AlertDialog.Builder dialog = new AlertDialog.Builder(BigBrotherActivity.this);
			String title = getString(R.string.information);
			dialog.setTitle(title);
			dialog.setMessage(message);
			String dontShowAgainLabel = getString(R.string.btnDontShowAgain);
			dialog.setNegativeButton(dontShowAgainLabel, new DontShowAgainKillListener(this));
			String neutralLabel = getString(R.string.OK);
			dialog.setNeutralButton(neutralLabel, new LaterDialogListener(this));
			dialog.show();
		} else {
			// A running service is only bound. Otherwise it is started, bound and sent message 1.
			boolean svcRunning = isServiceRunning();
			if (svcRunning) {
				bindLoggerService();
			} else {
				startService(new Intent(BigBrotherActivity.this, CPULoggerService.class));
				bindLoggerService();
				sendToService(1);
			}

			boolean isServiceReady = CPULoggerService.isReady();
			if (isServiceReady) {
				String msg = getString(R.string.txtStatusCaptureinprogress);
				showMessage(msg);
				progressBar.setText(msg);
			}
			DeviceUtils deviceutils = new DeviceUtils();
			// When the scheduler is enabled, checkAutoStartApp is forced to true.
			boolean schedenabled = DeviceUtils.getBooleanPreference("scheduler_enabled", this, false);
			if (schedenabled) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				boolean val = prefs.getBoolean("checkAutoStartApp", false);
				if (!val) {
					prefs.edit().putBoolean("checkAutoStartApp", true).commit();
				}
			}

			try {
				// The SD card path cached under sdcard_mount is reused. The filesystem scan, with
				// the same match rule as loadPreferences, runs only when nothing is cached.
				String diskValue = DeviceUtils.getStringPreference("sdcard_mount", this, null);
				if (diskValue == null) {
					ArrayList<StorageInfo> diskUsage = SystemInfo.getDiskUsage();
					if (diskUsage != null) {
						for (int k = 0; k < diskUsage.size(); k++) {
							StorageInfo mem = diskUsage.get(k);
							if (mem.fileSystem.toLowerCase().indexOf("sdcard") > 0) {
								DeviceUtils.putStringPreference("sdcard_mount", mem.fileSystem, this);
								sdcardPath = mem.fileSystem;
								break;
							}
						}
					}
				} else {
					sdcardPath = diskValue;
				}
			} catch (Exception e) {
				DeviceUtils.logException(e.getMessage(), e);
			}

			if (debugLog) {
				DeviceUtils.deleteLogIfTooLarge();
			}
			// This external file is deleted on every creation that reaches this branch.
			DeviceUtils.deleteExternalFile("cputimep.dat");

			try {
				dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				checkRecordings();
			} catch (Exception e1) {
				DeviceUtils.logException(e1.getMessage(), e1);
			}

			try {
				DeviceUtils.saveLastTimeSample(this);
			} catch (Exception e1) {
				try {
					showInfoDialog(getString(R.string.msg001) + " " + e1.getMessage(), false);
				} catch (Exception e2) { /**/ }
				e1.printStackTrace();
			}

			if (isLimitedVersion)	{
				DeviceUtils sys2 = new DeviceUtils();
				// The donation counter shows InfoWebDialog type 5 when it is 0 or above 15, resets
				// to 0, and then always adds one. Example: the first launch shows it and stores 1,
				// and it shows again once the stored value reaches 16. onResume also advances this
				// counter.
				int mdonateShown = DeviceUtils.getIntPreference("donation", this, 0);
				if ((mdonateShown > 15) || (mdonateShown == 0)) {
					mdonateShown = 0;
					DeviceUtils.putIntPreference("donation", mdonateShown, this);
					new InfoWebDialog(this, 5).show();
				}
				mdonateShown++;
				DeviceUtils.putIntPreference("donation", mdonateShown, this);
			}

			// The swipe introduction is shown until its don't-show-again button stores a value
			// under btnSwipeIntroMain.
			int btnSwipeIntroMain = DeviceUtils.getIntPreference("btnSwipeIntroMain", this, 0);
			if (btnSwipeIntroMain == 0) {
				String message = getString(R.string.swipeinformation);
				final AlertDialog.Builder dialog = new AlertDialog.Builder(BigBrotherActivity.this);
				String title = getString(R.string.information);
				dialog.setTitle(title);
				String dontShowAgainLabel = getString(R.string.btnDontShowAgain);
				String dontShowKey = "btnSwipeIntroMain";
				dialog.setMessage(message);
				dialog.setNegativeButton(dontShowAgainLabel, new ShowProcessDialogListener(this, dontShowKey));
				String neutralLabel = getString(R.string.close);
				dialog.setNeutralButton(neutralLabel, new MainSwipeIntroCloseListener(this));
				dialog.show();
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Every item uses the row view's id, so onMenuItemSelected tells items apart only by their
		// localized titles. The row position is saved in selectedPosition for that lookup.
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int listPosition = info.position;

		CpuSample proc = (CpuSample) processAdapter.getItem(listPosition);
		final String procName = proc.getProcessName();
		final String packageName = proc.getPackageName();

		selectedPosition = listPosition;

		menu.setHeaderTitle(procName);
		String mProcInfo = getString(R.string.ProcInfo);
		menu.add(0, v.getId(), 0, mProcInfo);

		String mProcGraph = getString(R.string.ShowGraphs);
		menu.add(0, v.getId(), 0, mProcGraph);

		String msgclear = getString(R.string.ClearAppCache);
		menu.add(0, v.getId(), 0, msgclear);

		String mClearDevice = getString(R.string.ClearDeviceCache);
		menu.add(0, v.getId(), 0, mClearDevice);

		String mDelDB = getString(R.string.DeleteFromHistory);
		menu.add(0, v.getId(), 0, mDelDB);

		String mDelMedia = getString(R.string.DisableMedia);
		menu.add(0, v.getId(), 0, mDelMedia);

		String mDelThumbnails = getString(R.string.DeleteThumbnails);
		menu.add(0, v.getId(), 0, mDelThumbnails);

		String mRebuildDB = getString(R.string.titleRebuildDatabase);
		menu.add(0, v.getId(), 0, mRebuildDB);

		// StopProgram is never offered for system_server or surfaceflinger. Media processes always
		// get it, while this app's own and related packages never do. Every other process gets the
		// same item from either inner branch.
		if (!procName.startsWith("system_server") && !procName.contains("surfaceflinger")) {
			if (!procName.startsWith("android.process.media") && !procName.contains("mediaserver")) {
				if (!packageName.startsWith("com.cpumonitor.easy") && !packageName.startsWith("com.cpumonitor.easyp")) {
					if (!packageName.startsWith("com.torroren.ProcessProfiler") && !packageName.startsWith("com.torroren.ProcessProfilerP")) {
						if (procName.startsWith("/") || procName.contains("/") || procName.startsWith("kswap")) {
							String massKill = getString(R.string.StopProgram);
							menu.add(0, v.getId(), 0, massKill);
						} else {
							String massKill = getString(R.string.StopProgram);
							menu.add(0, v.getId(), 0, massKill);
						}
					}
				}
			} else {
				String mUninstall = getString(R.string.StopProgram);
				menu.add(0, v.getId(), 0, mUninstall);
			}
		}

		// Cancel is always the last item; choosing it just returns true.
		String mcancel = getString(R.string.cancel);
		menu.add(0, v.getId(), 0, mcancel);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The limited version inflates menus and the full version menus_paid. Above API level 10
		// the share item's provider gets the intent from createShareIntent.
		if (isLimitedVersion) {
			getSupportMenuInflater().inflate(com.torroren.ProcessProfilerP.R.menu.menus, menu);
			if (Build.VERSION.SDK_INT > 10) {
				shareProvider = (ShareActionProvider) menu.findItem(R.id.menu_item_share).getActionProvider();
				final Intent shareIntent = createShareIntent();
				if (shareIntent != null) {
					shareProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			getSupportMenuInflater().inflate(com.torroren.ProcessProfilerP.R.menu.menus_paid, menu);
			if (Build.VERSION.SDK_INT > 10) {
				shareProvider = (ShareActionProvider) menu.findItem(R.id.menu_item_share).getActionProvider();
				final Intent shareIntent = createShareIntent();
				if (shareIntent != null) {
					shareProvider.setShareIntent(shareIntent);
				}
			}
		}
		return true;
	}

	@Override
	public void onDestroy() {
		// The ad view must be destroyed with the activity.
		if (adView != null) {
			this.adView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Row taps do nothing; rows are acted on through the context menu and swipe gestures.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
	}

	/**
	 * Handles both options items and context items. Home toggles the drawer. Option ids return
	 * inside the switch, and any other item falls through to the context-menu handling below. That
	 * handling returns true when a title matched and otherwise defers to onContextItemSelected; an
	 * exception also defers.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onMenuItemSelected(int menuItemId, MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (drawerLayout.isDrawerOpen(drawerList)) {
				drawerLayout.closeDrawer(drawerList);
			} else {
				drawerLayout.openDrawer(drawerList);
			}
			return true;
		} else {
			switch (item.getItemId()) {
			case R.id.action_settings: {
				final Intent myIntent = new Intent(this, PrefefencesActivity.class);
				startActivityForResult(myIntent, 2);
				return true;
			}
			case R.id.refresh:
				refreshProcesses();
				return true;
			case R.id.settings: {
				final Intent myIntent = new Intent(this, PrefefencesActivity.class);
				startActivityForResult(myIntent, 2);
				return true;
			}
			case R.id.config: {
				final Intent myIntent = new Intent(this, DeviceConfigurationActivity.class);
				startActivity(myIntent);
				return true;
			}
			case R.id.schedule:
				openScheduler();
				return true;
			case R.id.about:
				final Intent myIntent2 = new Intent(this, AboutActivity.class);
				startActivityForResult(myIntent2, 3);
				return true;
			case R.id.help: {
				if (!isLimitedVersion) {
					final Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(helpUrl));
					startActivity(myIntent);
				} else {
					final Intent myIntent = new Intent(this, AboutActivity.class);
					startActivityForResult(myIntent, 3);
				}
				return true;
			}
			case R.id.exit: {
				try {
					exitApp();
				} catch (Exception e1) { /**/ }
				return true;
			}
			case R.id.removeads: {
				try {
					final Intent myIntent = new Intent(Intent.ACTION_VIEW);
					myIntent.setData(Uri.parse(marketUrl));
					startActivity(myIntent);
				} catch (Exception e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webMarketUrl)));
				}
				return true;
			}
			case R.id.moreapps:
				try {
					final Intent myIntent = new Intent(Intent.ACTION_VIEW);
					myIntent.setData(Uri.parse(moreAppsUrl));
					startActivity(myIntent);
					return true;
				} catch (Exception e1) {
					return false;
				}
			}
			// end switch
		}
		// handle context menu
		boolean result = false;
		try {
			String title = (String) item.getTitle();
			mainList = getListView();
			CpuSample proc = (CpuSample) processAdapter.getItem(selectedPosition);
			final String procName = proc.getProcessName();
			String pid = null;
			final String packageName = proc.getPackageName();
			// The pid is looked up by package name, then by process name, then by a
			// case-insensitive match among running app processes. 0 means not found, and pid then
			// holds the string "0".
			int pidint = SystemInfo.findPid(packageName);
			if (pidint == 0) {
				pidint = SystemInfo.findPid(procName);
			}
			if (pidint == 0) {
				ActivityManager actvityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				List<ActivityManager.RunningAppProcessInfo> procList = actvityManager.getRunningAppProcesses();
				for (int t = 0; t < procList.size(); t++) {
					ActivityManager.RunningAppProcessInfo appProc = procList.get(t);
					if (appProc.processName.equalsIgnoreCase(packageName) || appProc.processName.equalsIgnoreCase(procName)) {
						pidint = appProc.pid;
						break;
					}
				}
			}
			pid = Integer.toString(pidint);

			String mkillpr = getString(R.string.StopProgram);
			String mchk = getString(R.string.cancel);

			// StopProgram needs a live pid. Without killBtnDontShowAgain set, a warning dialog
			// comes first, with OK on its negative button; once it is set, the process is killed
			// at once with a toast.
			if (title.equals(mkillpr)) {
				if (pidint == 0) {
					String msgProcNoRunning = getString(R.string.processNotRunning);
					Toast toast1 = Toast.makeText(this, msgProcNoRunning, Toast.LENGTH_LONG);
					toast1.show();
				} else {
					DeviceUtils sys = new DeviceUtils();
					int dontShowInfo = DeviceUtils.getIntPreference("killBtnDontShowAgain", this, 0);
					if (dontShowInfo == 0) {
						String message = getString(R.string.killwarning);
						final AlertDialog.Builder dialog = new AlertDialog.Builder(BigBrotherActivity.this);
						String title2 = getString(R.string.information);
						dialog.setTitle(title2);
						dialog.setMessage(message);
						String negativeLabel = getString(R.string.OK);
						dialog.setNegativeButton(negativeLabel, new KillConfirmClickListener(this, this, pid, procName));
						String neutralLabel = getString(R.string.cancel);
						dialog.setNeutralButton(neutralLabel, new MainKillWarningCancelListener(this));
						dialog.show();
					} else {
						DeviceUtils.killProcessWithToast(pid, procName, this);
					}
				}
			} else if (title.equals(getString(R.string.DisableMedia))) {
				disableMediaScanner();
				result = true;
			} else if (title.equals(getString(R.string.DeleteThumbnails))) {
				try {
					// Deletes the files under the DCIM .thumbnails folder, using dcimPath found in
					// onCreate, and reports success or the error text.
					DeviceUtils.deleteFilesInDirectory(dcimPath + "/.thumbnails");
					String msgfin = getString(R.string.Finisheddeletingthumbnails);
					showInfoDialog(msgfin, false);
				} catch (Exception ex) {
					DeviceUtils.logException(ex.getMessage(), ex);
					String msgerr = getString(R.string.Errordeletingthumbnails);
					showInfoDialog(msgerr + " " + ex.getMessage(), false);
				}
				result = true;
			} else if (title.equals(getString(R.string.ClearAppCache))) {
				final Intent intent = new Intent();
				final int apilevel = Build.VERSION.SDK_INT;
				// API 9 and later open the app-details settings screen for the package. Older
				// releases open the settings app's InstalledAppDetails class by name; API 8 uses
				// the extra key "pkg" and earlier ones the longer key.
				if (apilevel >= 9) {
					intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", packageName, null);
					intent.setData(uri);
				} else {
					final String appPkgName = (apilevel == 8 ? "pkg" : "com.android.settings.ApplicationPkgName");
					intent.setAction(Intent.ACTION_VIEW);
					intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
					intent.putExtra(appPkgName, packageName);
				}
				startActivity(intent);
				result = true;
			} else if (title.equals(getString(R.string.titleRebuildDatabase))) {
				final AlertDialog.Builder dialog = new AlertDialog.Builder(BigBrotherActivity.this);
				String msg = getString(R.string.deleteAllDataConfirm);
				dialog.setMessage(msg);
				dialog.setCancelable(false);
				dialog.setNegativeButton(android.R.string.no, null);
				dialog.setPositiveButton(android.R.string.yes, new ClearHistoryClickListener(this));
				dialog.create().show();
				result = true;
			} else if (title.equals(getString(R.string.ClearDeviceCache))) {
				DeviceUtils sys = new DeviceUtils();
				// Device cache clearing is paced by the millisecond time stored under
				// last_run_time_cache. Minutes since then = ((now − stored) / 1000) / 60, using
				// integer division. A stored 0 or at least 5 minutes shows the normal warning;
				// anything sooner shows the force warning. Example: 3 minutes ago gives 180000 /
				// 1000 / 60 = 3, so the force warning.
				String strLastClearTime = DeviceUtils.getStringPreference("last_run_time_cache", this, "0");
				long cacheTime = Long.valueOf(strLastClearTime);
				int minfromlast = (int) ((System.currentTimeMillis() - cacheTime) / 1000) / 60;
				boolean clrCache = false;
				if (cacheTime == 0) {
					clrCache = true;
				} else if (minfromlast >= 5) {
					clrCache = true;
				}
				if (clrCache) {
					String message = getString(R.string.clearDeviceCacheWarning);
					final AlertDialog.Builder dialog = new AlertDialog.Builder(BigBrotherActivity.this);
					String title2 = getString(R.string.information);
					dialog.setTitle(title2);
					dialog.setMessage(message);
					String negativeLabel = getString(R.string.cancel);
					dialog.setNegativeButton(negativeLabel, new SkipDialogListener(this));
					String neutralLabel = getString(R.string.OK);
					dialog.setNeutralButton(neutralLabel, new ClearCacheDialogListener(this));
					dialog.show();
				} else {
					String message = getString(R.string.forceDeviceCacheWarning);
					final AlertDialog.Builder dialog = new AlertDialog.Builder(BigBrotherActivity.this);
					String title2 = getString(R.string.information);
					dialog.setTitle(title2);
					dialog.setMessage(message);
					String negativeLabel = getString(R.string.cancel);
					dialog.setNegativeButton(negativeLabel, new CancelDialogListener(this));
					String neutralLabel = getString(R.string.OK);
					dialog.setNeutralButton(neutralLabel, new ClearCacheConfirmListener(this));
					dialog.show();
				}
				result = true;
			} else if (title.equals(getString(R.string.UninstallApp))) {
				Intent intent = new Intent(Intent.ACTION_DELETE);
				intent.setData(Uri.parse("package:" + packageName));
				startActivity(intent);
				result = true;
			} else if (title.equals(getString(R.string.DeleteFromHistory))) {
				// Deleting history and showing graphs are both refused during a capture. Deleting
				// a history entry is confirmed first and passes the package name to
				// DeleteHistoryEntryListener.
				boolean isServiceReady = CPULoggerService.isReady();
				if (isServiceReady) {
					showInfoDialog(getString(R.string.txtStatusRecordingalreadyinprogressLong), false);
				} else {
					String message = getString(R.string.DeleteFromHistory);
					final AlertDialog.Builder dialog = new AlertDialog.Builder(BigBrotherActivity.this);
					String title2 = getString(R.string.information);
					String negativeLabel = getString(R.string.cancel);
					dialog.setTitle(title2);
					dialog.setMessage(message);
					dialog.setNegativeButton(negativeLabel, new CancelClickListener(this));
					String neutralLabel = getString(R.string.OK);
					dialog.setNeutralButton(neutralLabel, new DeleteHistoryEntryListener(this, packageName));
					dialog.show();
				}
				result = true;
			} else if (title.equals(getString(R.string.ShowGraphs))) {
				boolean isServiceReady = CPULoggerService.isReady();
				if (isServiceReady) {
					showInfoDialog(getString(R.string.txtStatusRecordingalreadyinprogressLong), false);
				} else {
					final Intent intent = new Intent(this, ProcessDetailsChart2.class);
					intent.putExtra("process_name", procName);
					intent.putExtra("set_name", "");
					startActivity(intent);
				}
				result = true;
			} else if (title.equals(getString(R.string.ProcInfo))) {
				// Process info needs a live pid. The dialog shows the fields from readProcStatus,
				// which stay empty when it returns null. Package data, SDK, enabled and source
				// entries are added only when the package lookup succeeds.
				if (pidint == 0) {
					String msgProcNoRunning = getString(R.string.processNotRunning);
					showInfoDialog(msgProcNoRunning, false);
				} else {
					int pidInt;
					try {
						pidInt = Integer.valueOf(pid);
					} catch (Exception e) {
						DeviceUtils.logException(e.getMessage(), e);
						return true;
					}
					String[] procInfo = BigBrotherActivity.readProcStatus(pidInt);
					String uid = "", gid = "", state = "", threads = "";
					ApplicationInfo packageInfo = null;
					try {
						packageInfo = getPackageManager().getApplicationInfo(packageName, 0);
					} catch (Exception e) {

					}
					if (procInfo != null) {
						uid = procInfo[1];
						gid = procInfo[2];
						state = procInfo[0];
						threads = procInfo[3];
					}
					// Built as HTML with small text and br breaks, then rendered through
					// Html.fromHtml in the dialog message.
					String procDisplay = "<small>" + getString(R.string.proc_name) + ": " + procName + "<br>" + getString(R.string.pid) + ": " + pid + "<br>" + getString(R.string.uid) + ": " + uid + "<br>"
							+ getString(R.string.gid) + ": " + gid + "<br>" + getString(R.string.state) + ": " + state + "<br>" + getString(R.string.threads) + ": " + threads + "<br>"
							+ getString(R.string.pkg_name) + ": " + packageName;
					if (packageInfo != null) {
						procDisplay = procDisplay + "<br>" + "Data Dir" + ": " + packageInfo.dataDir + "<br>" + "Target SDK" + ":: " + String.valueOf(packageInfo.targetSdkVersion) + "<br>" + "Enabled" + ":: "
								+ String.valueOf(packageInfo.enabled) + "<br>" + "Source Dir" + ":: " + String.valueOf(packageInfo.sourceDir) + "<br>";
					}
					procDisplay = procDisplay + "</small>";
					AlertDialog.Builder dlg = new AlertDialog.Builder(this).setTitle(procName).setNeutralButton(R.string.close, null).setMessage(Html.fromHtml(procDisplay));
					dlg.create().show();
				}
				result = true;
			} else if (title.equals(mchk)) {
				result = true;
			}
		} catch (Exception e) {
			result = false;
		}

		return result != false ? result : super.onContextItemSelected(item);
	}

	/**
	 * ActionBarSherlock's version of the options handler. It performs the same actions as
	 * onMenuItemSelected, but home also defers to super, and unknown ids return false.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean result = true;
		if (item.getItemId() == android.R.id.home) {
			if (drawerLayout.isDrawerOpen(drawerList)) {
				drawerLayout.closeDrawer(drawerList);
			} else {
				drawerLayout.openDrawer(drawerList);
			}
			result = super.onOptionsItemSelected(item);
		} else {
			switch (item.getItemId()) {
			case R.id.action_settings: {
				final Intent myIntent = new Intent(this, PrefefencesActivity.class);
				startActivityForResult(myIntent, 2);
				result = true;
				break;
			}
			case R.id.refresh:
				refreshProcesses();
				result = true;
				break;
			case R.id.settings:
				final Intent myIntent2 = new Intent(this, PrefefencesActivity.class);
				startActivityForResult(myIntent2, 2);
				result = true;
				break;
			case R.id.config:
				final Intent myIntent3 = new Intent(this, DeviceConfigurationActivity.class);
				startActivity(myIntent3);
				result = true;
				break;
			case R.id.schedule:
				openScheduler();
				result = true;
				break;
			case R.id.about:
				final Intent myIntent4 = new Intent(this, AboutActivity.class);
				startActivityForResult(myIntent4, 3);
				result = true;
				break;
			case R.id.help:
				if (!isLimitedVersion) {
					final Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(helpUrl));
					startActivity(myIntent);
				} else {
					final Intent myIntent = new Intent(this, AboutActivity.class);
					startActivityForResult(myIntent, 3);
				}
				result = true;
				break;
			case R.id.exit:
				exitApp();
				result = true;
				break;
			case R.id.removeads:
				try {
					final Intent myIntent = new Intent(Intent.ACTION_VIEW);
					myIntent.setData(Uri.parse(marketUrl));
					startActivity(myIntent);
				} catch (Exception e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webMarketUrl)));
				}
				result = true;
				break;
			case R.id.moreapps:
				try {
					final Intent myIntent = new Intent(Intent.ACTION_VIEW);
					myIntent.setData(Uri.parse(moreAppsUrl));
					startActivity(myIntent);
					result = true;
				} catch (Exception e1) {
					result = false;
				}
				break;
			default:
				result = false;
			} // end switch
		}
		return result;
	}

	@Override
	public void onPause() {
		// Pauses the ad view with the activity.
		if (adView != null) {
			this.adView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Syncs the toggle only after the restored state is applied, so the indicator matches
		// whether the drawer is open.
		super.onPostCreate(savedInstanceState);
		drawerToggle.syncState();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// When menuHidden is true, every options item is hidden.
		boolean visible = !menuHidden;

		for (int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setVisible(visible);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRestart() {
		super.onRestart();

		// Rebinds the service. The button text and list refresh follow the capture state: the list
		// reloads only when no capture runs. The analysis task then runs again in either case.
		bindLoggerService();
		mainList = getListView();

		boolean isServiceReady = CPULoggerService.isReady();
		if (isServiceReady) {
			String stxt = getString(R.string.recordactivity_stop);
			quickStartButton.setText(stxt);
		} else {
			refreshProcesses();
			String stxt = getString(R.string.recordactivity);
			quickStartButton.setText(stxt);
		}

		if (debugLog) {
			DeviceUtils.deleteLogIfTooLarge();
		}

		ProcessAnalysisTask task = new ProcessAnalysisTask(this, this);
		task.execute();
	}

	@Override
	public void onResume() {
		super.onResume();

		// When unlicensed and the installer name is not GOOGLE, the app shuts down the same way
		// exitApp does, without finishing. It then shows a dialog whose OK is handled by
		// ExitDialogListener.
		if (unlicensed && !DeviceUtils.getInstallerName(this).equals(installerGoogle)) {
			try {
				sendToService(32);
			} catch (Exception e) { /**/ }
			try {
				unbindLoggerService();
			} catch (Exception e) { /**/ }
			try {
				stopService(new Intent(BigBrotherActivity.this, CPULoggerService.class));
			} catch (Exception e) { /**/ }
			try {
				stopService(new Intent(BigBrotherActivity.this, LiveService.class));
			} catch (Exception e) { /**/ }

			try {
				DeviceUtils.cleanupOnExit();
			} catch (Exception e) { /**/ }

			String message = getString(R.string.unlicensed_dialog_body);
			final AlertDialog.Builder dialog = new AlertDialog.Builder(BigBrotherActivity.this);
			String title = getString(R.string.information);
			dialog.setTitle(title);
			dialog.setMessage(message);

			String negativeLabel = getString(R.string.OK);
			dialog.setNegativeButton(negativeLabel, new ExitDialogListener(this));
			dialog.show();
		} else {

			final String strLastRunTime = DeviceUtils.getLastRunTime(getApplicationContext());
			updateLastAnalysis(strLastRunTime);

			// Small and normal screens are locked to portrait; larger ones follow the sensor.
			if (DeviceUtils.isSmallScreen(this) || DeviceUtils.isNormalScreen(this)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
			}

			if (isLimitedVersion) {
				DeviceUtils sys = new DeviceUtils();
				// The same donation counter as onCreate, but the dialog appears only once the
				// stored value is above 15.
				int mDonation = DeviceUtils.getIntPreference("donation", this, 0);
				if (mDonation > 15) {
					mDonation = 0;
					DeviceUtils.putIntPreference("donation", mDonation, this);
					new InfoWebDialog(this, 5).show();
				}
				mDonation++;
				DeviceUtils.putIntPreference("donation", mDonation, this);
			}

			if (adView != null) {
				this.adView.resume();
			}

			bindLoggerService();
			DeviceUtils sys = new DeviceUtils();
			// When the stored release_notes number differs from the version code, which includes a
			// first run where it is 0, settings are reset to defaults in memory and in
			// preferences. Reminder counters are cleared, and btnDontShowAgain is removed so the
			// start dialog shows again. The version code is then stored and InfoWebDialog type 2
			// is shown.
			int mreleaseCount = DeviceUtils.getIntPreference("release_notes", this, 0);
			if (mreleaseCount != DeviceUtils.getVersionCode(this)) {
				int spinCI = defaultCaptureInterval;
				int asCPU = defaultAutoSaverCpu;
				int asCPUTime = defaultAutoSaverTime;
				int spinTime = defaultSpinTime;
				String spinBattTimeLimit = getString(R.string.mnuBattTemp106);
				autoSaverCpu = asCPU;
				autoSaverCpuTime = asCPUTime;
				battTempLimit = spinBattTimeLimit;
				batterySaverOn = false;
				autoStopMs = spinTime * 1000;
				captureIntervalMin = spinCI;
				debugLog = true;
				autoStartDelay = defaultDelay;
				recordingTimeMs = (defaultRecordingTime * 1000);
				snapshotMode = snapshotOffValue;
				maxProcesses = defaultMaxProcs;
				maxSnapshotCount = defaultSnapshotCount;

				if (isLimitedVersion) {
					captureIntervalMin = defaultCaptureInterval;
					maxSnapshotCount = defaultSnapshotCount;
					// The limited version shows at most 15 processes in memory, while the stored
					// preference still gets defaultMaxProcs.
					maxProcesses = 15;
				}

				String lang = getResources().getConfiguration().locale.getLanguage().toLowerCase();
				String ct = getResources().getConfiguration().locale.getCountry().toLowerCase();
				// The temperature unit follows the locale: English with country US selects
				// Fahrenheit, and any other locale selects Celsius.
				if (lang.equals("en") && ct.equals("us")) {
					DeviceUtils.putStringPreference("spinTempFormat", "Fahrenheit", this);
					tempUnit = tempUnitFahrenheit;
				} else {
					tempUnit = tempUnitCelsius;
					DeviceUtils.putStringPreference("spinTempFormat", "Celsius", this);
				}
				DeviceUtils.removePreference("cputemp_notsupported", getApplicationContext());
				DeviceUtils.putBooleanPreference("debug_log", true, this);
				DeviceUtils.putStringPreference("spinMaxProcShowCount", defaultMaxProcs + "", this);
				DeviceUtils.putStringPreference("delayAutoStart", defaultDelay + "", this);
				DeviceUtils.putStringPreference("spinCaptureInterval", defaultCaptureInterval + "", this);
				DeviceUtils.putStringPreference("spinTime", defaultSpinTime + "", this);
				DeviceUtils.putStringPreference("spinASCPU", defaultAutoSaverCpu + "", this);
				DeviceUtils.putStringPreference("spinASCPUTime", defaultAutoSaverTime + "", this);
				DeviceUtils.putBooleanPreference("checkBatterySaver", false, this);
				DeviceUtils.putStringPreference("spinBattTemp", getString(R.string.mnuBattTemp106), this);
				DeviceUtils.putStringPreference("spinTimeRecording", defaultRecordingTime + "", this);
				DeviceUtils.putStringPreference("spinMaxSnapshotCount", defaultSnapshotCount + "", this);
				DeviceUtils.putIntPreference("batterytempreminder", 0, this);
				DeviceUtils.putIntPreference("cputempreminder", 0, this);
				DeviceUtils.putIntPreference("reportreminder", 0, this);
				DeviceUtils.putIntPreference("release_notes", DeviceUtils.getVersionCode(this), this);
				DeviceUtils.removePreference("btnDontShowAgain", this);
				final InfoWebDialog dlg = new InfoWebDialog(this, 2);
				dlg.show();
			}

			// During a capture the status line says so. The process list is refreshed on every
			// resume that reaches this branch.
			boolean isServiceReady = CPULoggerService.isReady();
			if (isServiceReady) {
				progressBar.setText(getString(R.string.txtStatusCaptureinprogress));
			}
			refreshProcesses();
			if (debugLog) {
				DeviceUtils.deleteLogIfTooLarge();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void setTitle(CharSequence title) {
		// Only currentTitle changes; originalTitle keeps the title captured in onCreate.
		currentTitle = title;
		getActionBar().setTitle(currentTitle);
	}

}
