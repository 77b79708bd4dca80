/*
 * Shows a fixed two-pane picker: the left list holds one province and the right list its cities,
 * each row a single-key map for SimpleAdapter. Tapping a city returns it to the caller as the city
 * extra under Contant.ResultCode and closes the picker; tapping the province does nothing.
 */
package com.obvilix.ctmy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.obvilix.ctmy.Contant;
import com.obvilix.ctmy.R;
import com.obvilix.ctmy.view.HandyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityActivity extends BaseActivity{
	ListView lv_left;
	ListView lv_right;
	SimpleAdapter province_adapter;
	SimpleAdapter city_adapter;
	/**
	 * Both arrays are hard-coded, and the right list shows the city array whichever province is
	 * selected.
	 */
	String[] province={"湖北"};
	String[] city={"武汉","黄石","十堰","宜昌","襄樊","鄂州","荆门","孝感","黄冈","荆州","随州","咸宁","恩施","天门","仙桃","潜江","神龙架"};
	HandyView handyView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leftright_list);
		
		lv_left=(ListView) findViewById(R.id.lv_left);
		lv_right=(ListView) findViewById(R.id.lv_right);
		handyView = (HandyView)findViewById(R.id.hv_handyview);
		handyView.setRightVisibility(View.GONE);
		handyView.setDownVisibility(View.GONE);
		handyView.setLeftViewOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		List<Map<String, Object>>province_list=new ArrayList<Map<String,Object>>();
		for(int i=0;i<province.length;i++){
			Map<String, Object>map=new HashMap<String, Object>();
			map.put("province", province[i]);
			province_list.add(map);
		}
		String[]provincefrom={"province"};
		int[]provinceto={R.id.tv_date};
		province_adapter=new SimpleAdapter(this, province_list,R.layout.item_text, provincefrom, provinceto);
		// Province rows get a custom binder built from the province array, while city rows use
		// SimpleAdapter's default text binding.
		province_adapter.setViewBinder(new ViewBinder(this,province));
		lv_left.setAdapter(province_adapter);
		lv_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});
		
		List<Map<String, Object>>city_list=new ArrayList<Map<String,Object>>();
		for(int i=0;i<city.length;i++){
			HashMap<String, Object>map=new HashMap<String, Object>();
			map.put("city", city[i]);
			city_list.add(map);
		}
		String[] cityfrom={"city"};
		// City rows reuse the province layout and target id, so both panes render through the same
		// text view, R.id.tv_date.
		city_adapter=new SimpleAdapter(this, city_list,R.layout.item_text, cityfrom, provinceto);
		lv_right.setAdapter(city_adapter);
		lv_right.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// getItem returns the HashMap built for that row, so the city key yields the
				// tapped name; positions follow the order of the city array.
				HashMap<String,String>map=(HashMap<String, String>) city_adapter.getItem(arg2);
				Intent intent=new Intent(CityActivity.this, RegisterHospitalActivity.class);
				intent.putExtra("city", map.get("city"));
				setResult(Contant.ResultCode, intent);
				finish();
			}
		});
	}
}
