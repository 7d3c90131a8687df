/*
 * Mutable holder with public int fields; each starts at 0 until set, so an unset column reads as
 * the first one.
 */
package com.torroren.ProcessProfilerP;

/**
 * Positions of the Filesystem, Size, Used, Free and Blksize columns of a df header line, counted
 * from 0 after splitting at whitespace.
 */
public final class DfColumns
{
    public DfColumns()
    {
        super();
    }
    
    public int fileSystemColumn;
    public int sizeColumn;
    public int usedColumn;
    public int freeColumn;
    public int blksizeColumn;
}
