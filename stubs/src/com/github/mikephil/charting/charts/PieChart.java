/* Stand-in for MPAndroidChart 2.x's PieChart (not served by any registry here): a plain View that keeps
 * the settings and the data it is given and draws the slices as arcs. Only the members the app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

public class PieChart extends View {

	private final Legend legend = new Legend();
	private PieData data;
	private String description;
	private String centerText;
	private float holeRadius;
	private float transparentCircleRadius;
	private float rotationAngle;
	private boolean drawCenterText;
	private boolean drawHole;
	private boolean rotationEnabled;
	private boolean usePercentValues;
	private boolean drawSliceText;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PieChart(Context context) {
		super(context);
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHoleRadius(float percent) { holeRadius = percent; }
	public void setTransparentCircleRadius(float percent) { transparentCircleRadius = percent; }
	public void setDescription(String desc) { description = desc; }
	public void setDrawCenterText(boolean enabled) { drawCenterText = enabled; }
	public void setDrawHoleEnabled(boolean enabled) { drawHole = enabled; }
	public void setRotationAngle(float angle) { rotationAngle = angle; }
	public void setRotationEnabled(boolean enabled) { rotationEnabled = enabled; }
	public void setUsePercentValues(boolean enabled) { usePercentValues = enabled; }
	public void setDrawSliceText(boolean enabled) { drawSliceText = enabled; }
	public void setCenterText(String text) { centerText = text; }

	public void setData(PieData data) {
		this.data = data;
		invalidate();
	}

	public PieData getData() { return data; }
	public Legend getLegend() { return legend; }

	/**
	 * Only asks for a redraw, whereas the library animates the slices in over the given x and y
	 * durations.
	 */
	public void animateXY(int durationMillisX, int durationMillisY) {
		invalidate();
	}

	/**
	 * Fills only the arcs, in a square at the view's top-left; the hole, centre text, slice
	 * labels, slice spacing and legend are stored but never drawn, where the library draws them.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data == null) return;
		PieDataSet set = data.getDataSet();
		float total = set.getYValueSum();
		if (total <= 0) return;
		float size = Math.min(getWidth(), getHeight());
		RectF oval = new RectF(0, 0, size, size);
		float start = rotationAngle;
		for (int i = 0; i < set.getEntryCount(); i++) {
			float sweep = 360f * set.getEntryForIndex(i).getVal() / total;
			paint.setColor(set.getColor(i));
			canvas.drawArc(oval, start, sweep, true, paint);
			start += sweep;
		}
	}
}
