/*
 * Lists the daily step counts that StepService keeps, newest day first, one row per stored key.
 * When nothing is stored yet, the empty view shows instead.
 */
package com.obvilix.ctmy.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.service.StepService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 计步记录：StepService 保存的每天步数，最近的在前
 */
public class StepHistoryActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_step_history);
		findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Every entry of the file becomes a row, whatever its value type; the value is turned into
		// text by string concatenation.
		Map<String, ?> days = getSharedPreferences(StepService.HISTORY, Context.MODE_PRIVATE).getAll();
		// 键是 yyyy-MM-dd，按字符串倒序即按日期从新到旧
		List<String> dates = new ArrayList<String>(days.keySet());
		Collections.sort(dates, Collections.reverseOrder());
		List<Map<String, Object>> listitem = new ArrayList<Map<String, Object>>();
		for (String date : dates) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("date", date);
			// For example, a stored 8000 shows as "8000 步".
			params.put("step", days.get(date) + " 步");
			listitem.add(params);
		}
		ListView lv_list = (ListView) findViewById(R.id.lv_list);
		// The empty view appears only while the adapter has no rows.
		lv_list.setEmptyView(findViewById(android.R.id.empty));
		lv_list.setAdapter(new SimpleAdapter(this, listitem, R.layout.item_step_day,
				new String[] { "date", "step" }, new int[] { R.id.tv_date, R.id.tv_step }));
	}
}
