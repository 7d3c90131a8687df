/*
 * Static helpers over named preference files and a process-wide ignore set; each read opens the
 * file in private mode and returns the default when the key is absent.
 */
package com.torroren.ProcessProfilerP;

import android.content.Context;
import android.widget.Toast;

import java.util.HashSet;

/**
 * Reads settings from a named SharedPreferences file (not the default one) and shows short
 * toasts. excludedProcesses holds the names of the processes on the ignore list.
 */
final class PrefsHelper {

	/**
	 * Because the set is static, every caller shares one set; lookups are exact, case-sensitive
	 * matches.
	 */
	static final HashSet<String> excludedProcesses = new HashSet<String>();

	private PrefsHelper() {
	}

	static int getIntPreference(Context context, String prefsFile, String key, int defaultValue) {
		// getInt throws ClassCastException if the key holds a value of another type.
		return context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE).getInt(key, defaultValue);
	}

	/**
	 * The columns these flags switch are shown unless the setting says otherwise.
	 */
	static boolean getPrefBoolean(Context context, String prefsFile, String key) {
		return getPrefBoolean(context, prefsFile, key, true);
	}

	static boolean getPrefBoolean(Context context, String prefsFile, String key, boolean defaultValue) {
		return context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
	}

	static boolean isExcluded(String processName) {
		return excludedProcesses.contains(processName);
	}

	static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
