/*
 * Caches one storage row's child views so that recycled rows skip findViewById lookups.
 */
package com.torroren.ProcessProfilerP;

import android.widget.TextView;

final class StorageRowHolder {

    TextProgressBar usageBar;
    TextView fileSystemView;
    TextView sizeView;
    TextView freeView;
    TextView usedView;
}
