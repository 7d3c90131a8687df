/*
 * List adapter that renders NamePair entries as two-text rows, the label in one view and the
 * getPackageName value in the other. Each new row gets a FeatureRowHolder as its tag, and recycled
 * rows reuse it instead of looking up views again. Rows with a blank second value show their label
 * in blue, the rest in gray.
 */
package com.torroren.ProcessProfilerP;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torroren.ProcessProfilerP.data.NamePair;

import java.util.List;

public final class FeatureListAdapter extends BaseAdapter
{
	private Activity activity;
    private LayoutInflater inflater;
    
    private int[] shapes;
    
    private List items;

    public FeatureListAdapter(Activity activity1, List list)
    {
        inflater = null;
        shapes = (new int[] {
            0, R.drawable.custom_shape2
        });
    	
        activity = activity1;
        items = list;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public final int getCount()
    {
        // A null list counts as zero rows, so getView is not asked for rows in that case.
        return items == null ? 0 : items.size();
    }

    public final Object getItem(int i)
    {
        return items.get(i);
    }

    public final long getItemId(int i)
    {
        return i;
    }

    public final View getView(int selectedInd, View view, ViewGroup viewgroup)
    {
        if(items != null)
        {
        	View view1;
            
            if(view == null)
            {
            	// Inflated with no parent; the two text views are cached in the tag so a recycled
            	// row is rebound without findViewById.
            	view1 = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.device_config, null);    
                FeatureRowHolder viewHolder = new FeatureRowHolder();
                
                viewHolder.featureName = (TextView)view1.findViewById(R.id.featureName);
                viewHolder.featureTitle = (TextView)view1.findViewById(R.id.featureTitle);
                view1.setTag(viewHolder);
            } else
            {
                view1 = view;
            }
        	 
        	NamePair sample = (NamePair)items.get(selectedInd);
        	// A null entry leaves the row's texts as they were set before.
        	if(sample != null){
	        	FeatureRowHolder rowRef = (FeatureRowHolder)view1.getTag();
	
	            String featureName = sample.getLabel();
	            String featureTitle = sample.getPackageName();
	            
	            rowRef.featureName.setText(featureName);
	            rowRef.featureTitle.setText(featureTitle);
	                        
	            // Whitespace-only values count as blank, e.g. "  " trims to "" and the label turns
	            // blue.
	            if(featureTitle.trim().equals(""))
	            	rowRef.featureName.setTextColor(Color.BLUE);
	            else
	            	rowRef.featureName.setTextColor(view1.getResources().getColor(R.color.gray4));
        	}
            
            return view1;
        } else
        {
            // With no list, the view passed in is returned as it came, which may be null.
            return view;
        }
    }

}
