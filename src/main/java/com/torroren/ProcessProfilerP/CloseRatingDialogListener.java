/*
 * Button handler for the information dialog that RatingSubmitTask shows after sending a query. It
 * reaches the activity to close through the task's activity field.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

/**
 * Finishes the activity after the result dialog unless keepActivityOpen is set.
 */
final class CloseRatingDialogListener
  implements DialogInterface.OnClickListener
{
	final RatingSubmitTask task;
	final boolean keepActivityOpen;
  CloseRatingDialogListener(RatingSubmitTask ratingSubmitTask , boolean paramBoolean)
  {
  	task=ratingSubmitTask;
  	keepActivityOpen=paramBoolean;
  }

@Override
public void onClick(DialogInterface arg0, int arg1) {
	if (!this.keepActivityOpen) {
        task.activity.finish();
      }
}
}
