package com.torroren.ProcessProfilerP;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.torroren.ProcessProfilerP.data.DeviceUtils;
import com.torroren.ProcessProfilerP.data.SampleRow;
import com.torroren.ProcessProfilerP.data.ProfilerDatabase;
import com.torroren.ProcessProfilerP.data.SystemInfo;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

/**
 * This class shows the processes recorded for a set in an Android ListView.
 * <p>
 * Tapping a row opens the process options context menu.<p>
 * The ProcessCursorAdapter controls the appearance of the rows.
 */

@SuppressLint("NewApi")
public class ProcessListActivity extends SherlockListActivity {
	ProcessCursorAdapter adapter;
	public int pendingAction = 0;
	public TextView setNameView;
	private TextView maxCpuView;

	public String setName = null;
	public ListView listView = null;

	public Context activityContext;

	public static String logTagPrefix = "TorroRen_";

	public int bigBrotherRequestCode = 10;
	public boolean exportFlag = false;

	public static int cpuLimitPercent = BigBrotherActivity.autoSaverCpu;

	public static int idleMonitorInterval = 10000;// default

	private AdView adView;

	/**
	 * Reads the row at the given adapter position, which must be a valid index into the current
	 * cursor. Names containing a dot are matched against the running app processes; other names
	 * are resolved to a pid through SystemInfo.
	 */
	private void killProcessAt(int idx) {
		SQLiteCursor sqlCursor = (SQLiteCursor) adapter.getItem(idx);

		String processName = sqlCursor.getString(sqlCursor
				.getColumnIndex("package_name"));

		// check to ensure that an essential process is not killed
		if (processName.equals("system_server")
				|| processName.equals("zygote")) {

			Toast.makeText(this, getString(R.string.plaKillWarning),
					Toast.LENGTH_SHORT).show();
			return;
		} else if (processName.indexOf(".") > 0) {

			ActivityManager manager = (ActivityManager) this
					.getSystemService(ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> procList = manager
					.getRunningAppProcesses();

			// select the process
			boolean killed = false;
			// The name is compared for exact equality, so only the first running process with that
			// name is killed and the loop stops at it.
			int procIdentifier = 0;
			for (int i = 0; i < procList.size(); i++) {
				String currentProcess = procList.get(i).processName;

				if (currentProcess.equals(processName)) {
					procIdentifier = procList.get(i).pid;
					try {
						DeviceUtils.killAsRoot(procIdentifier);
					} catch (Exception e) {

						// If the root kill throws, the kill is retried with the platform call, and
						// the success toast below is shown whichever path ran.
						android.os.Process.killProcess(procIdentifier);
						e.printStackTrace();
					}
					Toast.makeText(
							this,
							getString(R.string.plaProcOptionsA1) + ":"
									+ processName + " pid:" + procIdentifier
									+ " " + getString(R.string.plaProcOptionsA2),
							Toast.LENGTH_SHORT).show();
					killed = true;
					break;
				}
			}
			// Shown when no running process had a matching name.
			if (!killed)// flag message
				Toast.makeText(this,
						getString(R.string.plaProcOptionsB1) + ":"
								+ processName + " "
								+ getString(R.string.plaProcOptionsB2), Toast.LENGTH_SHORT)
						.show();

		} else {
			int pid = 0;
			try {
				// When findPid throws, pid stays 0, so the "not found" toast below is shown after
				// the error toast.
				pid = SystemInfo.findPid(processName);
			} catch (Exception e) {
				// fall through to process not found
				Toast.makeText(this,
						getString(R.string.plaProcOptionsC1) + ":" + e.getMessage(),
						Toast.LENGTH_SHORT).show();
			}

			// check the pid
			if (pid > 0) {

				try {
					DeviceUtils.killAsRoot(pid);
					Toast.makeText(this, getString(R.string.plaProcOptionsD1),
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Toast.makeText(this, getString(R.string.plaProcOptionsE1) + ":"
							+ e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, getString(R.string.plaProcOptionsF1),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Returns "label\n(package)" for the first installed application whose process name equals
	 * procName, or procName unchanged when none matches. When the label lookup fails, the result
	 * starts with the text "null".
	 */
	public final String getProcessLabel(String procName) {
		String appName = procName;
		PackageManager pm = this.getPackageManager();
		List<ApplicationInfo> apps = pm
				.getInstalledApplications(PackageManager.GET_META_DATA);

		for (ApplicationInfo aInfo : apps) {
			try {
				// we use this more complex processName because a process
				// can include more than one "application element"
				if (aInfo.processName.equals(procName)) {
					String pkgName = aInfo.packageName;
					// Set before the label lookup so the package name is kept if a later step
					// throws.
					appName = aInfo.packageName;
					String label = null;
					try {
						ApplicationInfo nameInfo = pm.getApplicationInfo(
								pkgName, PackageManager.GET_META_DATA);
						label = pm.getApplicationLabel(nameInfo).toString();

					} catch (Exception e) {
						// fall through

					}
					appName = label + "\n(" + pkgName + ")";
					break;
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}

		return appName;
	}

	/**
	 * For the underlying data set to appear, the adapter has to
	 * <p>
	 * be "attached" to the viewed entity.
	 * 
	 * @param c
	 */
	public final void showCursor(Cursor c) {
		// Below API 11 the activity manages the cursor's lifecycle; on newer levels the cursor is
		// left to the adapter.
		if (android.os.Build.VERSION.SDK_INT < 11)// deprecated in 3.0 and
													// above
			startManagingCursor(c);

		adapter = new ProcessCursorAdapter(this, c);

		setListAdapter(adapter);

		// The view returned here is discarded; the list's rows come from the adapter set above.
		adapter.newView(this, c, listView);

	}

	/**
	 * Always returns RESULT_OK with the current set name, which may be null, so the caller can
	 * reopen the same set.
	 */
	@Override
	public void finish() {
		Intent data = new Intent();
		// ensure the setName goes forward
		data.putExtra("set_name", setName);
		// return the same name

		setResult(RESULT_OK, data);

		super.finish();
	}

	/**
	 * Returns to the BigBrotherActivity when the result comes back for the
	 * bigBrotherRequestCode, then takes the set name from the launching intent.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result for bigBrotherRequestCode (10) starts BigBrotherActivity. The set name is then
		// re-read from the launching intent whatever the request code was.
		if (requestCode == bigBrotherRequestCode) {
			Intent it = new Intent(activityContext, BigBrotherActivity.class);
			startActivity(it);
		}

		Bundle bundle = getIntent().getExtras();

		if (bundle == null) {
			Toast.makeText(this,
					getString(R.string.plaProcOptionsG1),
					Toast.LENGTH_SHORT).show();
		} else {
			// Get the history based on the set Name
			setName = bundle.getString("set_name");
			setNameView.setText(getString(R.string.plaRecording) + ":" + setName);

			// This intent is built but never sent.
			Intent it2 = new Intent();
			it2.putExtra("set_name", this.setName); // store this data in the
													// intent
		}

	}

	/**
	 * This method follows drilldown on process events to get more details on
	 * each process.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Item ids are the indexes assigned in onCreateContextMenu, so they index the same string
		// array directly. Dispatch compares the localized item text, so the array and the menu
		// string resources must match.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		int menuIndex = item.getItemId();

		String[] menuItems = getResources().getStringArray(
				R.array.process_options_list);
		String menuItemName = menuItems[menuIndex];
		View v = info.targetView;// the view invoked and this passed through.

		listView = getListView();

		if (menuItemName.equals(getString(R.string.mnuPOLShowDetailedGraphs))) {

			ListView lv = listView;
			View itemclickView = findViewById(menuIndex);
			int position = info.position;

			// Get the Cursor row out of this view.
			SQLiteCursor sqlCursor = (SQLiteCursor) adapter.getItem(position);

			// This branch reads the process_name column; the kill and lookup branches read
			// package_name.
			String processName = sqlCursor.getString(sqlCursor
					.getColumnIndex("process_name"));
			SampleRow procRecord = new SampleRow();

			procRecord.processName = processName;
			procRecord.setName = setName;// needed to get to the related Set results
			Intent it = new Intent(this, ProcessDetailsChart2.class);
			it.putExtra("process_name", procRecord.processName);
			it.putExtra("set_name", procRecord.setName);

			// 16 is the request code; it does not equal bigBrotherRequestCode, so the result is
			// handled only by the super call in onActivityResult.
			startActivityForResult(it, 16);

			// remember the set name for the process details.
			DeviceUtils devu = new DeviceUtils();
			devu.putStringPreference("set_name", procRecord.setName, activityContext);

		} else if (menuItemName.equals(getString(R.string.mnuPOLKillProcess))) {
			ListView lv = listView;

			killProcessAt(info.position);

		} else if (menuItemName.equals("Show Memory Usage")) {

		} else if (menuItemName.equals("Show Battery Info")) {

		} else if (menuItemName.equals(getString(R.string.mnuPOLLookupProcess))) {

			// using the position offset index of the menu item
			int position = info.position;

			// Get the Cursor row out of this view.
			SQLiteCursor sqlCursor = (SQLiteCursor) adapter.getItem(position);

			SampleRow procRecord = new SampleRow();

			// retrieve the package name to be appended
			String procName = sqlCursor.getString(sqlCursor
					.getColumnIndex("package_name"));

			// get the process name
			String processLabel = getProcessLabel(procName);

			Intent it = new Intent(activityContext,
					ProcessLookupActivity.class);
			it.putExtra("packageName", procName);
			it.putExtra("processName", processLabel);

			startActivity(it);

		} else if (menuItemName
				.equals(getString(R.string.mnuPOLTweetProcessInfo))) {
			ListView lv = listView;
			View itemclickView = findViewById(menuIndex);
			int position = info.position;

			// Get the Cursor row out of this view.
			SQLiteCursor sqlCursor = (SQLiteCursor) adapter.getItem(position);

			String processName = sqlCursor.getString(sqlCursor
					.getColumnIndex("process_name"));
			String maxCPU = sqlCursor.getString(sqlCursor
					.getColumnIndex("max_cpu"));
			String maxMem = sqlCursor.getString(sqlCursor
					.getColumnIndex("max_mem"));

			// max_mem is divided by 1024 for the MB figure; for example 204800 gives 200. A
			// non-integer value throws NumberFormatException.
			int memMax = Integer.valueOf(maxMem) / 1024;

			String processMsg = "";

			String atTwitter = "@ExampleProfiler";
			processMsg = atTwitter + " detected " + processName
					+ " at " + maxCPU
					+ " percent CPU on my Android " + Build.BRAND + " "
					+ Build.MODEL + " (" + Build.VERSION.RELEASE
					+ "). Memory usage " + String.valueOf(memMax) + " MB.";

			// used for a Twitter message
			String url = "https://twitter.com/intent/tweet?text=" + Uri.encode(processMsg);

			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(i);

		} else if (menuItemName.equals(getString(R.string.mnuPOLUploadtoOnlineDB))) {

			AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
			alertBox.setTitle(R.string.information);
			alertBox.setMessage(getString(R.string.plaUploadWarning));

			alertBox.setPositiveButton(R.string.yes,
					new StartProcessTaskClickListener(this, v));
			alertBox.setNegativeButton(R.string.cancel, new ProcessListDismissListener(this));
			alertBox.show();

		} else if (menuItemName.equals("Cancel")) {
			// Consumes the selection without passing it on. Empty branches above fall through to
			// the super call.
			return true;
		}

		return super.onContextItemSelected(item);
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setContentView must run before the findViewById calls below.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.process_list);
		activityContext = this;

		// getActionBar can return null or be missing on older platforms, so any failure while
		// styling it is logged and otherwise ignored.
		try {
			android.app.ActionBar actionBar = getActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);

			actionBar.setTitle(R.string.plaLayout1);
			actionBar.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.actionbar_background));
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setIcon(new ColorDrawable(getResources().getColor(
					android.R.color.transparent)));

			actionBar.setNavigationMode(android.app.ActionBar.NAVIGATION_MODE_STANDARD);

		} catch (Exception e) {
			DeviceUtils.logException(e.getMessage(), e);
		}

		// showAds
		if (BigBrotherActivity.isLimitedVersion) {
			try {
				adView = (AdView) this.findViewById(R.id.adView);
				adView.setBackgroundColor(getResources().getColor(R.color.gray4));

				AdRequest adRequest = new AdRequest.Builder()
						.build();
				adView.loadAd(adRequest);
				
			} catch (Exception ex) {
				DeviceUtils.logException("ad", ex);
			}
		} else {
			adView = (AdView) this.findViewById(R.id.adView);
			if (adView != null)
				adView.setVisibility(View.GONE);
		}

		// Get the preference value.
		DeviceUtils devUtils = new DeviceUtils();

		// GET FROM SAVER SETTINGS
		idleMonitorInterval = DeviceUtils.getIntPreference(
				"IDLE_CPU_MONITOR_INTERVAL", activityContext, 30);
		ProcessListActivity.cpuLimitPercent = DeviceUtils.getIntPreference(
				"PCT_CPU_LIMIT", activityContext, 60);

		// lookup and link interface parts
		setNameView = (TextView) findViewById(R.id.txtSetName);
		maxCpuView = (TextView) findViewById(R.id.txtCPUmax);// to show the
																// total CPU of
																// the Set

		// Retrieve and store the related resources
		listView = getListView();

		// set the context menu
		registerForContextMenu(listView);

		// ---get the set_name passed in---
		Bundle extras = getIntent().getExtras();

		if (extras == null) {
			Toast.makeText(this, getString(R.string.plaNoDataFoundInCollection),
					Toast.LENGTH_SHORT).show();

		} else {
			// Get the history based on the set Name
			setName = extras.getString("set_name");
			setNameView.setText(getString(R.string.plaRecording) + ": " + setName);

			// The database singleton must be created before it is opened and queried.
			ProfilerDatabase.getInstance(this);

			ProfilerDatabase.openWritable();

			int sumCpu = ProfilerDatabase.sumCpuForSet(setName);

			// constrain the Set of results to 100%
			if (sumCpu > 100)
				sumCpu = 100;

			String maxString = "Total CPU:" + String.valueOf(sumCpu) + "%";

			maxCpuView.setText(maxString);

			// Stored so that onRestart can recover the set name after the activity is stopped.
			DeviceUtils.putStringPreference("setNamePLA", setName, activityContext);

			// trigger the async task for the process collection
			Intent it = new Intent();

			it.putExtra("set_name", this.setName); // store this data in the
													// intent
			new ProcessListLoadTask(this, this, it,
					2, false).execute();
		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(getString(R.string.plaProcOptions));// list of options
		String[] menuItems = getResources().getStringArray(
				R.array.process_options_list);

		for (int i = 0; i < menuItems.length; i++) {
			// The item id and order both equal the array index, which onContextItemSelected relies
			// on.
			menu.add(Menu.NONE, i, i, menuItems[i]);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.process_list_menu, menu);

		return true;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// A tap on a row opens the same context menu as a long press.
		l.showContextMenuForChild(v);// used to allow click from event passed in
										// this Listview object.

	}

	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {
		boolean isHandled = true;

		if (item.getItemId() == R.id.refresh) {

			// trigger the async task for the process collection
			Intent it = new Intent();

			it.putExtra("set_name", this.setName); // store this data in the
													// intent

			DeviceUtils devUtils = new DeviceUtils();
			int sortOption = devUtils.getIntPreference(
					"proc_list_activity_sort", activityContext,
					2);

			new ProcessListLoadTask(this, this, it, sortOption, false)
					.execute();

		} else if (item.getItemId() == R.id.menu_export) {
			// now add the processing request to the AsyncTask

			Intent it = new Intent();

			it.putExtra("set_name", this.setName); // store this data in the
													// intent

			DeviceUtils devUtils = new DeviceUtils();
			int sortOption = devUtils.getIntPreference(
					"proc_list_activity_sort", activityContext,
					2);

			// The true flag requests export; otherwise this matches the refresh branch.
			new ProcessListLoadTask(this, this, it, sortOption, true).execute();

		} else if (item.getItemId() == android.R.id.home) { // Home in Title
															// Bar pressed
			onBackPressed();

		} else
			isHandled = super.onOptionsItemSelected(item);

		return isHandled;

	}

	/**
	 * This method is called when the Activity is re-launched.
	 * <p>
	 * The SetName which identifies this process record is read back from the
	 * preferences.
	 **/
	@Override
	public void onRestart() {
		// Any exception here, including one from super.onRestart, is swallowed.
		try {
			super.onRestart();

			// special settings for retrieve the setnames
			DeviceUtils devu2 = new DeviceUtils();
			String setName = devu2.getStringPreference("setNamePLA", this, null);

			this.setName = setName;
			// This intent is built but never sent.
			Intent data = new Intent();
			data.putExtra("set_name", this.setName); // store this data in the
														// intent

		} catch (Exception ex) {

		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Restores the name saved in onSaveInstanceState and reloads the list with the current
		// exportFlag.
		setName = savedInstanceState.getString("set_name");
		setNameView.setText("Set:" + setName);

		Intent it = new Intent();

		it.putExtra("set_name", this.setName); // store this data in the intent

		new ProcessListLoadTask(this, this, it, 2,
				exportFlag).execute();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// commit the dynamic state of the application, one you want to retain
		outState.putString("set_name", setName);
		super.onSaveInstanceState(outState);
	}

}
