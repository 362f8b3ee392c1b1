/* Stand-in for achartengine (a chart renderer that no registry here serves): only the members the app calls,
 * keeping what it is given so that a test can read it. No drawing. */
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset implements Serializable {
	private final List<XYSeries> mSeries = new ArrayList<XYSeries>();

	public synchronized void addSeries(XYSeries series) {
		mSeries.add(series);
	}

	public synchronized XYSeries getSeriesAt(int index) {
		return mSeries.get(index);
	}
}
