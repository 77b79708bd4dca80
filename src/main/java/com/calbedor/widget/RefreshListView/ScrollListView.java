package com.calbedor.widget.RefreshListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView that asks its listener to refresh when it is pulled down by 60 dp or more while
 * showing its first row from the top. Until onRefreshComplete() it asks no more.
 */
public class ScrollListView extends ListView {
	private OnRefreshListener refreshListener;
	private boolean refreshing;
	private float downY = -1;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public ScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		refreshListener = l;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = atTop() ? ev.getY() : -1;
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			if (downY >= 0 && atTop() && ev.getY() - downY >= 60 * getResources().getDisplayMetrics().density
					&& refreshListener != null && !refreshing) {
				refreshing = true;
				refreshListener.onRefresh();
			}
			downY = -1;
		}
		return super.dispatchTouchEvent(ev);
	}

	public void onRefreshComplete() {
		refreshing = false;
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}
}
