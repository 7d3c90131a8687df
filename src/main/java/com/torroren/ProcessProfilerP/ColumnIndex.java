/*
 * Plain mutable holder of five column positions; each int starts at 0, so a column that is never
 * set reads as the first one.
 */
package com.torroren.ProcessProfilerP;

/**
 * Positions of the columns of a top header line, counted from 0 after splitting at whitespace.
 * The samplers fill it from the header, and ProcessSample reads each process row through it.
 */
public final class ColumnIndex
{
	public int cpuColumn;
	public int pidColumn;
	public int userColumn;
	public int nameColumn;
	public int memColumn;
}
