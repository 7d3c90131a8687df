/*
 * Dialog button handler with no action; the activity argument is not stored, so a click does
 * nothing here.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

final class IgnoreClickListener
  implements DialogInterface.OnClickListener
{
  IgnoreClickListener(ProcessLookupActivity paramProcessLookupActivity)
  {
  }
  
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
  }
}
