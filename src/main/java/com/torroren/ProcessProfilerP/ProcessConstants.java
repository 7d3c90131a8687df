/*
 * Declares an empty final class with no fields or methods.
 */
package com.torroren.ProcessProfilerP;

public final class ProcessConstants {
}
