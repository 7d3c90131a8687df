/*
 * Shows the responses found for one process, named by the "packageName" and "processName" extras,
 * and lets the user read an entry or add a comment. onCreate builds a ProcessQuery from those
 * extras and hands it to a ProcessLookupTask, while setResponseList puts a given response list on
 * screen through a ProcessRowAdapter. The two dialog builders store their inflated views in the
 * activity's protected fields and pass the activity to their click and rating listeners. The
 * refresh and add-comment menu items both reuse the query stored by onCreate.
 */
package com.torroren.ProcessProfilerP;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.torroren.ProcessProfilerP.data.DeviceUtils;
import com.torroren.ProcessProfilerP.data.ProcessEntry;
import com.torroren.ProcessProfilerP.data.ProcessQuery;

import java.util.ArrayList;

/**
 * Shows the responses found for a process and lets the user comment on it.
 */

@SuppressLint("NewApi")
public class ProcessLookupActivity extends SherlockListActivity {

	private ProgressDialog progressDialog = null;
	public TextView processNameView;
	public TextView packageNameView;
	public ListView listView;

	private ProcessRowAdapter adapter;

	private ProcessEntry lookupResult = null;

	protected TextView processNameText = null;
	protected TextView packageNameText = null;
	protected TextView descriptionText = null;
	protected EditText commentEdit = null;// the edit box inside the dialog
	protected RatingBar ratingBar = null;

	/**
	 * Set only in onCreate when the intent has extras, otherwise it stays null and the refresh and
	 * add-comment menu items pass null onward.
	 */
	private ProcessQuery selectedProcess = null;

	/**
	 * Static but writes into the given activity's processNameText, packageNameText,
	 * descriptionText and ratingBar, so after each call those fields point at the views of the
	 * newest info dialog. The rating listener receives the same entry that fills the dialog.
	 */
	static void showProcessInfoDialog(ProcessLookupActivity activity, ProcessEntry entry) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		View view = activity.getLayoutInflater().inflate(R.layout.proc_lookup_dialog, null);

		builder.setView(view);
		builder.setTitle("Process Information");

		activity.processNameText = (TextView) view.findViewById(R.id.processNameD);
		activity.packageNameText = (TextView) view.findViewById(R.id.packageNameD);
		activity.descriptionText = (TextView) view.findViewById(R.id.descriptionD);
		activity.ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);

		activity.processNameText.setText(entry.processName);
		activity.packageNameText.setText(entry.packageName);
		activity.descriptionText.setText(entry.description);
		activity.ratingBar.setRating(entry.rating);

		builder.setNeutralButton("Close", new IgnoreClickListener(activity));
		builder.setPositiveButton("Add Comment", new ItemInfoClickListener(activity, entry));
		activity.ratingBar.setOnRatingBarChangeListener(new RatingChangeListener(activity, entry));

		builder.show();
	}
	
	/**
	 * Any exception thrown while creating or starting the task is caught and dropped, so a failed
	 * lookup leaves the list unchanged without any message.
	 */
	private void lookupProcess(ProcessQuery sampleIn) {
		try {

			ProcessLookupTask pst = new ProcessLookupTask(this, this, sampleIn);
			pst.execute();

		} catch (Exception ex) {
		}

	}

	/**
	 * With allowCommentUpdate true (the add-comment menu item) the heading is collapsed; with
	 * false it shows the process_add text. The same flag is passed to both the Save and Close
	 * listeners. The fields reassigned here are the same ones showProcessInfoDialog sets, so the
	 * last dialog built wins.
	 */
	final void showAddCommentDialog(ProcessQuery p, boolean allowCommentUpdate) {
		// Creation of the Dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Get Layout for Dialog
		LayoutInflater factory = getLayoutInflater();

		// Set Layout in AlertDialog
		final View view = factory.inflate(R.layout.proc_add_dialog, null);

		builder.setView(view);
		// Set Title
		builder.setTitle("Process Information");

		// Remove the work around title text fields when we don't need them.

		processNameText = (TextView) view.findViewById(R.id.processNameD);
		packageNameText = (TextView) view.findViewById(R.id.packageNameD);
		commentEdit = (EditText) view.findViewById(R.id.descriptionD);

		TextView procHeading = (TextView) view.findViewById(R.id.processNameX);
		if (!allowCommentUpdate)
			procHeading.setText(getText(R.string.process_add));
		else {
			// make the title shrink away
			procHeading.setText("");
			// Clearing the text alone would still leave the empty line's height, so the height is
			// forced to zero as well.
			procHeading.setHeight(0);// for certain

		}

		processNameText.setText(p.processName);
		packageNameText.setText(p.packageName);

		// Set Button
		builder.setPositiveButton("Save", new CommentSubmitListener(this, p,
				view, allowCommentUpdate));

		builder.setNegativeButton("Close", new FinishActivityClickListener(this, allowCommentUpdate));
		// Show AlertDialog

		builder.show();

	}

	/**
	 * Each call builds a new adapter, so the list shows only the latest responses and never adds
	 * to earlier ones.
	 */
	public final void setResponseList(ArrayList responses) {

		adapter = new ProcessRowAdapter(this, responses);
		setListAdapter(adapter);

	
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.proc_responses);

		lookupResult = new ProcessEntry();
		Bundle bundle = getIntent().getExtras();

		// Without extras, the action bar is not styled, no lookup runs, listView stays null and
		// rows get no click listener.
		if (bundle != null) {

			try {
				android.app.ActionBar actionBar = getActionBar();
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setDisplayUseLogoEnabled(false);

				actionBar.setTitle(R.string.mnuPOLUploadtoOnlineDB);
				actionBar.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.actionbar_background));
				actionBar.setDisplayShowTitleEnabled(true);
				actionBar.setIcon(new ColorDrawable(getResources().getColor(
						android.R.color.transparent)));

				actionBar.setNavigationMode(android.app.ActionBar.NAVIGATION_MODE_STANDARD);

			} catch (Exception e) {
				DeviceUtils.logException(e.getMessage(), e);
			}

			// Get the package name and process name sent in
			// to place the query here.
			String packageName = bundle.getString("packageName");
			String processName = bundle.getString("processName");

			// Retrieve and store the related resources

			packageNameView = (TextView) findViewById(R.id.txtPackage);
			processNameView = (TextView) findViewById(R.id.txtProcess);

			packageNameView.setText("(" + packageName + ")");
			processNameView.setText(processName);

			// create the process query for the lookup
			selectedProcess = new ProcessQuery();
			selectedProcess.packageName = packageName;
			selectedProcess.processName = processName;

			// The lookup is started before listView is fetched, so the item click listener does
			// not depend on the lookup finishing.
			lookupProcess(selectedProcess);

			listView = getListView();
			// set OnItemClickListener so we can be notified on item clicks
			listView.setOnItemClickListener(new ProcessItemClickListener(this));

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.process_lookup_menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean isHandled = true;

		// Passes true, so the add-comment dialog opens with its heading collapsed.
		if (item.getItemId() == R.id.addComment) {
			showAddCommentDialog(selectedProcess, true);

		} else if (item.getItemId() == R.id.refresh) {
			lookupProcess(selectedProcess);

		} else
			isHandled = super.onOptionsItemSelected(item);

		return isHandled;
	}

}
