/*
 * Lists stored push messages from the content provider and opens the tapped one's url in
 * PushMessageActivity. onCreate queries PUSH_URI, chooses between the empty layout and the list,
 * then binds the cursor through a SimpleCursorAdapter. A PushBinder on that adapter turns type
 * into a title. The cursor stays open for the adapter until onDestroy closes it.
 */
package com.obvilix.ctmy.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.dao.DZContentProvider;
import com.obvilix.ctmy.utils.StringUtils;
import com.obvilix.ctmy.view.HandyView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PushListActivity extends BaseActivity{
	
	LinearLayout layout_load_empty,ly_xuan,l_search;
	ListView lv_list;
	SimpleCursorAdapter cursoradapter;
	List<Map<String, Object>> listitem=new ArrayList<Map<String,Object>>();
	HandyView handyView;
	TextView tv_search;
	double lat=0.00,lng=0.00;
	Cursor mCursor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_list);
		lv_list=(ListView) findViewById(R.id.lv_list);
		layout_load_empty=(LinearLayout)findViewById(R.id.layout_load_empty);
		tv_search=(TextView)findViewById(R.id.tv_search);
		l_search=(LinearLayout)findViewById(R.id.l_search);
		l_search.setVisibility(View.GONE);
		ly_xuan=(LinearLayout)findViewById(R.id.ly_xuan);
		ly_xuan.setVisibility(View.GONE);
    	initHandyView();
		// Asks for all rows and columns in the provider's default order; the cursor must be
		// non-null here for getCount.
		mCursor=getContentResolver().query(DZContentProvider.PUSH_URI, null,null,null,null);
		// The empty view is chosen once, from the row count at creation; nothing here switches it
		// later when the data changes.
		if(mCursor.getCount()>0){
	    	layout_load_empty.setVisibility(View.GONE);
			lv_list.setVisibility(View.VISIBLE);
		}else{
			layout_load_empty.setVisibility(View.VISIBLE);
	    	lv_list.setVisibility(View.GONE);
		}
		initadapter();
		lv_list.setAdapter(cursoradapter);
		// PushBinder fills item_title from type, while contents reaches item_contents through
		// default binding.
		cursoradapter.setViewBinder(new PushBinder(PushListActivity.this));
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// getItem moves the shared cursor to position and returns it, so url comes from
				// the tapped row.
				Cursor cursor=(Cursor) cursoradapter.getItem(position);
				String url=cursor.getString(cursor.getColumnIndex("url"));
				// A row with no url does nothing when tapped.
				if(StringUtils.isEmpty(url)){
					return;
				}
				Intent push=new Intent(PushListActivity.this, PushMessageActivity.class);
				push.putExtra("url", url);
				// The title is the label already shown in the row, so it is 系统通知 or 异常警告.
				push.putExtra("title", ((TextView) view.findViewById(R.id.item_title)).getText().toString());
				startActivity(push);
			}
		});
	}
	private void initadapter() {
		// FLAG_REGISTER_CONTENT_OBSERVER registers a content observer on the cursor, so the
		// adapter is told when its content changes.
		cursoradapter=new SimpleCursorAdapter(this, R.layout.item_push, mCursor, new String[]{"type","contents"}, new int[]{R.id.item_title,R.id.item_contents},SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
	}
	public void initHandyView() {
		handyView = (HandyView) findViewById(R.id.hv_handyview);
		handyView.setMiddleViewText("系统公告");
		handyView.setDownVisibility(View.GONE);
		handyView.setRightVisibility(View.GONE);
		handyView.setLeftViewOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter's observer goes with the cursor.
		mCursor.close();
	}
}
