/*
 * Plain field holder with no behavior: each field points at the view that shows one value of a
 * process row, the two CPU figures drawn as TextProgressBar.
 */
package com.torroren.ProcessProfilerP;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row views found once when the row is inflated and reused through the view tag.
 */
final class TopProcessRowHolder
{
    TextProgressBar avgCpuBar;
    TextView processName;
    ImageView icon;
    TextProgressBar maxCpuBar;
    TextView pid;
    TextView memory;
    TextView netRx;
    TextView sample;
    TextView userName;
}
