package com.velneza.europefootball.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.velneza.europefootball.R;
import com.velneza.europefootball.Utils;

/**
 * A textview that scrolls horizontally automatically if the text is too wide.
 * This is accomplished by implementing a surfaceview. Scrolling can be started by
 * using the startScroll() method.
 */

public class ScrollingTextView extends SurfaceView implements SurfaceHolder.Callback {

	private double mCycleSpeed = 0.03; // speed at which text moves horizontally
	private int mExtra = 10; // number of pixels that the text will be scrolled extra (at the end)
	private boolean mScrolling = false;
	private boolean mInitialRun = true; // used to detect whether a scroll has been performed already
	
	private static final String TAG = "ScrollingTextView";
	private static final String defaultText = "";
	private static final int defaultTextSize = 17; // default size of the textbox
	
	// width and height of the textbox
	private int mTextHeight; // physical height of text
	private int mTextWidth;
	private int mActualWidth = 0;
	private int mActualHeight;
	private int mTextOverlap; // number of pixels overlapping.
	
	private int mTextSize; // size of the text (as provided by user)
	private String mText; // variable that holds the text
	private int mTextX; 
	private int mTextY;
	
	private Paint mPaintText; // Paint object for the text
	private Scroller mScroller; // scroller used to scroll text

	private ScrollingThread mThread; // Thread used for scrolling
	
	public ScrollingTextView(Context context) {		
		super(context);		
		commonBeforeInit();
		init();
		commonPostInit();
	}
	
	public ScrollingTextView(Context context, android.util.AttributeSet attrs) {
		super(context, attrs);
		commonBeforeInit();
		init(attrs);
		commonPostInit();
	}
	
	public ScrollingTextView(Context context, android.util.AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		commonBeforeInit();
		init(attrs);
		commonPostInit();
	}
	
	private void commonBeforeInit() {
		// register our interest in hearing about changes to our surface
		SurfaceHolder holder = getHolder();
		// These callbacks drive the thread: it is started in surfaceCreated and stopped in
		// surfaceDestroyed. The linear interpolator below keeps the scroll speed constant.
		holder.addCallback(this);

		// create thread only; it's started in surfaceCreated()
		mThread = new ScrollingThread(getHolder(), this); 
		
		// instantiate a scroller object
		mScroller = new Scroller(getContext(), new LinearInterpolator());
	}
	
	private void commonPostInit() {
		// initialize the TextMeasurements and textpaint brush
		updateTextPaintBrush();
		updateTextPosition();
		updateTextHeight(mPaintText);
		updateTextWidth(mPaintText);
	}
	
	private void init() {
		// initialize default properties
		mText = defaultText;		
		mTextSize = Utils.dipToPx(defaultTextSize, getResources());
	}
	
	private void init (AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.ScrollingTextViewStyleable);
		
		// read out and store the text size in pixels
		mTextSize = (int) a.getDimension(R.styleable.ScrollingTextViewStyleable_textSize,
				Utils.dipToPx(defaultTextSize, getResources()));
		
		// read out text (can be null)
		mText = a.getString(R.styleable.ScrollingTextViewStyleable_text);
		mText = mText == null ? defaultText : mText;
		
