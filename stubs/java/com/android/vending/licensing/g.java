// Stand-in for the licence checker of the store licensing library (only its release call).
// It never grants a licence: there is no check and no grant path.
package com.android.vending.licensing;

public class g {

	/** Releases the checker; it holds nothing, so there is nothing to release. */
	public void a() {
	}
}
