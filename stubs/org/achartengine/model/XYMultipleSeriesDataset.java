/*
 * Stand-in for the chart renderer org.achartengine, which no registry here serves.
 * Keeps the series added to it.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
	private final List<TimeSeries> series = new ArrayList<TimeSeries>();

	public void addSeries(TimeSeries s) {
		series.add(s);
	}

	public TimeSeries getSeriesAt(int index) {
		return series.get(index);
	}
}
