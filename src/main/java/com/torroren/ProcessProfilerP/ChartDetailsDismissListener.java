/*
 * Dialog button handler that keeps a reference to a chart and takes no action of its own when its
 * button is clicked.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

final class ChartDetailsDismissListener implements
		DialogInterface.OnClickListener {
	ChartDetailsDismissListener(ProcessDetailsChart2 processDetailsChart) {
		chart = processDetailsChart;
	}
	public final void onClick(DialogInterface dialog, int which) {
		
	}
	final ProcessDetailsChart2 chart;
}
