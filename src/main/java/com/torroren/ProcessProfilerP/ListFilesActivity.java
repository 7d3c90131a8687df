/*
 * Lists the recorded data sets and lets the user open, lock, unlock or delete them. onCreate
 * builds the screen with an empty adapter, shows the progress spinner and starts
 * ListFilesLoadTask; loadSets later swaps in a fresh cursor adapter in the requested sort order
 * and shows the error dialog when no sets exist. Each database action opens the shared
 * ProfilerDatabase instance for writing before calling its static methods. Tapping a row opens
 * ProcessListActivity with request code 3, and onRestart reloads the list using the sort order
 * saved in preferences.
 */
package com.torroren.ProcessProfilerP;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.torroren.ProcessProfilerP.data.DeviceUtils;
import com.torroren.ProcessProfilerP.data.SampleRow;
import com.torroren.ProcessProfilerP.data.ProfilerDatabase;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

@SuppressLint("NewApi") public class ListFilesActivity extends SherlockListActivity {

	public ListView listView;
	DatasetCursorAdapter adapter;
	TextView sortByDateView;
	TextView sortByCpuView;
	/**
	 * The sort order last passed to loadSets; reloads after a lock, unlock or delete reuse it so
	 * the list keeps its order.
	 */
	int sortOrder = 0;

	
	private AdView adView;


	/**
	 * Deletes the named data set and reloads the list
	 */
	static void removeSet(ListFilesActivity activity, String setName) {
		// The instance must be opened for writing before the static deleteSet call.
		ProfilerDatabase db = ProfilerDatabase.getInstance(activity);
		db.openWritable();
		ProfilerDatabase.deleteSet(setName);
		Toast.makeText(activity, activity.getString(R.string.dsLayoutDeletedDS), Toast.LENGTH_SHORT).show();
		// Reloads with the stored order so the deleted row disappears without changing the sort.
		activity.loadSets(activity.sortOrder);
	}


    private void showErrorDialog() {
		final String smsg = ListFilesActivity.this.getString(R.string.dsLayoutSomethingWentWrong);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ListFilesActivity.this);

        // Setting Dialog Message
        alertDialog.setMessage(smsg);

        // The dialog can only be closed through its continue button, which is handled by
        // ListFilesExitListener.
        alertDialog.setCancelable(false);


        // On pressing the continue button
        alertDialog.setPositiveButton(ListFilesActivity.this.getString(R.string.ccontinue), new ListFilesExitListener(this));
        
