/*
 * TextView that fits its text to its width by shrinking the font in 1 px steps. It starts from the
 * size it was given, or 48 px when that size is 0, and goes as low as 0 px. Fitting runs again
 * when the text changes and when the width changes. FontTextView builds on this class.
 */
package com.velvinix.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Silences lint's warning about extending TextView directly instead of its AppCompat version.
 */
@SuppressLint("AppCompatCustomView")
public class AutoScaleTextView extends TextView{
	private Paint testPaint;
	private float minTextSize;
	private float maxTextSize;

	/**
	 * With a floor of 0 px, text that is still too wide at 1 px ends at size 0 and is not drawn.
	 */
	private static float DEFAULT_MIN_TEXT_SIZE = 0;
	private static float DEFAULT_MAX_TEXT_SIZE = 48;
	
	
	
	public AutoScaleTextView(Context context) {
		super(context);
		initialise();
	}
	public AutoScaleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialise();
	}
	public AutoScaleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialise();
	}
	
	private void initialise() {
		testPaint = new Paint();
		testPaint.set(this.getPaint());
		maxTextSize = this.getTextSize();
		// Only a size of 0 or less is replaced, so any positive XML size is kept as the maximum.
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
			// For example, with a maximum of 20 px, text measuring 120 px at 20 px and 96 px at 16
			// px in a 100 px width stops at 16 px.
			while ((trySize > minTextSize) && (testPaint.measureText(text) > availableWidth)) {
				trySize -= 1;
				if (trySize <= minTextSize) {
					trySize = minTextSize;
					break;
				}
				testPaint.setTextSize(trySize);
			}
			// Set in pixels, matching the units of getTextSize.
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
		// A height-only change leaves the size as it is.
		if (w != oldw) {
			refitText(this.getText().toString(), w);
		}
	}
	
}
