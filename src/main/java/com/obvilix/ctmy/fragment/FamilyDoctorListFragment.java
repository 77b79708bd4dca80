/*
 * Lists a hospital's family doctor teams and lets the user search them. Runnable(String, String)
 * posts a keyword and the hospital ID to the division service on a background thread. handler
 * turns the reply into listitem rows and rebinds the list, or shows the empty layout when there is
 * no data. Search opens HospitalSearchActivity for a result, and onActivityResult reruns the query
 * with the returned keyword. Tapping a row opens FamilyTeamDetailActivity with the team ID and the
 * SName argument.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obvilix.ctmy.Contant;
import com.obvilix.ctmy.R;
import com.obvilix.ctmy.activity.FamilyTeamDetailActivity;
import com.obvilix.ctmy.activity.HospitalSearchActivity;
import com.obvilix.ctmy.thread.CtHttpHelper;
import com.obvilix.ctmy.thread.GeneralRunnable;
import com.obvilix.ctmy.utils.Utils;
import com.obvilix.ctmy.view.HandyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FamilyDoctorListFragment extends BaseFragment {
	public static FamilyDoctorListFragment newInstance(Bundle bundle) {
		FamilyDoctorListFragment dpm = new FamilyDoctorListFragment();
		dpm.setArguments(bundle);
		return dpm;
	}
	HandyView handyView;
	ListView lv_list;
	LinearLayout ly_xuan;
	TextView tv_search;
	/**
	 * The hospital ID from the arguments; the first load and each search reuse it.
	 */
	String Id;
	/**
	 * Not shown here; it is only passed on to the team detail screen.
	 */
	String SName;
	LinearLayout layout_load_empty, l_search;
	@Override
	public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.choice_list, null);
		lv_list = (ListView) view.findViewById(R.id.lv_list);
		tv_search = (TextView) view.findViewById(R.id.tv_search);
		tv_search.setText("搜索医生团队");
		layout_load_empty = (LinearLayout) view
				.findViewById(R.id.layout_load_empty);
		l_search = (LinearLayout) view.findViewById(R.id.l_search);
		ly_xuan = (LinearLayout) view.findViewById(R.id.ly_xuan);
		ly_xuan.setVisibility(View.GONE);
		handyView = (HandyView) view.findViewById(R.id.hv_handyview);
		handyView.setVisibility(View.GONE);
		Bundle bundle = getArguments();
		Id = bundle.getString("Id");
		SName = bundle.getString("SName");
		bundle.getString("F_Id");
		handyView.setDownVisibility(View.GONE);
		l_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						HospitalSearchActivity.class);
				intent.putExtra("Type", "FamilyDoctor");
				// The chosen keyword comes back through onActivityResult.
				startActivityForResult(intent, Contant.RequestCode);
			}
		});
		initadapter();
		lv_list.setAdapter(adapter);
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row IDs were stored by optInt, so toString yields the plain number as text.
				String Id = listitem.get(position).get("ID").toString();
				Intent intent = new Intent(getActivity(),
						FamilyTeamDetailActivity.class);
				intent.putExtra("Id", Id);
				intent.putExtra("SName", SName);
				startActivity(intent);
			}
		});
		// The first load sends an empty keyword.
		Runnable("", Id);
		return view;

	}

	/**
	 * A new adapter is built on every reply, over this same listitem list.
	 */
	SimpleAdapter adapter;
	List<Map<String, Object>> listitem = new ArrayList<Map<String, Object>>();

	private Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgress();
			if (getActivity() == null) return; // the fragment has left its activity
			switch (msg.what) {

			case 0:
				// The list is cleared before either branch, so a reply with no data also drops the
				// old rows.
				listitem.clear();
				if ("" == msg.obj) {
					layout_load_empty.setVisibility(View.VISIBLE);
					lv_list.setVisibility(View.GONE);
					initadapter();
					lv_list.setAdapter(adapter);
					return;
				}
				JSONArray array = (JSONArray) msg.obj;
				// Only the empty-string reply shows the empty layout. A zero-length array leaves
				// the list visible with no rows.
				if (array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject datajson = array.optJSONObject(i);
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("ID", datajson.optInt("ID"));
						params.put("DivisionName",
								datajson.optString("DivisionName"));
						// The district text is shown with a fixed label in front of it.
						params.put("Region", "负责辖区："
								+ datajson.optString("Region"));
						params.put("MiddlePicUrl",
								datajson.optString("MiddlePicUrl"));
						listitem.add(params);
					}
				}
				layout_load_empty.setVisibility(View.GONE);
				lv_list.setVisibility(View.VISIBLE);
				initadapter();
				lv_list.setAdapter(adapter);
				break;
			}
		}
	};

	/**
	 * Maps five keys onto the row views. ID feeds both tv_km and iv_kmlogo, and the binder hides
	 * both.
	 */
	private void initadapter() {
		adapter = new SimpleAdapter(getActivity(), listitem,
				R.layout.item_community, new String[] { "MiddlePicUrl",
						"DivisionName", "Region", "ID", "ID" }, new int[] {
						R.id.iv_img, R.id.item_title, R.id.item_good,
						R.id.tv_km, R.id.iv_kmlogo });
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data,
					String textRepresentation) {
				boolean flag = true;
				switch (view.getId()) {
				case R.id.iv_img:
					// The view's tag is set to the image URL before Utils.loadImage is called with
					// the same URL.
					view.setTag(textRepresentation);
					Utils.loadImage((ImageView) view, textRepresentation);
					break;
				case R.id.tv_km:
					view.setVisibility(View.GONE);
					break;
				case R.id.iv_kmlogo:
					view.setVisibility(View.GONE);
					break;
				// Returning false lets SimpleAdapter do its default binding, which sets the text
				// on item_title and item_good.
				default:
					flag = false;
					break;
				}
				return flag;
			}
		});

	}

	/**
	 * Sends Keyword and HospitalID to the division service on a new thread. Each call starts its
	 * own thread, and every reply goes to the same handler.
	 */
	public void Runnable(String Keyword, String Id) {
		List<NameValuePair> postdata = new ArrayList<NameValuePair>();
		postdata.add(new BasicNameValuePair("Keyword", Keyword));
		postdata.add(new BasicNameValuePair("HospitalID", Id));
		GeneralRunnable thread = new GeneralRunnable(handler, getActivity(),
				postdata, CtHttpHelper.GetDivision);
		new Thread(thread).start();
		// handler hides the progress again as its first step, even when the fragment has left its
		// activity.
		showProgress();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a reply from the search screen with the FamilyDoctor result code reruns the query.
		// Its History extra becomes the keyword, and the hospital ID stays the same.
		if (requestCode == Contant.RequestCode && resultCode == Contant.FamilyDoctor) {
			String History = data.getStringExtra("History");
			Runnable(History, Id);
		}
	}
}
