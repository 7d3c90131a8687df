/*
 * Reacts to three message codes on the handler's thread. Code 1 starts a fresh resource updater,
 * reloads the adapter from the data set and schedules the next refresh, so each refresh cycle
 * passes through here. Code 201 reloads the rows only when arg1 is 1, and code 202 only redraws.
 */
package com.torroren.ProcessProfilerP;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

final class ProcessListHandler extends Handler {
	final TaskProcessMgrActivity activity;

	ProcessListHandler(TaskProcessMgrActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("incomplete-switch")
	@Override
	public final void handleMessage(Message msg) {
		TaskProcessMgrActivity activity = this.activity;

		switch (msg.what) {
		case 1: {
			if (this.activity.resourceUpdater != null)
				this.activity.resourceUpdater.cancelled = true;
			this.activity.resourceUpdater = new TaskManagerResourceUpdater(activity,
					this.activity.dataSet, this.activity.handler);
			this.activity.resourceUpdater.start();

			// Notifications are off during the refill, so the view redraws once at
			// notifyDataSetChanged instead of on every add. The lock keeps ProcessDataSet's
			// synchronized clear and sort from changing the list mid-copy.
			this.activity.adapter.setNotifyOnChange(false);
			synchronized (this.activity.dataSet)
			{
				this.activity.adapter.clear();
				ArrayList<ProcessItem> list = this.activity.dataSet.processList;
				int len = list.size();
				for (int i = 0; i < len; ++i) {
					this.activity.adapter.add(list.get(i));
				}
			}
			this.activity.adapter.notifyDataSetChanged();

			this.activity.updateColumnHeaders();

			// stored value is an index: 0 = 1s, 1 = 2s, 2 = 4s
			int def = PrefsHelper.getIntPreference(activity, TaskProcessMgrActivity.prefsName, "refresh_interval",
					2);
			// A stored index other than 0 to 2 posts nothing, so refreshing stops until message 1
			// is sent again.
			switch (def) {
			case 0:
				this.activity.handler.postDelayed(this.activity.refreshTask, 1 * 1000);
				break;
			case 1:
				this.activity.handler.postDelayed(this.activity.refreshTask, 2 * 1000);
				break;
			case 2:
				this.activity.handler.postDelayed(this.activity.refreshTask, 4 * 1000);
				break;
			}
		}
			break;

		case 201: {
			if (msg.arg1 == 1) {
				this.activity.adapter.setNotifyOnChange(false);
				synchronized (this.activity.dataSet) {
					this.activity.adapter.clear();
					ArrayList<ProcessItem> list = this.activity.dataSet.processList;
					int len = list.size();
					for (int i = 0; i < len; ++i) {
						this.activity.adapter.add(list.get(i));
					}
				}
			}

			this.activity.adapter.notifyDataSetChanged();
		}
			break;

		case 202:
			this.activity.adapter.notifyDataSetChanged();
			break;
		}
	}
}
