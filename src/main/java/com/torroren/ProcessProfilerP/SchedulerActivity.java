/*
 * Edits a weekly schedule made of an enable flag, seven day checkboxes and a time, all stored as
 * preferences under scheduler_* keys. onCreate loads the stored values into the views and attaches
 * the picker and button listeners. saveSchedule validates the input, writes every value and closes
 * the screen. When the schedule is enabled, saving also sets checkAutoStartApp, the key name
 * StartupActivity checks.
 */
package com.torroren.ProcessProfilerP;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TimePicker;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torroren.ProcessProfilerP.data.DeviceUtils;

@SuppressLint("NewApi")
public class SchedulerActivity extends SherlockActivity {

	CheckBox enableBox;
	CheckBox mondayBox;
	CheckBox tuesdayBox;
	CheckBox wednesdayBox;
	CheckBox thursdayBox;
	CheckBox fridayBox;
	CheckBox saturdayBox;
	CheckBox sundayBox;
	Button saveButton;
	Button cancelButton;
	TimePicker timePicker;

	/**
	 * Only minute has an explicit initializer; hour starts at the int default of 0. onCreate
	 * overwrites both from the preferences.
	 */
	int hour, minute = 0;

	protected final void saveSchedule() {
		// Clearing focus commits a value still being typed into the picker before it is read.
		timePicker.clearFocus();
		boolean valid = enableBox.isChecked();
		// An enabled schedule needs at least one checked day. A disabled schedule is always valid,
		// whatever days are checked.
		if (valid) {
			if ((!mondayBox.isChecked()) && (!tuesdayBox.isChecked())
					&& (!wednesdayBox.isChecked()) && (!thursdayBox.isChecked())
					&& (!fridayBox.isChecked()) && (!saturdayBox.isChecked())
					&& (!sundayBox.isChecked())) {
				// nothing is checked
				AlertDialog.Builder b = new AlertDialog.Builder(this);
				String title = "Information";
				b.setTitle(title);
				b.setMessage("Please select at least one day before enabling the scheduler");
				b.setNeutralButton("Close", new SchedulerDialogListener(this));
				b.show();
				// On failure nothing is saved and the screen stays open behind the dialog.
				valid = false;
			}
		} else {
			valid = true;
		}

		if (valid) {
			// A value of 0 is treated as unset and is replaced by the picker's reading; a nonzero
			// value is saved as it stands. For example, a stored hour of 0 with the picker showing
			// 7 saves 7. Midnight or minute 0 also takes this path.
			if (hour == 0) {
				hour = timePicker.getCurrentHour();
			}
			if (minute == 0) {
				minute = timePicker.getCurrentMinute();
			}
			DeviceUtils utils = new DeviceUtils();
			utils.putBooleanPreference("scheduler_enabled",
					enableBox.isChecked(), SchedulerActivity.this);
			utils.putBooleanPreference("scheduler_monday",
					mondayBox.isChecked(), SchedulerActivity.this);
			utils.putBooleanPreference("scheduler_tuesday",
					tuesdayBox.isChecked(), SchedulerActivity.this);
			utils.putBooleanPreference("scheduler_wednesday",
					wednesdayBox.isChecked(), SchedulerActivity.this);
			utils.putBooleanPreference("scheduler_thursday",
					thursdayBox.isChecked(), SchedulerActivity.this);
			utils.putBooleanPreference("scheduler_friday",
					fridayBox.isChecked(), SchedulerActivity.this);
			utils.putBooleanPreference("scheduler_saturday",
					saturdayBox.isChecked(), SchedulerActivity.this);
			utils.putBooleanPreference("scheduler_sunday",
					sundayBox.isChecked(), SchedulerActivity.this);
			utils.putIntPreference("scheduler_hour", hour, SchedulerActivity.this);
			utils.putIntPreference("scheduler_minute", minute,
					SchedulerActivity.this);
			// Enabling forces auto start on. Disabling the schedule leaves checkAutoStartApp
			// unchanged.
			if (enableBox.isChecked()) {
				/* check if the autostart preference is enabled */
				if (!utils.getBooleanPreference("checkAutoStartApp",
						SchedulerActivity.this, false)) {
					utils.putBooleanPreference("checkAutoStartApp", true,
							SchedulerActivity.this);
				}
			}
			// The activity closes only after a successful save.
			this.finish();

		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scheduler);
		try {
			final ActionBar actionBar = getActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setTitle(R.string.mainmenuSchedule);
			actionBar.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.actionbar_background));
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setIcon(new ColorDrawable(getResources().getColor(
					android.R.color.transparent)));
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		} catch (Exception e) {
			DeviceUtils.logException(e.getMessage(), e);
		}

		enableBox = (CheckBox) findViewById(R.id.chk_enable);
		mondayBox = (CheckBox) findViewById(R.id.chk_mondays);
		tuesdayBox = (CheckBox) findViewById(R.id.chk_tuesdays);
		wednesdayBox = (CheckBox) findViewById(R.id.chk_wednesdays);
		thursdayBox = (CheckBox) findViewById(R.id.chk_thursdays);
		fridayBox = (CheckBox) findViewById(R.id.chk_fridays);
		saturdayBox = (CheckBox) findViewById(R.id.chk_saturdays);
		sundayBox = (CheckBox) findViewById(R.id.chk_sundays);
		saveButton = (Button) findViewById(R.id.btn_save);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		timePicker = (TimePicker) findViewById(R.id.schedule_time_picker);

		/* load previous settings */
		DeviceUtils utils = new DeviceUtils();
		// Defaults when nothing is stored: scheduler off, every day checked, time 0:00.
		enableBox.setChecked((utils.getBooleanPreference("scheduler_enabled",
				SchedulerActivity.this, false)));
		mondayBox.setChecked((utils.getBooleanPreference("scheduler_monday",
				SchedulerActivity.this, true)));
		tuesdayBox.setChecked((utils.getBooleanPreference("scheduler_tuesday",
				SchedulerActivity.this, true)));
		wednesdayBox.setChecked((utils.getBooleanPreference(
				"scheduler_wednesday", SchedulerActivity.this, true)));
		thursdayBox.setChecked((utils.getBooleanPreference("scheduler_thursday",
				SchedulerActivity.this, true)));
		fridayBox.setChecked((utils.getBooleanPreference("scheduler_friday",
				SchedulerActivity.this, true)));
		saturdayBox.setChecked((utils.getBooleanPreference("scheduler_saturday",
				SchedulerActivity.this, true)));
		sundayBox.setChecked((utils.getBooleanPreference("scheduler_sunday",
				SchedulerActivity.this, true)));
		hour = utils.getIntPreference("scheduler_hour", SchedulerActivity.this, 0);
		minute = utils.getIntPreference("scheduler_minute", SchedulerActivity.this,
				0);
		// The picker is set before its change listener is attached, so loading these values does
		// not go through that listener.
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		timePicker.setOnTimeChangedListener(new SchedulerTimeChangedListener(this));
		// Save runs through SchedulerSaveClickListener, and cancel through
		// SchedulerCloseClickListener.
		saveButton.setOnClickListener(new SchedulerSaveClickListener(this));
		cancelButton.setOnClickListener(new SchedulerCloseClickListener(this));
	}// onCreate

	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {
		// Every options item, including home, acts as a back press.
		onBackPressed();
		return true;
	}
}
