/* Stand-in for achartengine (a chart renderer that no registry here serves): only the members the app calls,
 * keeping what it is given so that a test can read it. No drawing. */
package org.achartengine.renderer;

import java.util.HashMap;
import java.util.Map;

public class XYMultipleSeriesRenderer extends DefaultRenderer {
	private String mYTitle = "";
	private int mXLabels = 5;
	private final Map<Double, String> mXTextLabels = new HashMap<Double, String>();

	public void setYTitle(String title) {
		mYTitle = title;
	}

	public void setXLabels(int xLabels) {
		mXLabels = xLabels;
	}

	public synchronized void addXTextLabel(double x, String text) {
		mXTextLabels.put(x, text);
	}

	public synchronized String getXTextLabel(Double x) {
		return mXTextLabels.get(x);
	}
}
