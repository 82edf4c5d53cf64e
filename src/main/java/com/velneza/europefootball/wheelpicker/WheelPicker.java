/*
 * Draws each item centered horizontally at centerY + i * mItemHeight - mOffset and colors the item
 * nearest the middle row as selected. A drag changes mOffset directly, clamped to the range from 0
 * to the last item's offset. On release a fling is only projected with the Scroller to find its
 * end offset; that end is rounded to an item and animated with startScroll, whose steps
 * mScrollStep runs every FRAME_MS. The setters only change appearance and redraw, and setData puts
 * the wheel back at offset 0.
 */
package com.velneza.europefootball.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items. The user drags or flings it; it then settles with one item on
 * the middle row and tells the OnItemSelectedListener. The scroll offset is in pixels, item i
 * being in the middle at offset i * mItemHeight.
 */
public class WheelPicker extends View {

	public interface OnItemSelectedListener {
		void onItemSelected(WheelPicker picker, Object data, int position);
	}

	/**
	 * Used only for the wanted height in onMeasure; onDraw draws whatever rows fit the real
	 * height.
	 */
	private static final int VISIBLE_ITEMS = 5;
	/**
	 * 16 ms between scroll steps is roughly 60 steps a second.
	 */
	private static final int FRAME_MS = 16;

	/**
	 * Starts empty so onMeasure, onDraw and clamp work before setData is called.
	 */
	private List<?> mData = new ArrayList<Object>();
	private OnItemSelectedListener mListener;

	private boolean mCurved = false;
	private boolean mIndicator = false;
	private int mCurtainColor = Color.TRANSPARENT;
	private int mItemTextColor = Color.GRAY;
	private int mSelectedItemTextColor = Color.BLACK;
	private int mIndicatorColor = Color.DKGRAY;

	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mItemHeight;
	private float mIndicatorSize;

	private int mOffset = 0;
	private float mLastY;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mMinFling;
	private int mMaxFling;

	/**
	 * Steps the scroller; once it has stopped, the wheel is on an item and the listener is told.
	 */
	private final Runnable mScrollStep = new Runnable() {
		public void run() {
			// True while the scroller is still animating; each step moves the wheel and posts the
			// next one.
			if (mScroller.computeScrollOffset()) {
				mOffset = mScroller.getCurrY();
				invalidate();
				postDelayed(this, FRAME_MS);
			} else if (mListener != null && !mData.isEmpty()) {
				int position = getNearestPosition();
				mListener.onItemSelected(WheelPicker.this, mData.get(position), position);
			}
		}
	};

	public WheelPicker(Context context) {
		this(context, null);
	}

