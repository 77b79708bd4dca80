/*
 * Shows one web page in an X5Fragment: "dateUrl" when it is non-empty, otherwise "Information".
 * init() runs before mWebView is first used. onResume loads the same URL again, so the page
 * reloads each time the fragment resumes.
 */
package com.obvilix.ctmy.fragment;

import android.os.Bundle;

import com.obvilix.ctmy.utils.StringUtils;

public class WebFragment extends X5Fragment  {
	 String dateUrl;
	 String Information;

    public static WebFragment newInstance(Bundle bundle){
    	WebFragment dpm = new WebFragment();
		dpm.setArguments(bundle);
		return dpm;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		init(); 
		Bundle bundle = this.getArguments();
		dateUrl = bundle.getString("dateUrl");
		Information =bundle.getString("Information");
		
		// Tab setups in this package give a WebFragment only one of the two keys, so the other
		// reads as null.
		if(!StringUtils.isEmpty(dateUrl)){
			mWebView.loadUrl(dateUrl); 
		}else{
			mWebView.loadUrl(Information); 
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if(!StringUtils.isEmpty(dateUrl)){
			mWebView.loadUrl(dateUrl); 
		}else{
			mWebView.loadUrl(Information); 
		} 
	}
	
}
