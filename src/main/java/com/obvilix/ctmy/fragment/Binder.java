/*
 * Binds list images from the cursor's Imgurl column. For the item_img view it loads that URL into
 * the ImageView and reports the view as bound; any other view returns false, so the adapter binds
 * it itself.
 */
package com.obvilix.ctmy.fragment;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ImageView;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.utils.Utils;

//用于图片更换为网络路径 
class Binder implements SimpleCursorAdapter.ViewBinder { 
	Context mcontext; 
	public Binder(Context context){ 
	mcontext=context; 
	} 
	
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) { 
		boolean bound = false; 
		String Imgurl = cursor.getString(cursor.getColumnIndex("Imgurl")); 
		if (view.getId() == R.id.item_img) { 
			view.setTag(columnIndex); 
			Utils.loadImage((ImageView)view,Imgurl);
			bound = true; 
		} 
		return bound; 
	} 
}
