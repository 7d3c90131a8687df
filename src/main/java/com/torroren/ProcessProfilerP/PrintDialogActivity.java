package com.torroren.ProcessProfilerP;

import android.app.Activity;

/**
 * The activity type that PrintDialogHolder refers to.
 */
public class PrintDialogActivity extends Activity {
}
