/*
 * Shifts the canvas before normal drawing so a button's left compound drawable and its text appear
 * centred together; a button without a left drawable draws unchanged.
 */
package com.brivavia.idshield.sdk.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

public class DrawableCenterButton extends Button{
	@Override
	protected void onDraw(Canvas canvas) {
		Drawable[] drawables = getCompoundDrawables();
		
		if(drawables != null){
			Drawable leftDrawable = drawables[0];
			
			if(leftDrawable != null){
				float textWidth = getPaint().measureText(getText().toString());
				int drawablePadding = getCompoundDrawablePadding();
				int drawableWidth = leftDrawable.getIntrinsicWidth();
				// This is the total width of icon, gap and text: with a 300 px button, 100 px
				// text, a 40 px icon and 10 px padding it is 150, so the canvas moves right by
				// (300 - 150) / 2 = 75.
				float bodyWidth = textWidth + drawableWidth + drawablePadding;
				
				int width = getWidth();
				
				// center the left drawable and the text together
				canvas.translate((width - bodyWidth) / 2, 0);
			}
		}
		
		super.onDraw(canvas);
	}
	
	public DrawableCenterButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public DrawableCenterButton(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}
}
