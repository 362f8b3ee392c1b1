/* Stand-in for achartengine (a chart renderer that no registry here serves): only the members the app calls,
 * keeping what it is given so that a test can read it. No drawing. */
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.LineChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {
	private ChartFactory() {
	}

	/**
	 * achartengine rejects a null or mismatched dataset and renderer here, but this stub never
	 * throws.
	 */
	public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		return new GraphicalView(context, new LineChart(dataset, renderer));
	}
}
