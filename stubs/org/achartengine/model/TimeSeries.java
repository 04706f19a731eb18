/*
 * Stand-in for the chart renderer org.achartengine, which no registry here serves.
 * A named series that keeps the points it is given, in the order given.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeSeries {
	private final String title;
	private final List<Date> xs = new ArrayList<Date>();
	private final List<Double> ys = new ArrayList<Double>();

	public TimeSeries(String title) {
		this.title = title;
	}

	public void add(Date x, double y) {
		xs.add(x);
		ys.add(y);
	}

	public int getItemCount() {
		return ys.size();
	}

	public double getY(int index) {
		return ys.get(index);
	}
}
