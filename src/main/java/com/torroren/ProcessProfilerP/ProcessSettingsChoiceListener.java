/*
 * Copies each tick or untick in a multi-choice dialog into a boolean array shared with whoever
 * built it.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

final class ProcessSettingsChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final boolean[] checkedItems;
    final TaskProcessMgrActivity.ProcessSettings settings;

    ProcessSettingsChoiceListener(TaskProcessMgrActivity.ProcessSettings paramProcessSettings, boolean[] paramArrayOfBoolean)
    {
        this.settings = paramProcessSettings;
        this.checkedItems = paramArrayOfBoolean;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which, boolean flag)
    {
        // which is the clicked item's index, so the array must be at least as long as the dialog's
        // list.
        this.checkedItems[which] = flag;
    }
}
