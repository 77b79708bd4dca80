/*
 * Stacks a header strip, a content view made by the subclass, and a footer strip in one vertical
 * column, and turns a vertical drag at either end of the content into a refresh.
 * onInterceptTouchEvent watches each gesture and takes it over once the finger passes the touch
 * slop toward an end that the mode and the subclass's readiness check allow. onTouchEvent then
 * follows the drag, and on release either starts the refresh or hides the strip. downY, pulled and
 * refreshing carry state between the two methods. onRefreshComplete ends a refresh.
 */
package com.obvilix.ctmy.pulltorefresh.librabry;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obvilix.ctmy.R;

/**
 * A view that refreshes when pulled: down from its start (header strip) or, in modes that allow
 * it, up from its end (footer strip), by 60 dp or more. The pulled strip stays shown until
 * onRefreshComplete, so a listener tells a pull-up by getFooterLayout().isShown().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	protected final T mRefreshableView;
	private final LoadingLayout headerLayout;
	private final LoadingLayout footerLayout;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> refreshListener;
	private final int touchSlop;
	/**
	 * The pull distance needed, in pixels: 60 dp scaled by screen density, so at density 2 a drag
	 * must cover 120 px.
	 */
	private final float threshold;
	private float downY;
	/**
	 * The strip being dragged in the current gesture, or null when no pull is under way; while it
	 * is set, onTouchEvent handles the events.
	 */
	private LoadingLayout pulled;
	/**
	 * Set by a release past the threshold and cleared only by onRefreshComplete; while it is set,
	 * no new pull can start.
	 */
	private boolean refreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = 60 * getResources().getDisplayMetrics().density;
		headerLayout = new LoadingLayout(context, R.string.pull_to_refresh_pull_label,
				R.string.pull_to_refresh_release_label);
		footerLayout = new LoadingLayout(context, R.string.pull_to_refresh_from_bottom_pull_label,
				R.string.pull_to_refresh_from_bottom_release_label);
		// Runs inside this superclass constructor, so a subclass's own field initialisers have not
		// yet run when createRefreshableView is called.
		mRefreshableView = createRefreshableView(context, attrs);
		headerLayout.setVisibility(View.GONE);
		footerLayout.setVisibility(View.GONE);
		addView(headerLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Height 0 with weight 1 gives the content whatever height the two strips leave.
		addView(mRefreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		addView(footerLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		refreshListener = listener;
	}

	public LoadingLayout getFooterLayout() {
		return footerLayout;
	}

	/** The pull-down strip, whose last-updated line the caller sets. */
	public LoadingLayout getLoadingLayoutProxy() {
		return headerLayout;
	}

	public void onRefreshComplete() {
		refreshing = false;
		headerLayout.setVisibility(View.GONE);
		footerLayout.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// During a refresh, gestures pass through to the content and the shown strip stays as it
		// is.
		if (refreshing) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Each gesture measures from its own touch-down point and starts with no strip chosen.
			downY = ev.getY();
			pulled = null;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float dy = ev.getY() - downY;
			// A positive dy means the finger moved down. PULL_FROM_END rules out the header and
			// PULL_FROM_START rules out the footer, while BOTH allows either.
			if (dy > touchSlop && mode != Mode.PULL_FROM_END && isReadyForPullStart()) {
				pulled = headerLayout;
			} else if (dy < -touchSlop && mode != Mode.PULL_FROM_START && isReadyForPullEnd()) {
				pulled = footerLayout;
			}
			// Returning true steals the gesture: the content receives a cancel, and later events
			// go to onTouchEvent.
			if (pulled != null) {
				pulled.pulled(false);
				pulled.setVisibility(View.VISIBLE);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (pulled == null) {
			return false;
		}
		// Distance is measured from touch-down in either direction without rechecking the side;
		// with a 120 px threshold, a 130 px drag counts as far enough.
		boolean farEnough = Math.abs(ev.getY() - downY) >= threshold;
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			pulled.pulled(farEnough);
		} else if (ev.getAction() == MotionEvent.ACTION_UP && farEnough) {
			refreshing = true;
			pulled.refreshing();
			pulled = null;
			if (refreshListener != null) {
				refreshListener.onRefresh(this);
			}
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			pulled.setVisibility(View.GONE);
			pulled = null;
		}
		return true;
	}
}
