package com.velneza.europefootball.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.velneza.europefootball.R;
import com.velneza.europefootball.Utils;

public class FootballAndTextButton extends Button {
	
	// TAG
	private static final String TAG = "FootballAndTextButton";	
	
	// default values
	private static final int defaultImageWidth = 70;
	private static final int defaultImageHeight = 70;
	private static final int defaultImageToTextDistance = 17; // default distance between football icon and text
	private static final int defaultPaddingTop = 0; // padding value on top of the ball
	private static final int defaultTextSize = 16; // size of the text
	private static final String defaultText = ""; // default text
	
	// width and height of the football icon
	private int mImageHeight;
	private int mImageWidth;
	
	private int mImageToTextDistance;
	private int mTextHeight;
	private int mTextWidth;
	private int mTextSize; // size of the text in pixels
	private int mPaddingTop;
	
	private String mText = null; // variable that holds the text, if any
	private String mFirstLine = null; // variable that holds the first line of the text, if any
	private String mSecondLine = null; // variable that holds the second line of the text, if any
	
	private int mFirstLineX;
	private int mFirstLineY;
	private int mSecondLineX;
	private int mSecondLineY;
	
	private Paint mPaintText; // Paint object for the text
			
	// properties to hold the brushes
	private Bitmap mBitmapFootball;	
	private Bitmap mBitmapFootballSelected;

	private Matrix mMatrix;
	
	// pressed state 
	static final int STATE_DEFAULT = 0;
	static final int STATE_FOCUSED = 1;
	static final int STATE_PRESSED = 2;	
	private int mState = STATE_DEFAULT;

	// Properties of the actual icon width and height.
	// This way, we don't have to figure that out every time
	private int mActualWidth;
	private int mActualHeight;

	public FootballAndTextButton(Context context) {
		super(context);
		commonBeforeInit();
		init();
		commonPostInit();
	}

