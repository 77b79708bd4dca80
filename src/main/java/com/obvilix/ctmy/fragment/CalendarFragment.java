/*
 * Shows a bundled calendar page filled from the "calculator" preferences. onActivityCreated reads
 * the saved period date, days and cycle, and onPageLoaded passes them to the page's BindData.
 * GoPage returns to the calculator.
 */
package com.obvilix.ctmy.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.obvilix.ctmy.activity.BaseActivity;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

public class CalendarFragment extends X5Fragment {

	String Information, dateUrl;
	String date;
	String day;
	String cycle;

	public static CalendarFragment newInstance(Bundle bundle) {
		CalendarFragment dpm = new CalendarFragment();
		dpm.setArguments(bundle);
		return dpm;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		SharedPreferences sp = getActivity().getSharedPreferences("calculator", Context.MODE_PRIVATE);
		// Each value defaults to "" when the calculator has never saved, so BindData then gets
		// empty strings.
		date = sp.getString("lastMenDate","");
		day = sp.getString("menstrual_days","");
		cycle = sp.getString("menstrual_cycle","");
		mWebView.loadUrl("file:///android_asset/calendar/girl_calendar.html");
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	protected void onPageLoaded(WebView view, String url) {
		mWebView.post(new Runnable() {
			public void run() {
				// Each value is placed inside its own single-quoted JavaScript literal as stored,
				// with no escaping applied.
				mWebView.loadUrl("javascript:BindData('" + date + "','"
						+ day + "','" + cycle + "')");
			}
		});
	}

	@Override
	public void GoPage(JSONObject json) {
		// The calculator reads no arguments, so an empty bundle is enough.
		Bundle bundle = new Bundle();
		((BaseActivity) getActivity()).changeFragment(
				CalculatorFragment.newInstance(bundle));
	}
}
