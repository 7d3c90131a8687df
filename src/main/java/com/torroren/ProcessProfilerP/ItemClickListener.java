/*
 * Forwards the tapped position in an adapter view to the activity's selectMenuItem. The row view
 * and the item id are ignored, so the menu is chosen by list position alone.
 */
package com.torroren.ProcessProfilerP;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements AdapterView.OnItemClickListener {

    final BigBrotherActivity activity;

    ItemClickListener(BigBrotherActivity bigBrotherActivity) {
        activity = bigBrotherActivity;
    }

    /**
     * The byte argument is ignored.
     */
    ItemClickListener(BigBrotherActivity bigBrotherActivity, byte marker) {
        this(bigBrotherActivity);
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        this.activity.selectMenuItem(position);
    }
}
