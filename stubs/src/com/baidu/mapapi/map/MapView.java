/* Stand-in for the Baidu map SDK's map view: a plain view usable in layouts, holding one BaiduMap.
 * A tap (touch down and up) is handed to the map as a tap at that screen point. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MapView extends View {
	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch-up counts as a tap, even after a drag, which the SDK treats as panning.
		if (event.getAction() == MotionEvent.ACTION_UP)
			map.tap(new Point(Math.round(event.getX()), Math.round(event.getY())));
		return true;
	}
}
