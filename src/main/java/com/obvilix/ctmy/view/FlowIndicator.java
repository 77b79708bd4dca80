/*
 * Draws count dots of radius 3 dp spaced 6 dp apart, centred in the view, with the selected dot in
 * the theme green. setCount triggers a new measure as well as a redraw, while setSeletion only
 * redraws.
 */
package com.obvilix.ctmy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.obvilix.ctmy.R;

/**
 * A row of dots, one per page of a slideshow, the current page's dot in green.
 */
public class FlowIndicator extends View {
	private int count;
	/**
	 * Not bounds-checked: an index outside 0..count-1 leaves every dot grey.
	 */
	private int selection;
	private final float radius;
	private final float space;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		radius = 3 * density;
		space = 6 * density;
	}

	public void setCount(int count) {
		this.count = count;
		// The measured width depends on count, so layout must run again.
		requestLayout();
		invalidate();
	}

	public void setSeletion(int index) {
		selection = index;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// At density 2 with 4 dots, radius is 6 and space is 12: 4 × 12 + 3 × 12 = 84 px plus
		// padding. The max keeps zero dots at width 0.
		int width = (int) (count * 2 * radius + Math.max(count - 1, 0) * space) + getPaddingLeft() + getPaddingRight();
		int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = count * 2 * radius + Math.max(count - 1, 0) * space;
		// x starts at the first dot's centre; the row is centred in the actual width, even when
		// the parent gave more than was measured.
		float x = (getWidth() - width) / 2 + radius;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			// The selected dot takes the green colour resource, and the others a light grey.
			paint.setColor(i == selection ? getResources().getColor(R.color.green) : 0xFFDDDDDD);
			canvas.drawCircle(x, y, radius, paint);
			x += 2 * radius + space;
		}
	}
}
