/*
 * Custom binding for the rows of the left department menu in a SimpleAdapter. For each bound view
 * it finds the row's position and compares it with the int stored under "left_position" in the
 * "Department" preferences. The matching row gets green text on the gray_listbgs background and a
 * visible image; every other row gets two_textcolor text on gray_listbg and a hidden image. A
 * stored -1 highlights the first row instead.
 */
package com.obvilix.ctmy.fragment;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obvilix.ctmy.R;
import com.calbedor.tools.android.SharePreferenceHelper;

import java.util.List;
import java.util.Map;

/**
 *
 *  科室 binder  左菜单
 *
 */
class LeftBinder implements SimpleAdapter.ViewBinder{
	Context mcontext;
	List<Map<String, Object>> rows;
	/**
	 * The position plus one of the row whose text or image view is being bound, however often and
	 * in whatever order the list binds its rows.
	 */
	int textIndex;
	int imageIndex=0;
	public LeftBinder(Context context, List<Map<String, Object>> rows){
		mcontext=context;
		this.rows=rows;
	}

	/** The row holding this DivisionName: the very object, so rows of the same name stay apart. */
	private int position(Object data) {
		int i = 0;
		while (i < rows.size() && rows.get(i).get("DivisionName") != data) {
			i++;
		}
		// A DivisionName that is not in rows gives rows.size(), one past the last row, so that
		// view is drawn as unselected unless the stored position equals the size.
		return i;
	}
	@Override
	public boolean setViewValue(View view, Object data,
								String textRepresentation) {
		// The selection is read from preferences on every bind, so a newly stored value shows up
		// the next time the list binds its rows.
		int selectedPosition =SharePreferenceHelper.getSharepreferenceInt(mcontext,"Department","left_position");
		if(view.getId()==R.id.tv_date){
			// Example: with selectedPosition 1, the second row gives textIndex 2, and 2 - 1
			// matches, so that row is drawn as selected.
			textIndex = position(data) + 1;
			if(selectedPosition==-1&&textIndex==1){
				((TextView)view).setTextColor(mcontext.getResources().getColor(R.color.green));
				((TextView)view).setBackgroundColor(mcontext.getResources().getColor(R.color.gray_listbgs));
			}else if(selectedPosition==textIndex-1){
				((TextView)view).setTextColor(mcontext.getResources().getColor(R.color.green));
				((TextView)view).setBackgroundColor(mcontext.getResources().getColor(R.color.gray_listbgs));
			}else{
				((TextView)view).setTextColor(mcontext.getResources().getColor(R.color.two_textcolor));
				((TextView)view).setBackgroundColor(mcontext.getResources().getColor(R.color.gray_listbg));
			}
			((TextView)view).setText(textRepresentation);
			return true;
		}else if(view.getId()==R.id.iv_img){
			imageIndex = position(data) + 1;
			if(selectedPosition==-1&&imageIndex==1){
				((ImageView)view).setVisibility(View.VISIBLE);
				((ImageView)view).setBackgroundColor(mcontext.getResources().getColor(R.color.gray_listbgs));
			}else if( selectedPosition ==imageIndex-1){
				((ImageView)view).setVisibility(View.VISIBLE);
				((ImageView)view).setBackgroundColor(mcontext.getResources().getColor(R.color.gray_listbgs));
			}else{
				((ImageView)view).setVisibility(View.GONE);
			}

			return true;
		}
		// Views other than the text and the image fall back to SimpleAdapter's own binding.
		return false;
	}
}
