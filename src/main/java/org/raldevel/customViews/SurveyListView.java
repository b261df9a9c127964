package org.raldevel.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * ListView that tells a single tap on a row from two quick taps on the same row.
 */
public class SurveyListView extends ListView {

	/**
	 * Both callbacks run on the UI thread: clicks arrive there, and posted single taps run there.
	 */
	public interface OnItemDoubleTapLister {
		void OnDoubleTap(AdapterView<?> parent, View view, int position, long id);

		void OnSingleTap(AdapterView<?> parent, View view, int position, long id);
	}

	/**
	 * The single tap waiting for the double-tap timeout, or null.
	 */
	private SingleTap pendingTap;

	public SurveyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A first click is reported as a single tap once the double-tap timeout passes; a second
	 * click on the same row before then is reported as a double tap instead.
	 */
	public void setOnItemDoubleClickListener(final OnItemDoubleTapLister listener) {
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// pendingTap is read and written only on the UI thread.
				if (pendingTap != null) {
					SingleTap previous = pendingTap;
					// The callback is removed before it is run directly, so the earlier tap is
					// reported only once.
					removeCallbacks(previous);
					pendingTap = null;
					if (previous.position == position) {
						listener.OnDoubleTap(parent, view, position, id);
						return;
					}
					// a tap on another row ends the wait for the earlier one
					previous.run();
				}
				pendingTap = new SingleTap(listener, parent, view, position, id);
				// A single tap is therefore reported only after the double-tap timeout has passed.
				postDelayed(pendingTap, ViewConfiguration.getDoubleTapTimeout());
			}
		});
	}

	private class SingleTap implements Runnable {
		private final OnItemDoubleTapLister listener;
		private final AdapterView<?> parent;
		private final View view;
		private final int position;
		private final long id;

		SingleTap(OnItemDoubleTapLister listener, AdapterView<?> parent,
				View view, int position, long id) {
			this.listener = listener;
			this.parent = parent;
			this.view = view;
			this.position = position;
			this.id = id;
		}

		@Override
		public void run() {
			// The field is cleared only if it still points to this tap, so a newer pending tap is
			// kept.
			if (pendingTap == this) {
				pendingTap = null;
			}
			listener.OnSingleTap(parent, view, position, id);
		}
	}
}
