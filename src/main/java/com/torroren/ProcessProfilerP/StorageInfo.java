/*
 * Plain holder for one file system's storage figures: its name, size, free, used and reserved
 * amounts, and the unit text they share. Fields are package-visible and read directly by the list
 * adapter and the click listener, while the setters fill them.
 */
package com.torroren.ProcessProfilerP;

/**
 * Storage Analysis data structures
 */
public final class  StorageInfo {

    String unit;
    double reserved;
    double usedSpace;
    String fileSystem;
    double size;
    double freeSpace;

    public StorageInfo() {
        super();

    }

    public final void setReserved(double d) {
        reserved = d;
    }

    public final void setUsedSpace(double d) {
        usedSpace = d;
    }

    public final void setFreeSpace(double d) {
        freeSpace = d;
    }

    public final void setFileSystem(String s) {
        fileSystem = s;
    }

    public final void setSize(double d) {
        size = d;
    }

    public final void setUnit(String s) {
        unit = s;
    }
}
