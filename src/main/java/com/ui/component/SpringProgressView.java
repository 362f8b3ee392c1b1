/*
 * Keeps two float counts and asks for a redraw on each change. onDraw paints a rounded track
 * across the whole view, then a rounded bar from the left edge whose width is the current fraction
 * of the view width.
 */
package com.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar with rounded ends, filled currentCount/maxCount from the left.
 */
public class SpringProgressView extends View {

	private float maxCount;
	private float currentCount;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SpringProgressView(Context context) {
		super(context);
	}

	public SpringProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxCount(float maxCount) {
		this.maxCount = maxCount;
		invalidate();
	}

	public void setCurrentCount(float currentCount) {
		// The clamp uses the max in force at call time, so set the max first; a later setMaxCount
		// does not re-clamp this value.
		this.currentCount = currentCount > maxCount ? maxCount : currentCount;
		invalidate();
	}

	public float getMaxCount() {
		return maxCount;
	}

	public float getCurrentCount() {
		return currentCount;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A corner radius of half the height makes both ends semicircles.
		float round = getHeight() / 2f;
		mPaint.setColor(Color.rgb(221, 221, 221));
		canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), round, round, mPaint);
		// With max 0 or below, the division is skipped and only the track is shown.
		if (maxCount <= 0) return;
		// Current 30 of max 120 gives 0.25, a bar a quarter of the view width.
		float section = currentCount / maxCount;
		mPaint.setColor(Color.rgb(255, 136, 0));
		canvas.drawRoundRect(new RectF(0, 0, getWidth() * section, getHeight()), round, round, mPaint);
	}

}
