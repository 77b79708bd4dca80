package com.obvilix.ctmy.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvilix.ctmy.R;

/**
 * 标题栏: a back word on the left, the title in the middle, a small text beside the title (down
 * view), and two text buttons on the right (right view at the edge, right-expand view next to it).
 * Until a left listener is set, the back word finishes the activity that hosts the bar.
 * Giving the right view a text also shows it again. In a layout, the attribute
 * rightExpandView_text gives the right-expand view its text.
 */
public class HandyView extends FrameLayout {
	TextView leftView, middleView, downView, rightView, rightExpandView;

	public HandyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.handyview, this);
		leftView = (TextView) findViewById(R.id.tv_head_left);
		middleView = (TextView) findViewById(R.id.tv_head_middle);
		downView = (TextView) findViewById(R.id.tv_head_down);
		rightView = (TextView) findViewById(R.id.tv_head_right);
		rightExpandView = (TextView) findViewById(R.id.tv_head_right_expand);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HandyView);
		rightExpandView.setText(a.getString(R.styleable.HandyView_rightExpandView_text));
		a.recycle();
		leftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getContext() instanceof Activity) {
					((Activity) getContext()).finish();
				}
			}
		});
	}

	public void setMiddleViewText(String text) {
		middleView.setText(text);
	}

	public void setDownViewText(String text) {
		downView.setText(text);
	}

	public void setDownVisibility(int visibility) {
		downView.setVisibility(visibility);
	}

	public void setLeftViewOnClickListener(View.OnClickListener l) {
		leftView.setOnClickListener(l);
	}

	/** Margins are in pixels. */
	public void setLeftViewMarginLeft(int margin) {
		((RelativeLayout.LayoutParams) leftView.getLayoutParams()).leftMargin = margin;
		leftView.requestLayout();
	}

	public void setRightViewMarginRight(int margin) {
		((RelativeLayout.LayoutParams) rightView.getLayoutParams()).rightMargin = margin;
		rightView.requestLayout();
	}

	public TextView getRightView() {
		return rightView;
	}

	public void setRightVisibility(int visibility) {
		rightView.setVisibility(visibility);
	}

	public void setRightViewText(String text) {
		rightView.setText(text);
		rightView.setVisibility(View.VISIBLE);
	}

	/** Sizes are in pixels, as Resources.getDimension gives them. */
	public void setRightViewTextSize(float size) {
		rightView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	public void setRightViewTextColor(int color) {
		rightView.setTextColor(color);
	}

	public void setRightViewBackground(int resId) {
		rightView.setBackgroundResource(resId);
	}

	public void setRightViewOnClickListener(View.OnClickListener l) {
		rightView.setOnClickListener(l);
	}

	public void setRightExpandViewText(String text) {
		rightExpandView.setText(text);
	}

	public void setRightExpandViewTextSize(float size) {
		rightExpandView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	public void setRightExpandViewTextColor(int color) {
		rightExpandView.setTextColor(color);
	}

	public void setRightExpandViewOnClickListener(View.OnClickListener l) {
		rightExpandView.setOnClickListener(l);
	}
}
