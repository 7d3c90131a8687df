/*
 * Lists file system usage, filled by StorageLoadTask in the background. In the full version it can
 * also export the same data as CSV to external storage. onCreate sets up ads, the action bar and
 * an initially empty StorageListAdapter, then starts the load and attaches an item click listener.
 * The options menu reuses battery_export_menu: refresh reruns the load, export writes the file,
 * and any other item goes back.
 */
package com.torroren.ProcessProfilerP;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.torroren.ProcessProfilerP.data.DeviceUtils;
import com.torroren.ProcessProfilerP.data.SystemInfo;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class StorageAnalysisActivity extends SherlockListActivity {
	
	ListView listView;
	
	StorageListAdapter storageAdapter;
	private AdView adView;

	/**
	 * Shows a plain information dialog whose single OK button uses StorageConfirmListener.
	 */
	void showMessage(String message) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		String title = getString(R.string.information);
		b.setTitle(title);
		b.setMessage(message);
		b.setNeutralButton(getString(R.string.OK),
				new StorageConfirmListener(this));
		b.show();		
		
	}
	
	
	/**
	 * implement OK in alert dialog
	 */

	public final boolean showAlert(String mesg) {
		try {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(mesg);
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.OK), new StorageCancelListener(this));
		builder.show();
		} catch (Exception e) {DeviceUtils.logException("showdialog", e);} 
		return true;
	} // Alert.
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// This must come before setContentView; the spinner call further down relies on it.
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); 
		} catch (Exception e) {				
		}
		setContentView(R.layout.storage_analysis);

		listView = getListView();
		// assign on-long-click-listener on the listItems
		registerForContextMenu(listView);			
        // Ads load only in the limited version. Otherwise the ad view is hidden if the layout
        // contains one.
        if (BigBrotherActivity.isLimitedVersion) {
    		try {
    		    adView = (AdView)this.findViewById(R.id.adView);
    		    adView.setBackgroundColor(getResources().getColor(R.color.gray4));
    		    AdRequest adRequest = new AdRequest.Builder().build();
    			adView.loadAd(adRequest);
    			
    			} catch (Exception e) {
    				DeviceUtils.logException("ad", e);}
        } else {
        	// no ads
    		adView = (AdView)this.findViewById(R.id.adView);
    		if (adView != null) {
    			adView.setVisibility(View.GONE);
    		}

        }
        /*
         * get actionbar if OS is recent enough
         */
        try {        		      
    	     // now get the action bar
    	     final ActionBar actionBar = getActionBar();
    	     // Any failure in this block, including a null action bar, is logged and the screen
    	     // carries on without this styling.
    	     actionBar.setDisplayHomeAsUpEnabled(true);
    	     actionBar.setDisplayUseLogoEnabled(false);	
    	     actionBar.setTitle(R.string.storageAnalysisTitle);	     
    	     actionBar.setBackgroundDrawable(
    	             getResources().getDrawable(R.drawable.actionbar_background));
    	     actionBar.setDisplayShowTitleEnabled(true);
    	     actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
    	     actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);	     
    	      
        } catch (Exception e) {
        	DeviceUtils.logException(e.getMessage(), e);
        }

		try {
		setProgressBarIndeterminateVisibility(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The list starts empty so the view has an adapter before the load task runs.
		storageAdapter = new StorageListAdapter(this,new ArrayList());
		listView.setAdapter(storageAdapter);
		// The task is run with no parameters, and the same call is made again by the refresh menu
		// item.
		new StorageLoadTask(this, (byte) 0).execute(new Void[0]);
	    listView.setClickable(true);
	    listView.setOnItemClickListener(new StorageItemClickListener(this));
		} // onCreate

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.battery_export_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.battery_menu_refresh: {
			new StorageLoadTask(this, (byte) 0).execute(new Void[0]);
			return true;
		}
		case R.id.battery_menu_export: {
			// Export runs only in the full version. The limited version shows featureNotice with
			// yes and no buttons instead.
			if (!BigBrotherActivity.isLimitedVersion) {
			 try {			     
			     // retrieve list of storage and make a CSV of that file
			     StringBuffer mem = new StringBuffer();

			     // headers
			     mem.append("fileSystem,Size,Used,Free,Blksize\r\n");
			     // Each row becomes one CSV line, with the unit appended after size, used and
			     // free. For example, a row with fileSystem /data, size 2.0 and unit G starts
			     // "/data,2.0 G,". The last column holds reserved, under the Blksize header.
			     ArrayList disk = SystemInfo.getDiskUsage();
					// A null result still writes a file containing only the header line.
					if (disk != null) {
						for (int idx = 0; idx < disk.size(); idx++) {
							StorageInfo line = (StorageInfo) disk
									.get(idx);
							mem.append(line.fileSystem + ",");
							mem.append(line.size + " " + line.unit + ",");
							mem.append(line.usedSpace + " " + line.unit + ",");
							mem.append(line.freeSpace + " " + line.unit + ",");
							mem.append(line.reserved + "\r\n");
						}
					}
			     try {
			    	    File sdCard = Environment.getExternalStorageDirectory();

			            // If external storage is not writable nothing is written, and the error
			            // message is shown instead.
			            if (sdCard.canWrite()) {
			             
			                File file = new File(sdCard,"cpumonitor_storage.txt");
								// Passing false overwrites any earlier export instead of appending
								// to it.
								FileWriter fstream = new FileWriter(file,false);
			                BufferedWriter output = new BufferedWriter(fstream);
			                output.append(mem.toString());
							output.close();
			            } else {
			            	throw new IOException("Unable to write to " + sdCard.getAbsolutePath());
			            }
			     } catch (IOException e) {
			         // Rethrown to the outer handler, which logs it and shows the error text.
			         throw e;
			     }           
			     // The message names the directory, not the file cpumonitor_storage.txt.
			     showMessage("Data saved to " + Environment.getExternalStorageDirectory().getAbsolutePath());
			  } catch (IOException e) {
		         DeviceUtils.logException("error saving export data", e);
		         showMessage("Error saving export data:" + e.getMessage());
			  }
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setMessage(getText(R.string.featureNotice));
		        builder.setCancelable(false);
		        builder.setNegativeButton(android.R.string.no, new StorageDismissListener(this));
		        builder.setPositiveButton(android.R.string.yes, new OnActionConf(this));
		        AlertDialog alert = builder.create();
		        alert.show();

			}
			return true;
		}
		
		// Any other item, home included, first goes back and then is also passed to the
		// superclass.
		default:
			 onBackPressed(); 
			return super.onOptionsItemSelected(item);
		}

	}

}
