/*
 * Dialog button handler tied to one ProcessLookupActivity. The flag is fixed at construction, so
 * each dialog decides once whether a click closes the screen.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

/**
 * Finishes the activity unless keepActivityOpen is set.
 */
final class FinishActivityClickListener
  implements DialogInterface.OnClickListener
{
  final ProcessLookupActivity activity;
  private boolean keepActivityOpen;
  
  FinishActivityClickListener(ProcessLookupActivity paramProcessLookupActivity, boolean paramBoolean)
  {
    this.activity=paramProcessLookupActivity;
    this.keepActivityOpen=paramBoolean;  
  }
  
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
  	if(!this.keepActivityOpen)
    {
    	activity.finish();
    }
  }
}
