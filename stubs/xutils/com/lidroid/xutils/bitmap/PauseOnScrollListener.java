// Stand-in for xUtils 2 (com.lidroid.xutils) in stubs/: only what the SDK's callers use.
package com.lidroid.xutils.bitmap;

import android.widget.AbsListView;

import com.lidroid.xutils.BitmapUtils;

/**
 * Pauses the BitmapUtils' loads while the list scrolls (if pauseOnScroll) or flings (if pauseOnFling) and
 * resumes them otherwise. Every scroll event is passed on to the given listener.
 */
public class PauseOnScrollListener implements AbsListView.OnScrollListener {

	private final BitmapUtils bitmapUtils;
	private final boolean pauseOnScroll;
	private final boolean pauseOnFling;
	private final AbsListView.OnScrollListener externalListener;

	public PauseOnScrollListener(BitmapUtils bitmapUtils, boolean pauseOnScroll, boolean pauseOnFling,
			AbsListView.OnScrollListener customListener) {
		this.bitmapUtils = bitmapUtils;
		this.pauseOnScroll = pauseOnScroll;
		this.pauseOnFling = pauseOnFling;
		this.externalListener = customListener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		boolean pause;
		switch (scrollState) {
		case SCROLL_STATE_TOUCH_SCROLL:
			pause = pauseOnScroll;
			break;
		case SCROLL_STATE_FLING:
			pause = pauseOnFling;
			break;
		// In this stub any state without a pause flag resumes the loads, so touch scrolling with
		// pauseOnScroll off resumes them; in xUtils resume happens only on idle, and the other
		// states merely pause or leave the loads as they were.
		default:
			pause = false;
			break;
		}
		if (bitmapUtils != null) {
			if (pause) {
				bitmapUtils.pauseTasks();
			} else {
				bitmapUtils.resumeTasks();
			}
		}
		if (externalListener != null) {
			externalListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (externalListener != null) {
			externalListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
