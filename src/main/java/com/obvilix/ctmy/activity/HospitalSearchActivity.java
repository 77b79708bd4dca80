/*
 * Search screen with two modes chosen by the "Type" extra: "FamilyDoctor", or community for any
 * other value. Search terms are kept as rows in DZContentProvider.ITEM_URI tagged
 * FamilyDoctorHistory or CommunityHistory, and the list shows that mode's rows through a
 * SimpleCursorAdapter over mCursor. Submitting a search or tapping a history row returns the term
 * as the "History" extra, with result code Contant.FamilyDoctor or Contant.Community, and
 * finishes. The special row "清除历史记录" deletes all of the mode's history instead.
 */
package com.obvilix.ctmy.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.obvilix.ctmy.Contant;
import com.obvilix.ctmy.R;
import com.obvilix.ctmy.dao.DZContentProvider;
import com.obvilix.ctmy.view.HandyView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public  class HospitalSearchActivity extends BaseActivity {

	HandyView  handyView;
	EditText et_search;
	ImageView iv_search;
	ListView  lv_list;
	SimpleCursorAdapter cursoradapter;
	Cursor mCursor;
	List<Map<String, Object>> listitem=new ArrayList<Map<String,Object>>();
	/**
	 * Only the exact string "FamilyDoctor" selects doctor mode; null or any other value selects
	 * community mode.
	 */
	String Type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_searchlist);
		lv_list = (ListView) findViewById(R.id.lv_list);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		et_search = (EditText) findViewById(R.id.et_search);
		initHandyView("");
		Type=this.getIntent().getStringExtra("Type");
		if("FamilyDoctor".equals(Type)){
			et_search.setHint("搜索医生团队");
		}else {
			et_search.setHint("搜索社区");
		}
		iv_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The typed text is stored and returned as is, with no trimming or length check.
				String Str_history = et_search.getText().toString();
				if("FamilyDoctor".equals(Type)){
					// Query before inserting so the same term is stored once per mode; a null
					// cursor counts as no match.
					Cursor cursor = getContentResolver().query(DZContentProvider.ITEM_URI, null, "Type ='FamilyDoctorHistory' and ItemName=?",
							new String[]{Str_history}, null);
					if (cursor == null || cursor.getCount() == 0) {
						ContentValues history = new ContentValues();
						history.put("ItemName", Str_history);
						history.put("Type", "FamilyDoctorHistory");
						getContentResolver().insert(DZContentProvider.ITEM_URI, history);
					}
					if (cursor != null) cursor.close();
					// Adds the clear-history row once per mode, so after the first search it is
					// listed alongside the stored terms.
					Cursor clearRow = getContentResolver().query(DZContentProvider.ITEM_URI, null, "Type ='FamilyDoctorHistory' and ItemName=?",
							new String[]{"清除历史记录"}, null);
					if (clearRow == null || clearRow.getCount() == 0) {
						ContentValues history = new ContentValues();
						history.put("ItemName", "清除历史记录");
						history.put("Type", "FamilyDoctorHistory");
						getContentResolver().insert(DZContentProvider.ITEM_URI, history);
					}
					if (clearRow != null) clearRow.close();
					// The intent is only handed back through setResult; its target class is not
					// started here, and the caller reads the History extra.
					Intent intent = new Intent(HospitalSearchActivity.this,ListShowActivity.class);
					intent.putExtra("History",Str_history);
					HospitalSearchActivity.this.setResult(Contant.FamilyDoctor,intent);
				}else {
					Cursor cursor = getContentResolver().query(DZContentProvider.ITEM_URI, null, "Type ='CommunityHistory' and ItemName=?",
							new String[]{Str_history}, null);
					if (cursor == null || cursor.getCount() == 0) {
						ContentValues history = new ContentValues();
						history.put("ItemName", Str_history);
						history.put("Type", "CommunityHistory");
						getContentResolver().insert(DZContentProvider.ITEM_URI, history);
					}
					if (cursor != null) cursor.close();
					Cursor clearRow = getContentResolver().query(DZContentProvider.ITEM_URI, null, "Type ='CommunityHistory' and ItemName=?",
							new String[]{"清除历史记录"}, null);
					if (clearRow == null || clearRow.getCount() == 0) {
						ContentValues history = new ContentValues();
						history.put("ItemName", "清除历史记录");
						history.put("Type", "CommunityHistory");
						getContentResolver().insert(DZContentProvider.ITEM_URI, history);
					}
					if (clearRow != null) clearRow.close();
					Intent intent = new Intent(HospitalSearchActivity.this,FamilyDoctorListActivity.class);
					intent.putExtra("History",Str_history);
					HospitalSearchActivity.this.setResult(Contant.Community,intent);
				}
				finish();
			}
		});
		// The history is loaded once here; FLAG_REGISTER_CONTENT_OBSERVER in initadapter lets the
		// adapter react to later provider changes.
		if("FamilyDoctor".equals(Type)) {
			mCursor = getContentResolver().query(DZContentProvider.ITEM_URI, null, "Type = ?", new String[]{"FamilyDoctorHistory"}, null);
		}else{
			mCursor = getContentResolver().query(DZContentProvider.ITEM_URI, null, "Type = ?", new String[]{"CommunityHistory"}, null);
		}
		initadapter();
		lv_list.setAdapter(cursoradapter);
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The adapter returns its cursor already moved to row i, so columns can be read
				// directly.
				Cursor cursor = (Cursor) cursoradapter.getItem(i);
				String History = cursor.getString(cursor.getColumnIndex("ItemName"));
				// The clear-history row is matched by its text, so a stored search term equal to
				// that text would also clear the history.
				if(History.equals("清除历史记录")){
					if("FamilyDoctor".equals(Type)) {
						getContentResolver().delete(DZContentProvider.ITEM_URI, "Type=?", new String[]{"FamilyDoctorHistory"});
						// After deleting, a fresh cursor is queried and a new adapter is built
						// around it, because initadapter captures whatever mCursor holds at the
						// time.
						mCursor = getContentResolver().query(DZContentProvider.ITEM_URI, null, "Type = ?", new String[]{"FamilyDoctorHistory"}, null);
					}else{
						getContentResolver().delete(DZContentProvider.ITEM_URI, "Type=?", new String[]{"CommunityHistory"});
						mCursor = getContentResolver().query(DZContentProvider.ITEM_URI, null, "Type = ?", new String[]{"CommunityHistory"}, null);
					}
					initadapter();
					lv_list.setAdapter(cursoradapter);
				}else{
					if("FamilyDoctor".equals(Type)) {
						Intent intent = new Intent(HospitalSearchActivity.this, ListShowActivity.class);
						intent.putExtra("History", History);
						HospitalSearchActivity.this.setResult(Contant.FamilyDoctor, intent);
					}else{
						Intent intent = new Intent(HospitalSearchActivity.this, FamilyDoctorListActivity.class);
						intent.putExtra("History", History);
						HospitalSearchActivity.this.setResult(Contant.Community, intent);
					}
					finish();
				}
			}
		});
	}
	/**
	 * Maps the ItemName column to tv_date in item_text; mCursor must be assigned before this call.
	 */
	private void initadapter(){
		cursoradapter = new SimpleCursorAdapter(this, R.layout.item_text,  mCursor, new
				String[]{"ItemName"},
				new int[]{R.id.tv_date},
				SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
	}

	public void initHandyView(String name){
		handyView=(HandyView) findViewById(R.id.hv_handyview);
		handyView.setMiddleViewText(name);
		handyView.setDownVisibility(View.GONE);
		// Hides the right header button, so only the left back button and the empty title remain.
		handyView.setRightVisibility(View.GONE);
		handyView.setLeftViewOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
