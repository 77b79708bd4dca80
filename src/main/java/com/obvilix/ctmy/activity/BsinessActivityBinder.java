/*
 * Cursor view binder for the shop category list. It fills R.id.tv_date with the row's ItemName and
 * colors it green when the row's position matches the "Bsiness_position" preference, black
 * otherwise. BsinessActivity stores -1 there so that no row is highlighted.
 */
package com.obvilix.ctmy.activity;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.TextView;

import com.obvilix.ctmy.R;
import com.calbedor.tools.android.SharePreferenceHelper;

class BsinessActivityBinder implements SimpleCursorAdapter.ViewBinder {
	Context mcontext;

	public BsinessActivityBinder(Context context) {
		mcontext = context;
	}

	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		boolean result = false;
		// Read again for every view, so the activity must redraw the rows after changing this
		// value.
		int oposition = SharePreferenceHelper.getSharepreferenceInt(mcontext,
				"obvilix", "Bsiness_position");
		int mposition = cursor.getPosition();
		String ItemName = cursor.getString(cursor.getColumnIndex("ItemName"));
		
		if (view.getId() == R.id.tv_date) {
			if (oposition == mposition) {
				((TextView) view).setTextColor(mcontext.getResources().getColor(R.color.green));
			} else {
				((TextView) view).setTextColor(mcontext.getResources().getColor(R.color.black));
			}
			((TextView) view).setText(ItemName);
			result = true;
		}

		return result;
	}

}
