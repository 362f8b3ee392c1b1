/*
 * Builds an achartengine line chart of speeds against clock-time labels and returns it as a ready
 * View. The caller passes the rows, how many to plot, and parallel hour and minute arrays for the
 * labels. A series and a renderer are filled in one pass, then wrapped into a dataset and handed
 * to ChartFactory.
 */
package com.achartengine;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import java.util.HashMap;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Builds the speed line chart of the track screens.
 */
public class GraphUtils {
	private static GraphUtils instance;

	/**
	 * Lazily creates one shared instance; synchronized so two threads cannot both see null and
	 * build two.
	 */
	public static synchronized GraphUtils getInstance() {
		if (instance == null) {
			instance = new GraphUtils();
		}
		return instance;
	}

	/**
	 * A line of the first count "speed" values of data, point i labelled "hour[i]:minute[i]". A
	 * speed that is not a number (the "null" placeholder) leaves its point out, keeping its
	 * label.
	 */
	public static View getLineChartView(Context context, List<HashMap<String, String>> data,
			String title, int count, String[] hour, String[] minute) {
		XYSeries series = new XYSeries(title);
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		// Never reads past the data, even when count is larger, so count may overshoot safely.
		int n = Math.min(count, data.size());
		for (int i = 0; i < n; i++) {
			try {
				// A missing key gives null, which also throws and lands in the empty catch, so the
				// point is skipped.
				series.add(i, Double.parseDouble(data.get(i).get("speed")));
			} catch (Exception e) {
			}
			// A label is added only where both arrays reach index i; shorter arrays just leave
			// later points unlabelled.
			if (i < hour.length && i < minute.length) {
				renderer.addXTextLabel(i, hour[i] + ":" + minute[i]);
			}
		}
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		dataset.addSeries(series);
		XYSeriesRenderer line = new XYSeriesRenderer();
		line.setColor(Color.BLUE);
		renderer.addSeriesRenderer(line);
		renderer.setChartTitle(title);
		// Zero numeric x labels means only the hour:minute text labels show on the axis.
		renderer.setXLabels(0);
		renderer.setYTitle("km/h");
		return ChartFactory.getLineChartView(context, dataset, renderer);
	}
}
