/*
 * Shows a list of community facilities near the user's stored coordinates and opens a detail
 * screen for the tapped row. onCreate wires the views, reads lat/lng from the application's
 * AreaInfo and calls Runnable("") to start a background HospitalRunnable query. The handler
 * receives the reply on the main thread, rebuilds listitem from it and binds a fresh
 * SimpleAdapter. A keyword returned from the search screen restarts the query, while a city
 * returned from the city picker only relabels the header.
 */
package com.obvilix.ctmy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obvilix.ctmy.Application;
import com.obvilix.ctmy.Contant;
import com.obvilix.ctmy.R;
import com.obvilix.ctmy.dao.AreaInfo;
import com.obvilix.ctmy.thread.CtHttpHelper;
import com.obvilix.ctmy.thread.HospitalRunnable;
import com.obvilix.ctmy.utils.Utils;
import com.obvilix.ctmy.view.HandyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FamilyDoctorListActivity extends  BaseActivity {

	SimpleAdapter adapter;
	ListView lv_list;
	LinearLayout  layout_load_empty,l_search;
	TextView tv_search;
	HandyView handyView; 
	LinearLayout ly_xuan;
	/**
	 * Both stay 0 unless an AreaInfo is present; Runnable sends them as strings, so 0 goes out as
	 * "0.0".
	 */
	double lat = 0,lng = 0;
	/**
	 * Backing list shared by the adapter, the handler and the item click listener; the click reads
	 * rows by position, so it relies on the adapter being built over this same list.
	 */
	List<Map<String, Object>> listitem = new ArrayList<Map<String,Object>>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.choice_list);
		
		lv_list = (ListView)findViewById(R.id.lv_list);
		tv_search = (TextView)findViewById(R.id.tv_search);
		tv_search.setText("搜索社区");
		layout_load_empty = (LinearLayout)findViewById(R.id.layout_load_empty);
		l_search = (LinearLayout)findViewById(R.id.l_search);
		
		ly_xuan = (LinearLayout)findViewById(R.id.ly_xuan);
		ly_xuan.setVisibility(View.GONE);
		// The header starts with this city text; onActivityResult replaces it when the city picker
		// returns one.
		initHandyView("武汉");
		Application app = Application.getInstance();
        AreaInfo areaInfo = app.getAreaInfo();
        // With no AreaInfo, the query goes out with zero coordinates.
        if(null!=areaInfo){
            lat = AreaInfo.getLatitude();
            lng = AreaInfo.getLongitude(); 
        }
		
		l_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FamilyDoctorListActivity.this,
						HospitalSearchActivity.class);
				 // The reply arrives in onActivityResult under Contant.RequestCode; a
				 // Contant.Community result code makes it rerun the query with the returned
				 // keyword.
				 startActivityForResult(intent, Contant.RequestCode);
			}
		});
		
		initadapter();
		lv_list.setAdapter(adapter);
		
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Values that render as doubles lose their ".0", so "12.0" becomes "12". These
				// keys must exist in every row, which the handler guarantees by copying them at
				// every load.
				String Id = listitem.get(arg2).get("ID").toString().replace(".0", "");
				String F_Id = listitem.get(arg2).get("F_Id").toString().replace(".0", "");
				String HospitalName = listitem.get(arg2).get("HospitalName").toString().replace(".0", "");
				Intent intent = new Intent(FamilyDoctorListActivity.this, ListShowActivity.class);
				intent.putExtra("SId",Id );
				intent.putExtra("F_Id",F_Id);
				intent.putExtra("SName",HospitalName);
				startActivity(intent);
			}
		});
		
		// The first load uses an empty keyword.
		Runnable("");

	}
	
	 private void initadapter()
     {
		 // "Logo" is routed through the ViewBinder below, and the other three keys use
		 // SimpleAdapter's default text binding; "km" already carries its unit from the handler.
		 adapter = new SimpleAdapter(this, listitem, R.layout.item_community,
                 new String[] { "Logo","HospitalName", "Address" , "km"},
                 new int[] { R.id.iv_img, R.id.item_title,R.id.item_good, R.id.tv_km});
     	adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
         @Override
         public boolean setViewValue(View view, Object data,
         		String textRepresentation) {
             // Returning false for every view except the image lets SimpleAdapter bind the text
             // columns itself.
             boolean flag = false;
            if (view.getId() == R.id.iv_img) {
                 view.setTag(textRepresentation);
                 Utils.loadImage((ImageView)view, textRepresentation);
                 flag = true;
             }
             return flag;
         }
     });
     }
   /**
    * Created as a field, so it belongs to the activity's main thread, and HospitalRunnable's
    * messages reach the views here; progress is hidden for every message, matching showProgress in
    * Runnable.
    */
   private Handler handler = new Handler() {
       @Override
       public void handleMessage(Message msg) {
           super.handleMessage(msg);
           hideProgress();
           switch (msg.what) {
               case 0:
               	listitem.clear();
               	
               	// An empty-string result shows the empty layout and rebinds the adapter over the
               	// just-cleared list.
               	if(""==msg.obj){
    				 layout_load_empty.setVisibility(View.VISIBLE);
    				 lv_list.setVisibility(View.GONE);
    				 initadapter();
    		         lv_list.setAdapter(adapter);
    	    		}
               	else {
               		@SuppressWarnings("unchecked")
                   	List<Map<String, Object>> list_item = (List<Map<String, Object>>)msg.obj;
                   	for (int i = 0; i < list_item.size(); i++) {
                   		Map<String, Object> map = new HashMap<String, Object>();
                   		// Every source row must hold all seven keys with non-null values, or
                   		// toString throws and the loop stops; "jl" becomes "km" with a unit, for
                   		// example 1.5 gives "1.5km".
                   		map.put("ID", list_item.get(i).get("ID").toString());
                   		map.put("Logo", list_item.get(i).get("Logo").toString());
                   		map.put("km", list_item.get(i).get("jl").toString()+"km");
                   		map.put("HospitalName", list_item.get(i).get("HospitalName").toString());
                		map.put("Description", list_item.get(i).get("Description").toString());
                		map.put("F_Id", list_item.get(i).get("F_Id").toString());
                		map.put("Address", list_item.get(i).get("Address").toString());
                		listitem.add(map);
               		}
               		 layout_load_empty.setVisibility(View.GONE);
    				 lv_list.setVisibility(View.VISIBLE);
                     // A new adapter is built over the refilled listitem rather than notifying the
                     // old one.
                     initadapter();
                     lv_list.setAdapter(adapter);
				}
               	
                   break;
               default:
                   break;
           }

       }

   };
   /**
    * 搜索
    */
   public void Runnable(String Keyword){
		
		// Always asks for page 1 with up to 99 rows of Type 2, so results beyond 99 are never
		// requested.
		List<NameValuePair> postdata = new ArrayList<NameValuePair>();
		postdata.add(new BasicNameValuePair("PageIndex", "1"));
		postdata.add(new BasicNameValuePair("PageSize", "99"));
		postdata.add(new BasicNameValuePair("lng", lng+""));
		postdata.add(new BasicNameValuePair("lat", lat+""));
		postdata.add(new BasicNameValuePair("Keyword", Keyword));
		postdata.add(new BasicNameValuePair("Type", "2"));
		
		// The request runs on its own thread and reports back through handler, which also hides
		// the progress shown next.
		new Thread(new HospitalRunnable(handler,FamilyDoctorListActivity.this,postdata,CtHttpHelper.GetHospital)).start();
        showProgress();
	}
   
   /**
	 * 初始化TitleButton
	 */
	public void initHandyView(String city){
		 handyView= (HandyView) findViewById(R.id.hv_handyview);
		 handyView.setMiddleViewText("选择社区");
		 handyView.setDownVisibility(View.GONE);
		 handyView.setRightVisibility(View.GONE);
		 handyView.setRightViewText(city);
		 handyView.setRightExpandViewText("切换城市");
		 handyView.setRightExpandViewOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FamilyDoctorListActivity.this,CityActivity.class);
					startActivityForResult(intent, Contant.RequestCode); 
				}
			});
		 
		 handyView.setLeftViewOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
      
        // Both branches read extras from data, so they depend on the called screen returning an
        // intent with these result codes.
        if (requestCode == Contant.RequestCode && resultCode == Contant.Community) {
        	 String History = data.getStringExtra("History");
        	 Runnable(History);
        }
        
        // A city change only updates the header text and starts no new query.
        if (requestCode == Contant.RequestCode && resultCode == Contant.ResultCode) {
        	
        	String City = data.getStringExtra("city");
        	handyView.setRightViewText(City);
        }
	}
}
