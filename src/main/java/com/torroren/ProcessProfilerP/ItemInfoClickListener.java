/*
 * Dialog button handler that copies the identifying fields of one ProcessEntry into a new
 * ProcessQuery. It then passes that query to the activity's add-comment dialog.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;

import com.torroren.ProcessProfilerP.data.ProcessEntry;
import com.torroren.ProcessProfilerP.data.ProcessQuery;

/**
 * Starts the comment dialog for the item's package, process name and label.
 */
final class ItemInfoClickListener
  implements DialogInterface.OnClickListener
{
  final ProcessLookupActivity activity;
  private final ProcessEntry item;
  
  ItemInfoClickListener(ProcessLookupActivity paramProcessLookupActivity, ProcessEntry paramProcessEntry)
  {
    this.activity = paramProcessLookupActivity;
    this.item = paramProcessEntry;
  }
  
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    ProcessQuery localProcessQuery = new ProcessQuery();
    localProcessQuery.packageName = this.item.packageName;
    localProcessQuery.processName = this.item.processName;
    localProcessQuery.appLabel = this.item.appLabel;
    // Only package, process name and label are copied; score and rating stay as a new ProcessQuery
    // has them, unlike CommentSubmitListener which copies score.
    this.activity.showAddCommentDialog(localProcessQuery, true);
  }
}
