/*
 * Draws a step-progress gauge: a gray 270-degree track, a green arc over the share of the goal
 * walked, and the step count with the goal text centered inside. setCurrentCount stores both
 * numbers and calls invalidate, so the next onDraw paints them.
 */
package com.obvilix.ctmy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obvilix.ctmy.R;

/**
 * 计步圆弧：灰色底弧上用绿色弧画出今天步数占目标的比例，中间写步数和目标
 */
public class StepArcView extends View {
	/**
	 * Angles are in degrees, clockwise from three o'clock, so starting at 135 and sweeping 270
	 * leaves a 90-degree gap centered at the bottom.
	 */
	private static final float START = 135, SWEEP = 270;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int total, current;

	public StepArcView(Context context) {
		super(context);
	}

	public StepArcView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param totalStepNum 目标步数
	 * @param currentCounts 已走步数
	 */
	public void setCurrentCount(int totalStepNum, int currentCounts) {
		total = totalStepNum;
		current = currentCounts;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		float stroke = size / 16;
		// The oval sits inside the centered square, inset by one stroke width so the stroke and
		// its round caps stay in the view: a 320x400 view gives size 320, stroke 20, left 20, top
		// 60 and a 280-pixel oval.
		float left = (getWidth() - size) / 2 + stroke, top = (getHeight() - size) / 2 + stroke;
		oval.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(stroke);
		paint.setColor(getResources().getColor(R.color.gray_listbgs));
		canvas.drawArc(oval, START, SWEEP, false, paint);
		// The share is capped at 1, and a total of 0 or less counts as full. For example, 6000 of
		// 8000 gives 0.75, a sweep of 202.5 degrees.
		float part = total > 0 ? Math.min(1f, (float) current / total) : 1f;
		// At zero steps no green is drawn, even when total is 0 and part is 1.
		if (current > 0) {
			paint.setColor(getResources().getColor(R.color.green));
			canvas.drawArc(oval, START, SWEEP * part, false, paint);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(getResources().getColor(R.color.title_textcolor));
		paint.setTextSize(size / 6);
		canvas.drawText(String.valueOf(current), oval.centerX(), oval.centerY(), paint);
		paint.setColor(getResources().getColor(R.color.three_textcolor));
		paint.setTextSize(size / 14);
		// The goal line sits size/6 below the count's baseline, the count's text size.
		canvas.drawText("目标 " + total + " 步", oval.centerX(), oval.centerY() + size / 6, paint);
	}
}
