/*
 * Cursor view binder that writes each row's ItemName into R.id.tv_date. It colors the text green
 * when the row's position equals the integer saved under "Grade_position" in the "obvilix"
 * preferences, and black otherwise.
 */
package com.obvilix.ctmy.activity;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.TextView;

import com.obvilix.ctmy.R;
import com.calbedor.tools.android.SharePreferenceHelper;

class Binder implements SimpleCursorAdapter.ViewBinder {
	Context mcontext;

	public Binder(Context context) {
		mcontext = context;
	}
	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		boolean result = false;
		// Read again for every bound view, so a newly saved position shows once the rows are
		// redrawn.
		int oposition = SharePreferenceHelper.getSharepreferenceInt(mcontext,
				"obvilix", "Grade_position");
		int mposition = cursor.getPosition();
		String ItemName = cursor.getString(cursor.getColumnIndex("ItemName"));
		
		if (view.getId() == R.id.tv_date) {
			if (oposition == mposition) {
				((TextView) view).setTextColor(mcontext.getResources().getColor(R.color.green));
			} else {
				((TextView) view).setTextColor(mcontext.getResources().getColor(R.color.black));
			}
			((TextView) view).setText(ItemName);
			// Returning true tells the adapter this view is handled; other views get default
			// binding.
			result = true;
		}

		return result;
	}

}
