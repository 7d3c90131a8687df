package com.torroren.ProcessProfilerP;

import android.view.View;
import android.widget.AdapterView;

/**
 * Passes a tapped list position to the activity's menu selection.
 */
final class ItemClickListener implements AdapterView.OnItemClickListener {

    final BigBrotherActivity activity;

    private ItemClickListener(BigBrotherActivity bigBrotherActivity) {
        activity = bigBrotherActivity;
    }

    /**
     * The byte argument is ignored and only picks this constructor over the private one.
     */
    ItemClickListener(BigBrotherActivity bigBrotherActivity, byte marker) {
        this(bigBrotherActivity);
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        this.activity.selectMenuItem(position);
    }
}