		// recycle the array for later use
		a.recycle();
	}
	
	/** method that sets the text of the textview */
	public void setText(String text) {
		mText = text;
		updateTextWidth(mPaintText);
		updateTextOverlap();
		invalidate();	
		requestLayout();
		// A surface that already exists is set up again for the new text: the scroll thread stops,
		// then a static frame or a new scroll follows.
		if (getHolder().getSurface().isValid()) {
			surfaceDestroyed(getHolder());
			mScrolling = (mActualWidth < mTextWidth);
			surfaceCreated(getHolder());
		}
	}
		
	/** Function that holds the code to initialize the paintbrush to draw the text */
	private void updateTextPaintBrush() {
		mPaintText = new Paint();
		mPaintText.setAntiAlias(true);
		mPaintText.setTextSize(mTextSize);
		mPaintText.setColor(0xFF9999CC);
		Typeface mf = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
		mPaintText.setTypeface(mf);
	}
	
	/** updates position of the text */
	private void updateTextPosition() {
		mTextX = 0;
		// Using -ascent places the baseline so the tallest glyphs start at the top edge.
		mTextY = (int) -mPaintText.ascent(); // baseline below the top of the view
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}
	
	/** retrieves the actual width of the control */
	private int measureWidth(int measureSpec) {
		// store the real text width
		updateTextWidth(mPaintText);

		// Scrolling is turned on below only when the measured width is narrower than the text. In
		// the unspecified case the width is 0, so any non-empty text scrolls.
		int result = 0;		
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			// use size as provided by parent 
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			// use either estimate (when scrolling is happening), or the specs size
			// so always choose smallest, as the parent calculates the maximum available size.
			result = Math.min(mTextWidth, specSize);
		} else {
			// set to minimum width (zero)
			result = 0;
		}
		
		// retrieve whether or not we are scrolling
		mScrolling = (result < mTextWidth);
		
		mActualWidth = result;
		
		// make sure to update the text overlap
		updateTextOverlap();
		
		return result;
	}
	
	/** retrieves the actual height of the control */
	private int measureHeight(int measureSpec) {
		// updates estimation of the text height
		updateTextHeight(mPaintText);
		
		int result = 0;		
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		
		if (specMode == MeasureSpec.EXACTLY) {
			// use size as provided by parent 
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			// always use the smallest, because of the scrolling views factor,
			// the height is estimated and may be > given space.
			result = Math.min(mTextHeight, specSize);
		} else {
			// set to estimated height
			result = mTextHeight;
		}		
		
		mActualHeight = result;
		
		return result;
	}
	
	// fetches texts width
	private void updateTextWidth(Paint paint) {
		mTextWidth = (int)paint.measureText(mText);
	}
	
	// fetches texts height
	private void updateTextHeight(Paint paint) {
		mTextHeight = (int)(paint.getFontSpacing());
	}
	
	/** function that refreshes the text overlap, only meaningful after onMeasure() is called */
	private void updateTextOverlap() {
		// A text of 300 in a width of 200 gives an overlap of 100, and startScroll then covers 110
		// px in 3666 ms. The value is negative when the text fits.
		mTextOverlap = mTextWidth - mActualWidth;
	}
	
	/**
	 * Implement this to do your drawing.
	 * Only call this method when the surface is in place.
	 * @param canvas the canvas to draw on  
	 */	
	@Override
	public void onDraw(Canvas canvas) {
		// update the scroll-position
		int newX = mTextX - mScroller.getCurrX();
		
		// As the scroller's X grows, the text moves left by the same amount.
		drawCanvas(canvas, mText, newX, mTextY, mPaintText);
	}		
	
	/** draws given text at given coordinates on a canvas */
	private void drawCanvas(Canvas canvas, String text, int x, int y, Paint paint) {
		if (canvas != null) {
			// The white fill clears the previous frame before each draw.
			canvas.drawColor(Color.WHITE);
			canvas.drawText(text, x, y, paint);
		}		
	}
	
	/** public function to start the scrolling process */
	public void startScroll() {
		// The first scroll runs from 0 to overlap + mExtra.
		Utils.DLog.i(TAG, "Scroll starting");
		
        // start a scroll to the right
		mScroller.startScroll(0, 0, mTextOverlap + mExtra, 0, getCycleDuration(mTextOverlap+mExtra));
	}
	 
	/** method that restarts the scrolling process.*/
	public void repeatScroll() {
		// check current x coordinate
		mScroller.computeScrollOffset();
		int currentXPos = mScroller.getCurrX();
		int newPos = 0;
		
		// position to scroll to is dependent on current x coordinate
		if (currentXPos > 0) {
			newPos = -mExtra-currentXPos;
		} else {
			newPos = mExtra+mExtra+mTextOverlap;
		}
		
		// start the scroll
		mScroller.startScroll(currentXPos, 0, newPos, 0, getCycleDuration(Math.abs(newPos)));
	}
	
	/** calculate and return duration */
	private int getCycleDuration(int scrollDistance) {
		// mCycleSpeed is in pixels per millisecond, so 60 px / 0.03 gives 2000 ms. The cast
		// truncates the fraction.
		int duration = (int)(scrollDistance / mCycleSpeed);
		return duration;
	}

	/* Callback invoked when the Surface has been created and is ready to be
	 * used.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		// only run if scrolling is required
		if (mScrolling) {
			// recreate the thread if it has already terminated, then start it
			if (mThread.getState() == Thread.State.TERMINATED) {
				mThread = new ScrollingThread(getHolder(), this);
				mThread.setRunning(true);
				mThread.start();
			} else {
				mThread.setRunning(true);
				mThread.start();
			}
		} else {
			// Without scrolling, one static frame is drawn and no thread runs.
			Canvas c = null;
			c = holder.lockCanvas(null);
			drawCanvas(c, mText, mTextX, mTextY, mPaintText);
			holder.unlockCanvasAndPost(c);
		}
	}

	/* Callback invoked when the surface dimensions change. */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Do nothing
	}

	/*
	 * Callback invoked when the Surface has been destroyed and must no longer
	 * be touched. WARNING: after this method returns, the Surface/Canvas must
	 * never be touched again!
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		// we have to tell thread to shut down & wait for it to finish, or else
		// it might touch the Surface after we return and explode
		boolean retry = true;
		
		// mRun is cleared first so the loop in run() ends and join can return. Interrupts are
		// ignored and join is retried until the thread is done.
		mThread.setRunning(false);
		
		while (retry) {
			try {
				mThread.join();
				retry = false;
			} catch (InterruptedException e) {
				// we will try it again and again...
			}
		}
	}
	
	/** Scrolling thread to be used */
	class ScrollingThread extends Thread {

		private SurfaceHolder mSurfaceHolder;
		private ScrollingTextView mScrollingTextView;
		private volatile boolean mRun = false;

		public ScrollingThread(SurfaceHolder surfaceHolder, ScrollingTextView scrollingTextView) {
			mSurfaceHolder = surfaceHolder;
			mScrollingTextView = scrollingTextView; 
		}
		
		public void setRunning(boolean run) {
			mRun = run;
		}

		/**
		 * The loop ends when it is stopped or when a later measure sets mScrolling to false.
		 */
		@Override
		public void run() {						
			// run as long as we should continue to run..							
			while (mRun && mScrolling) {
				Canvas c = null;
				try {
					c = mSurfaceHolder.lockCanvas(null);
					// The canvas is locked outside this block. The lock on the holder covers the
					// scroller update and the drawing.
					synchronized (mSurfaceHolder) {
						// check if we should start a new scroll...
						if (!mScroller.computeScrollOffset()) {
							// repeat scrolling process
							ScrollingTextView.this.repeatScroll();
						}
						mScrollingTextView.onDraw(c);
					}
				} finally {
					// do this in a finally so that if an exception is thrown
					// during the above, we don't leave the Surface in an
					// inconsistent state
					if (c != null) {
						mSurfaceHolder.unlockCanvasAndPost(c);
						
						// initial run detection needed, to give the view some time to load
						// before scrolling is being performed.
						if (mInitialRun) {
							// mInitialRun is a view field and is never set back. Only the first
							// thread pauses one second before startScroll, and a recreated thread
							// skips the pause.
							mInitialRun = false;
							
							try {
								Thread.sleep(1000);
								ScrollingTextView.this.startScroll();								
							} catch (InterruptedException e) {
								Utils.DLog.i(ScrollingTextView.TAG, "Thread interrupted");
							}
						}
					}
				}
			}
		}		
	}
}
