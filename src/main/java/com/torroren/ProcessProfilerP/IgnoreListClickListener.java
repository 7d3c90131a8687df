/*
 * Handles confirmation of the ignore-list dialog by keeping only the entries left unchecked and
 * writing them back to the settings intent.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;

final class IgnoreListClickListener implements android.content.DialogInterface.OnClickListener {

    IgnoreListClickListener(TaskProcessMgrActivity.ProcessSettings settings, ArrayList items, boolean checked[], Intent intent) {
        super();
        this.settings = settings;
        this.items = items;
        this.checked = checked;
        this.intent = intent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ArrayList arraylist = new ArrayList();
        int i = items.size();
        // checked must be at least as long as items; a checked box marks an entry to remove.
        if (i > 0) {
            for (int j = 0; j < i; j++)
                if (!checked[j])
                    arraylist.add(items.get(j));
        }
        // Equal sizes mean nothing was checked, so a toast is shown and both the dialog and the
        // intent stay as they were.
        if (items.size() == arraylist.size())
            PrefsHelper.showToast(settings, R.string.no_item_remove);
        else {
            // When every entry is removed, the extra is dropped instead of storing an empty list.
            // For example, 3 items all checked leave arraylist empty and remove "ignore_list".
            if (arraylist.size() == 0)
                intent.removeExtra("ignore_list");
            else
                intent.putStringArrayListExtra("ignore_list", arraylist);
            dialog.dismiss();
            settings.updateIgnoreListSummary();
        }
    }

    final TaskProcessMgrActivity.ProcessSettings settings;
    final ArrayList items;
    final boolean checked[];
    final Intent intent;
}
