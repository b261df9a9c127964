package org.raldevel.util;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Strip of tabs, one per page title of a ViewPager; tapping a tab shows its page and the
 * selected page's tab is shown bold and fully opaque.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	private final LinearLayout tabStrip;
	private boolean distributeEvenly;
	private ViewPager viewPager;

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// lets evenly distributed tabs stretch over the whole width
		setFillViewport(true);
		tabStrip = new LinearLayout(context);
		addView(tabStrip, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Gives every tab the same width; must be called before setViewPager.
	 */
	public void setDistributeEvenly(boolean distributeEvenly) {
		// Read only by populateTabStrip, so a later change takes effect only after setViewPager is
		// called again.
		this.distributeEvenly = distributeEvenly;
	}

	public void setViewPager(ViewPager viewPager) {
		// Clears old tabs first, so calling this again rebuilds the strip rather than appending to
		// it.
		tabStrip.removeAllViews();
		this.viewPager = viewPager;
		if (viewPager != null) {
			// Keeps the marked tab in step when the page changes by swipe or code, not only by
			// tap.
			viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					selectTab(position);
				}
			});
			// The pager's adapter must already be set; a null adapter throws here.
			populateTabStrip();
		}
	}

	private void populateTabStrip() {
		PagerAdapter adapter = viewPager.getAdapter();
		// 12dp in pixels; a density of 2.0 gives 24px of padding on every side.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, padding, padding, padding);
			// Width 0 with weight 1 splits the strip's width equally among the tabs.
			LinearLayout.LayoutParams params = distributeEvenly
					? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
					: new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
			tabStrip.addView(tab, params);
		}
		// Marks the tab of the pager's current page, which need not be the first.
		selectTab(viewPager.getCurrentItem());
	}

	/**
	 * Marks the tab at position and scrolls it into view; the other tabs are dimmed.
	 */
	private void selectTab(int position) {
		for (int i = 0; i < tabStrip.getChildCount(); i++) {
			TextView tab = (TextView) tabStrip.getChildAt(i);
			boolean selected = i == position;
			tab.setSelected(selected);
			tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
			tab.setAlpha(selected ? 1f : 0.6f);
		}
		View selectedTab = tabStrip.getChildAt(position);
		if (selectedTab != null) {
			smoothScrollTo(selectedTab.getLeft(), 0);
		}
	}
}
