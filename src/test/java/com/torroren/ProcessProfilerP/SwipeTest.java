/*
 * Drives the main screen's process list with synthetic touch streams to check how swipes are told
 * apart and what each one does. drag builds a stream across the first row and lets the looper
 * settle afterwards. The test records history rows for one package and registers a running process
 * for it. It then checks that a slow drag does nothing, that a left swipe asks before killing and
 * stores the "don't show again" choice, and that a right swipe deletes the package's rows from
 * history.
 */
package com.torroren.ProcessProfilerP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.torroren.ProcessProfilerP.data.SampleRow;
import com.torroren.ProcessProfilerP.data.ProfilerDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.Collections;

/** The swipe gestures of com.torroren.swipe on the main screen's process list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SwipeTest {

	@Before
	public void setUp() {
		Host.fresh();
	}

	@After
	public void tearDown() {
		Host.shutdown();
	}

	/** A finger drag across the first row, from x0 to x1 in steps of 50 px every 30 ms. */
	static void drag(ListView list, int x0, int x1) {
		drag(list, x0, x1, false);
	}

	/** The same, holding still at x1 before lifting when hold is set, so that it is no fling. */
	static void drag(ListView list, int x0, int x1, boolean hold) {
		// Always the first visible row. y is its vertical centre in screen coordinates, and the x
		// offsets are added to its left edge.
		View row = list.getChildAt(0);
		int[] at = new int[2];
		row.getLocationOnScreen(at);
		float y = at[1] + row.getHeight() / 2f;
		long t0 = SystemClock.uptimeMillis();
		long t = t0;
		list.dispatchTouchEvent(MotionEvent.obtain(t0, t, MotionEvent.ACTION_DOWN, at[0] + x0, y, 0));
		// Worked: drag(list, 650, 100) steps by -50 from 600 down to 100, which is eleven moves 30
		// ms apart, and lifts at 360 ms.
		int step = x1 > x0 ? 50 : -50;
		for (int x = x0 + step; step > 0 ? x <= x1 : x >= x1; x += step) {
			t += 30;
			list.dispatchTouchEvent(MotionEvent.obtain(t0, t, MotionEvent.ACTION_MOVE, at[0] + x, y, 0));
		}
		if (hold) {
			// A 300 ms pause at x1 leaves no speed at lift-off.
			t += 300;
			list.dispatchTouchEvent(MotionEvent.obtain(t0, t, MotionEvent.ACTION_MOVE, at[0] + x1, y, 0));
		}
		t += 30;
		list.dispatchTouchEvent(MotionEvent.obtain(t0, t, MotionEvent.ACTION_UP, at[0] + x1, y, 0));
		// Two seconds of main-looper time let animations and dialogs settle before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	static int rows(String packageName) {
		// Counts history rows by package_name, not by process name.
		return ProfilerDatabase.countRows("select count(*) from torroren_analysis where package_name='" + packageName + "'");
	}

	@Test
	public void leftKillsRightDeletesFromHistoryFirstThroughTheConfirmation() {
		SampleRow sync = MainScreenTest.row("s1", 60000, "com.example.mail:sync", 30, 4096);
		// The process name keeps its suffix while the row's package is the plain package, so
		// deleting by package must still reach this row.
		sync.packageName = "com.example.mail";
		MainScreenTest.record("s1", sync);
		Host.prefs().edit().putInt("btnSwipeIntroMain", 1).commit();
		ActivityManager.RunningAppProcessInfo running = new ActivityManager.RunningAppProcessInfo("com.example.mail:sync", 4242, null);
		// Pid 4242 is the process a left swipe is expected to kill.
		shadowOf((ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(running));
		BigBrotherActivity a = Host.launch().get();
		ListView list = a.getListView();
		// Drops dialogs shown at launch, so lookups only see dialogs opened by the swipes.
		ShadowDialog.reset();

		// a short slow drag is no swipe
		drag(list, 600, 450, true);
		// Worked: 600 to 450 with the hold moves 150 px and ends still, and no dialog appears.
		assertTrue(MainScreenTest.showing().isEmpty());

		// left: asks first; "don't show again" only stores the choice
		drag(list, 650, 100);
		assertNotNull(MainScreenTest.dialog(a.getString(R.string.killwarning)));
		MainScreenTest.click(MainScreenTest.dialog(a.getString(R.string.killwarning)), DialogInterface.BUTTON_NEUTRAL);
		assertFalse(ShadowProcess.wasKilled(4242));
		// Neutral stores btnKillTaskMain1 as 1 and kills nothing; the next left swipe then kills
		// without asking.
		assertEquals(1, Host.prefs().getInt("btnKillTaskMain1", 0));
		drag(list, 650, 100);
		assertTrue(ShadowProcess.wasKilled(4242));
		assertNull(MainScreenTest.dialog(a.getString(R.string.killwarning)));
		// The row stays after the kill; only deleting from history removes it.
		assertEquals(1, list.getAdapter().getCount());

		// right, as a short fling after the left swipes: asks, and OK removes the process's rows
		// from the history
		drag(list, 300, 450);
		// The drag from 300 to 450 makes three moves over 90 ms and lifts at 120 ms.
		MainScreenTest.click(MainScreenTest.dialog(a.getString(R.string.DeleteFromHistory)), DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, rows("com.example.mail"));
		assertEquals(0, list.getAdapter().getCount());
	}
}
