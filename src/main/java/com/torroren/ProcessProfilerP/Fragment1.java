/*
 * Supplies a fragment whose whole view is the fragment1 layout, inflated against the container but
 * not attached, so the fragment manager attaches it.
 */
package com.torroren.ProcessProfilerP;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;

public class Fragment1 extends SherlockFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment1, container, false);
	}
}
