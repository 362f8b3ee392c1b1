/*
 * Draws a rotatable pie chart with a pointer and a count, and reports which slice is under the
 * pointer. Callers first fill the list from createCharts, then call initPercents to lay out the
 * angles, then may spin it with start or drag it by touch. The spin runs as a Runnable reposted
 * every frame that adds speed to rotation and lowers speed by a fixed friction. Both spinning and
 * dragging go through select, which compares the slice under the pointer with current and notifies
 * the listener only on a change.
 */
package com.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A pie that turns like a lottery wheel under a fixed pointer at its top. start() gives it a
 * spin that slows down and stops; a finger dragged around the centre turns it too. Whenever a
 * different slice comes under the pointer the listener is told.
 */
public class PieView extends View {
	/** The pointer's angle on the canvas: 270 degrees is straight up. */
	private static final float POINTER = 270f;
	/**
	 * Degrees added per frame at the start of a spin; each frame loses FRICTION, so a spin lasts
	 * 60 frames of FRAME ms (about 1.2 s) and turns 30 + 29.5 + ... + 0.5 = 915 degrees.
	 */
	private static final float START_SPEED = 30f;
	private static final float FRICTION = 0.5f;
	private static final long FRAME = 20;

	private ArrayList<ChartProp> charts = new ArrayList<ChartProp>();
	private ChartProp current;
	private ChartPropChangeListener listener;
	/**
	 * Only drawn as text in the middle; not tied to the slices.
	 */
	private int alarmcount;
	/** How far the pie is turned clockwise, in degrees. */
	private float rotation;
	private float speed;
	private boolean rotateEnabled = true;
	/**
	 * Finger angle at the previous touch event, in the same degrees as touchAngle returns.
	 */
	private float lastTouchAngle;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private Path pointer = new Path();

	private Runnable turn = new Runnable() {
		@Override
		public void run() {
			// The modulo keeps rotation within (-360, 360); it can go negative after a backward
			// drag, which propAt and drawArc both handle.
			rotation = (rotation + speed) % 360;
			speed -= FRICTION;
			select();
			invalidate();
			// The Runnable reposts itself only while speed remains and rotation is enabled, so one
			// spin is a chain of single posts.
			if (speed > 0 && rotateEnabled) {
				postDelayed(turn, FRAME);
			}
		}
	};

	public PieView(Context context) {
		super(context);
	}

	public PieView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Makes n empty slices for the caller to fill, replacing any earlier ones. */
	public ArrayList<ChartProp> createCharts(int n) {
		// A new list each call; callers must fill the returned list and then call initPercents,
		// since angles are not computed here.
		charts = new ArrayList<ChartProp>();
		for (int i = 0; i < n; i++) {
			charts.add(new ChartProp());
		}
		return charts;
	}

	/**
	 * Works out each slice's angles from its share, then turns the pie so that the middle of the
	 * first slice that has a share sits under the pointer. A share that is zero or not a number
	 * gets no angle; shares that add up to less than one leave an empty gap.
	 */
	public void initPercents() {
		float start = 0;
		ChartProp first = null;
		for (ChartProp cp : charts) {
			float p = cp.getPercent();
			// NaN fails p > 0, so it gets zero sweep like a zero share; infinity is excluded
			// explicitly.
			float sweep = (p > 0 && !Float.isInfinite(p)) ? p * 360 : 0;
			cp.setStartAngle(start);
			cp.setSweepAngle(sweep);
			start += sweep;
			if (first == null && sweep > 0) {
				first = cp;
			}
		}
		if (first != null) {
			// Example: shares 0.25 and 0.75 give the first slice 0 to 90, middle 45, so rotation
			// is 270 - 45 = 225 and the slice is drawn from 225 to 315 around the pointer.
			rotation = POINTER - (first.getStartAngle() + first.getSweepAngle() / 2);
			current = first;
		} else {
			rotation = 0;
			// With no positive share, nothing is drawn but current still points at the first
			// slice, or null with no slices.
			current = charts.isEmpty() ? null : charts.get(0);
		}
		invalidate();
	}

	/** The slice under the pointer (the first slice while the pie is empty). */
	public ChartProp getCurrentChartProp() {
		return current;
	}

	/** The total shown in the middle of the pie. */
	public void setAlarmcount(int alarmcount) {
		this.alarmcount = alarmcount;
		invalidate();
	}

