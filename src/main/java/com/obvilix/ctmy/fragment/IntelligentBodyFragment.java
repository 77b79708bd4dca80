/*
 * Shows intelligent_diagnosis.html as the entry page inside IntelligentActivity and routes the
 * page's choices onward. The toolbar's right button calls the page's sex() function. The page's
 * LoadSex answer starts IntelligentListActivity with the chosen sex. GoPage opens
 * IntelligentSymptomFragment with the page's id, sex and page.
 */
package com.obvilix.ctmy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.obvilix.ctmy.activity.BaseActivity;
import com.obvilix.ctmy.activity.IntelligentActivity;
import com.obvilix.ctmy.activity.IntelligentListActivity;
import com.obvilix.ctmy.view.HandyView;

import org.json.JSONException;
import org.json.JSONObject;

public class IntelligentBodyFragment extends X5Fragment {

	public static IntelligentBodyFragment newInstance(Bundle bundle) {
		IntelligentBodyFragment fragment = new IntelligentBodyFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	/** 父窗口顶部控制工具条 */
	private HandyView parentHandyView;



	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		
		
		FragmentActivity activity = getActivity();
		// Only an IntelligentActivity host supplies the toolbar; any other host leaves
		// parentHandyView null here.
		if (activity instanceof IntelligentActivity) {
			this.parentHandyView = ((IntelligentActivity) activity).handyView;
		}
		this.parentHandyView.setMiddleViewText("智能导诊");
		this.parentHandyView.setRightVisibility(View.VISIBLE);
		this.parentHandyView.setLeftViewOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		this.parentHandyView.setRightViewOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands the sex choice to the page script; its answer arrives through LoadSex.
				mWebView.loadUrl("javascript:sex()");
			}
		});

		mPage = "intelligent_diagnosis.html";
		mWebView.loadUrl(mBasePath+mPage);
	}
	/**
	 * onResume follows onActivityCreated, so on first display the page is loaded twice. On return
	 * from another screen it is reloaded fresh.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mPage = "intelligent_diagnosis.html";
		mWebView.loadUrl(mBasePath+mPage);
	}
	/**
	 * Needs a "sex" key; without it the exception is printed and no activity starts.
	 */
	@Override
	public void LoadSex(JSONObject json) {
		try {
			Intent intent = new Intent(getActivity(), IntelligentListActivity.class);
			intent.putExtra("sex", json.getString("sex"));
			startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void GoPage(JSONObject json) {
		try {
			Bundle bundle = new Bundle();
			bundle.putString("id", json.getString("id"));
			bundle.putString("sex", json.getString("sex"));
			bundle.putString("page", json.getString("page"));
			((BaseActivity) getActivity())
					.changeFragment(IntelligentSymptomFragment.newInstance(bundle));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Data calls from this page are ignored.
	 */
	@Override
	public void LoadData(JSONObject json) {

	}
}
