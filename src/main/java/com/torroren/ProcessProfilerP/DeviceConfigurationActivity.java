/*
 * Shows the device configuration screen: a list filled by a background task, an optional ad
 * banner, and a menu that turns system information into a plain-text report to email or save.
 * onCreate requests the progress-spinner window feature, sets the layout, starts
 * DeviceConfigPublicIpTask and DeviceConfigListTask, and attaches a FeatureListAdapter to the
 * list. Both report actions build the same tab-separated text from DeviceUtils.collectSystemInfo,
 * passing publicIp as it stands at that moment. Limited builds get a feature notice instead of
 * either report.
 */
package com.torroren.ProcessProfilerP;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.torroren.ProcessProfilerP.data.DeviceUtils;
import com.torroren.ProcessProfilerP.data.NamePair;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class DeviceConfigurationActivity extends SherlockListActivity {
	/**
	 * Never assigned within this class, so onCreate hands the adapter null.
	 */
	private List items;
	/**
	 * Package-private and null until other code assigns it; each report passes its current value
	 * to collectSystemInfo.
	 */
	String publicIp = null;
	private AdView adView;
	FeatureListAdapter adapter;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// Android requires requestWindowFeature before setContentView and throws otherwise; it
		// enables the indeterminate spinner switched on just below.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        this.setContentView(R.layout.device_config_main);
        
        try {
			this.setProgressBarIndeterminateVisibility(true);
		} catch (Exception e) {
						e.printStackTrace();
		}
        
        
        if(BigBrotherActivity.isLimitedVersion){
        	try {
            adView = (AdView)this.findViewById(R.id.adView);
            adView.setBackgroundColor(getResources().getColor(R.color.gray4));

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);	
			} catch (Exception e) {
				DeviceUtils.logException("ad", e);
			}
        }
        else
        {
        	 adView = (AdView)this.findViewById(R.id.adView);
       		  if(adView!=null)
       			  adView.setVisibility(View.GONE);
        }

		try {
			// This task starts before the action bar and adapter are set up; if it fails to start,
			// the error is printed and the screen continues.
			new DeviceConfigPublicIpTask(this).execute(new Void[] {});
		} catch (Exception e) {
			e.printStackTrace();
		}

		
	
		new DeviceUtils();
		try {			
			ActionBar ab = getActionBar();
			ab.setDisplayHomeAsUpEnabled(true);

			ab.setDisplayUseLogoEnabled(false);

			ab.setTitle(R.string.deviceConfigTitle);
			ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));
			ab.setDisplayShowTitleEnabled(true);
			ab.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
			ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		} catch (Exception e) {
			DeviceUtils.logException(e.getMessage(),e);
		}
		
		// The adapter is attached before DeviceConfigListTask starts, so the task finds the list
		// already bound.
		adapter = new FeatureListAdapter(this, items);
		setListAdapter(adapter);
		
		new DeviceConfigListTask(this, (byte) 0).execute(new Void[] {});
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

	    com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.device_settings_menu, menu);
	    
	    return true;
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	 public boolean onOptionsItemSelected(final MenuItem item) {
		// The email body is a title line, a blank line, then one line per entry with the label, a
		// tab and the value.
		if (item.getItemId() == R.id.menuEmailReport ) {
				
			if(!BigBrotherActivity.isLimitedVersion)
		    	  {
					ArrayList<NamePair> list = DeviceUtils.collectSystemInfo(this, publicIp);						
					StringBuffer sb = new StringBuffer();
				    sb.append("CPU Monitor File Export");
					sb.append("\r\n");
					sb.append("\r\n");
					
					for (int i = 0; i < list.size(); i++) {
						NamePair item2 = list.get(i);
						// entries with an empty value are followed by a blank line
						if (item2.getPackageName().trim().equals("")) {
							sb.append(item2.getLabel() + "\t"
									+ item2.getPackageName() + "\r\n" + "\r\n");
							
							
						} else
							sb.append(item2.getLabel() + "\t"
									+ item2.getPackageName() + "\r\n");
					}
					
				    // The message/rfc822 type asks the chooser for email-capable apps. The
				    // recipient array holds a single empty address, leaving the user to fill it
				    // in.
				    Intent email = new Intent(Intent.ACTION_SEND);
				    email.setType("message/rfc822");
				    email.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
				    email.putExtra(Intent.EXTRA_SUBJECT, "CPU Monitor - Device Configuration File");
				    email.putExtra(Intent.EXTRA_TEXT, sb.toString());
				    
				    
				    try {
				        // Without any app able to handle the intent, a short toast shows the
				        // exception message instead.
				        startActivity(Intent.createChooser(email, "Send mail..."));
				    } catch (ActivityNotFoundException ex) {
				        Toast.makeText(this, "En error occured:" +ex.getMessage(), Toast.LENGTH_SHORT).show();
				    }
		        
		    }else
		    	  {
		    	    showFeatureNotice();
		    	  }

		} else if (item.getItemId() == R.id.menuSaveReport) {
			if(!BigBrotherActivity.isLimitedVersion)
	    	  {
			// This builds the same text as the email body, and writeBufferToFile writes it to
			// cpumonitorinfo.txt. Any exception from the write replaces the success text in the
			// dialog with the error message.
			ArrayList<NamePair> list = DeviceUtils.collectSystemInfo(this, publicIp);
			
			StringBuffer sb = new StringBuffer();
			sb.append("CPU Monitor File Export");
			sb.append("\r\n");
			sb.append("\r\n");
			
			for (int i = 0; i < list.size(); i++) {
				NamePair item2 = list.get(i);
				if (item2.getPackageName().trim().equals("")) {
					sb.append(item2.getLabel() + "\t"
							+ item2.getPackageName() + "\r\n" + "\r\n");
					
					
				} else
					sb.append(item2.getLabel() + "\t"
							+ item2.getPackageName() + "\r\n");
			}
			
			String text =  getString(R.string.deviceFileSaved);
			try {
				DeviceUtils.writeBufferToFile("cpumonitorinfo.txt", sb);
			} catch (Exception e) {
				text = "Error saving export data:" + e.getMessage();
			}
						
			android.app.AlertDialog.Builder info = new AlertDialog.Builder(this);
			info.setTitle(getString(R.string.information));
			info.setMessage(text);
			info.setNeutralButton(getString(R.string.close),new ConfigDismissListener(this));
		
			info.show();
	    	  }else
		    	  {
		    	    showFeatureNotice();
		    	  }
		} else if(item.getItemId() == R.id.cancel)
		{
				 		
		}
		else
		{
			onBackPressed();
		}
		 
		// Every item is reported as handled, so the superclass never sees a selection from this
		// menu.
		return true;
		
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
	 
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	
		super.onSaveInstanceState(outState);

	}
	/**
	 * Shows a notice that cannot be dismissed by back; OnActionConf handles yes and
	 * ConfigCancelListener handles no.
	 */
	private void showFeatureNotice()
    {
      	  AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
      	  // set the message to display
      	  alertbox.setMessage(getText(R.string.featureNotice));

      	  alertbox.setCancelable(false);

      	  alertbox.setNegativeButton(android.R.string.no, new ConfigCancelListener(this));
      	  alertbox.setPositiveButton(android.R.string.yes, new OnActionConf(this));
      	  
      	  AlertDialog helpDialog = alertbox.create();
      	  helpDialog.show();
    }

}
