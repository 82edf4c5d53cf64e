/*
 * Fills a rectangle in one color from a top offset down to the view's bottom, leaving the strip
 * above it transparent. The color and top offset come from layout attributes and can be changed
 * later through setters that redraw; the height set by setHeight feeds measurement.
 */
package com.velneza.europefootball.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.velneza.europefootball.R;

public class BackgroundView extends View {
	
	private static final String TAG = "BackgroundView";
	
	private int mWidth; 
	private int mHeight = 0;
	private int mPaddingTop;
	private int mPaddingBottom;
	private int mBackgroundColor;
	
	private Paint mPaint;

	public BackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public BackgroundView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}	
	
	private void init(AttributeSet attrs) {		
		// Because setBackgroundColor is overridden below, this call only sets mBackgroundColor and
		// builds a paint; the attribute color, black by default, replaces it right after.
		setBackgroundColor(Color.TRANSPARENT);
		
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.BackgroundViewStyleable);
		
		// attribute indices within BackgroundViewStyleable
		mPaddingTop = (int) a.getDimension(R.styleable.BackgroundViewStyleable_paddingTop, 0);
		mPaddingBottom = (int) a.getDimension(R.styleable.BackgroundViewStyleable_paddingBottom, 0);
		mBackgroundColor = a.getColor(R.styleable.BackgroundViewStyleable_backgroundColor, Color.BLACK);
		
		a.recycle();
		
		// initialize relevant properties
		createPaint();
	}
	
	private void createPaint() {
		mPaint = new Paint();
		mPaint.setColor(mBackgroundColor);
	}
	
	public void setPaddingTop(int paddingTop) {
		mPaddingTop = paddingTop;
		invalidate();
	}
	
	public void setPaddingBottom(int paddingBottom) {
		mPaddingBottom = paddingBottom;
		invalidate();
	}
	
	@Override
	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
		createPaint();
		invalidate();
	}
	
	public void setHeight(int height) {
		mHeight = height;
		invalidate();
		// A layout pass is needed because mHeight is read by measureHeight.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// retrieve the width and height (in pixels) of the view
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}
	
	/**
	 * Width takes the spec size in every mode.
	 */
	private int measureWidth(int measureSpec) {
		int result = 0;
		result = MeasureSpec.getSize(measureSpec);
		mWidth = result;
		return result;
	}
	
	private int measureHeight(int measureSpec) {
		int result = 0;		
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		
		if (specMode == MeasureSpec.EXACTLY) { 
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) { 
			// wrap-content is used. Do not exceed mHeight
			result = Math.min(mHeight, specSize);
		} else {
			result = mHeight;
		}		
		// Stores the measured value back, so an AT_MOST pass lowers later results: mHeight 300
		// with AT_MOST 200 gives 200, and a following UNSPECIFIED pass also gives 200.
		mHeight = result;
		return result;
	}

	/** Draws the background */
	@Override
	protected void onDraw(Canvas canvas) {
		if (canvas != null) {
			canvas.drawColor(Color.TRANSPARENT);
			// With a height of 100 and mPaddingTop 20, rows 20 to 100 are filled across the full
			// width.
			canvas.drawRect(0, mPaddingTop, canvas.getWidth(), getHeight(), mPaint);
		}
	}	
}