        // Showing Alert Message
        alertDialog.show();
    }
	
	
	
    /**
     * Shows the error dialog if the database is empty
     *
     */
    public final void checkDatabase() {
    	ProfilerDatabase db2 = ProfilerDatabase.getInstance(this);
        // Any failure while opening or checking the database is only printed, so no dialog appears
        // in that case.
        try {
        	db2 .openWritable();
        	boolean isEmpty = ProfilerDatabase.isDatabaseEmpty() ;
        	if (isEmpty) {
        		showErrorDialog() ;
        	}
        } catch (Exception e) {
        	e.printStackTrace() ;
        }
    }
    
    
    
	final void loadSets(int sortOrder) {
        	// Stored first so later reloads from menu actions and deletes use the same order.
        	this.sortOrder = sortOrder;

        	ProfilerDatabase db = ProfilerDatabase.getInstance(this);
            db.openWritable();

            Cursor cDataSetCursor = null ;
            cDataSetCursor = db.querySetSummaries(sortOrder) ;
            
           
           // Cursor management by the activity is used only below API 11, where the activity
           // closes and requeries the cursor along its lifecycle.
           if (Build.VERSION.SDK_INT  < 11) {
        	   startManagingCursor(cDataSetCursor) ;
           }
        	   
           // A new adapter is built on each reload instead of swapping the cursor in the existing
           // one.
           adapter  = new DatasetCursorAdapter(this, cDataSetCursor);
           setListAdapter(adapter); 
           adapter.newView(this, cDataSetCursor, listView) ;
           
            // An empty result shows the non-cancelable error dialog, the same one checkDatabase
            // shows.
            if (cDataSetCursor.getCount() == 0) {
            	showErrorDialog() ;
            }
	}

	@Override
	public void finish() {
	    super.finish();
	}

	
	/*
	 * Invoked when a Process List activity terminates
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The spinner was turned on when the row was tapped, so it is turned off here whatever the
		// result.
		super.onActivityResult(requestCode, resultCode, data) ;
		  
		try {
			setProgressBarIndeterminateVisibility(false) ;
		} catch (Exception eg1) {
			eg1.printStackTrace() ;
		}
		
		// Only the code 3 used by onListItemClick is handled; if the returned intent has no
		// extras, a toast is shown.
		if ((requestCode == 3) && (data != null)) {
		    Bundle bundle = data.getExtras();
	        if (bundle != null) {
	        	String s=bundle.getString("set_name");
	        }  else{
		         Toast.makeText(this, this.getString(R.string.plaProcOptionsG1), Toast.LENGTH_SHORT).show();
	        }
		}

	}

	
	@Override public boolean onContextItemSelected(MenuItem item) {
		// Menu item ids were assigned as indexes into set_options_list in onCreateContextMenu, so
		// the id picks the matching label below.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		int itemNo = item.getItemId();
	
		String[] menuItems = getResources().getStringArray(R.array.set_options_list);
	   
		final View vx = info.targetView;
		listView = this.getListView() ;
		
		// The adapter row for the long-pressed position is a cursor positioned on that set, and
		// its set_name column identifies the set.
		SQLiteCursor cursor = (SQLiteCursor)adapter.getItem(info.position);
   		String selectedSetName = cursor.getString(cursor.getColumnIndex("set_name"));
   		// Options are matched by their localized label, so each string resource compared below
   		// must match an entry in set_options_list.
   		String selectedItem = menuItems[itemNo];
   		
   		
   		// Lock and unlock both reload the list in the order shown whether or not the database call
   		// threw.
   		if (selectedItem.equals(this.getString(R.string.mnuSOLProtect))) {
   	        ProfilerDatabase db = ProfilerDatabase.getInstance(this);
   			db.openWritable() ;
   			try {
   				ProfilerDatabase.lockSet(selectedSetName) ;
   				Toast.makeText(this, this.getString(R.string.dsLayoutLockedDS),Toast.LENGTH_SHORT).show(); 
   			} catch (Exception e) {
   				Toast.makeText(this, this.getString(R.string.dsLayoutLockedErrDS)+":"+e.getMessage(),Toast.LENGTH_SHORT).show();
   			}
   			loadSets(sortOrder) ;
   	    }  else if (selectedItem.equals(this.getString(R.string.mnuSOLUnprotect))) {
   	        ProfilerDatabase db = ProfilerDatabase.getInstance(this);
   			db.openWritable() ;
   			try {
   				ProfilerDatabase. unlockSet(selectedSetName) ;
   				Toast.makeText(this, this.getString(R.string.dsLayoutUnlockedDS),Toast.LENGTH_SHORT).show(); 
   			} catch (Exception e) {
   				Toast.makeText(this, this.getString(R.string.dsLayoutLockedErrDS)+":"+e.getMessage(),Toast.LENGTH_SHORT).show();
   			}
   			loadSets(sortOrder) ;
   		} else if (selectedItem.equals(this.getString(R.string.mnuSOLDelete))) {
        	
          	// Deletion waits for confirmation; the set name is handed to FileActionClickListener,
          	// and cancel goes to ListFilesCancelListener.
          	AlertDialog.Builder alertDialog = new 	AlertDialog.Builder(ListFilesActivity.this);

            // Setting Dialog Title
            alertDialog.setTitle(this.getString(R.string.warning));//set title

            // Setting Dialog Message
            alertDialog.setMessage(this.getString(R.string.dsLayoutWarning));


            // On pressing the yes button
            alertDialog.setPositiveButton(this.getString(R.string.yes), new FileActionClickListener(this, selectedSetName));
           
            // on pressing cancel button
            alertDialog.setNegativeButton(this.getString(R.string.cancel), new ListFilesCancelListener(this));

            // Showing Alert Message
            alertDialog.show();
            
   		} else if (selectedItem.equals(this.getString(R.string.cancel))) {
   			// The cancel entry is consumed here and does not reach the superclass.
   			return true ;
   		}

        return super.onContextItemSelected(item);
    }
	
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		
		// The progress feature must be requested before setContentView, which comes right after
		// it.
		super.onCreate(savedInstanceState);	requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
      
		setContentView(R.layout.data_sets);
		
		 // Action bar setup errors are logged and ignored, so the screen still loads if
		 // getActionBar fails.
		 try {
			 	ActionBar abar = getActionBar();
		    	abar.setDisplayHomeAsUpEnabled(true);
		    	abar.setDisplayUseLogoEnabled(false);
		    	abar.setTitle(R.string.dsLayout1) ;
		    	

	            abar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));
	            abar.setDisplayShowTitleEnabled(true); 
	            abar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
	            
		    	abar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD) ;  
        } catch (Exception xv) {
        	DeviceUtils.logException(xv.getMessage(), xv);
        }
		
		// In the limited version an ad is loaded into adView; otherwise the view is hidden if the
		// layout contains it.
		if (BigBrotherActivity.isLimitedVersion) {
			try {
				adView = (AdView) this.findViewById(R.id.adView);
    			adView.setBackgroundColor(getResources().getColor(R.color.gray4));
	    		AdRequest e1 = new AdRequest.Builder().build();

	    		adView.loadAd(e1) ;
    		} catch (Exception e) {
        		DeviceUtils.logException("ad", e) ;
        	}
		} else {
			adView = ( AdView) this.findViewById(R.id.adView);
			if (adView != null) adView.setVisibility(View.GONE);
		}
		
		sortByDateView = (TextView)this.findViewById(R.id.txtSortName);
		sortByCpuView = (TextView)this.findViewById(R.id.txtSortLen);
		
		sortByDateView.setOnClickListener( new SortByDateClickListener(this));
		
		sortByCpuView.setOnClickListener( new SortByCpuClickListener(this));
		
		// Starts with an empty adapter; the load task fills the list off the main thread.
		adapter  = new DatasetCursorAdapter(this, null);
		setListAdapter(adapter); 
		
		try {
			// The spinner stays visible until something turns it off again.
			setProgressBarIndeterminateVisibility(true) ;
		} catch (Exception eg) {
			eg.printStackTrace() ;
		}
		// Load task
		new ListFilesLoadTask(this, (byte) 0).execute();
	
		listView = this.getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		this.registerForContextMenu(listView);
	}
	

	
	
	@Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(getString(R.string.Options));
		String[] menuItems = getResources().getStringArray(R.array.set_options_list);
	
		for (int i = 0 ; i < menuItems.length ; i ++) {
	    	// Item id and order both equal the array index, which onContextItemSelected relies on.
	    	menu.add(Menu.NONE, i, i, menuItems[i]);
	    }
	}

	
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		try {
			setProgressBarIndeterminateVisibility(true) ;
		} catch (Exception eg) {
			eg.printStackTrace() ;
		}
		
		// Reads the tapped set's name from the row cursor and passes it as the set_name extra; the
		// result returns to onActivityResult with code 3.
		SQLiteCursor setCursor = (SQLiteCursor)l.getItemAtPosition(position);
		SampleRow prev  = new SampleRow();
		prev.setName = setCursor.getString(setCursor.getColumnIndex("set_name"));
		
		Intent intent0 = new Intent(this, ProcessListActivity.class);
		intent0.putExtra("set_name", prev.setName);
		startActivityForResult(intent0, 3);

	}


	
	@Override public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
	    // The home icon acts as back; every item is reported as handled because the method always
	    // returns true.
	    switch (item.getItemId())
	    {
	         // app icon in action bar clicked; go back
	         case android.R.id.home:
	        	onBackPressed() ;
	     }
	     return true ;
	}

	
		@Override public void onResume() {
			super.onResume();
			try {
				getResources().getDrawable(R.drawable.back1a).setAlpha(120);
			} catch (Exception e1) {}
		}




		@Override public void onRestart() {
			try {
				super.onRestart() ;
				DeviceUtils du = new DeviceUtils() ;
				
				// Defaults to 0 when no preference is saved; value 2 means CPU order, and any
				// other value is labelled as date order.
				int xsort = 
					DeviceUtils.getIntPreference("list_files_activity_sort", this, 0) ;
				
				// Reloads on each return to the activity, so changes made in ProcessListActivity
				// show up.
				this.loadSets(xsort) ;
				if (xsort == 2) {
					sortByCpuView.setText(this.getString(R.string.dsLayoutSortedByCPU)) ;
					sortByDateView.setText(this.getString(R.string.dsLayoutClickToSortByDate)) ;
				} else {
					sortByDateView.setText(this.getString(R.string.dsLayoutSortedByDate)) ;
					sortByCpuView.setText(this.getString(R.string.dsLayoutClickToSortByCPU)) ;
					
				}
			} catch (Exception xc) {}
		}
}
