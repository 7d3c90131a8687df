// Stand-in for GraphView 3.x, written for this project from its callers: a chart view that draws its
// series with grid, axis labels, title and legend, and scrolls or zooms its x viewport.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.LinearLayout;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class GraphView extends LinearLayout {
	public enum LegendAlign {
		TOP, MIDDLE
	}

	public static class GraphViewData implements GraphViewDataInterface {
		public double valueX;
		public double valueY;

		public GraphViewData(double valueX, double valueY) {
			this.valueX = valueX;
			this.valueY = valueY;
		}

		public double getX() {
			return valueX;
		}

		public double getY() {
			return valueY;
		}
	}

	/** Colours, text size and label counts; a label count of 0 is chosen from the view size. */
	public static class GraphViewStyle {
		int gridColor = Color.LTGRAY;
		int horizontalLabelsColor = Color.DKGRAY;
		int verticalLabelsColor = Color.DKGRAY;
		float textSize = 20f;
		int numHorizontalLabels;
		int numVerticalLabels;

		public void setGridColor(int color) {
			gridColor = color;
		}

		public void setHorizontalLabelsColor(int color) {
			horizontalLabelsColor = color;
		}

		public void setVerticalLabelsColor(int color) {
			verticalLabelsColor = color;
		}

		public void setTextSize(float size) {
			textSize = size;
		}

		public void setNumHorizontalLabels(int count) {
			numHorizontalLabels = count;
		}

		public void setNumVerticalLabels(int count) {
			numVerticalLabels = count;
		}
	}

	private final String title;
	final List<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
	private final GraphViewStyle style = new GraphViewStyle();
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final NumberFormat numberFormat = NumberFormat.getNumberInstance();
	private CustomLabelFormatter customLabelFormatter;
	private double viewportStart, viewportSize; // size 0: show all x
	private boolean manualYAxis;
	private double manualMaxY, manualMinY;
	private boolean scalable, scrollable, showLegend;
	private LegendAlign legendAlign = LegendAlign.MIDDLE;
	private float legendWidth = 120;
	private String[] horizontalLabels;
	private boolean showHorizontalLabels = true;
	private final ScaleGestureDetector scaleDetector;
	private float lastTouchX;
	private boolean multiTouch;

	/** Plot area and visible ranges of the current drawing. */
	RectF area = new RectF();
	double x0, x1, y0, y1;

	GraphView(Context context, String title) {
		super(context);
		this.title = title;
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
		numberFormat.setMaximumFractionDigits(1);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				double[] x = visibleX();
				double size = (x[1] - x[0]) / detector.getScaleFactor();
				viewportSize = Math.min(size, getMaxX(true) - getMinX(true));
				viewportStart = (x[0] + x[1] - viewportSize) / 2;
				invalidate();
				return true;
			}
		});
	}

	public void addSeries(GraphViewSeries s) {
		series.add(s);
		s.graphs.add(this);
		invalidate();
	}

	public void setViewPort(double start, double size) {
		viewportStart = start;
		viewportSize = Math.max(0, size);
		invalidate();
	}

	void scrollToEnd() {
		if (viewportSize > 0)
			viewportStart = getMaxX(true) - viewportSize;
	}

	public void setManualYAxisBounds(double max, double min) {
		manualYAxis = true;
		manualMaxY = max;
		manualMinY = min;
		invalidate();
	}

	public void setScalable(boolean scalable) {
		this.scalable = scalable;
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	public void setShowLegend(boolean showLegend) {
		this.showLegend = showLegend;
		invalidate();
	}

	public void setLegendAlign(LegendAlign align) {
		legendAlign = align;
		invalidate();
	}

	public void setLegendWidth(float width) {
		legendWidth = width;
		invalidate();
	}

	/** Static x labels, spread evenly, in place of the generated ones. */
	public void setHorizontalLabels(String[] labels) {
		horizontalLabels = labels;
		invalidate();
	}

	public void setShowHorizontalLabels(boolean show) {
		showHorizontalLabels = show;
		invalidate();
	}

	public void setCustomLabelFormatter(CustomLabelFormatter formatter) {
		customLabelFormatter = formatter;
		invalidate();
	}

	public GraphViewStyle getGraphViewStyle() {
		return style;
	}

	public void redrawAll() {
		invalidate();
	}

	public double getMinX(boolean ignoreViewport) {
		return ignoreViewport ? extreme(true, true) : visibleX()[0];
	}

	public double getMaxX(boolean ignoreViewport) {
		return ignoreViewport ? extreme(true, false) : visibleX()[1];
	}

	public double getMaxY() {
		return manualYAxis ? manualMaxY : extreme(false, false);
	}

	private double getMinY() {
		return manualYAxis ? manualMinY : extreme(false, true);
	}

	/** Smallest or largest x or y over all points of all series; 0 with no points. */
	private double extreme(boolean ofX, boolean min) {
		double result = Double.NaN;
		for (GraphViewSeries s : series) {
			for (GraphViewDataInterface p : s.getValues()) {
				if (p == null)
					continue;
				double v = ofX ? p.getX() : p.getY();
				if (Double.isNaN(result) || (min ? v < result : v > result))
					result = v;
			}
		}
		return Double.isNaN(result) ? 0 : result;
	}

	/** The visible x range: the viewport kept inside the data, or all data without a viewport. */
	double[] visibleX() {
		double min = getMinX(true), max = getMaxX(true);
		double start = min, end = max;
		if (viewportSize > 0) {
			start = Math.max(min, Math.min(viewportStart, max - viewportSize));
			end = start + viewportSize;
		}
		if (end <= start)
			end = start + 1;
		return new double[] { start, end };
	}

	/** Label for an axis value: the custom formatter's answer if it gives one, else the number. */
	protected String formatLabel(double value, boolean isValueX) {
		if (customLabelFormatter != null) {
			String label = customLabelFormatter.formatLabel(value, isValueX);
			if (label != null)
				return label;
		}
		return numberFormat.format(value);
	}

	boolean isVisible(GraphViewDataInterface p) {
		return p != null && p.getX() >= x0 && p.getX() <= x1;
	}

	float screenX(double x) {
		return (float) (area.left + (x - x0) / (x1 - x0) * area.width());
	}

	float screenY(double y) {
		return (float) (area.bottom - (y - y0) / (y1 - y0) * area.height());
	}

	/** Draws all series inside area, with x0..x1 and y0..y1 visible. */
	abstract void drawSeries(Canvas canvas);

	/** Chooses up to n generated x labels: fills their positions and values, returns how many. */
	int placeXLabels(int n, float[] pos, double[] values) {
		for (int i = 0; i < n; i++) {
			values[i] = x0 + (x1 - x0) * i / (n - 1);
			pos[i] = area.left + area.width() * i / (n - 1);
		}
		return n;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float text = style.textSize, pad = text / 2;
		paint.setTextSize(text);
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.FILL);
		double[] x = visibleX();
		x0 = x[0];
		x1 = x[1];
		y0 = getMinY();
		y1 = getMaxY();
		if (y1 <= y0)
			y1 = y0 + 1;
		boolean hasTitle = title != null && title.length() > 0;
		float top = text + (hasTitle ? text + pad : 0);
		float bottom = getHeight() - pad - (showHorizontalLabels ? text + pad : 0);

		int numY = Math.max(2, style.numVerticalLabels > 0 ? style.numVerticalLabels
				: Math.min(6, (int) ((bottom - top) / (text * 2.5f))));
		String[] yLabels = new String[numY];
		float labelWidth = 0;
		for (int i = 0; i < numY; i++) {
			yLabels[i] = formatLabel(y0 + (y1 - y0) * i / (numY - 1), false);
			if (yLabels[i] != null)
				labelWidth = Math.max(labelWidth, paint.measureText(yLabels[i]));
		}
		area.set(labelWidth + 2 * pad, top, getWidth() - pad, bottom);
		if (area.width() <= 0 || area.height() <= 0)
			return;

		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(style.horizontalLabelsColor);
		if (hasTitle)
			canvas.drawText(title, getWidth() / 2f, pad + text, paint);

		paint.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; i < numY; i++) {
			float py = area.bottom - area.height() * i / (numY - 1);
			paint.setColor(style.gridColor);
			canvas.drawLine(area.left, py, area.right, py, paint);
			paint.setColor(style.verticalLabelsColor);
			if (yLabels[i] != null)
				canvas.drawText(yLabels[i], area.left - pad, py + text / 3, paint);
		}

		String[] xLabels = horizontalLabels;
		float[] pos;
		if (xLabels != null) {
			pos = new float[xLabels.length];
			for (int i = 0; i < pos.length; i++)
				pos[i] = pos.length == 1 ? area.centerX() : area.left + area.width() * i / (pos.length - 1);
		} else {
			int numX = Math.max(2, style.numHorizontalLabels > 0 ? style.numHorizontalLabels
					: Math.min(6, (int) (area.width() / (text * 7))));
			pos = new float[numX];
			double[] values = new double[numX];
			xLabels = new String[placeXLabels(numX, pos, values)];
			for (int i = 0; i < xLabels.length; i++)
				xLabels[i] = formatLabel(values[i], true);
		}
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < xLabels.length; i++) {
			paint.setColor(style.gridColor);
			canvas.drawLine(pos[i], area.top, pos[i], area.bottom, paint);
			if (!showHorizontalLabels || xLabels[i] == null)
				continue;
			paint.setColor(style.horizontalLabelsColor);
			float half = paint.measureText(xLabels[i]) / 2;
			canvas.drawText(xLabels[i], Math.max(half, Math.min(pos[i], getWidth() - half)), getHeight() - pad, paint);
		}

		canvas.save();
		canvas.clipRect(area);
		drawSeries(canvas);
		canvas.restore();
		if (showLegend)
			drawLegend(canvas, text, pad);
	}

	private void drawLegend(Canvas canvas, float text, float pad) {
		float row = text * 1.4f;
		float height = row * series.size() + pad;
		float top = legendAlign == LegendAlign.TOP ? area.top + pad : area.centerY() - height / 2;
		RectF box = new RectF(area.right - pad - legendWidth, top, area.right - pad, top + height);
		canvas.save();
		canvas.clipRect(box);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.argb(200, 255, 255, 255));
		canvas.drawRect(box, paint);
		paint.setTextAlign(Paint.Align.LEFT);
		for (int i = 0; i < series.size(); i++) {
			GraphViewSeries s = series.get(i);
			float rowTop = box.top + pad / 2 + row * i;
			paint.setColor(s.style.color);
			canvas.drawRect(box.left + pad, rowTop + row * 0.2f, box.left + pad + row * 0.6f, rowTop + row * 0.8f, paint);
			paint.setColor(style.horizontalLabelsColor);
			if (s.description != null)
				canvas.drawText(s.description, box.left + 2 * pad + row * 0.6f, rowTop + row * 0.75f, paint);
		}
		canvas.restore();
	}

	/** Horizontal drag scrolls the viewport; pinch changes its width. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!scalable && !scrollable)
			return super.onTouchEvent(event);
		if (scalable)
			scaleDetector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
			multiTouch = false;
		if (event.getPointerCount() > 1)
			multiTouch = true;
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && scrollable && !multiTouch
				&& viewportSize > 0 && area.width() > 0) {
			viewportStart = visibleX()[0] - (event.getX() - lastTouchX) * viewportSize / area.width();
			invalidate();
		}
		lastTouchX = event.getX();
		return true;
	}
}
