/*
 * Binds one search-result row from a cursor by view id: the image shows only for ArtCss "4", and
 * the title, source and date come from the ArtName, Source and PublishDate columns. ArtCss is read
 * again for each view bound. The binder always returns true, so the adapter never applies its own
 * binding, and views with other ids are left as they are.
 */
package com.obvilix.ctmy.fragment;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.TextView;

import com.obvilix.ctmy.R;

class NewsSearchViewBinder implements SimpleCursorAdapter.ViewBinder {

	Context mcontext;

	public NewsSearchViewBinder(Context context) {
		mcontext = context;
	}

	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		String typeid = cursor.getString(cursor.getColumnIndex("ArtCss"));
		switch (view.getId()) {
		case R.id.item0225_img:
			// The image view shows when ArtCss is "4" and is hidden otherwise, also in a reused row
			// view.
			if (!typeid.equals("4")) {
				view.setVisibility(View.GONE);
			} else {
				view.setVisibility(View.VISIBLE);
			}
			break;

		case R.id.item0225_tv_title:
			String resName = cursor.getString(cursor.getColumnIndex("ArtName"));
			((TextView) view).setText(resName);
			break;
		case R.id.item0225_tv_source:
			String Source = cursor.getString(cursor.getColumnIndex("Source"));
			((TextView) view).setText(Source);
			break;
		case R.id.item0225_tv_date:
			String publishDate = cursor.getString(cursor.getColumnIndex("PublishDate"));
			((TextView) view).setText(publishDate);
			break;
		default:
			break;
		}
		return true;
	}

}
