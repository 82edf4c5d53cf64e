package com.velneza.europefootball.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose last allowed line (android:maxLines) ends with an ellipsis when the text is
 * longer. Inflated from article_row.
 */
public class TextViewMultilineEllipse extends TextView {

	public TextViewMultilineEllipse(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEllipsize(TextUtils.TruncateAt.END);
	}
}
