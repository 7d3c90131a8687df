/*
 * Orders process items by display name with the default locale's collator, so names follow the
 * locale's alphabetical rules rather than raw char codes.
 */
package com.torroren.ProcessProfilerP;

import java.text.Collator;
import java.util.Comparator;

final class NameComparator implements Comparator {

    NameComparator(ProcessDataSet processdataset, int i) {
        super();
        owner = processdataset;
        collator = null;
        direction = i;
        collator = Collator.getInstance();
    }

    @Override
    public final int compare(Object obj, Object obj1) {
        ProcessItem processitem = (ProcessItem)obj;
        ProcessItem processitem1 = (ProcessItem)obj1;
        String s;
        // An item with no label falls back to its process name, so unlabeled processes still sort
        // among labeled ones.
        if (processitem.label == null)
            s = processitem.info.processName;
        else
            s = processitem.label;
        String s1;
        if (processitem1.label == null)
            s1 = processitem1.info.processName;
        else
            s1 = processitem1.label;
        return collator.compare(s, s1) * direction;
    }

    final ProcessDataSet owner;
    Collator collator;
    final int direction;
}
