/*
 * A TextView subclass with the two constructors used for XML inflation, one with and one without a
 * default style; drawing is left entirely to TextView.
 */
package com.torroren.ProcessProfilerP;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class ListItemView extends TextView {
	private boolean highlighted = false ;
    
    
    public ListItemView( Context context, AttributeSet attrs, int defStyle ) 
    {
        super(context, attrs, defStyle);
    }
	

    public ListItemView( Context context, AttributeSet attrs) 
    {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
      super.onDraw( canvas );
    }
  }
