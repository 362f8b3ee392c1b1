/*
 * Plain holder for one pie slice; callers set colour, share and name, and PieView alone sets the
 * two angles, which are package-private.
 */
package com.chart;

/**
 * One slice of a PieView: its colour, its share of the whole (0..1), its label, and the angles
 * that PieView.initPercents works out from the share.
 */
public class ChartProp {
	private int color;
	private float percent;
	private String name;
	/**
	 * Degrees clockwise from the canvas's three o'clock, before the pie's rotation is added.
	 */
	private float startAngle;
	private float sweepAngle;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public float getPercent() {
		return percent;
	}

	public void setPercent(float percent) {
		this.percent = percent;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	float getStartAngle() {
		return startAngle;
	}

	void setStartAngle(float startAngle) {
		this.startAngle = startAngle;
	}

	float getSweepAngle() {
		return sweepAngle;
	}

	void setSweepAngle(float sweepAngle) {
		this.sweepAngle = sweepAngle;
	}
}