	public WheelPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics());
		mTextPaint.setTextSize(textSize);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		// Row height is 2.2 times the text size, e.g. 18sp at a scale factor of 2 is 36px text and
		// int(79.2) = 79px rows.
		mItemHeight = (int) (textSize * 2.2f);
		mIndicatorSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f,
				getResources().getDisplayMetrics());
		mPaint.setStrokeWidth(mIndicatorSize);
		mScroller = new Scroller(context);
		ViewConfiguration conf = ViewConfiguration.get(context);
		mMinFling = conf.getScaledMinimumFlingVelocity();
		mMaxFling = conf.getScaledMaximumFlingVelocity();
	}

	public void setData(List<?> data) {
		mData = data;
		// Stops any running settle and resets the offset so the old position is not carried onto
		// the new list; requestLayout is needed because the width depends on the widest item.
		mScroller.forceFinished(true);
		mOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setCurved(boolean curved) {
		mCurved = curved;
		invalidate();
	}

	public void setIndicator(boolean indicator) {
		mIndicator = indicator;
		invalidate();
	}

	public void setCurtainColor(int color) {
		mCurtainColor = color;
		invalidate();
	}

	public void setItemTextColor(int color) {
		mItemTextColor = color;
		invalidate();
	}

	public void setSelectedItemTextColor(int color) {
		mSelectedItemTextColor = color;
		invalidate();
	}

	public void setIndicatorColor(int color) {
		mIndicatorColor = color;
		invalidate();
	}

	/**
	 * Turns the wheel straight to the position without telling the listener.
	 */
	public void setSelectedItemPosition(int position) {
		mScroller.forceFinished(true);
		removeCallbacks(mScrollStep);
		// clamp keeps the position in range, e.g. position 10 with 4 items and 79px rows gives
		// min(790, 237) = 237, which is item 3.
		mOffset = clamp(position * mItemHeight);
		invalidate();
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mListener = listener;
	}

	private int getNearestPosition() {
		// Rounds to the nearest item, e.g. offset 120 with 79px rows is 1.52, giving item 2.
		return Math.round((float) mOffset / mItemHeight);
	}

	private int clamp(int offset) {
		// The upper bound (n - 1) * mItemHeight lets the last item reach the middle row but not
		// pass it; with no data the bound is -mItemHeight and max makes the result 0.
		return Math.max(0, Math.min(offset, (mData.size() - 1) * mItemHeight));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float widest = 0;
		for (Object item : mData)
			widest = Math.max(widest, mTextPaint.measureText(String.valueOf(item)));
		// resolveSize follows the parent's spec; the wanted size is the widest item's text width
		// and five rows, e.g. 5 * 79 = 395px, each plus padding.
		setMeasuredDimension(
				resolveSize((int) widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(),
						heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		// top and bottom enclose the middle row, where the curtain is filled and the indicator
		// lines are drawn.
		float top = centerY - mItemHeight / 2f;
		float bottom = centerY + mItemHeight / 2f;

		mPaint.setColor(mCurtainColor);
		canvas.drawRect(0, top, getWidth(), bottom, mPaint);

		int selected = getNearestPosition();
		// ascent is negative, so this shifts the baseline down by half the text's height and
		// centers the text on y.
		float textOffset = -(mTextPaint.ascent() + mTextPaint.descent()) / 2f;
		for (int i = 0; i < mData.size(); i++) {
			float y = centerY + i * mItemHeight - mOffset;
			// Rows more than one item height outside the view are skipped rather than drawn.
			if (y < -mItemHeight || y > getHeight() + mItemHeight)
				continue;
			// setColor also resets the alpha, so the curved fade below starts from the full color
			// on every row and never compounds.
			mTextPaint.setColor(i == selected ? mSelectedItemTextColor : mItemTextColor);
			// save and restore undo this row's scale so it does not carry over to the next row.
			canvas.save();
			if (mCurved) {
				// 0 on the middle row, 1 at the top or bottom edge.
				float distance = Math.min(1f, Math.abs(y - centerY) / centerY);
				// Scale runs from 1 on the middle row to 0.6 at the edge and opacity from 100% to
				// 30%, e.g. distance 0.5 gives scale 0.8 and 65% of the alpha.
				float scale = 1f - 0.4f * distance;
				canvas.scale(scale, scale, centerX, y);
				mTextPaint.setAlpha((int) (Color.alpha(mTextPaint.getColor()) * (1f - 0.7f * distance)));
			}
			canvas.drawText(String.valueOf(mData.get(i)), centerX, y + textOffset, mTextPaint);
			canvas.restore();
		}

		if (mIndicator) {
			mPaint.setColor(mIndicatorColor);
			canvas.drawLine(0, top, getWidth(), top, mPaint);
			canvas.drawLine(0, bottom, getWidth(), bottom, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no data the touch is not consumed and no VelocityTracker is obtained.
		if (mData.isEmpty())
			return false;
		if (mVelocityTracker == null)
			mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops any settle in progress so the finger takes over at the current
			// offset.
			mScroller.forceFinished(true);
			removeCallbacks(mScrollStep);
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger up raises the offset and brings later items toward the middle,
			// e.g. y going from 300 to 260 adds 40px.
			mOffset = clamp(mOffset + (int) (mLastY - event.getY()));
			mLastY = event.getY();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity is in pixels per second, capped at the maximum fling speed; the tracker is
			// recycled here so the next gesture obtains a new one.
			mVelocityTracker.computeCurrentVelocity(1000, mMaxFling);
			int velocity = (int) mVelocityTracker.getYVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			int target = mOffset;
			// Only a fast UP flings; CANCEL just settles in place. Velocity is negated because the
			// offset grows as the finger moves up, and the fling is bounded by the last item's
			// offset.
			if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(velocity) > mMinFling) {
				mScroller.fling(0, mOffset, 0, -velocity, 0, 0, 0, clamp(Integer.MAX_VALUE));
				target = mScroller.getFinalY();
				mScroller.forceFinished(true);
			}
			// Settle with the nearest item on the middle row.
			target = clamp(Math.round((float) target / mItemHeight) * mItemHeight);
			// Duration equals the distance in pixels, bounded to 200–800 ms, e.g. 40px takes 200
			// ms and 1000px takes 800 ms.
			mScroller.startScroll(0, mOffset, 0, target - mOffset,
					Math.max(200, Math.min(800, Math.abs(target - mOffset))));
			// Starts the step loop on the UI thread.
			post(mScrollStep);
			break;
		}
		return true;
	}
}
