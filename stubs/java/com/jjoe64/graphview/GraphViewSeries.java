// Stand-in for GraphView 3.x, written for this project from its callers: a named, coloured data series.
package com.jjoe64.graphview;

import java.util.ArrayList;
import java.util.List;

public class GraphViewSeries {
	public static class GraphViewSeriesStyle {
		final int color;
		final int thickness;

		public GraphViewSeriesStyle(int color, int thickness) {
			this.color = color;
			this.thickness = thickness;
		}
	}

	final String description;
	final GraphViewSeriesStyle style;
	private GraphViewDataInterface[] values;
	/** Graphs showing this series, redrawn when the data changes. */
	final List<GraphView> graphs = new ArrayList<GraphView>();

	public GraphViewSeries(String description, GraphViewSeriesStyle style, GraphViewDataInterface[] values) {
		this.description = description;
		this.style = style;
		this.values = values;
	}

	public GraphViewDataInterface[] getValues() {
		return values;
	}

	public void resetData(GraphViewDataInterface[] values) {
		this.values = values;
		for (GraphView graph : graphs)
			graph.invalidate();
	}

	/** Appends a point, keeps at most maxDataCount points (dropping the oldest), and redraws. */
	public void appendData(GraphViewDataInterface value, boolean scrollToEnd, int maxDataCount) {
		int count = Math.max(1, Math.min(values.length + 1, maxDataCount));
		GraphViewDataInterface[] newValues = new GraphViewDataInterface[count];
		System.arraycopy(values, values.length + 1 - count, newValues, 0, count - 1);
		newValues[count - 1] = value;
		values = newValues;
		for (GraphView graph : graphs) {
			if (scrollToEnd)
				graph.scrollToEnd();
			graph.invalidate();
		}
	}
}
