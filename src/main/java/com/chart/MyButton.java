/*
 * Draws a filled circle in the current colour, centred in the view and sized to its shorter side;
 * grey until a colour is set.
 */
package com.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round swatch filled with the colour of the selected pie slice.
 */
public class MyButton extends View {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int backgroundPaintColor = Color.GRAY;

	public MyButton(Context context) {
		super(context);
	}

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBackgroundPaintColor(int color) {
		backgroundPaintColor = color;
		// Forces onDraw to run again with the new colour.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(backgroundPaintColor);
		// Half the shorter side keeps the circle inside the view: a 100 by 60 view gives a radius
		// of 30.
		float r = Math.min(getWidth(), getHeight()) / 2f;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
	}
}
