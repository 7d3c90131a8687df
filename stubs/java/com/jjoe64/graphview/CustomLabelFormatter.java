// Stand-in for GraphView 3.x, written for this project from its callers: axis label hook.
package com.jjoe64.graphview;

public interface CustomLabelFormatter {
	/** Returns the label for a value, or null to use the graph's default label. */
	String formatLabel(double value, boolean isValueX);
}
