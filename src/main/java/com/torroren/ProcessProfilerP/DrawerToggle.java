package com.torroren.ProcessProfilerP;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Drawer toggle that keeps its own reference to the activity but leaves all open and close
 * behavior to the superclass.
 */
final class DrawerToggle extends ActionBarDrawerToggle
{
    BigBrotherActivity activity;
    DrawerToggle(BigBrotherActivity activity,Activity host, DrawerLayout layout)
    {
        // The superclass is given host, not the stored activity, so the two arguments may
        // differ.
        super(host, layout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close);
        this.activity = activity;
    }
    public void onDrawerClosed(View view)
    {
        super.onDrawerClosed(view);
    }

    public void onDrawerOpened(View view)
    {
        super.onDrawerOpened(view);
    }
}
