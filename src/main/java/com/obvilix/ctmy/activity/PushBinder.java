/*
 * Replaces the raw type column with a label in the push list's item_title view.
 */
package com.obvilix.ctmy.activity;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.TextView;

import com.obvilix.ctmy.R;

class PushBinder implements SimpleCursorAdapter.ViewBinder{
	Context mcontext;
	public PushBinder(Context context){
		this.mcontext=context;
	}
	@Override
	public boolean setViewValue(View view, Cursor cursor,
			int columnIndex) {
		String type=cursor.getString(cursor.getColumnIndex("type"));
		// Type "0" shows 系统通知, and any other value, null included, shows 异常警告; other views return
		// false and keep default binding.
		if(view.getId()==R.id.item_title){
			if("0".equals(type)){
				((TextView)view).setText("系统通知");
			}else{
				((TextView)view).setText("异常警告");
			}
			return true;
		}
		
		return false;
	}
	
}
