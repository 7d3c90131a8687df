/*
 * Accepts only directory entries whose names consist entirely of digits, which is how /proc names
 * its per-process directories.
 */
package com.torroren.ProcessProfilerP.data;

import java.io.File;
import java.io.FilenameFilter;

/**
 * FilenameFilter for process directories.
 */
final class PidDirFilter implements FilenameFilter {
    @Override
    public final boolean accept(File dir, String fileName) {
        return new File(dir, fileName).isDirectory()
                && SystemInfo.DIGITS_PATTERN.matcher(fileName).matches();
    }
}
