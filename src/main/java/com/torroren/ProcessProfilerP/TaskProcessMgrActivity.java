/*
 * Drives the task manager screen. refreshProcesses rebuilds the shared ProcessDataSet from the
 * running processes, their CPU jiffies from /proc, their memory PSS and per-uid traffic, and then
 * hands off to the ProcessListHandler. Header clicks, the advanced check box, taps, swipes and
 * returning from settings all change the data set or the preferences. Each of them then removes
 * any pending refreshTask before posting it again, so only one refresh is ever queued. Settings
 * travel to ProcessSettings as intent extras and are written back to the prefsName file on return.
 * The ignore list is kept both in that file and in PrefsHelper.excludedProcesses.
 */
package com.torroren.ProcessProfilerP;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torroren.ProcessProfilerP.data.DeviceUtils;
import com.torroren.ProcessProfilerP.data.NetworkSample;
import com.torroren.swipe.ListSwipeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Task manager: lists the running app processes with their memory, CPU share and network rate,
 * refreshed every 1, 2 or 4 seconds. Rows are swiped left to end a process and right to ignore
 * it; a tap runs the default tap action or opens the action menu.
 */
public class TaskProcessMgrActivity extends SherlockListActivity {

	/** Name of the preferences file that holds this screen's settings. */
	static String prefsName = TaskProcessMgrActivity.class.getSimpleName();

	/**
	 * These are static toggle states for the three header sorts, flipped by the header click
	 * listeners; being static, they survive a new instance of this activity.
	 */
	static boolean nameSortFlipped = false;
	static boolean memorySortFlipped = false;
	static boolean cpuSortFlipped = false;

	/**
	 * Request code that onActivityResult matches to pick out the settings screen's result.
	 */
	private static final int SETTINGS_REQUEST = 1;
	private static final int MENU_SETTINGS = 1;

	TaskManagerListAdapter adapter;
	ListView listView;
	/**
	 * A ProcessListHandler bound to this activity. refreshTask and messages 1, 201 and 202 all go
	 * through it, so removing them here stops the refresh cycle.
	 */
	Handler handler;
	/**
	 * This may be null while no updater exists. onPause only sets its cancelled flag, so it stops
	 * at its next item rather than at once.
	 */
	TaskManagerResourceUpdater resourceUpdater;
	ProcessDataSet dataSet;
	CheckBox advancedCheckBox;
	View networkHeader;
	/**
	 * Process names that are hidden, or still listed, depending on ignore_action. New names are
	 * appended to the end; the list is sorted only when it is loaded.
	 */
	ArrayList<String> ignoreList;
	/**
	 * Maps each process name to the receive and send rates from the latest refresh. updateTraffic
	 * rebuilds it from empty each time.
	 */
	HashMap<String, NetworkSample> trafficSnapshots;
	/** System-wide CPU jiffies between the last two refreshes. */
	long totalCpuTime;

	private TextView memHeader, cpuHeader;
	/**
	 * The sum of the two readCpuTimes values at the previous refresh. A value of 0 means no
	 * earlier sample, so the first refresh reports totalCpuTime 0.
	 */
	private long lastCpuTotal;
	/**
	 * The elapsedRealtime, in ms, of the last traffic sample; it stays 0 until the first sample is
	 * taken.
	 */
	private long lastTrafficTime;
	/**
	 * Receive and send byte totals per uid at the previous sample. The whole map is replaced each
	 * refresh, so uids that are no longer running drop out.
	 */
	private HashMap<Integer, long[]> lastTraffic = new HashMap<Integer, long[]>();

