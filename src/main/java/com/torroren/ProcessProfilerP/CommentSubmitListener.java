/*
 * Dialog button handler that builds a fresh ProcessQuery from the stored query plus the text in
 * the activity's comment field. It hands that query to RatingSubmitTask, which sends it in the
 * background and reports the result in a dialog.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;
import android.view.View;

import com.torroren.ProcessProfilerP.data.ProcessQuery;

/**
 * Sends the typed comment with the package, process name, label and score of the given query.
 */
final class CommentSubmitListener
    implements DialogInterface.OnClickListener
{
    final View view;
    final ProcessQuery processInfo;
    final ProcessLookupActivity activity;
    final boolean keepActivityOpen;

    CommentSubmitListener(ProcessLookupActivity paramProcessLookupActivity, ProcessQuery paramProcessQuery, View paramView, boolean paramBoolean)
    {
        this.activity = paramProcessLookupActivity;
        this.processInfo = paramProcessQuery;
        this.view = paramView;
        this.keepActivityOpen = paramBoolean;
    }

    public final void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        // A new query is built instead of editing processInfo, so the stored query never gets a
        // note; fields not assigned below stay as the new object starts.
        ProcessQuery localProcessQuery = new ProcessQuery();
        localProcessQuery.packageName = this.processInfo.packageName;
        localProcessQuery.processName = this.processInfo.processName;
        localProcessQuery.appLabel = this.processInfo.appLabel;
        localProcessQuery.score = this.processInfo.score;
        // The note is read at click time, not when the listener was built, so it holds whatever
        // was last typed.
        localProcessQuery.note = activity.commentEdit.getText().toString();
        try
        {
            // keepActivityOpen is passed on; false finishes the activity once the result
            // dialog is closed.
            new RatingSubmitTask(this.activity, this.view.getContext(), localProcessQuery, this.keepActivityOpen).execute(new Integer[0]);
            return;
        }
        catch (Exception localException)
        {
            // A failure to start the task is only printed; no result dialog follows, so the
            // activity is not finished.
            localException.printStackTrace();
        }
    }
}
