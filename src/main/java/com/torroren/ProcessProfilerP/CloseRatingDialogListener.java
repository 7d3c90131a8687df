package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

/**
 * Finishes the activity after the result dialog unless closeOnDismiss is set.
 */
final class CloseRatingDialogListener
  implements DialogInterface.OnClickListener
{
	final RatingSubmitTask task;
	final boolean closeOnDismiss;
  CloseRatingDialogListener(RatingSubmitTask ratingSubmitTask , boolean paramBoolean)
  {
  	task=ratingSubmitTask;
  	closeOnDismiss=paramBoolean;
  }

@Override
public void onClick(DialogInterface arg0, int arg1) {
	if (!this.closeOnDismiss) {
        task.activity.finish();
      }
}
}
