// Stand-in for GraphView 3.x, written for this project from its callers: draws the visible points as
// bars in equal slots, by index.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class BarGraphView extends GraphView {
	/** When true, series k (in addSeries order) draws only its bar k, so each bar has its series' colour. */
	private final boolean oneBarPerSeries;

	public BarGraphView(Context context, String title, boolean oneBarPerSeries) {
		super(context, title);
		this.oneBarPerSeries = oneBarPerSeries;
	}

	/** The visible points of the series that has the most of them; they set the slots. */
	private List<GraphViewDataInterface> slotPoints() {
		List<GraphViewDataInterface> widest = new ArrayList<GraphViewDataInterface>();
		for (GraphViewSeries s : series) {
			List<GraphViewDataInterface> visible = new ArrayList<GraphViewDataInterface>();
			for (GraphViewDataInterface p : s.getValues())
				if (isVisible(p))
					visible.add(p);
			if (visible.size() > widest.size())
				widest = visible;
		}
		return widest;
	}

	@Override
	void drawSeries(Canvas canvas) {
		int slots = slotPoints().size();
		if (slots == 0)
			return;
		float width = area.width() / slots;
		paint.setStyle(Paint.Style.FILL);
		for (int k = 0; k < series.size(); k++) {
			GraphViewSeries s = series.get(k);
			GraphViewDataInterface[] values = s.getValues();
			paint.setColor(s.style.color);
			int slot = 0;
			for (int i = 0; i < values.length; i++) {
				if (!isVisible(values[i]))
					continue;
				if (!oneBarPerSeries || i == k) {
					float left = area.left + slot * width;
					canvas.drawRect(left + width / 10, screenY(values[i].getY()), left + width * 9 / 10, area.bottom, paint);
				}
				slot++;
			}
		}
	}

	/** Labels go under evenly chosen bars, with those bars' x values. */
	@Override
	int placeXLabels(int n, float[] pos, double[] values) {
		List<GraphViewDataInterface> points = slotPoints();
		n = Math.min(n, points.size());
		float width = area.width() / Math.max(1, points.size());
		for (int i = 0; i < n; i++) {
			int index = n == 1 ? 0 : Math.round(i * (points.size() - 1f) / (n - 1));
			values[i] = points.get(index).getX();
			pos[i] = area.left + (index + 0.5f) * width;
		}
		return n;
	}
}