	public FootballAndTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		commonBeforeInit();
		init(attrs);
		commonPostInit();
	}

	public FootballAndTextButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		commonBeforeInit();
		init(attrs);
		commonPostInit();
	}
	
	private void commonBeforeInit() {
		// calculate width and height of the football and text
		// in pixels, based on the DPI of the screen
		mImageWidth = Utils.dipToPx(defaultImageWidth, getResources());
		// The image size is fixed here in pixels, before init runs, so no layout attribute changes
		// it.
		mImageHeight = Utils.dipToPx(defaultImageHeight, getResources());
						
		// make sure that the button is clickable
		setClickable(true);
		
		// make sure to paint the background clear
		setBackgroundColor(Color.TRANSPARENT);
	}
	
	/**
	 * Order matters here. The paint must exist before text position and measurements read its font
	 * spacing and measure text, and the lines must be split before they are measured. Until
	 * onMeasure sets mActualWidth, text X is 0 and the matrix applies no translation.
	 */
	private void commonPostInit() {
		// Initialize the paint object used for text
		updateTextPaintBrush();
		
		// initialize the football bitmap.
		updateFootballBitmap();
		
		// update TextLines based on provided text
		updateTextLines();
		
		// update text position on screen
		updateTextPosition();
		
		// update the text measurements.
		updateTextMeasurements(mPaintText);
		
		// update the matrix used in drawing 
		updateMatrix();		
	}
	
	private void init() {		
		// initialize default properties		
		mText = defaultText;
		mImageToTextDistance = Utils.dipToPx(defaultImageToTextDistance, getResources());
		mPaddingTop = Utils.dipToPx(defaultPaddingTop, getResources());
		mTextSize = Utils.dipToPx(defaultTextSize, getResources());
	}
	
	private void init(AttributeSet attrs) {
		// get properties from layout xml file
		// and overrule defaults
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.FootballButtonStyleable);
		
		// read out and store the text size in pixels
		mTextSize = (int) a.getDimension(R.styleable.FootballButtonStyleable_textSize, 
				Utils.dipToPx(defaultTextSize, getResources()));
		
		// read out and store the image-to-text-distance in pixels
		mImageToTextDistance = (int) a.getDimension(R.styleable.FootballButtonStyleable_imageToTextDistance, 
				Utils.dipToPx(defaultImageToTextDistance, getResources()));
		
		// read out and store the padding on top of the image in pixels
		mPaddingTop = (int) a.getDimension(R.styleable.FootballButtonStyleable_paddingTop, 
				Utils.dipToPx(defaultPaddingTop, getResources()));
		
		// read out text (can be null)
		mText = a.getString(R.styleable.FootballButtonStyleable_text);
		// A missing text attribute becomes "", so mText is never null after construction.
		mText = mText == null ? defaultText : mText;
			
		// recycle the TypedArray, it's no longer required
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The matrix and the text X both depend on mActualWidth, so they are recomputed after
		// every measure.
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
		
		// update the matrix and text position on screen
		updateMatrix();
		updateTextPosition();
	}
	
	/** retrieves the actual width of the control and updates mActualWidth */
	private int measureWidth(int measureSpec) {
		int result = 0;		
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		
		// The width estimate is the larger of the image and text widths. The height estimate is
		// padding + image + gap + text height.
		int estimatedWidth = getBitmapWidth(mPaintText);
		
		if (specMode == MeasureSpec.EXACTLY) {
			// use size as provided by parent 
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			// do not exceed estimated or provided size
			result = Math.min(estimatedWidth, specSize);
		} else {
			// set to estimated width
			result = estimatedWidth;
		}
		mActualWidth = result;
		return result;
	}
		
	/** retrieves the actual height of the control and updates mActualHeight */
	private int measureHeight(int measureSpec) {
		int result = 0;	
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		
		int estimatedHeight = getBitmapHeight(mPaintText);
		
		if (specMode == MeasureSpec.EXACTLY) {
			// use size as provided by parent 
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			// do not exceed estimated or provided size
			result = Math.min(estimatedHeight, specSize);
		} else {
			// set to estimated height
			result = estimatedHeight;
		}		
		mActualHeight = result;
		return result;
	}	
	
    /** Sets the text for this View's button, and ensures that the canvas is re-drawn. */
	public void setText(String text) {
		// This overload takes a String and does not change the Button's own text. Layout is
		// requested because the measured width and height follow the text.
		mText = text;   
		updateTextLines();
		updateTextPosition();
		updateTextMeasurements(mPaintText);
		updateMatrix();
		invalidate();
		requestLayout();
    }
	
	/** Sets the distance between football icon and text and ensures that the canvas is re-drawn */
	public void setImageToTextDistance(int imageToTextDistance) {
		// The image position does not depend on this distance, so only the text is moved and the
		// matrix is kept.
		mImageToTextDistance = imageToTextDistance;
		updateTextPosition();
		invalidate();
		requestLayout();
	}
	
	/** Sets padding on top of the image */
	public void setPaddingTop(int paddingTop) {
		mPaddingTop = paddingTop;
		updateMatrix();
		updateTextPosition();
		invalidate();
		requestLayout();
	}
	
	/** Get estimated height of bitmap. This is used to estimate the actual height in relation to the given size */
	private int getBitmapHeight(Paint paint) {
		int height = 0;
		
		// include image height
		height += mImageHeight;
		
		// include ImageToTextDistance
		height += mImageToTextDistance;
		
		// include text height
		height += mTextHeight;
		
		// include padding top
		height += mPaddingTop;
		
		return height;
	}
	
	/** returns estimated width of bitmap */
	private int getBitmapWidth(Paint paint) {
		// return largest of image and text width
		return Math.max(mTextWidth, mImageWidth);
	}
	
	/** updates text measurements based on the text in mFirstLine and mSecondLine */
	private void updateTextMeasurements(Paint paint) {
		int textHeight = 0;
		
		String firstLine = mFirstLine == null ? "" : mFirstLine;
		String secondLine = mSecondLine == null ? "" : mSecondLine;
		
		// in case of multi-line text, take the widest of both lines
		int textWidth = Math.max((int)paint.measureText(firstLine), (int)paint.measureText(secondLine));
		
		// first line defines base height
		if (mFirstLine != null){
			textHeight = (int)(paint.getFontSpacing());
		}
		
		// re-estimate height in case of 2-line text
		if (mSecondLine != null) {
			// The second line adds the text size rather than a second font spacing. Drawing places
			// it one font spacing lower.
			textHeight += mTextSize;
		}				
		
		mTextWidth = textWidth;
		mTextHeight = textHeight;		
	}
	
	/** Function that holds the code to initialize the paintbrush to draw the text */
	private void updateTextPaintBrush() {
		mPaintText = new Paint();
		mPaintText.setAntiAlias(true);
		mPaintText.setTextSize(mTextSize);
		mPaintText.setColor(0xFFFFC200);
		Typeface mf = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
		mPaintText.setTypeface(mf);
		mPaintText.setShadowLayer(1, 1, 1, Color.BLACK);
		// Center alignment is what makes mActualWidth/2 the horizontal middle of each line.
		mPaintText.setTextAlign(Align.CENTER);
	}
	
	/** function that handles creation of the bitmaps */
	private void updateFootballBitmap() {
		// create bitmap from resources
		Bitmap bitmapFootball = BitmapFactory.decodeResource(getResources(), R.drawable.football);
		Bitmap bitmapFootballSelected = BitmapFactory.decodeResource(getResources(), R.drawable.footballselected);

		// store both scaled bitmaps 		
		mBitmapFootball = Bitmap.createScaledBitmap(bitmapFootball, mImageWidth, mImageHeight, true);
		mBitmapFootballSelected = Bitmap.createScaledBitmap(bitmapFootballSelected, mImageWidth, mImageHeight, true);
	}
	
	/** handles updating matrix */
	private void updateMatrix() {
		mMatrix = new Matrix();
		// centers the image horizontally
		if (mActualWidth != 0){
			// Uses integer halves: a width of 200 and an image of 70 give an x offset of 100 - 35
			// = 65. While the width is still 0 (not yet measured), no translation is applied.
			mMatrix.postTranslate(mActualWidth/2 - mImageWidth/2, mPaddingTop);
		}
	}
	
	/** handles updating text lines */
	private void updateTextLines() {
		// reset lines
		mFirstLine = null;
		mSecondLine = null;
		
		// check whether there is any text to display
		if (mText != null && mText.length() > 0) {
			// Splits on newline and shows only the first two parts, each trimmed. For
			// "Group\nStage\nA" the lines are "Group" and "Stage", and "A" is dropped.
			String[] texts = mText.split("\\n");
			if (texts.length > 1) {
				mFirstLine = texts[0].trim();
				mSecondLine = texts[1].trim();
			} else {
				mFirstLine = texts[0].trim();
			}
		}		
	}
	
	/** Updates position of the text */
	private void updateTextPosition() {
		// center text horizontally
		mFirstLineX = mActualWidth/2;
		mSecondLineX = mFirstLineX;
		
		// position text under the football icon
		mFirstLineY = mImageHeight + mImageToTextDistance + mPaddingTop;

		// position second line slightly lower
		mSecondLineY = (int)(mFirstLineY + mPaintText.getFontSpacing());
	}
	
	/** Overwrite to draw the ball and the text */
	@Override
    protected void onDraw(Canvas canvas) {
        // The shared paint's color is set on every draw, so the color given in
        // updateTextPaintBrush never shows.
        switch (mState) {
        case STATE_DEFAULT:
        	// draw ball without highlighting
        	canvas.drawBitmap(mBitmapFootball, mMatrix, null);
        	
        	// write in white
        	mPaintText.setColor(getResources().getColor(R.color.white));            
	        if (mFirstLine != null) {
	            canvas.drawText(mFirstLine, mFirstLineX , mFirstLineY, mPaintText);
	        }
	        if (mSecondLine != null) {
	        	canvas.drawText(mSecondLine, mSecondLineX, mSecondLineY, mPaintText);
	        }
        	break;
        case STATE_FOCUSED: case STATE_PRESSED:
	        // draw ball with highlighting
	        canvas.drawBitmap(mBitmapFootballSelected, mMatrix, null);
	        
	        // write in blue
	        mPaintText.setColor(getResources().getColor(R.color.blue));            
	        if (mFirstLine != null) {
	            canvas.drawText(mFirstLine, mFirstLineX , mFirstLineY, mPaintText);
	        }
	        if (mSecondLine != null) {
	        	canvas.drawText(mSecondLine, mSecondLineX, mSecondLineY, mPaintText);
	        }
	        break;
        }
    }
	
    @Override
    protected void drawableStateChanged() {
        // Pressed takes priority over focus. Focused and pressed are drawn the same way, using the
        // selected bitmap and the blue text.
        if (isPressed()) {
        	mState = STATE_PRESSED;
        } else if (hasFocus()) {
        	mState = STATE_FOCUSED;
        } else {
        	mState = STATE_DEFAULT;
        }
        invalidate();
    }
}
