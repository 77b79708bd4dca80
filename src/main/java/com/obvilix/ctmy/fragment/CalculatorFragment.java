/*
 * Loads a bundled calculator page. GoPage takes the period values from the page's JSON, saves them
 * to the "calculator" preferences with flag set to true, and swaps in a CalendarFragment, which
 * reads the same keys back.
 */
package com.obvilix.ctmy.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.obvilix.ctmy.activity.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class CalculatorFragment extends X5Fragment {

	String Information, dateUrl;
	private SharedPreferences getSharedPreferences(String filename, int mode) {
		return null;
	}

	public static CalculatorFragment newInstance(Bundle bundle) {
		CalculatorFragment dpm = new CalculatorFragment();
		dpm.setArguments(bundle);
		return dpm;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		mWebView.loadUrl("file:///android_asset/calendar/calculator.html");
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void GoPage(JSONObject json) {
		// Every getString runs before commit, so a missing key throws before anything is saved and
		// before the fragment switch.
		try {
			Bundle bundle = new Bundle();
			// The same values also go into the new fragment's arguments, though CalendarFragment
			// reads them from preferences instead.
			bundle.putString("lastMenDate",json.getString("lastMenDate"));
			bundle.putString("menstrual_days",json.getString("menstrual_days"));
			bundle.putString("menstrual_cycle",json.getString("menstrual_cycle"));
			bundle.putString("page",json.getString("page"));
			SharedPreferences share=getActivity().getSharedPreferences("calculator", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = share.edit();//取得编辑器
			editor.putString("lastMenDate", json.getString("lastMenDate"));
			editor.putString("menstrual_days", json.getString("menstrual_days"));
			editor.putString("menstrual_cycle", json.getString("menstrual_cycle"));
			editor.putBoolean("flag", true);
			// commit writes synchronously and returns before changeFragment, so the calendar opens
			// with the stored values already in place.
			editor.commit();
			((BaseActivity) getActivity()).changeFragment(
						CalendarFragment.newInstance(bundle));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
