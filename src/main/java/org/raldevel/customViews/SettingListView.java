package org.raldevel.customViews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * List of settings rows, with the same single and double tap handling as SurveyListView.
 */
public class SettingListView extends SurveyListView {

	/**
	 * Adds nothing, so a listener of this type works with setOnItemDoubleClickListener.
	 */
	public interface OnItemDoubleTapLister extends SurveyListView.OnItemDoubleTapLister {
	}

	public SettingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
