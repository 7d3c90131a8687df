/*
 * List item handler that takes the ProcessEntry at the clicked position and opens the activity's
 * process info dialog for it through a static helper.
 */
package com.torroren.ProcessProfilerP;

import android.view.View;
import android.widget.AdapterView;

import com.torroren.ProcessProfilerP.data.ProcessEntry;

final class ProcessItemClickListener
  implements AdapterView.OnItemClickListener
{
  final ProcessLookupActivity activity;

  ProcessItemClickListener(ProcessLookupActivity paramProcessLookupActivity)
  {
    this.activity = paramProcessLookupActivity;
  }
  
  public final void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    // The cast expects the list's adapter to hold ProcessEntry items.
    ProcessEntry e = (ProcessEntry)paramAdapterView.getItemAtPosition(paramInt);
    ProcessLookupActivity.showProcessInfoDialog(this.activity, e);
  }
}
