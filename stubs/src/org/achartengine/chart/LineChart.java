/* Stand-in for achartengine (a chart renderer that no registry here serves): only the members the app calls,
 * keeping what it is given so that a test can read it. No drawing. */
package org.achartengine.chart;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class LineChart extends XYChart {
	public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(dataset, renderer);
	}
}
