/*
 * Shows the current CPU frequency, free memory and a process list, and lets the user kill a listed
 * process from a long-press menu. onCreate loads ads only in the limited version and shows an
 * intro dialog gated by a stored preference. It then starts a ProcessSampler kept in a static
 * field and posts refreshTask one second later, before wiring the views and registering the list
 * for the context menu. updateStats writes the two text views and hands the list refresh to
 * ProcessListUpdateTask on the UI thread. onDestroy stops the sampler and removes any pending
 * refreshTask post.
 */
package com.torroren.ProcessProfilerP;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.torroren.ProcessProfilerP.data.CpuSample;
import com.torroren.ProcessProfilerP.data.DeviceUtils;
import com.torroren.ProcessProfilerP.data.SystemInfo;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

@SuppressLint("NewApi")
public class RealtimeActivity extends SherlockListActivity {


	/**
	 * Static, so it outlives any one activity instance; each onCreate replaces it with a new
	 * sampler built on the new activity.
	 */
	private static ProcessSampler liveCapture = null;
	
	private TextView freqText;
	private TextView memText;
	public ListView listView;
	static boolean enabled = true;
	ProcessListAdapter processAdapter;
	List processes;
	private AdView adView;

	/**
	 * Created while the activity is constructed, so it is bound to that thread's Looper and
	 * refreshTask runs there.
	 */
	final Handler handler = new Handler();

	long lastTickA = 0;
	long lastTickB = 0;

	/**
	 * The same Runnable instance must be passed to removeCallbacks in onCreate and onDestroy,
	 * because removal matches by object identity.
	 */
	private Runnable refreshTask = new RealtimeRefreshTask(this);

	

	/**
	 * Each text view is written only if it is non-null, and both stay null until onCreate looks
	 * them up, so an earlier call skips them. An exception from either read hides the frequency
	 * text and skips the rest of that block for this call.
	 */
	public final void updateStats() {
		/*
		 * CPU FREQ update
		 */
		try {
			if (freqText != null) {
				int freq = SystemInfo.getCurrentCpuFreq();
				// For example, a reading of 1200 shows as "Freq:1200 MHz".
				String tmpout = "Freq:" + freq + " MHz";
				freqText.setText(tmpout);
			} 
			if (memText != null) {
				int freeMem = SystemInfo.getAvailMemoryMb(this);
				String tmpOut2 = "Free Mem:" + freeMem + " MB";
				memText.setText(tmpOut2);
			} 
		} catch (Exception e) {
			freqText.setVisibility(View.INVISIBLE);
		}
		/* Update Process List */

		try {
			// runOnUiThread runs the task at once when already on the UI thread and otherwise
			// posts it, so this is safe to call from a worker thread.
			runOnUiThread(new ProcessListUpdateTask(this));
		} catch (Exception e) {  e.printStackTrace(); }
	}

