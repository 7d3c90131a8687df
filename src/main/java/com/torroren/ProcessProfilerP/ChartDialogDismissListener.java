/*
 * Dialog button handler that stores a chart reference and does nothing on click, so pressing the
 * button only closes the dialog.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

final class ChartDialogDismissListener implements
		DialogInterface.OnClickListener {
	ChartDialogDismissListener(ProcessDetailsChart2 processDetailsChart2) {
		chart = processDetailsChart2;
	}
	public final void onClick(DialogInterface dialog, int which) {
		
	}
	final ProcessDetailsChart2 chart;
}
