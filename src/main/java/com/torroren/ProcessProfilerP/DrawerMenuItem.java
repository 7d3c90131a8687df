/*
 * Every constructor ends in the private three-argument one, which stores the title, icon and
 * header values and resets counter to 0.
 */
package com.torroren.ProcessProfilerP;

// Menu list entry
public final class DrawerMenuItem {

	public int titleRes;

	public int iconRes;
	
	public boolean header;
	
	/**
	 * Starts at 0, so the badge stays hidden until it is set.
	 */
	public int counter;

	/**
	 * Creates a non-header entry through the byte overload.
	 */
	public DrawerMenuItem(int titleRes, int iconRes) {
		this(titleRes, iconRes, false, (byte) 0);
	}
	
	/**
	 * Private, so outside callers reach it only through the byte overload.
	 */
	private DrawerMenuItem(int titleRes, int iconRes, boolean header) {
		this.titleRes = titleRes;
		this.iconRes = iconRes;
		this.header = header;
		this.counter = 0;
	}

	/**
	 * The byte is ignored; it only picks this public constructor.
	 */
	public DrawerMenuItem(int titleRes, int iconRes, boolean header, byte b) {
		this(titleRes, iconRes, header);
	}
}
