/*
 * Base list activity that other screens extend to get a single non-cancelable unlicensed dialog
 * and a way to stop both logging services. The static flags are shared by every instance in the
 * process, and onDestroy releases the licence checker only if one was assigned.
 */
package com.torroren.ProcessProfilerP;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.actionbarsherlock.app.SherlockListActivity;
import com.torroren.ProcessProfilerP.data.DeviceUtils;

/** 
 * Base activity that shows the unlicensed dialog and can stop the
 * logging services.
 */
public abstract class LicenseCheckActivity  extends SherlockListActivity {
	 
    /**
     * Static, so the value is shared by every activity that extends this class.
     */
    static boolean licensed = true;
    static boolean debugMode = false;
    static boolean checkInProgress = false;
    static String licenseKey = "" ;
    // placeholder value
    private static final byte[] salt = new byte[] {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    com.android.vending.licensing.g licenseChecker ; 
    
    /**
     * Each stop or delete step has its own try block, so a failure in one step does not skip the
     * steps after it.
     */
    public final void stopServices() {
    	//stop any existing service
		try {
			stopService(new Intent(this, CPULoggerService.class)) ;
		} catch (Exception e1) {
		}
		
		try {
			stopService(new Intent(this, LiveService.class)) ;
		} catch (Exception e1) {
		}
		
		try {
		    // Runs after both services are told to stop, so the time and CPU files are deleted
		    // last.
		    DeviceUtils.deleteTimeFile() ;
		    DeviceUtils.deleteCpuFile() ;
		} catch (Exception e2) {
		}
	}

  
    
    /**
     * Builds the same dialog whatever id is passed; setCancelable(false) plus the key listener
     * leave the two buttons as the only way out.
     */
    @Override protected Dialog onCreateDialog(int id) {
        // We have only one dialog.
        return new AlertDialog.Builder(this)
            .setTitle(R.string.unlicensed_dialog_title)
            .setMessage(R.string.unlicensed_dialog_body)
            .setPositiveButton(R.string.buy_button, new BuyClickListener(this))
            .setNegativeButton(R.string.quit_button, new LicenseDismissListener(this))
            
            .setCancelable(false)
            .setOnKeyListener(new LicenseKeyListener(this))
            .create();
    }

  
    @Override protected void onDestroy() {
        super.onDestroy();
        // A null check, because no checker may have been assigned before the activity is
        // destroyed.
        if (licenseChecker != null) licenseChecker.a();
    }
}
