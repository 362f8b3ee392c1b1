/* Stand-in for achartengine (a chart renderer that no registry here serves): only the members the app calls,
 * keeping what it is given so that a test can read it. No drawing. */
package org.achartengine;

import android.content.Context;
import android.view.View;

import org.achartengine.chart.AbstractChart;

public class GraphicalView extends View {
	private final AbstractChart mChart;

	public GraphicalView(Context context, AbstractChart chart) {
		super(context);
		mChart = chart;
	}

	public AbstractChart getChart() {
		return mChart;
	}
}