	public void setChartPropChangeListener(ChartPropChangeListener listener) {
		this.listener = listener;
	}

	/** Gives the pie a spin that slows down and stops. */
	public void start() {
		speed = START_SPEED;
		// Removing any pending frame first keeps only one chain running, otherwise two chains
		// would turn the pie twice per frame.
		removeCallbacks(turn);
		if (rotateEnabled) {
			post(turn);
		}
	}

	/** Lets the pie turn again, carrying on a spin that was stopped by rotateDisable. */
	public void rotateEnable() {
		rotateEnabled = true;
		removeCallbacks(turn);
		// Resumes with whatever speed was left when disabled; a finished spin (speed at or below
		// zero) stays still.
		if (speed > 0) {
			post(turn);
		}
	}

	public void rotateDisable() {
		rotateEnabled = false;
		removeCallbacks(turn);
	}

	private ChartProp propAt(float angle) {
		// Turns a canvas angle into the slice's own frame and wraps it into [0, 360): with
		// rotation 225, the pointer at 270 maps to 45, inside the first slice of the example
		// above.
		float a = ((angle - rotation) % 360 + 360) % 360;
		for (ChartProp cp : charts) {
			if (cp.getSweepAngle() > 0 && a >= cp.getStartAngle()
					&& a < cp.getStartAngle() + cp.getSweepAngle()) {
				return cp;
			}
		}
		return null;
	}

	/** Over the empty gap the last slice stays selected. */
	private void select() {
		// A null result (the gap) leaves current unchanged and sends no callback.
		ChartProp cp = propAt(POINTER);
		if (cp != null && cp != current) {
			current = cp;
			if (listener != null) {
				listener.getChartProp(cp);
			}
		}
	}

	private float touchAngle(MotionEvent event) {
		// atan2 on canvas coordinates (y grows downwards) gives -180 to 180 degrees, growing
		// clockwise like drawArc, so 270 and -90 both mean straight up.
		return (float) Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f,
				event.getX() - getWidth() / 2f));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While rotation is disabled, touches get the default View handling and the pie cannot be
		// dragged.
		if (!rotateEnabled) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A finger on the pie stops any spin at once.
			speed = 0;
			removeCallbacks(turn);
			lastTouchAngle = touchAngle(event);
			return true;
		case MotionEvent.ACTION_MOVE:
			float a = touchAngle(event);
			// Wraps the step into [-180, 180) so crossing atan2's jump is a small move: from 170
			// to -170, (-340 % 360 + 540) % 360 - 180 = 20 degrees.
			float delta = ((a - lastTouchAngle) % 360 + 540) % 360 - 180;
			lastTouchAngle = a;
			rotation = (rotation + delta) % 360;
			select();
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			// Releasing the finger counts as a click, so click listeners and accessibility see it.
			performClick();
			return true;
		default:
			return true;
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// 85% of the half-size leaves room above the rim for the pointer.
		float r = Math.min(cx, cy) * 0.85f;
		oval.set(cx - r, cy - r, cx + r, cy + r);
		paint.setStyle(Paint.Style.FILL);
		// The grey disc shows through wherever shares add up to less than one.
		paint.setColor(Color.rgb(221, 221, 221));
		canvas.drawCircle(cx, cy, r, paint);
		for (ChartProp cp : charts) {
			if (cp.getSweepAngle() > 0) {
				paint.setColor(cp.getColor());
				// Adding rotation turns every slice together; drawArc accepts angles outside 0 to
				// 360.
				canvas.drawArc(oval, cp.getStartAngle() + rotation, cp.getSweepAngle(), true, paint);
			}
		}
		pointer.reset();
		// Triangle tip sits r/6 inside the rim at the top, its base r/10 above the rim and r/6
		// wide.
		pointer.moveTo(cx, cy - r + r / 6);
		pointer.lineTo(cx - r / 12, cy - r - r / 10);
		pointer.lineTo(cx + r / 12, cy - r - r / 10);
		pointer.close();
		paint.setColor(Color.WHITE);
		canvas.drawPath(pointer, paint);
		// Paint is still white from the pointer, so the count is drawn in white at size r/6,
		// nudged down r/18 to sit roughly centred.
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(r / 6);
		canvas.drawText(String.valueOf(alarmcount), cx, cy + r / 18, paint);
	}
}
