/*
 * A tick runs every 100 ms after start(). Each tick redraws the ring and compares the elapsed
 * uptime with the set time. Once the time is reached, the tick stops posting itself and runs the
 * finish action.
 */
package com.obvilix.ctmy.countdownview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.obvilix.ctmy.R;

/**
 * A round label (e.g. "跳过") whose ring empties over the time set; when the time is up it runs
 * the finish action once.
 */
public class CountdownView extends TextView {
	private long time;
	private long startTime;
	private Action finishAction;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF ring = new RectF();
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			invalidate();
			// Uptime is not moved by changes to the wall clock, so the countdown length holds even
			// if the user changes the time.
			if (SystemClock.uptimeMillis() - startTime >= time) {
				if (finishAction != null) {
					finishAction.onAction();
				}
			} else {
				postDelayed(this, 100);
			}
		}
	};

	public CountdownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setTextColor(0xFFFFFFFF);
	}

	/** Milliseconds. */
	public void setTime(long time) {
		this.time = time;
	}

	public void start() {
		startTime = SystemClock.uptimeMillis();
		// Dropping a pending tick first means calling start() again restarts the count instead of
		// running two tick chains.
		removeCallbacks(tick);
		postDelayed(tick, 100);
	}

	public void setOnFinishAction(Action action) {
		finishAction = action;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the ticks, so the finish action cannot run after the view has left its window.
		removeCallbacks(tick);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = 3 * getResources().getDisplayMetrics().density;
		float size = Math.min(getWidth(), getHeight());
		ring.set((getWidth() - size) / 2 + stroke, (getHeight() - size) / 2 + stroke,
				(getWidth() + size) / 2 - stroke, (getHeight() + size) / 2 - stroke);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x88000000);
		canvas.drawOval(ring, paint);
		// This is the share of time left. For example, with time 3000 and 750 ms elapsed it is 1 −
		// 0.25 = 0.75, and the arc spans 270° clockwise from the top. A time of zero or less draws
		// no arc and avoids a division by zero.
		float left = time <= 0 ? 0 : 1 - Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) time);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(getResources().getColor(R.color.green));
		canvas.drawArc(ring, -90, 360 * left, false, paint);
		// The text is drawn last so that it sits on top of the circle.
		super.onDraw(canvas);
	}
}