	/** Rebuilds the data set, then sends message 1, which shows it and schedules the next run. */
	Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			refreshProcesses();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_mgr);

		// The data set, traffic map, ignore list and handler are made before the listeners and
		// adapter that use them.
		dataSet = new ProcessDataSet();
		trafficSnapshots = new HashMap<String, NetworkSample>();
		// loadIgnoreList also refills PrefsHelper.excludedProcesses, so the shared copy matches
		// from the start.
		ignoreList = loadIgnoreList();
		handler = new ProcessListHandler(this);

		memHeader = (TextView) findViewById(R.id.txtHeaderMem);
		cpuHeader = (TextView) findViewById(R.id.txtHeaderCpu);
		networkHeader = findViewById(R.id.txtHeaderNet);
		findViewById(R.id.txtHeaderName).setOnClickListener(new TaskNameHeaderClickListener(this));
		memHeader.setOnClickListener(new TaskMemoryHeaderClickListener(this));
		cpuHeader.setOnClickListener(new TaskCpuHeaderClickListener(this));

		advancedCheckBox = (CheckBox) findViewById(R.id.chkAdvanced);
		// Restores the network column choice that showAdvancedColumns and hideAdvancedColumns save
		// under show_net.
		advancedCheckBox.setChecked(PrefsHelper.getPrefBoolean(this, prefsName, "show_net", false));
		advancedCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// AdvancedCheckRunnable ends in message 1, which schedules the next refresh itself.
				handler.removeCallbacks(refreshTask);
				handler.post(new AdvancedCheckRunnable(TaskProcessMgrActivity.this));
			}
		});

		adapter = new TaskManagerListAdapter(this, this);
		listView = getListView();
		listView.setAdapter(adapter);
		ListSwipeListener swipeListener = new ListSwipeListener(listView, new TaskActionCallback(this));
		listView.setOnTouchListener(swipeListener);
		listView.setOnScrollListener(swipeListener.getScrollListener());

		try {
			// A failure here is only logged, so the rest of the screen is still built.
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} catch (Exception e) {
			DeviceUtils.logException(e.getMessage(), e);
		}

		// The swipe introduction appears on every start until btnSwipeIntro1 holds a nonzero
		// value.
		if (DeviceUtils.getIntPreference("btnSwipeIntro1", this, 0) == 0) {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle(getString(R.string.information));
			b.setMessage(getString(R.string.swipeinformation));
			b.setNegativeButton(getString(R.string.btnDontShowAgain), new SwipeIntroClickListener(this));
			b.setNeutralButton(getString(R.string.close), new SwipeIntroCloseListener(this));
			b.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Removing first keeps a second refresh from being queued when one is already pending.
		handler.removeCallbacks(refreshTask);
		handler.post(refreshTask);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(refreshTask);
		// Messages 1, 201 and 202 are dropped as well, so nothing left pending can update the list
		// or schedule another refresh while the screen is paused.
		handler.removeMessages(1);
		handler.removeMessages(201);
		handler.removeMessages(202);
		if (resourceUpdater != null)
			resourceUpdater.cancelled = true;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		ProcessItem item = (ProcessItem) l.getItemAtPosition(position);
		if (item == null)
			return;
		// 0 opens the action menu; any other value is the action itself.
		int tapAction = PrefsHelper.getIntPreference(this, prefsName, "default_tap_action", 0);
		// Ending (2) and ignoring (4) go through confirmAction, which may ask first; values 1 and
		// 3 run at once.
		if (tapAction == 2 || tapAction == 4) {
			confirmAction(item, tapAction);
			return;
		} else if (tapAction != 0) {
			applyAction(item, tapAction);
			return;
		}
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		// The raw process name is used until the resource updater has resolved a label.
		b.setTitle(item.label == null ? item.info.processName : item.label);
		// Menu row i is action i + 1; ending and ignoring ask first.
		b.setItems(R.array.task_actions, new TaskActionMenuClickListener(this, true, item));
		b.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, R.string.task_settings);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_SETTINGS) {
			Intent intent = new Intent(this, ProcessSettings.class);
			// The current values go out as extras with the same defaults used elsewhere: interval
			// 2, sort type 0, direction 1, tap and ignore actions 0.
			intent.putExtra("refresh_interval", PrefsHelper.getIntPreference(this, prefsName, "refresh_interval", 2));
			intent.putExtra("sort_order_type", PrefsHelper.getIntPreference(this, prefsName, "sort_order_type", 0));
			intent.putExtra("sort_direction", PrefsHelper.getIntPreference(this, prefsName, "sort_direction", 1));
			intent.putExtra("default_tap_action", PrefsHelper.getIntPreference(this, prefsName, "default_tap_action", 0));
			intent.putExtra("ignore_action", PrefsHelper.getIntPreference(this, prefsName, "ignore_action", 0));
			// An empty list is not sent; ProcessSettings and onActivityResult both treat a missing
			// extra as an empty list.
			if (!ignoreList.isEmpty())
				intent.putStringArrayListExtra("ignore_list", new ArrayList<String>(ignoreList));
			startActivityForResult(intent, SETTINGS_REQUEST);
			return true;
		}
		// Any other item closes the screen, including the up button enabled in onCreate.
		finish();
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result from the settings screen that carries data is applied.
		if (requestCode != SETTINGS_REQUEST || resultCode != RESULT_OK || data == null)
			return;
		SharedPreferences.Editor editor = getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
		String[] keys = { "refresh_interval", "sort_order_type", "sort_direction", "default_tap_action", "ignore_action" };
		for (String key : keys) {
			// Only keys present in the result are written, so a setting missing from the result
			// keeps its stored value.
			if (data.hasExtra(key))
				editor.putInt(key, data.getIntExtra(key, 0));
		}
		editor.commit();
		// The settings screen drops the extra when the last entry is removed.
		ArrayList<String> kept = data.getStringArrayListExtra("ignore_list");
		ignoreList = kept == null ? new ArrayList<String>() : kept;
		saveIgnoreList();
		// The refresh runs at once, so new sort, interval and ignore choices show without waiting
		// for the next cycle.
		handler.removeCallbacks(refreshTask);
		handler.post(refreshTask);
	}

	/**
	 * Runs an action on a process at once: 1 its app details, 2 end it, 3 open its real-time
	 * chart, 4 add it to the ignore list.
	 */
	void applyAction(ProcessItem item, int action) {
		if (item == null || item.info == null)
			return;
		String processName = item.info.processName;
		// For "com.app:remote" the package is "com.app". A name with no colon, or one that starts
		// with a colon, is used whole.
		String packageName = processName.indexOf(':') > 0 ? processName.substring(0, processName.indexOf(':')) : processName;
		switch (action) {
		case 1:
			startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)));
			break;
		case 2:
			// The pid is passed as its decimal string form together with the process name for the
			// toast.
			DeviceUtils.killProcessWithToast(String.valueOf(item.info.pid), processName, this);
			break;
		case 3: {
			Intent chart = new Intent(this, RealTimeProcessChartActivity.class);
			chart.putExtra("process_name", item.label == null ? processName : item.label);
			chart.putExtra("process_package", processName);
			chart.putExtra("process_id", item.info.pid);
			chart.putExtra("process_package2", packageName);
			startActivity(chart);
			break;
		}
		case 4:
			// Duplicates are skipped, so the saved set and the list stay the same size.
			if (!ignoreList.contains(processName)) {
				ignoreList.add(processName);
				saveIgnoreList();
			}
			break;
		// An unknown action returns before the refresh, so nothing is re-posted.
		default:
			return;
		}
		handler.removeCallbacks(refreshTask);
		handler.post(refreshTask);
	}

	/** Sorts the data set and keeps the order for later refreshes. */
	void applySort(int orderType, int direction) {
		// The saved order is what refreshProcesses and the resource updater sort by later.
		dataSet.sort(orderType, direction);
		getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putInt("sort_order_type", orderType)
				.putInt("sort_direction", direction).commit();
	}

	/** The advanced column is the network rate. */
	void showAdvancedColumns() {
		// The choice is saved first so the next start restores it; notifyDataSetChanged makes the
		// adapter redraw its rows for the new column state.
		getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putBoolean("show_net", true).commit();
		networkHeader.setVisibility(View.VISIBLE);
		adapter.notifyDataSetChanged();
	}

	void hideAdvancedColumns() {
		getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putBoolean("show_net", false).commit();
		// INVISIBLE rather than GONE keeps the header's space in the layout, so the other headers
		// do not move.
		networkHeader.setVisibility(View.INVISIBLE);
		adapter.notifyDataSetChanged();
	}

	/** Shows the headers of the visible columns. */
	void updateColumnHeaders() {
		// show_mem and show_cpu are kept in the same file that ProcessSettings points its check
		// boxes at.
		memHeader.setVisibility(PrefsHelper.getPrefBoolean(this, prefsName, "show_mem") ? View.VISIBLE : View.INVISIBLE);
		cpuHeader.setVisibility(PrefsHelper.getPrefBoolean(this, prefsName, "show_cpu") ? View.VISIBLE : View.INVISIBLE);
		networkHeader.setVisibility(PrefsHelper.getPrefBoolean(this, prefsName, "show_net", false) ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Asks before an action on the swiped row at position; the neutral button stops the question
	 * for prefKey.
	 */
	static void showConfirmDialog(TaskProcessMgrActivity activity, String message, String prefKey, int position, int action) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle(activity.getString(R.string.information));
		dialog.setMessage(message);
		dialog.setNeutralButton(activity.getString(R.string.btnDontShowAgain), new SwipeConfirmDontAskListener(activity, prefKey));
		// Only OK runs the action, on the row at position; cancel does nothing to the row.
		dialog.setPositiveButton(activity.getString(R.string.OK), new ItemActionClickListener(activity, position, action));
		dialog.setNegativeButton(activity.getString(R.string.cancel), new NoOpDialogClickListener(activity));
		dialog.show();
	}

	/**
	 * Ends (2) or ignores (4) a tapped process, first asking as a swipe does unless that question
	 * was turned off.
	 */
	void confirmAction(ProcessItem item, int action) {
		// Any nonzero value stored under the key means the question was turned off, and the action
		// runs at once.
		String prefKey = action == 2 ? "btnKillTask1" : "btnIgnoreTask2";
		if (DeviceUtils.getIntPreference(prefKey, this, 0) != 0) {
			applyAction(item, action);
			return;
		}
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getString(R.string.information));
		dialog.setMessage(getString(action == 2 ? R.string.killwarning : R.string.ignorewarning));
		dialog.setNeutralButton(getString(R.string.btnDontShowAgain), new TaskActionConfirmDontAskListener(this, prefKey));
		dialog.setPositiveButton(getString(R.string.OK), new ProcessActionClickListener(this, item, action));
		dialog.setNegativeButton(getString(R.string.cancel), new TaskActionConfirmCancelListener(this));
		dialog.show();
	}

	/** Reads the running processes, their CPU time, memory and traffic into the data set. */
	private void refreshProcesses() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningAppProcesses can return null, which is treated here as no processes.
		List<ActivityManager.RunningAppProcessInfo> running = am.getRunningAppProcesses();
		if (running == null)
			running = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		// ignore_action 0 hides ignored processes; any other value keeps them in the list.
		boolean hideIgnored = PrefsHelper.getIntPreference(this, prefsName, "ignore_action", 0) == 0;

		long[] cpuTimes = RealTimeProcessChartActivity.readCpuTimes();
		long cpuTotal = cpuTimes == null ? 0L : cpuTimes[0] + cpuTimes[1];
		// For example, totals of 10000 and then 10250 give totalCpuTime 250, while the very first
		// refresh gives 0 because there is no earlier total.
		totalCpuTime = lastCpuTotal == 0L ? 0L : cpuTotal - lastCpuTotal;
		lastCpuTotal = cpuTotal;

		// getProcessMemoryInfo returns its results in the order of the pids it is given, so
		// memory[i] matches running.get(i).
		int[] pids = new int[running.size()];
		for (int i = 0; i < pids.length; i++)
			pids[i] = running.get(i).pid;
		Debug.MemoryInfo[] memory = null;
		try {
			memory = am.getProcessMemoryInfo(pids);
		} catch (Exception e) {
			DeviceUtils.logException(e.getMessage(), e);
		}

		updateTraffic(running);

		// The lock is taken because the resource updater reads and writes processMap from its own
		// thread.
		synchronized (dataSet) {
			dataSet.processList.clear();
			for (int i = 0; i < running.size(); i++) {
				ActivityManager.RunningAppProcessInfo info = running.get(i);
				// A skipped process still advances i, so memory[i] stays aligned with
				// running.get(i) for the rows that are kept.
				if (hideIgnored && ignoreList.contains(info.processName))
					continue;
				// Items are kept by name so labels and icons resolved earlier stay.
				ProcessItem item = (ProcessItem) dataSet.processMap.get(info.processName);
				if (item == null)
					item = new ProcessItem();
				item.info = info;
				// The previous reading is kept so the difference over one refresh is available
				// next to totalCpuTime.
				item.lastCpuTime = item.cpuTime;
				item.cpuTime = readProcessCpuTime(info.pid);
				long kb = 0L;
				// If the memory call failed, memory stays null and every row shows 0KB.
				if (memory != null && i < memory.length && memory[i] != null)
					kb = memory[i].getTotalPss();
				item.memory = kb;
				// For example, 2560 KB shows as 2.5MB and 1023 KB as 1023KB.
				item.memText = kb >= 1024L ? String.format("%.1fMB", kb / 1024f) : kb + "KB";
				dataSet.processList.add(item);
			}
			// Sorting under the lock with the stored order means the list is already ordered when
			// message 1 is handled.
			dataSet.sort(PrefsHelper.getIntPreference(this, prefsName, "sort_order_type", 0),
					PrefsHelper.getIntPreference(this, prefsName, "sort_direction", 1));
		}
		handler.sendEmptyMessage(1);
	}

	/** Fills trafficSnapshots with each process's uid rates in bytes per second. */
	private void updateTraffic(List<ActivityManager.RunningAppProcessInfo> running) {
		long now = SystemClock.elapsedRealtime();
		// The first call measures from 0, but no rate is taken then because lastTrafficTime is
		// still 0.
		long elapsedMs = now - lastTrafficTime;
		HashMap<Integer, long[]> current = new HashMap<Integer, long[]>();
		trafficSnapshots.clear();
		for (ActivityManager.RunningAppProcessInfo info : running) {
			// Several processes can share a uid. Its totals are read once per refresh and reused,
			// so each of those processes shows the uid's whole rate.
			long[] totals = current.get(info.uid);
			if (totals == null) {
				// TrafficStats reports -1 when a uid's count is unsupported, and clamping keeps
				// that out of the differences.
				totals = new long[] { Math.max(0L, TrafficStats.getUidRxBytes(info.uid)),
						Math.max(0L, TrafficStats.getUidTxBytes(info.uid)) };
				current.put(info.uid, totals);
			}
			long[] last = lastTraffic.get(info.uid);
			NetworkSample sample = new NetworkSample();
			// A sample taken on the first run, or for a uid that is new since the last run, keeps
			// its default rates.
			if (last != null && lastTrafficTime != 0L && elapsedMs > 0L) {
				// For example, 50000 more bytes over 2000 ms gives 50000 * 1000 / 2000 = 25000
				// bytes per second. A counter that went down is clamped to 0.
				sample.setRxRate(Math.max(0L, (totals[0] - last[0]) * 1000L / elapsedMs));
				sample.setTxRate(Math.max(0L, (totals[1] - last[1]) * 1000L / elapsedMs));
			}
			trafficSnapshots.put(info.processName, sample);
		}
		lastTraffic = current;
		lastTrafficTime = now;
	}

	/** utime + stime of /proc/<pid>/stat, or 0 when it cannot be read. */
	private static long readProcessCpuTime(int pid) {
		String line = DeviceUtils.readFileContents("/proc/" + pid + "/stat");
		// A missing or malformed line ends in the catch and yields 0.
		try {
			// The command name is in parentheses and may hold spaces; fields follow the last ')'.
			String[] fields = line.substring(line.lastIndexOf(')') + 1).trim().split("\\s+");
			// fields[0] is the state (field 3), so utime (field 14) is fields[11], stime fields[12].
			return Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
		} catch (Exception e) {
			return 0L;
		}
	}

	private ArrayList<String> loadIgnoreList() {
		// The names are stored as a set, so their order is lost; the list is sorted when it is
		// loaded.
		Set<String> names = getSharedPreferences(prefsName, Context.MODE_PRIVATE).getStringSet("ignore_list", null);
		ArrayList<String> list = names == null ? new ArrayList<String>() : new ArrayList<String>(names);
		Collections.sort(list);
		PrefsHelper.excludedProcesses.clear();
		PrefsHelper.excludedProcesses.addAll(list);
		return list;
	}

	private void saveIgnoreList() {
		// Saving as a set drops duplicates. commit writes synchronously, and then the shared
		// PrefsHelper copy is made to match.
		getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
				.putStringSet("ignore_list", new HashSet<String>(ignoreList)).commit();
		PrefsHelper.excludedProcesses.clear();
		PrefsHelper.excludedProcesses.addAll(ignoreList);
	}

	/**
	 * Settings of the task manager. It edits the intent it was started with and returns it: the
	 * dialog listeners put each choice into that intent and then update the matching summary. The
	 * column check boxes are kept in the task manager's preferences file.
	 */
	public static class ProcessSettings extends PreferenceActivity implements Preference.OnPreferenceClickListener {

		/**
		 * The launching intent. Its extras are the working copy of every setting, and finish
		 * returns it as the result.
		 */
		private Intent intent;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Points this screen's own preferences at the task manager's file, so the column check
			// boxes there are what updateColumnHeaders reads.
			getPreferenceManager().setSharedPreferencesName(prefsName);
			addPreferencesFromResource(R.xml.preferences_task_mgr);
			intent = getIntent();
			String[] keys = { "refresh_interval", "sort_order_type", "sort_direction", "default_tap_action",
					"ignore_action", "ignore_list" };
			for (String key : keys)
				findPreference(key).setOnPreferenceClickListener(this);
			updateRefreshSummary();
			updateSortOrderSummary();
			updateSortDirectionSummary();
			updateTapSummary();
			updateIgnoreActionSummary();
			updateIgnoreListSummary();
		}

		@Override
		public boolean onPreferenceClick(Preference preference) {
			String key = preference.getKey();
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle(preference.getTitle());
			if ("refresh_interval".equals(key)) {
				b.setSingleChoiceItems(R.array.task_refresh_interval, intent.getIntExtra(key, 2),
						new RefreshIntervalClickListener(this, intent));
			} else if ("sort_order_type".equals(key)) {
				b.setSingleChoiceItems(R.array.task_sort_order, intent.getIntExtra(key, 0),
						new SortOrderClickListener(this, intent));
			} else if ("sort_direction".equals(key)) {
				// The stored direction is 1 or -1, but the dialog rows are 0 and 1: direction 1
				// selects row 0 and any other value selects row 1.
				b.setSingleChoiceItems(R.array.task_sort_direction, intent.getIntExtra(key, 1) == 1 ? 0 : 1,
						new SortDirectionClickListener(this, intent));
			} else if ("default_tap_action".equals(key)) {
				b.setSingleChoiceItems(R.array.task_tap_labels, intent.getIntExtra(key, 0),
						new TapActionClickListener(this, intent));
			} else if ("ignore_action".equals(key)) {
				b.setSingleChoiceItems(R.array.task_ignore_action_labels, intent.getIntExtra(key, 0),
						new IgnoreActionClickListener(this, intent));
			} else {
				ArrayList<String> names = intent.getStringArrayListExtra("ignore_list");
				if (names == null)
					names = new ArrayList<String>();
				// All rows start unchecked, and the same array object is passed to both the choice
				// listener and the remove listener.
				boolean[] checked = new boolean[names.size()];
				b.setMultiChoiceItems(names.toArray(new String[names.size()]), checked,
						new ProcessSettingsChoiceListener(this, checked));
				b.setPositiveButton(R.string.task_remove, new IgnoreListClickListener(this, names, checked, intent));
				// A null listener makes cancel just close the dialog.
				b.setNegativeButton(R.string.cancel, null);
			}
			b.show();
			return true;
		}

		void updateRefreshSummary() {
			setSummary("refresh_interval", R.array.task_refresh_interval, intent.getIntExtra("refresh_interval", 2));
		}

		void updateSortOrderSummary() {
			setSummary("sort_order_type", R.array.task_sort_order, intent.getIntExtra("sort_order_type", 0));
		}

		void updateSortDirectionSummary() {
			setSummary("sort_direction", R.array.task_sort_direction, intent.getIntExtra("sort_direction", 1) == 1 ? 0 : 1);
		}

		void updateTapSummary() {
			setSummary("default_tap_action", R.array.task_tap_labels, intent.getIntExtra("default_tap_action", 0));
		}

		void updateIgnoreActionSummary() {
			setSummary("ignore_action", R.array.task_ignore_action_labels, intent.getIntExtra("ignore_action", 0));
		}

		void updateIgnoreListSummary() {
			ArrayList<String> names = intent.getStringArrayListExtra("ignore_list");
			// With no list the summary is cleared; otherwise the names are joined, for example "a,
			// b".
			findPreference("ignore_list").setSummary(names == null ? null : TextUtils.join(", ", names));
		}

		private void setSummary(String key, int labelsId, int index) {
			String[] labels = getResources().getStringArray(labelsId);
			// An index outside the label array leaves the summary unchanged.
			if (index >= 0 && index < labels.length)
				findPreference(key).setSummary(labels[index]);
		}

		@Override
		public void finish() {
			// Every way of leaving, including the back key, returns RESULT_OK with the edited
			// intent, so onActivityResult applies whatever is in it.
			setResult(RESULT_OK, intent);
			super.finish();
		}
	}
}
