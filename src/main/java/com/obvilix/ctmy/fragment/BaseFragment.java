/*
 * Base class for the app's fragments. It stores the host activity in mActivity in onAttach and
 * builds each view by calling the subclass's onCreateViewSafe, then the initCtrolAndSkin hook. It
 * also offers toasts, activity starts, a "load more" footer, a network check and a single progress
 * dialog that is reused across showProgress and hideProgress calls.
 */
package com.obvilix.ctmy.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvilix.ctmy.R;
import com.calbedor.commonframework.util.ActivityManager;
import com.calbedor.tools.HttpUtility;

public abstract class BaseFragment extends Fragment {
	protected FragmentActivity mActivity;
	protected Fragment mFragment;
	protected ProgressDialog progressDialog;

	public abstract View onCreateViewSafe(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = onCreateViewSafe(inflater, container, savedInstanceState);
		initCtrolAndSkin(v);
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host has to be a FragmentActivity, otherwise this cast throws a ClassCastException.
		mActivity = (FragmentActivity) activity;
	}

	protected void initCtrolAndSkin(View v) {

	}

	protected void showToast(String msg) {
		// Before onAttach, mActivity is null and no toast is shown.
		if (mActivity != null) {
			Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
		}
	}

	protected void showToast(int msg) {
		if (mActivity != null) {
			Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
		}
	}

	protected void initView(View view) {
	}

	protected void startActivityFromFragment(Bundle bundle,
			Class<?> tarActivity) {
		Intent intent = new Intent(mActivity, tarActivity);
		intent.putExtras(bundle);
		if (mActivity != null)
			mActivity.startActivityFromFragment(BaseFragment.this, intent, -1);
	}

	/**
	 * footView must contain tv_footview_tip and probar_footview, as the view returned by
	 * getFootView does. Loading shows the spinner with a loading text; otherwise the spinner is
	 * removed and the text asks the user to tap for more.
	 */
	public void changeFootViewState(View footView, boolean isloading) {
		// 查找控件
		TextView datatip_txt = (TextView) footView
				.findViewById(R.id.tv_footview_tip);
		ProgressBar bar = (ProgressBar) footView
				.findViewById(R.id.probar_footview);
		if (isloading) {
			// isloading=true,正在加载
			datatip_txt.setText("加载中...");
			bar.setVisibility(View.VISIBLE);
		} else {
			datatip_txt.setText("点击加载更多");
			bar.setVisibility(View.GONE);
		}
	}
	
	public View getFootView() {
		return LayoutInflater.from(mActivity).inflate(R.layout.listview_footview, null);
	}
	
	protected boolean checkNetwork() {
		return HttpUtility.isNetwork(ActivityManager.getInstance().getApplicationContext());
	}
	
	protected void showProgress(){
		// One dialog is created lazily and reused by later calls. It depends on mActivity, so it
		// needs the fragment to be attached.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(mActivity);
		}
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.show();
		// The custom layout is set after show so that it replaces the content the dialog installs
		// when it is first shown.
		progressDialog.setContentView(R.layout.loadingbar_p);
	}
	
	protected void hideProgress(){
		// Does nothing when no dialog has been created or the dialog is already hidden.
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();

	}
}
