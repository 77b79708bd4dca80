/*
 * Lists nearby shops fetched from the server. The user can filter them by a category list from the
 * content provider, by distance ordering, or by a keyword from the search screen. Every filter
 * change goes through Runnable, which starts a request on a background thread with the stored
 * coordinates and shows the progress dialog; handler hides the dialog, copies the returned rows
 * into listitem and rebuilds the SimpleAdapter. The two ListViews share one area, and flag records
 * which one is shown. The chosen category row is kept in the "Bsiness_position" preference, which
 * BsinessActivityBinder reads to highlight it.
 */
package com.obvilix.ctmy.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obvilix.ctmy.Application;
import com.obvilix.ctmy.Contant;
import com.obvilix.ctmy.R;
import com.obvilix.ctmy.dao.AreaInfo;
import com.obvilix.ctmy.dao.DZContentProvider;
import com.obvilix.ctmy.thread.CtHttpHelper;
import com.obvilix.ctmy.thread.HospitalRunnable;
import com.obvilix.ctmy.utils.Utils;
import com.obvilix.ctmy.view.HandyView;
import com.calbedor.tools.android.SharePreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BsinessActivity extends BaseActivity{
	ImageView article_head_img_back;
	ImageView article_img;
	HandyView handyView;
	
	ListView lv_list;
	ListView lv_itemlist;
	TextView tv_Grade;
	TextView tv_km;
	SimpleAdapter adapter;
	SimpleCursorAdapter cursoradapter;
	Cursor mCursor;
	TextView tv_search;
	LinearLayout l_search;
	LinearLayout ly_num;
	LinearLayout ly_km;
	ImageView iv_dicon;
	ImageView iv_kmicon;
	/**
	 * lat and lng stay 0.0 when Application has no area info, and are sent to the server as they
	 * are.
	 */
	double lat = 0.00;
	double lng = 0.00;
	String city = null;
	/**
	 * true while the category list lv_itemlist is shown in place of the shop list.
	 */
	Boolean flag = false;
	/**
	 * Decides the IsJL value for the next distance tap; it starts false, so the first tap sends
	 * "0".
	 */
	Boolean flagkm = false;
    /**
     * Backing rows of the shop adapter; handler clears and refills it, and item clicks index into
     * it by position.
     */
    List<Map<String, Object>> listitem = new ArrayList<Map<String, Object>>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choicehead_list);
		
		lv_list = (ListView) findViewById(R.id.lv_list);
		lv_itemlist = (ListView) findViewById(R.id.lv_itemlist);
		tv_Grade = (TextView) findViewById(R.id.tv_Grade);
		tv_km = (TextView) findViewById(R.id.tv_km);
		tv_search = (TextView) findViewById(R.id.tv_search);
		tv_search.setText("搜索商家");
		l_search = (LinearLayout) findViewById(R.id.l_search);
		ly_num = (LinearLayout) findViewById(R.id.ly_num);
		ly_km = (LinearLayout) findViewById(R.id.ly_km);
		iv_dicon = (ImageView) findViewById(R.id.iv_dicon);
		iv_kmicon = (ImageView) findViewById(R.id.iv_kmicon);
		tv_Grade.setText("分类");
		
		// -1 matches no cursor position, so no category starts out highlighted.
		SharePreferenceHelper.setSharepreferenceInt(this, "obvilix", "Bsiness_position", -1);
		
		Application app = Application.getInstance();
		AreaInfo areaInfo = app.getAreaInfo();		
		if (areaInfo != null) {
			lat = areaInfo.getLatitude();
			lng = areaInfo.getLongitude();
		}
		
		initHandyView();

		// Categories of type Business. This query must run before initadapter, which hands the
		// cursor to the cursor adapter, and the cursor stays open until onDestroy.
		mCursor = getContentResolver().query(DZContentProvider.ITEM_URI, null,
				"Type = ?", new String[] { "Business" }, null);
		l_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BsinessActivity.this, RegisterHospitalSearchActivity.class);
				intent.putExtra("Type", "Business");
				// The result comes back in onActivityResult when the search screen returns
				// Contant.BusinessCode.
				startActivityForResult(intent, Contant.RequestCode);
			}
		});
		
		initadapter();
		lv_list.setAdapter(adapter);
		lv_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {		
				// String.replace drops every ".0", so an ID whose text is "12.0" becomes "12".
				String Id = listitem.get(position).get("ID")
						.toString().replace(".0", "");
				Intent intent=new Intent(BsinessActivity.this,BsinessDetailActivity.class);
				intent.putExtra("Id", Id);
				startActivity(intent);
			}
		});
		
		cursoradapter.setViewBinder(new BsinessActivityBinder(this));
		lv_itemlist.setAdapter(cursoradapter);
		
		lv_itemlist.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stored before the rebind below so that the binder highlights this row.
				SharePreferenceHelper.setSharepreferenceInt(BsinessActivity.this, "obvilix", "Bsiness_position", position);
				lv_itemlist.setVisibility(View.GONE);
				lv_list.setVisibility(View.VISIBLE);
				flag = false;
				Cursor cursor = (Cursor) cursoradapter.getItem(position);
				String ItemName = cursor.getString(cursor.getColumnIndex("ItemName"));
				// Sends the category name as Type, with an empty keyword and an empty IsJL.
				Runnable("", ItemName, "");
				
				// A fresh binder and a re-set adapter make every row redraw with the new
				// highlight.
				cursoradapter.setViewBinder(new BsinessActivityBinder(BsinessActivity.this));
				lv_itemlist.setAdapter(cursoradapter);
				
			}
		});
		
		ly_num.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The category icon is marked active even when this tap closes the list.
				iv_dicon.setImageDrawable(getResources().getDrawable(R.drawable.item_icon_true));
				iv_kmicon.setImageDrawable(getResources().getDrawable(R.drawable.item_icon));
				if (flag) {
					lv_itemlist.setVisibility(View.GONE);
					lv_list.setVisibility(View.VISIBLE);
					flag = false;
				} else {
					lv_itemlist.setVisibility(View.VISIBLE);
					lv_list.setVisibility(View.GONE);
					flag = true;
				}
			}
		});
		
		ly_km.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				// Choosing distance ordering clears the category highlight.
				SharePreferenceHelper.setSharepreferenceInt(BsinessActivity.this, "obvilix", "Bsiness_position", -1);
				iv_kmicon.setImageDrawable(getResources().getDrawable(R.drawable.item_icon_true));
				iv_dicon.setImageDrawable(getResources().getDrawable(R.drawable.item_icon));
				if (flag) {
					lv_itemlist.setVisibility(View.GONE);
					lv_list.setVisibility(View.VISIBLE);
					flag = false;
				}
				
				// Alternates on each tap: the first tap sends "0", the second "1", the third "0"
				// again.
				if (flagkm) {
					Runnable("", "", "1");
					flagkm = false;
				} else {
					Runnable("", "", "0");
					flagkm = true;
				}
				
			}
		});
		
		// Initial load, with no keyword, no category and no distance option.
		Runnable("", "", "");
	}
	private void initadapter(){
		// Called again after each response, so each time a new adapter is built over the same
		// listitem and cursor.
		adapter = new SimpleAdapter(
				this,
				listitem,
				R.layout.item_bsiness,
				new String[] { "ImgUrl", "ShopName", "Type", "jl", "CreateTime", "introduce"},
				new int[] { R.id.iv_img, R.id.item_title, R.id.iv_type, R.id.tv_jl, R.id.item_time, R.id.item_introduce});
		
		cursoradapter = new SimpleCursorAdapter(this, R.layout.item_text, mCursor,

				new String[] { "ItemName" }, new int[] { R.id.tv_date},
				CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				boolean result = false;
				switch (view.getId()) {
				// The URL is also stored as the view's tag before Utils.loadImage fills in the
				// image.
				case R.id.iv_img:
					result = true;
					view.setTag(textRepresentation);
					Utils.loadImage((ImageView)view, textRepresentation);
					break;
				// Picks an icon by matching the type text against five string resources; any other
				// text clears the image.
				case R.id.iv_type:
					result = true;
					if (getResources().getString(R.string.type_yao).equals(textRepresentation)){
						((ImageView)view).setImageDrawable(getResources().getDrawable(R.drawable.yao));
					}else if (getResources().getString(R.string.type_jian).equals(textRepresentation)){
						((ImageView)view).setImageDrawable(getResources().getDrawable(R.drawable.jian));
					}else if (getResources().getString(R.string.type_yang).equals(textRepresentation)){
						((ImageView)view).setImageDrawable(getResources().getDrawable(R.drawable.yang));
					}else if (getResources().getString(R.string.type_bao).equals(textRepresentation)){
						((ImageView)view).setImageDrawable(getResources().getDrawable(R.drawable.bao));
					}else if (getResources().getString(R.string.type_si).equals(textRepresentation)){
						((ImageView)view).setImageDrawable(getResources().getDrawable(R.drawable.si));
					}else{
						((ImageView)view).setImageDrawable(null);
					}
					break;
				}
				return result;
			}
		});
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgress();
            // Only message 0 (the shop list) is handled, but the dialog is hidden for every
            // message.
            switch(msg.what){
            case  0://商家列表
            	listitem.clear();
        		// When obj is the empty-string marker, the list is shown empty.
        		if ("" == msg.obj) {
        			initadapter();
        			lv_list.setAdapter(adapter);
        			break;
        		}
            	// Otherwise obj must be a list of maps that holds every key read below; a missing
            	// key makes toString throw.
            	List<Map<String, Object>> list_item = (List<Map<String, Object>>) msg.obj;
        		
        		for (int i = 0; i < list_item.size(); i++) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("ID", list_item.get(i).get("ID").toString());
                    params.put("ShopName", list_item.get(i).get("ShopName").toString());
                    // A distance of "3.2" is shown as "3.2km".
                    params.put("jl", list_item.get(i).get("jl").toString() + "km");
                    params.put("BranchName", list_item.get(i).get("BranchName").toString());
                    params.put("Type", list_item.get(i).get("Type").toString());
                    params.put("ImgUrl", list_item.get(i).get("ImgUrl").toString());
                    // Keeps the first ten characters; a shorter value throws
                    // StringIndexOutOfBoundsException.
                    params.put("CreateTime", list_item.get(i).get("CreateTime").toString().substring(0, 10));
                    // Synopsis is stored without conversion under the key introduce, which the
                    // adapter maps to R.id.item_introduce.
                    params.put("introduce", list_item.get(i).get("Synopsis"));
        			listitem.add(params);
        		}
        		initadapter();
            	lv_list.setAdapter(adapter);
            	break;           
            }
       
		}
	};
	
	public void Runnable(String Keyword, String Type, String IsJL){
		   List<NameValuePair> postdata= new ArrayList<NameValuePair>();
			// Every request asks for page 1 with up to 99 shops, so results beyond that are never
			// fetched.
			postdata.add(new BasicNameValuePair("PageIndex", "1"));
			postdata.add(new BasicNameValuePair("PageSize", "99"));
			postdata.add(new BasicNameValuePair("lng", lng + ""));
			postdata.add(new BasicNameValuePair("lat", lat + ""));
			postdata.add(new BasicNameValuePair("Keyword", Keyword));
			postdata.add(new BasicNameValuePair("Type", Type));
			postdata.add(new BasicNameValuePair("IsJL", IsJL));
			// The network work runs off the UI thread; HospitalRunnable is given handler for the
			// reply.
			new Thread(new HospitalRunnable(handler, this, postdata, CtHttpHelper.GetShopList)).start();
			// Shown after the thread starts; handler hides it when a message arrives.
			showProgress();
	 }
	
	public void initHandyView() {
        article_head_img_back = (ImageView) findViewById(R.id.article_head_img_back);//返回
        article_img = (ImageView) findViewById(R.id.article_img);
        
        article_img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BsinessActivity.this, BsinessMapActivity.class);
				startActivity(intent);
			}
		});
        
        article_head_img_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == Contant.RequestCode){
			if (resultCode == Contant.BusinessCode) {
				// History becomes the search keyword, and the category highlight is cleared.
				String History = data.getStringExtra("History");
				Runnable(History, "", "");
				SharePreferenceHelper.setSharepreferenceInt(this, "obvilix", "Bsiness_position", -1);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the category cursor opened in onCreate.
		mCursor.close();
	}
}
