// Stand-in for GraphView 3.x, written for this project from its callers: draws each series as a line.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class LineGraphView extends GraphView {
	public LineGraphView(Context context, String title) {
		super(context, title);
	}

	@Override
	void drawSeries(Canvas canvas) {
		paint.setStyle(Paint.Style.STROKE);
		for (GraphViewSeries s : series) {
			paint.setColor(s.style.color);
			paint.setStrokeWidth(s.style.thickness);
			GraphViewDataInterface last = null;
			for (GraphViewDataInterface p : s.getValues()) {
				if (p == null)
					continue;
				if (last != null)
					drawSegment(canvas, last, p);
				last = p;
			}
		}
	}

	/** Draws the part of the segment a-b that lies in the visible x range. */
	private void drawSegment(Canvas canvas, GraphViewDataInterface a, GraphViewDataInterface b) {
		if (a.getX() > b.getX()) {
			GraphViewDataInterface t = a;
			a = b;
			b = t;
		}
		double ax = a.getX(), ay = a.getY(), bx = b.getX(), by = b.getY();
		if (bx < x0 || ax > x1)
			return;
		if (ax < x0) {
			ay += (by - ay) * (x0 - ax) / (bx - ax);
			ax = x0;
		}
		if (bx > x1) {
			by = ay + (by - ay) * (x1 - ax) / (bx - ax);
			bx = x1;
		}
		canvas.drawLine(screenX(ax), screenY(ay), screenX(bx), screenY(by), paint);
	}
}
