/*
 * Handles a click on a preference. Outside the limited version, it runs a root shell command that
 * disables the media provider's scanner receiver and reports the result in a toast. In the limited
 * version it shows a feature notice instead and returns false.
 */
package com.torroren.ProcessProfilerP;

import android.preference.Preference;
import android.widget.Toast;

import com.torroren.ProcessProfilerP.data.DeviceUtils;

final class DisableMediaScannerClickListener
  implements Preference.OnPreferenceClickListener
{
  DisableMediaScannerClickListener(PrefefencesActivity parent)
  {
    this.activity = parent;
  }

  public final boolean onPreferenceClick(Preference preference)
  {
    boolean ret = true;
    
    new DeviceUtils();
    if(!BigBrotherActivity.isLimitedVersion)
    {
	    // The command is a package-manager disable of one component, given as package name, a
	    // slash, then the receiver class.
	    StringBuilder commandBuilder = new StringBuilder();
	    commandBuilder.append("pm disable ");
	    commandBuilder.append("com.android.providers.media");
	    commandBuilder.append("/com.android.providers.media.MediaScannerReceiver");
	    commandBuilder.append("\n");
	    String command = commandBuilder.toString();
		try {
			// The success toast appears only if runAsRoot returns without throwing; any exception
			// shows the failure toast, and the click still counts as handled.
			DeviceUtils.runAsRoot(command);

	    	Toast.makeText(this.activity, this.activity.getString(R.string.processDisableSuccess),
	          Toast.LENGTH_LONG).show();
		} catch (Exception e) {
		     Toast.makeText(this.activity, this.activity.getString(R.string.processDisableFailed),
		     			          Toast.LENGTH_LONG).show();
		}
    }
    else {
    	this.activity.showFeatureNotice();
    	ret = false;
    }
    return ret;
  }
  final PrefefencesActivity activity;
}
