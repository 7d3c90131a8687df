/*
 * Binds process entries to rows of the proc_response_row layout, reusing a recycled row view when
 * one is passed in and inflating a new one otherwise. Each row shows the trimmed description, the
 * entry's id as text, and a star image picked by rating.
 */
package com.torroren.ProcessProfilerP;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torroren.ProcessProfilerP.data.ProcessEntry;

import java.util.ArrayList;

public final class ProcessRowAdapter extends ArrayAdapter {
    private ArrayList items;
    private Context context;

    public ProcessRowAdapter(Context context, ArrayList items) {
	super(context, R.layout.proc_response_row, items);
	this.items = items;
	this.context = context;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
	View v = convertView;
	if (v == null) {
	    LayoutInflater vi = (LayoutInflater) context
		    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    v = vi.inflate(R.layout.proc_response_row, null);
	}
	// Every element must be a ProcessEntry for this cast to succeed. A null element leaves the
	// view untouched, so a recycled row keeps the previous entry's values.
	ProcessEntry responseItem = (ProcessEntry) items.get(position);
	if (responseItem != null) {
	    TextView tDescription = (TextView) v.findViewById(R.id.pdescription);
	    TextView tId = (TextView) v.findViewById(R.id.desc_id);
	    ImageView iRating = (ImageView) v.findViewById(R.id.imgRating);

	    if (tDescription != null) {
		tDescription.setText("" + responseItem.description.trim());
	    }
	    if (iRating != null) {
		// Only ratings 0 to 5 set an image; any other value, such as 7, leaves the old image in
		// place.
		if (responseItem.rating == 0) {
		    iRating.setImageResource(R.drawable.zero_star);
		} else if (responseItem.rating == 1) {
		    iRating.setImageResource(R.drawable.onestar);
		} else if (responseItem.rating == 2) {
		    iRating.setImageResource(R.drawable.twostar);
		} else if (responseItem.rating == 3) {
		    iRating.setImageResource(R.drawable.threestar);
		} else if (responseItem.rating == 4) {
		    iRating.setImageResource(R.drawable.fourstar);
		} else if (responseItem.rating == 5) {
		    iRating.setImageResource(R.drawable.fivestar);
		}
	    }
	    if (tId != null) {
		tId.setText("" + responseItem.id);
	    }
	}
	return v;
    }
}
