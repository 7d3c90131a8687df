// Stand-in for GraphView 3.x, written for this project from its callers: one point of a series.
package com.jjoe64.graphview;

public interface GraphViewDataInterface {
	double getX();

	double getY();
}
