package org.raldevel.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that layouts can name by class, used for the option rows of the review screen.
 */
public class CustomLinearLayout extends LinearLayout {

	/**
	 * There is only the XML constructor, so this view is meant to be inflated from layouts.
	 */
	public CustomLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
