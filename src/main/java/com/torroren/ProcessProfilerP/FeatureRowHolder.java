/*
 * FeatureListAdapter row tag caching a row's two text views for reuse.
 */
package com.torroren.ProcessProfilerP;

import android.widget.TextView;

final class FeatureRowHolder {

    public TextView featureName;
    public TextView featureTitle;
    
}
