/*
 * Holds a menu row's title, icon and counter views and is stored in the row's tag, so MenuAdapter
 * can rebind a recycled row without looking the views up again; MenuAdapter checks each view for
 * null.
 */
package com.torroren.ProcessProfilerP;

import android.widget.ImageView;
import android.widget.TextView;

// Menu row view holder class
public final class MenuRowViewHolder {

    public final TextView title;

    public final ImageView icon;

    public final TextView counter;

    public MenuRowViewHolder(TextView title, ImageView icon, TextView counter) {
        this.title = title;
        this.icon = icon;
        this.counter = counter;
    }
}
