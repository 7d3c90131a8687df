/*
 * Holds only a final reference to a PrintDialogActivity, set at construction.
 */
package com.torroren.ProcessProfilerP;

final class PrintDialogHolder {
	final PrintDialogActivity activity;

	PrintDialogHolder(PrintDialogActivity parent) {
		activity = parent;
	}
}
