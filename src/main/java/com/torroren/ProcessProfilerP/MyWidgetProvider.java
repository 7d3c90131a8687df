/*
 * Turns each widget update broadcast into a start of UpdateWidgetService, handing over the widget
 * ids so the service does the refreshing.
 */
package com.torroren.ProcessProfilerP;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * Home-screen widget: each update starts UpdateWidgetService with the ids of the widgets to
 * refresh.
 */
public class MyWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Intent intent = new Intent(context.getApplicationContext(), UpdateWidgetService.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		// This class does no other work; an empty ids array is still forwarded.
		context.startService(intent);
	}
}
