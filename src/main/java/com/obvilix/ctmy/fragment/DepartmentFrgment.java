/*
 * Shows a hospital's departments as two lists: top-level divisions on the left and the
 * sub-divisions of one chosen division on the right. onCreateViewSafe posts the hospital ID to the
 * division service on a background thread. handler parses the reply into listitem and rightitem
 * and keeps the raw array. rightitem(int) filters that array again each time a left row is
 * clicked, and clicking a right row opens DoctorActivity for that sub-division.
 */
package com.obvilix.ctmy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.activity.DoctorActivity;
import com.obvilix.ctmy.thread.CtHttpHelper;
import com.obvilix.ctmy.thread.GeneralRunnable;
import com.obvilix.ctmy.view.HandyView;
import com.calbedor.tools.android.SharePreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class DepartmentFrgment extends BaseFragment {
	public static DepartmentFrgment newInstance(Bundle bundle) {
		DepartmentFrgment dpm = new DepartmentFrgment();
		dpm.setArguments(bundle);
		return dpm;
	}

	ListView lv_left;
	ListView lv_right;
	ImageView iv_line;
	HandyView handyView;
	/**
	 * Left rows hold one map per top-level division, with keys ID, flag, ParentID and
	 * DivisionName. The adapters read these lists directly, so the lists are cleared and refilled
	 * in place rather than replaced.
	 */
	List<Map<String, Object>> listitem = new ArrayList<Map<String, Object>>();
	List<Map<String, Object>> rightitem = new ArrayList<Map<String, Object>>();
	SimpleAdapter leftadapter, rightadapter;
	/**
	 * Full division list from the last reply. Left rows are only added in handler after this is
	 * assigned, so any left click finds it set.
	 */
	JSONArray array;
	@Override
	public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.leftright_list, null);
		lv_left = (ListView) view.findViewById(R.id.lv_left);
		lv_right = (ListView) view.findViewById(R.id.lv_right);
		iv_line = (ImageView) view.findViewById(R.id.iv_line);
		handyView = (HandyView) view.findViewById(R.id.hv_handyview);
		handyView.setVisibility(View.GONE);
		iv_line.setVisibility(View.GONE);
		// Resets the stored left selection to -1 each time the view is built. The left click
		// listener later overwrites it with the clicked row.
		SharePreferenceHelper.setSharepreferenceInt(getActivity(), "Department", "left_position", -1);
		initadapter();
		leftadapter.setViewBinder(new LeftBinder(getActivity(), listitem));
		lv_left.setAdapter(leftadapter);
		lv_right.setAdapter(rightadapter);
		// The hospital ID comes from the fragment arguments and is sent as HospitalID. The reply
		// arrives in handler, which reads it under what == 0.
		String Id = getArguments().getString("Id");
		List<NameValuePair> postdata = new ArrayList<NameValuePair>();
		postdata.add(new BasicNameValuePair("HospitalID", Id));
		GeneralRunnable thread = new GeneralRunnable(handler, getActivity(),
				postdata, CtHttpHelper.GetDivision);
		new Thread(thread).start();
		// Shown after the request starts and hidden by handler on whatever message comes back.
		showProgress();
		lv_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Stored before rightitem(int) runs, so the value is already saved when that
				// method re-sets the left adapter and the left rows bind again.
				SharePreferenceHelper.setSharepreferenceInt(getActivity(), "Department", "left_position",position);
				// optInt stored the ID as an Integer, so toString and parseInt give back the same
				// number.
				int Id = Integer.parseInt(listitem.get(position).get("ID")
						.toString());
				rightitem(Id);
			}
		});
		lv_right.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				int Id = Integer.parseInt(rightitem.get(position).get("ID").toString());
				String name = rightitem.get(position).get("DivisionName").toString();
				Intent intent=new Intent(getActivity(),DoctorActivity.class);
				// DoctorActivity receives the ID as a string extra together with the division
				// name.
				intent.putExtra("Id", Id+"");
				intent.putExtra("name", name);
				startActivity(intent);
			}
		});
		return view;

	}

	private Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Progress is hidden for any message, but only what == 0 is handled; its obj is a
			// JSONArray, or "" when the hospital has no departments.
			hideProgress();
			switch (msg.what) {

			case 0:
				listitem.clear();
				rightitem.clear();
				array = "" == msg.obj ? new JSONArray() : (JSONArray) msg.obj;
				// fid stays -1 until the first top-level entry is met; flag makes sure only that
				// first one sets it.
				int fid = -1;
				Boolean flag = true;
				for (int i = 0; i < array.length(); i++) {
					JSONObject datajson = array.optJSONObject(i);
					// optInt returns 0 when ParentID is missing or not a number, so such entries
					// also land in the left list.
					if (datajson.optInt("ParentID") == 0) {
						if (flag) {
							fid = datajson.optInt("ID");
							flag = false;
						}
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("ID", datajson.optInt("ID"));
						params.put("flag", true);
						params.put("ParentID", datajson.optInt("ParentID"));
						params.put("DivisionName",
								datajson.optString("DivisionName"));
						listitem.add(params);
					}

				}
				// Fills the right list with the children of the first top-level division. Example:
				// for entries {1,0}, {2,0}, {5,1}, {6,2} as (ID, ParentID), the left list gets 1
				// and 2, fid is 1, and the right list gets only 5.
				for (int i = 0; i < array.length(); i++) {
					JSONObject datajson = array.optJSONObject(i);
					if (datajson.optInt("ParentID") == fid) {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("ID", datajson.optInt("ID"));
						params.put("ParentID", datajson.optInt("ParentID"));
						params.put("DivisionName",
								datajson.optString("DivisionName"));
						rightitem.add(params);
					}

				}
				// The lists were changed in place, so notifying the existing adapters is enough
				// here.
				rightadapter.notifyDataSetChanged();
				leftadapter.notifyDataSetChanged();
				break;
			}
		}
	};

	private void initadapter() {
		// DivisionName feeds both tv_date and iv_img, and how the image view is filled depends on
		// the binder set afterwards. Each call builds adapters without a binder, so both callers
		// attach LeftBinder again.
		leftadapter = new SimpleAdapter(getActivity(), listitem,
				R.layout.item_text, new String[] { "DivisionName",
						"DivisionName" }, new int[] { R.id.tv_date,
						R.id.iv_img });
		rightadapter = new SimpleAdapter(getActivity(), rightitem,
				R.layout.item_text, new String[] { "DivisionName" },
				new int[] { R.id.tv_date });

	}
	/**
	 * Rebuilds the right list from array with the entries whose ParentID equals id. An id with no
	 * children leaves the right list empty.
	 */
	public void rightitem(int id){
		rightitem.clear();
		for (int i = 0; i < array.length(); i++) {
			JSONObject datajson = array.optJSONObject(i);
			if (datajson.optInt("ParentID") == id) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("ID", datajson.optInt("ID"));
				params.put("ParentID", datajson.optInt("ParentID"));
				params.put("DivisionName",
						datajson.optString("DivisionName"));
				rightitem.add(params);
			}

		}
		// New adapters are built over the same lists and set on both views. Every visible left row
		// therefore binds again after the stored position changed.
		initadapter();
		leftadapter.setViewBinder(new LeftBinder(getActivity(), listitem));
		lv_left.setAdapter(leftadapter);
		lv_right.setAdapter(rightadapter);
	}
}
