package com.calbedor.widget.gallery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.calbedor.widget.R;

/**
 * A small red dot that tells of something new; its owner hides it once seen.
 */
public class TipPointView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TipPointView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(getResources().getColor(R.color.red));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
	}
}
