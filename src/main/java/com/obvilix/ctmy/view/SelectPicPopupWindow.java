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
 * It holds its PopupWindow rather than being one, so that its callers' showAtLocation(findViewById
 * (...), ...) has one method to match.
 */
public class SelectPicPopupWindow {
	private final PopupWindow window;

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		window = new PopupWindow(context);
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
		window.setContentView(view);
		window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		window.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		window.setFocusable(true);
		window.setBackgroundDrawable(new ColorDrawable(0x80000000));
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		window.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		window.dismiss();
	}
}
