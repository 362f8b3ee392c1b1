/*
 * Reads colours, sizes, max, the text flag and the style from the RoundProgressBar styleable
 * attributes once, in the constructor. onDraw paints a background circle, then the percentage
 * text, only in STROKE style with text enabled, then the progress arc from the top, all with one
 * reused Paint. getProgress and setProgress are synchronized on the view.
 */
package com.ui.component;

import SWZ.MobileService.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills progress/max, either as an arc (STROKE) or as a sector (FILL), with the
 * percentage in its centre. setProgress may be called from any thread.
 */
public class RoundProgressBar extends View {

	public static final int STROKE = 0;
	public static final int FILL = 1;

	private Paint paint;
	private int roundColor;
	private int roundProgressColor;
	private int textColor;
	private float textSize;
	private float roundWidth;
	private int max;
	private int progress;
	private boolean textIsDisplayable;
	private int style;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
		// The fallbacks 15 and 5 are raw pixel values, used when the XML gives none.
		textSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_textSize, 15);
		roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = mTypedArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = mTypedArray.getInt(R.styleable.RoundProgressBar_style, STROKE);
		mTypedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Centre and radius come from the width alone; the height is never read.
		int centre = getWidth() / 2;
		// Half the stroke is subtracted so the ring stays inside the view: width 200 and
		// roundWidth 10 give centre 100 and radius 95.
		int radius = (int) (centre - roundWidth / 2);
		// 背景圆环
		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setAntiAlias(true);
		canvas.drawCircle(centre, centre, radius, paint);
		// 百分比文字
		int percent = (int) (((float) progress / (float) max) * 100);
		if (textIsDisplayable && style == STROKE) {
			paint.setStrokeWidth(0);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			paint.setStyle(Paint.Style.FILL);
			float textWidth = paint.measureText(percent + "%");
			// The baseline sits textSize/2 below the centre, which roughly centres the digits
			// vertically.
			canvas.drawText(percent + "%", centre - textWidth / 2, centre + textSize / 2, paint);
		}
		// 进度
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundProgressColor);
		RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);
		if (style == STROKE) {
			paint.setStyle(Paint.Style.STROKE);
			// Integer arithmetic: progress 33 of max 200 gives 360*33/200 = 59 degrees; -90 starts
			// at the top and the sweep runs clockwise.
			canvas.drawArc(oval, -90, 360 * progress / max, false, paint);
		} else if (progress != 0) {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			canvas.drawArc(oval, -90, 360 * progress / max, true, paint);
		}
	}

	public synchronized int getProgress() {
		return progress;
	}

	/**
	 * Values are clamped to 0..max; the redraw is posted, so worker threads may call this.
	 */
	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			progress = 0;
		}
		if (progress > max) {
			progress = max;
		}
		this.progress = progress;
		postInvalidate();
	}
}