	/*
	 * * This method handles the long-click of one of the list items
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int pidNumber = 0;
		try {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			// The item id is the index into rt_process_options_list, because onCreateContextMenu
			// added each entry with id i. The third entry therefore has id 2 and maps to
			// menuItems[2].
			int menuItemIndex = item.getItemId();
			String[] menuItems = getResources().getStringArray(
					R.array.rt_process_options_list);
			String menuItemName = menuItems[menuItemIndex];
			View selectedView = info.targetView;
			listView = getListView();
			// info.position is the adapter position of the long-pressed row, and the adapter holds
			// CpuSample items.
			CpuSample smp = (CpuSample) processAdapter.getItem(info.position);
			String pid = smp.getPid();
			String pname = smp.getProcessName();

			// KILL PROCESS
			if (menuItemName.equals(getString(R.string.mnuPOLKillProcess))) {
				// These two process names are never killed; the plaProcOptionsC1 message is shown
				// instead.
				if (!pname.equals("CPU Monitor")
						&& !pname.equals("system_server")) {
					try {
						// The root kill is tried first. Any exception, from parsing or from the
						// root kill, falls back to Process.killProcess with whatever pidNumber holds at
						// that point.
						pidNumber = Integer.valueOf(pid);
						DeviceUtils.killAsRoot(pidNumber);
					} catch (Exception e) {
						Process.killProcess(pidNumber);
						e.printStackTrace();
					}
					Toast.makeText(
							RealtimeActivity.this,
							getString(R.string.plaProcOptionsA1) + ":"
									+ pname + " pid:" + pidNumber + " "
									+ getString(R.string.plaProcOptionsA2),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(RealtimeActivity.this,
							getString(R.string.plaProcOptionsC1),
							Toast.LENGTH_SHORT).show();
				}
			}
			// BRING TO FRONT
			else if (menuItemName.equals(getString(R.string.mnuPOLBringToFront))) {

			}
			// CANCEL
			else if (menuItemName.equals(getString(R.string.cancel))) {
				// Only Cancel consumes the event here. Every other path, including any exception
				// swallowed below, falls through to the superclass.
				return true;
			}

		} catch (Exception e) {
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Window features must be requested before setContentView, which is why this comes
			// first. The progress spinner calls later depend on it.
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		} catch (Exception e) {
		}
		setContentView(R.layout.realtime);
		// Ads load only in the limited version. Otherwise the ad view is hidden if the layout
		// contains one.
		if (BigBrotherActivity.isLimitedVersion) {
		try {
	    adView = (AdView)this.findViewById(R.id.adView);
	    adView.setBackgroundColor(getResources().getColor(R.color.gray4));
	    AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		} catch (Exception e) {
			DeviceUtils.logException("ad", e);}
		} else {
		// no ads
			adView = (AdView)this.findViewById(R.id.adView);
			if (adView != null) {
				adView.setVisibility(View.GONE);
			}
		
		}
		/* Check if intro text checkbox is enabled */
		DeviceUtils utils = new DeviceUtils();
		// The intro dialog appears while the stored value is 0, which is also the default when the
		// preference was never saved.
		int chkenabled = utils.getIntPreference("btnRealtimeIntro",  RealtimeActivity.this, 0);		
		if (chkenabled == 0) {
			String text = getString(R.string.btnRealtimeIntro);

			AlertDialog.Builder b = new AlertDialog.Builder(this);
			
			b.setTitle(getString(R.string.information));
			b.setMessage(text);
			b.setNegativeButton(getString(R.string.btnDontShowAgain),
					new RealtimeIntroClickListener(this));
			b.setNeutralButton(getString(R.string.close),
					new RealtimeDialogDismissListener(this));
			b.show();
		}

		/* begin sampling */
		try {
			// If sampling fails to start, the failure is logged and shown in a toast, and the
			// screen still opens.
			liveCapture = new ProcessSampler(RealtimeActivity.this);
			liveCapture.go();
		} catch (Exception e1) {
			DeviceUtils.logException("Unable to start Live Capture", e1);
			Toast.makeText(RealtimeActivity.this, "Unable to start Live Capture",
					Toast.LENGTH_LONG).show();
			e1.printStackTrace();
		}
		
		// enable a small periodic updater
		handler.removeCallbacks(refreshTask);// remove first to prevent
												// accumulation
		handler.postDelayed(refreshTask, 1000);

		/*
		 * get actionbar if OS is recent enough
		 */
		try {
			// now get the action bar
			final ActionBar actionBar = getActionBar();
			// Any failure in this block, including a null action bar, is logged and the screen
			// carries on without this styling.
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setTitle(R.string.lMainTask);
			actionBar.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.actionbar_background));
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setIcon(new ColorDrawable(getResources().getColor(
					android.R.color.transparent)));
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		} catch (Exception e) {
			DeviceUtils.logException(e.getMessage(), e);
		}

		setProgressBarIndeterminateVisibility(true);
		setProgressBarIndeterminate(true);
		/* get references */
		freqText = (TextView) findViewById(R.id.txtfreq);
		memText = (TextView) findViewById(R.id.txtmem);
		// The field is declared after onCreate, near the context menu code.
		osTasksCheckBox = (CheckBox) findViewById(R.id.checkOSTasks);
		osTasksCheckBox.setOnClickListener(new RealtimeViewClickListener(this));
		runOnUiThread(new RealtimeListSetupTask(this));

		// After registration, a long press builds the menu in onCreateContextMenu and the choice
		// is handled in onContextItemSelected.
		listView = getListView();
		// assign on-long-click-listener on the listItems
		registerForContextMenu(listView);
	} // onCreate

	CheckBox osTasksCheckBox;

	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(getString(R.string.Options));
		// get the text entries of the menuItems to display in the on-hold menu
		String[] menuItems = getResources().getStringArray(
				R.array.rt_process_options_list);
		// Each item's id and order are its array index, and onContextItemSelected relies on this
		// mapping.
		for (int i = 0; i < menuItems.length; i++) {
			menu.add(Menu.NONE, i, i, menuItems[i]);
		}
	}// create context menu

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The sampler is stopped through a static call rather than through liveCapture. The
		// pending refreshTask post is then dropped so it does not run after destruction.
		ProcessSampler.logAndStop("");
		handler.removeCallbacks(refreshTask);
	}

	
	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {
		// Every options item, including home, acts as a back press.
		onBackPressed();
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
