/*
 * Dialog button handler that only closes its own dialog; the task argument is not kept.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

final class DismissClickListener
  implements DialogInterface.OnClickListener
{
  DismissClickListener(ProcessListLoadTask task)
  {
  }
  
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
  }
}
