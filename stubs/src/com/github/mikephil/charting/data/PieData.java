/* Stand-in for MPAndroidChart 2.x's PieData (not served by any registry here): the x labels and the
 * one data set of a pie. */
package com.github.mikephil.charting.data;

import java.util.List;

public class PieData {

	private final List<String> xVals;
	private final PieDataSet dataSet;

	public PieData(List<String> xVals, PieDataSet dataSet) {
		this.xVals = xVals;
		this.dataSet = dataSet;
	}

	public PieDataSet getDataSet() { return dataSet; }
}
