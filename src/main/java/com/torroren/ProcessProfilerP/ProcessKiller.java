/*
 * Runnable that ends the app by killing its own process.
 */
package com.torroren.ProcessProfilerP;

final class ProcessKiller implements Runnable {
    public final void run(){
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
