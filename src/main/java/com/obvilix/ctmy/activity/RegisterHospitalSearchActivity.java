/*
 * Lets the user type or pick a search term, stores it as a history row through the app's content
 * provider, and returns it to the calling screen as the "History" extra before finishing. The
 * "Type" intent extra picks one of three history groups: Business, ChoiceDoctor, or hospital
 * registration for any other value. The group fixes the row Type value, the hint and the result
 * code. onCreate loads that group's rows into a cursor-backed list. Tapping the special
 * clear-history row deletes the whole group and rebuilds the adapter, while tapping any other row
 * returns its text.
 */
package com.obvilix.ctmy.activity;

import static com.obvilix.ctmy.dao.DZContentProvider.ITEM_URI;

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
import com.obvilix.ctmy.utils.StringUtils;
import com.obvilix.ctmy.view.HandyView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RegisterHospitalSearchActivity extends BaseActivity{
	ListView lv_list;//查询历史记录列表
	ImageView iv_search;//搜索
	EditText et_search;
	List<Map<String,Object>> listitem = new ArrayList<Map<String,Object>>();
	SimpleCursorAdapter cursoradapter;
	HandyView handyView;
	/**
	 * Cursor over the current group's history rows; it is replaced after a clear, and initadapter
	 * reads it, so it must be set before that call.
	 */
	Cursor mCursor;
	/**
	 * Null or any unrecognized value falls through to the hospital registration branch in every
	 * check below.
	 */
	String Type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_searchlist);
		lv_list = (ListView) findViewById(R.id.lv_list);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		et_search = (EditText) findViewById(R.id.et_search);
		initHandyView("搜索");
		Type = getIntent().getStringExtra("Type");
		if("Business".equals(Type)){
			et_search.setHint("搜索商家");
		}else if("ChoiceDoctor".equals(Type)){
			et_search.setHint("搜索科室/医生/医院/擅长/简介");
		}
		iv_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is used untrimmed, so "abc" and "abc " match different history rows.
				String search = et_search.getText().toString();
				if("Business".equals(Type)){	//商家查询历史记录
					//将搜索到的数据插入到数据库
					//1.保存查询的历史记录
					Cursor cursor = getContentResolver().query(ITEM_URI, null, "Type ='BusinessHistory' and ItemName=?", new String[]{search}, null);
					// A term is stored only when it is non-empty and no BusinessHistory row with
					// the same ItemName exists, so repeating a search adds no duplicate.
					if((cursor != null && cursor.getCount() != 0) || StringUtils.isEmpty(search)){
						
					}else{
						ContentValues history = new ContentValues();
						history.put("ItemName", search);
						history.put("Type", "BusinessHistory");
						getContentResolver().insert(ITEM_URI, history);
					}
					//2.保存清除历史记录	
					Cursor History = getContentResolver().query(ITEM_URI, null, "Type ='BusinessHistory' and ItemName=?", new String[]{"清除历史记录"}, null);
					if((History != null && History.getCount() != 0)){
						getContentResolver().delete(ITEM_URI, "Type=? and ItemName ='清除历史记录'", new String[]{"BusinessHistory"});
						ContentValues history = new ContentValues();
						history.put("ItemName", "清除历史记录");
						history.put("Type", "BusinessHistory");
						getContentResolver().insert(ITEM_URI, history);
					}else{
						ContentValues history = new ContentValues();
						history.put("ItemName", "清除历史记录");
						history.put("Type", "BusinessHistory");
						getContentResolver().insert(ITEM_URI, history);
					}
					// setResult only passes the extras and result code back; the component named
					// in this Intent is not started.
					Intent intent = new Intent(RegisterHospitalSearchActivity.this, BsinessActivity.class);
					intent.putExtra("History", search);
					setResult(Contant.BusinessCode, intent);
				}else if("ChoiceDoctor".equals(Type)){
					//将搜索到的数据插入到数据库
					//1.保存查询的历史记录
					Cursor cursor = getContentResolver().query(ITEM_URI, null, "Type ='ChoiceDoctorHistory' and ItemName=?", new String[]{search}, null);
					// A term already in the group is not added again, but the clear-history row is
					// deleted and inserted anew. A new non-empty term is inserted without that
					// step, and an empty term changes nothing here.
					if((cursor != null && cursor.getCount() != 0)){
						getContentResolver().delete(ITEM_URI, "Type=? and ItemName ='清除历史记录'", new String[]{"ChoiceDoctorHistory"});
						ContentValues history = new ContentValues();
						history.put("ItemName", "清除历史记录");
						history.put("Type", "ChoiceDoctorHistory");
						getContentResolver().insert(ITEM_URI, history);
					}else if(StringUtils.isEmpty(search)){
					}else{
						ContentValues history = new ContentValues();
						history.put("ItemName", search);
						history.put("Type", "ChoiceDoctorHistory");
						getContentResolver().insert(ITEM_URI, history);				
					}
					//2.保存清除历史记录	
					Cursor History = getContentResolver().query(ITEM_URI, null, "Type ='ChoiceDoctorHistory' and ItemName=?", new String[]{"清除历史记录"}, null);
					// The marker is added only when the group has none, so after a new term is
					// inserted an existing marker keeps its earlier row.
					if((History != null && History.getCount() != 0)){
					}else{
						ContentValues history = new ContentValues();
						history.put("ItemName", "清除历史记录");
						history.put("Type", "ChoiceDoctorHistory");
						getContentResolver().insert(ITEM_URI, history);
					}
					Intent intent = new Intent(RegisterHospitalSearchActivity.this, LineChoiceDoctorActivity.class);
					intent.putExtra("History", search);
					setResult(Contant.ChoiceDoctor, intent);
				}else{	//预约挂号查询历史记录
					//将搜索到的数据插入到数据库
					//1.保存查询的历史记录
					Cursor cursor = getContentResolver().query(ITEM_URI, null, "Type ='HospitalHistory' and ItemName=?", new String[]{search}, null);
					// Same rules as the Business branch, applied to the HospitalHistory group.
					if((cursor != null && cursor.getCount() != 0) || StringUtils.isEmpty(search)){
						
					}else{
						ContentValues history = new ContentValues();
						history.put("ItemName", search);
						history.put("Type", "HospitalHistory");
						getContentResolver().insert(ITEM_URI, history);
					}
					//2.保存清除历史记录	
					Cursor History = getContentResolver().query(ITEM_URI, null, "Type ='HospitalHistory' and ItemName=?", new String[]{"清除历史记录"}, null);
					if((History != null && History.getCount() != 0)){
						getContentResolver().delete(ITEM_URI, "Type=? and ItemName ='清除历史记录'", new String[]{"HospitalHistory"});
						ContentValues history = new ContentValues();
						history.put("ItemName", "清除历史记录");
						history.put("Type", "HospitalHistory");
						getContentResolver().insert(ITEM_URI, history);
					}else{
						ContentValues history = new ContentValues();
						history.put("ItemName", "清除历史记录");
						history.put("Type", "HospitalHistory");
						getContentResolver().insert(ITEM_URI, history);
					}
					Intent intent = new Intent(RegisterHospitalSearchActivity.this, RegisterHospitalActivity.class);
					intent.putExtra("History", search);
					setResult(Contant.HistoryCode, intent);
				}
				// Runs for every branch, so an empty search still finishes and returns an empty
				// "History" string.
				finish();
			}
		});
		// Loads every row of the selected group, with no sort order given by this code, including
		// the clear-history marker once one exists.
		if("Business".equals(Type)){	//如果是商家则执行下面的查询
			mCursor = getContentResolver().query(ITEM_URI, null, "Type = ?", new String[]{"BusinessHistory"}, null);
		}else if("ChoiceDoctor".equals(Type)){	//精选专家查询历史记录
			mCursor = getContentResolver().query(ITEM_URI, null, "Type = ?", new String[]{"ChoiceDoctorHistory"}, null);
		}else{	//预约挂号查询历史记录
			mCursor = getContentResolver().query(ITEM_URI, null, "Type = ?", new String[]{"HospitalHistory"}, null);
		}
		initadapter();
		lv_list.setAdapter(cursoradapter);
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Cursor cursor = (Cursor) cursoradapter.getItem(position);
				String  History = cursor.getString(cursor.getColumnIndex("ItemName"));
				// The marker is recognized by its text alone, so any row whose ItemName equals
				// that text triggers a clear.
				if(History.equals("清除历史记录")){
					if("Business".equals(Type)){	//如果是商家则执行下面的查询
						// Deleting by Type alone also removes the marker row, so the new cursor
						// holds no rows, and a fresh adapter over it replaces the old one.
						getContentResolver().delete(ITEM_URI,"Type=?", new String[]{"BusinessHistory"});
						mCursor = getContentResolver().query(ITEM_URI, null, "Type = ?", new String[]{"BusinessHistory"}, null);
					}else if("ChoiceDoctor".equals(Type)){	//精选专家查询历史记录
						getContentResolver().delete(ITEM_URI,"Type=?", new String[]{"ChoiceDoctorHistory"});
						mCursor = getContentResolver().query(ITEM_URI, null, "Type = ?", new String[]{"ChoiceDoctorHistory"}, null);
					}else{	//预约挂号查询历史记录
						getContentResolver().delete(ITEM_URI,"Type=?", new String[]{"HospitalHistory"});
						mCursor = getContentResolver().query(ITEM_URI, null, "Type = ?", new String[]{"HospitalHistory"}, null);
					}
					initadapter();
					lv_list.setAdapter(cursoradapter);
				}else{
					if("Business".equals(Type)){
						Intent intent = new Intent(RegisterHospitalSearchActivity.this, BsinessActivity.class);
						intent.putExtra("History", History);
						setResult(Contant.BusinessCode, intent);
					}else if("ChoiceDoctor".equals(Type)){
						Intent intent = new Intent(RegisterHospitalSearchActivity.this, LineChoiceDoctorActivity.class);
						intent.putExtra("History", History);
						setResult(Contant.ChoiceDoctor, intent);
					}else{
						Intent intent = new Intent(RegisterHospitalSearchActivity.this, RegisterHospitalActivity.class);
						intent.putExtra("History", History);
						setResult(Contant.HistoryCode, intent);
					}
					finish();
				}
			}
		});
	}
	/**
	 * Binds the ItemName column to tv_date in item_text for each row; SimpleCursorAdapter needs
	 * the cursor to include an _id column, and the flag registers an observer so change
	 * notifications on the cursor reach the adapter.
	 */
	private void initadapter() {
		cursoradapter = new SimpleCursorAdapter(this,
				R.layout.item_text, mCursor,
				new String[] { "ItemName" }, new int[] { R.id.tv_date },
				SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
	}
	/**
	 * 初始化标题栏
	 */
	public void initHandyView(String name) {
		// Sets up the title bar: the given title, the down and right views hidden, and the left
		// view closing the screen without setting a result.
		handyView = (HandyView) findViewById(R.id.hv_handyview);
		handyView.setMiddleViewText(name);
		handyView.setDownVisibility(View.GONE);
		handyView.setRightVisibility(View.GONE);
		handyView.setLeftViewOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
