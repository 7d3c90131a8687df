/*
 * Gives tests read access to a GraphView: graph finds it among a container's direct children,
 * series, name, ys and shown expose what it was given, and texts renders it once to collect the
 * strings it draws. Every method is static and keeps no state. texts does lay out a graph that has
 * no size yet, and that size stays for later calls.
 */
package com.jjoe64.graphview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** Test instrument: reads what a chart on screen was given and what it draws. */
public final class ChartsProbe {
	private ChartsProbe() {
	}

	/** The graph placed in this container. */
	public static GraphView graph(View container) {
		// The container must be a ViewGroup. Only direct children are searched, so a graph nested
		// deeper yields null, and the first GraphView found wins.
		ViewGroup group = (ViewGroup) container;
		for (int i = 0; i < group.getChildCount(); i++)
			if (group.getChildAt(i) instanceof GraphView)
				return (GraphView) group.getChildAt(i);
		return null;
	}

	public static List<GraphViewSeries> series(GraphView graph) {
		return graph.series;
	}

	public static String name(GraphViewSeries s) {
		return s.description;
	}

	/** The y values of the series' points, in order, without empty slots. */
	public static List<Double> ys(GraphViewSeries s) {
		List<Double> ys = new ArrayList<Double>();
		for (GraphViewDataInterface p : s.getValues())
			if (p != null)
				ys.add(p.getY());
		return ys;
	}

	/** The x range shown: {start, end}. */
	public static double[] shown(GraphView graph) {
		return graph.visibleX();
	}

	/** The texts the graph draws (title, axis labels, legend), at its laid-out size or 720x300. */
	public static List<String> texts(GraphView graph) {
		// The fixed 720 by 300 pixel size is used only while the graph has never been laid out.
		if (graph.getWidth() == 0 || graph.getHeight() == 0) {
			graph.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
			graph.layout(0, 0, 720, 300);
		}
		final List<String> texts = new ArrayList<String>();
		// Only this drawText overload is recorded, so text drawn through other overloads is
		// missed. Each recorded string is kept in draw order and still drawn.
		Canvas canvas = new Canvas(Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
				super.drawText(text, x, y, paint);
			}
		};
		graph.draw(canvas);
		return texts;
	}
}
