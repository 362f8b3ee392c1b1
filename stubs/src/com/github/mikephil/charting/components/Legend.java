/* Stand-in for MPAndroidChart 2.x's Legend (not served by any registry here): keeps its settings.
 * Only the members the app calls. */
package com.github.mikephil.charting.components;

public class Legend {

	public enum LegendPosition {
		RIGHT_OF_CHART
	}

	/**
	 * Only stored here; the library's chart lays out and draws its legend from these.
	 */
	private LegendPosition position;
	private float xEntrySpace;
	private float yEntrySpace;
	private boolean enabled = true;

	public void setPosition(LegendPosition pos) { position = pos; }
	public void setXEntrySpace(float space) { xEntrySpace = space; }
	public void setYEntrySpace(float space) { yEntrySpace = space; }
	public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
