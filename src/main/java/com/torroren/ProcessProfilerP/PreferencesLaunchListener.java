/*
 * Dialog button handler that acts only when the stored intent carries extras. It deletes the
 * profiling set named by the set_name extra from the database, then opens the preferences screen
 * for a result.
 */
package com.torroren.ProcessProfilerP;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.torroren.ProcessProfilerP.data.ProfilerDatabase;

final class PreferencesLaunchListener
  implements DialogInterface.OnClickListener
{
  final ProcessListLoadTask task;
  private Intent myIntent;
  PreferencesLaunchListener(ProcessListLoadTask task, Intent paramIntent)
  {
    this.task=task;
    myIntent=paramIntent;
  }

@Override
public final void onClick(DialogInterface paramDialogInterface, int which)
{
    Intent intent = myIntent;
    if (intent != null)
    {
      Bundle extras = intent.getExtras();
      if (extras == null)
      {
        Toast.makeText(this.task.context, this.task.activity.getString(R.string.plaProcOptionsG5), Toast.LENGTH_SHORT);
      }
      else
      {
        String setName = extras.getString("set_name");
        try
        {
          // getInstance runs before the static openWritable and deleteSet calls; a failure in any
          // of the three is swallowed, so the preferences screen still opens.
          ProfilerDatabase.getInstance(this.task.activity);
          ProfilerDatabase.openWritable();
          ProfilerDatabase.deleteSet(setName);
        }
        catch (Exception e)
        {
        }
        Intent preferencesIntent = new Intent(this.task.context, PrefefencesActivity.class);
        preferencesIntent.putExtra("process_source", "processlistactivity");
        // startActivityForResult sends the preferences screen's result back to the task's
        // activity, tagged with bigBrotherRequestCode.
        this.task.activity.startActivityForResult(preferencesIntent, this.task.activity.bigBrotherRequestCode);
      }
    }
  }
}
