/*
 * A vertical LinearLayout that inflates desklayout and measures its image before any layout pass,
 * so the image's natural size can be read through getImgwidth and getImgheight.
 */
package com.evderen.component;

import SWZ.MobileService.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class DesktopLayout  extends LinearLayout{

	private ImageView image;
	
	private boolean isMeasured = false;  
	
	private int imgwidth;
	
	private int imgheight;
	
	public int getImgwidth() {
		return imgwidth;
	}

	public int getImgheight() {
		return imgheight;
	}

	
	public DesktopLayout(Context c) {
		super(c);
		 this.setOrientation(LinearLayout.VERTICAL);   
		 this.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));   
		 LayoutInflater inflater = LayoutInflater.from(c);
     	 View v = inflater.inflate(R.layout.desklayout,null);
    
     	 ImageView image = (ImageView) v.findViewById(R.id._img); 
   
		// A size of 0 with UNSPECIFIED mode sets no limit, so measure reports the image's own
		// content size.
		int w = View.MeasureSpec.makeMeasureSpec(0,  
		View.MeasureSpec.UNSPECIFIED);  
		int h = View.MeasureSpec.makeMeasureSpec(0,  
		View.MeasureSpec.UNSPECIFIED);  
		image.measure(w, h);  
		imgwidth = image.getMeasuredWidth();  
		imgheight = image.getMeasuredHeight();
		// The alpha scale runs from 0 to 255, so 90 leaves the image partly transparent.
		image.setAlpha(90);
    
		this.addView(v);   
	}
	

}
