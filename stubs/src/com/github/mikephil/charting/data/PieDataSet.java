/* Stand-in for MPAndroidChart 2.x's PieDataSet (not served by any registry here): keeps the entries,
 * label, colours and settings it is given. Only the members the app calls, and readers for them. */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {

	private final List<Entry> yVals;
	private final String label;
	private List<Integer> colors = new ArrayList<Integer>();
	private float sliceSpace;
	private float selectionShift;
	private boolean drawValues = true;

	public PieDataSet(List<Entry> yVals, String label) {
		this.yVals = yVals;
		this.label = label;
	}

	public void setSliceSpace(float degrees) { sliceSpace = degrees; }
	public void setColors(List<Integer> colors) { this.colors = colors; }
	public void setDrawValues(boolean enabled) { drawValues = enabled; }
	public void setSelectionShift(float shift) { selectionShift = shift; }

	public int getEntryCount() { return yVals.size(); }
	public Entry getEntryForIndex(int index) { return yVals.get(index); }

	public int getColor(int index) {
		// With no colours set this stub paints black, while the library's data set starts out with
		// one default colour.
		return colors.isEmpty() ? 0xFF000000 : colors.get(index % colors.size());
	}

	public float getYValueSum() {
		float sum = 0;
		for (Entry e : yVals) sum += e.getVal();
		return sum;
	}
}
