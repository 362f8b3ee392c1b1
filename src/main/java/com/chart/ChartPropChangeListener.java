/*
 * Callback for the slice newly under PieView's pointer.
 */
package com.chart;

/**
 * Told by PieView whenever a different slice comes under its pointer.
 */
public interface ChartPropChangeListener {
	void getChartProp(ChartProp chartProp);
}
