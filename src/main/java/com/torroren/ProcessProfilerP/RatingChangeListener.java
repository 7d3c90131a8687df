/*
 * Rating bar handler that sends a changed rating for one process to ProcessUpdateTask. The query
 * carries the item's package, label and score.
 */
package com.torroren.ProcessProfilerP;

import android.widget.RatingBar;
import android.widget.Toast;

import com.torroren.ProcessProfilerP.data.ProcessEntry;
import com.torroren.ProcessProfilerP.data.ProcessQuery;

final class RatingChangeListener
    implements RatingBar.OnRatingBarChangeListener
{
    private final ProcessEntry item;
    final ProcessLookupActivity activity;

    RatingChangeListener(ProcessLookupActivity paramProcessLookupActivity, ProcessEntry paramProcessEntry)
    {
        this.activity = paramProcessLookupActivity;
        this.item = paramProcessEntry;
    }

    /**
     * The fromUser flag is not checked, so rating changes made in code are sent as well as user
     * changes.
     */
    public final void onRatingChanged(RatingBar paramRatingBar, float paramFloat, boolean paramBoolean)
    {
        ProcessQuery localProcessQuery = new ProcessQuery();
        localProcessQuery.packageName = this.item.packageName;
        localProcessQuery.appLabel = this.item.appLabel;
        // The float rating is truncated, e.g. 3.5 stars becomes 3.
        localProcessQuery.rating = (int)paramFloat;
        localProcessQuery.score= this.item.score;
        try
        {
            new ProcessUpdateTask(activity, paramRatingBar.getContext(), localProcessQuery).execute(new Integer[0]);
            return;
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
            // If starting the task throws, the message is shown in a short toast and nothing is
            // sent.
            Toast.makeText(this.activity, "Server Error:" + localException.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
