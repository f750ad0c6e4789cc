/*
 * AutoScaleTextView whose text is drawn with the iconfont.ttf asset typeface, so glyph strings
 * such as RFDevUtil's icon values show as icons and still shrink to fit.
 */
package com.velvinix.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class FontTextView  extends  AutoScaleTextView{
	
	
	public FontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFace(context);
	}
	
	public FontTextView(Context context) {
		super(context);
		setFace(context);
	}
	
	public FontTextView(Context context,  AttributeSet attrs) {
		super(context, attrs);
		setFace(context);
	}
	
	private void setFace(Context context) {
		// Each new view loads the typeface from assets again, since nothing here caches it.
		this.setTypeface(Typeface.createFromAsset(context.getAssets(), "iconfont.ttf"));
	}

}
