package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

/**
 * Finishes the activity only when the flag is false, despite its name.
 */
final class FinishActivityClickListener
  implements DialogInterface.OnClickListener
{
  final ProcessLookupActivity activity;
  private boolean finishOnDismiss;
  
  FinishActivityClickListener(ProcessLookupActivity paramProcessLookupActivity, boolean paramBoolean)
  {
    this.activity=paramProcessLookupActivity;
    this.finishOnDismiss=paramBoolean;  
  }
  
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
  	if(!this.finishOnDismiss)
    {
    	activity.finish();
    }
  }
}
