/*
 * View holder that ProcessListAdapter stores as a row's tag, caching the row's seven child views
 * so rebinding skips lookups.
 */
package com.torroren.ProcessProfilerP;

import android.widget.ImageView;
import android.widget.TextView;

final class ProcessRowHolder {

	public ImageView icon;
    public TextView pid;
    public TextView memory;
    public TextView netRx;
    public TextView processName;
    public TextView username;
    public TextProgressBar cpuBar;
    
}
