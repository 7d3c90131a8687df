package com.torroren.ProcessProfilerP;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * ProgressBar that draws a text label centred over the bar.
 */
public class TextProgressBar extends ProgressBar {

	// text to be drawn as the content
	private String text = "";
	// color and size of the text
	private int textColor = Color.BLACK;
	private float textSize = 16f;

	public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadAttributes(attrs);
	}

	public TextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadAttributes(attrs);
	}

	public TextProgressBar(Context context) {
		super(context);
	}

	/**
	 * The setters, setText and onDraw are synchronized on the view. postInvalidate lets them be
	 * called from a non-UI thread.
	 */
	private synchronized void setTextSize(float textSize) {
		this.textSize = textSize;
		postInvalidate();
	}

	private synchronized void setTextColor(int textColor) {
		this.textColor = textColor;
		postInvalidate();
	}

	/**
	 * Loads custom attributes:
	 * 
	 * text, text color and text size
	 * 
	 * @param attrs
	 */
	private void loadAttributes(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = this.getContext().obtainStyledAttributes(attrs,
					R.styleable.TextProgressBar, 0, 0);
			this.setText(a.getString(R.styleable.TextProgressBar_text));
			this.setTextColor(a.getColor(R.styleable.TextProgressBar_textColor, Color.BLACK));
			// getDimension returns pixels. A missing size attribute gives 15 px, not the field's
			// initial 16.
			this.setTextSize(a.getDimension(R.styleable.TextProgressBar_textSize, 15));
			a.recycle();
		}
	}

	/**
	 * Draws the text in the middle
	 */
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// A new Paint is built on every draw, using the current colour and size.
		super.onDraw(canvas);
		// create the paint with specification
		Paint textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(this.textColor);
		textPaint.setTextSize(this.textSize);
		// calculate the width and height of the text inside the view
		Rect bounds = new Rect();
		textPaint.getTextBounds(this.text, 0, this.text.length(), bounds);
		// calculate the center in the canvas (i.e the view)
		int x = this.getWidth() / 2 - bounds.centerX();
		int y = this.getHeight() / 2 - bounds.centerY();
		// draw the text
		canvas.drawText(this.text, x, y, textPaint);
	}

	/**
	 * Sets the text to be put in the middle of the progress bar
	 * 
	 * @param text
	 *            String to be set
	 */
	public final synchronized void setText(String text) {
		// Null becomes "", so onDraw never measures a null string.
		if (text != null) {
			this.text = text;
		} else {
			this.text = "";
		}
		this.postInvalidate();
	}
}
