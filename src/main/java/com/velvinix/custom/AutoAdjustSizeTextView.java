/*
 * TextView that shrinks its font one pixel at a time, from its starting size down to a 10 px
 * floor, until the text fits the width minus padding. It refits when the text changes and when the
 * width changes. Because maxTextSize stays fixed, shorter text can grow back to the starting size.
 */
package com.velvinix.custom;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoAdjustSizeTextView  extends TextView {
	private Paint testPaint;
	private float minTextSize;
	private float maxTextSize;

	/**
	 * Both values are pixels, as getTextSize returns pixels and refitText sets COMPLEX_UNIT_PX.
	 */
	private static float DEFAULT_MIN_TEXT_SIZE = 10;
	private static float DEFAULT_MAX_TEXT_SIZE = 16;
	public AutoAdjustSizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialise();
	}
	private void initialise() {
		testPaint = new Paint();
		testPaint.set(this.getPaint());
		maxTextSize = this.getTextSize();
		// For example, an XML size of 8 px gives a starting size of 16 px.
		if (maxTextSize <=DEFAULT_MIN_TEXT_SIZE) {
			maxTextSize = DEFAULT_MAX_TEXT_SIZE;
		}
		minTextSize = DEFAULT_MIN_TEXT_SIZE;
	}
	// Shrinks the text size step by step until the text fits the available width
	private void refitText(String text, int textWidth) {
		// Callers pass the view width as textWidth. It is 0 before layout, and then nothing is
		// changed.
		if (textWidth > 0) {
			int availableWidth = textWidth- this.getPaddingLeft()
					- this.getPaddingRight();
			float trySize = maxTextSize;
			testPaint.setTextSize(trySize);
			while ((trySize > minTextSize) && (testPaint.measureText(text) > availableWidth)) {
				trySize -= 1;
				// At the 10 px floor the loop stops even if the text is still too wide.
				if (trySize <= minTextSize) {
					trySize = minTextSize;
					break;
				}
				testPaint.setTextSize(trySize);
			}
			this.setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
		}
	}
	@Override
	protected void onTextChanged(final CharSequence text, final int start,
			final int before, final int after) {
		super.onTextChanged(text, start, before, after);
		refitText(text.toString(), this.getWidth());
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Only width affects fitting, so height-only changes are skipped.
		if (w != oldw) {
			refitText(this.getText().toString(), w);
		}
	}

}
