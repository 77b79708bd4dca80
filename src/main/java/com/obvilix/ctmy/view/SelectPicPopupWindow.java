package com.obvilix.ctmy.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obvilix.ctmy.R;

/**
 * 选择图片的弹出窗口: take a photo, pick a photo or pick a file. The three choices go to the
 * listener given, which tells them apart by id; cancel and a tap outside the buttons close it.
 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.alert_dialog, null);
		final View popLayout = view.findViewById(R.id.pop_layout);
		view.findViewById(R.id.btn_alert_dialog_take_photo).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_alert_dialog_pick_photo).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_alert_dialog_pick_file).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_alert_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < popLayout.getTop()) {
					dismiss();
				}
				return true;
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0x80000000));
	}
}
