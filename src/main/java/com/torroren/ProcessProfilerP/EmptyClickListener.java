/*
 * Dialog button handler with no action; the task argument is ignored, so a click only triggers the
 * dialog's own dismissal.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

final class EmptyClickListener
  implements DialogInterface.OnClickListener
{
    EmptyClickListener(SaveProcessesTask paramSaveProcessesTask)
    {
    }

    public final void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
    }
}
