/*
 * Holds a label and a package name, both set once in the constructor and exposed only through
 * getters.
 */
package com.torroren.ProcessProfilerP.data;

public final class NamePair {

    private String label;

    private String packageName;

    public NamePair(String label1, String packageName1) {
        label = label1;
        packageName = packageName1;
    }

    public String getLabel() {
        return label;
    }

    public String getPackageName() {
        return packageName;
    }
}
