/*
 * Base for this app's activities: it removes the window title, keeps the support fragment manager
 * and offers helpers to subclasses. One progress dialog is created on first use and reused by both
 * showProgress variants until hideProgress dismisses it. Every fragment swap ends in the
 * five-argument changeFragment. initFragment records the container that the one-argument form
 * later reuses, and R.id.simple_fragment is the fallback while none is recorded. getFootView
 * inflates a list footer, and changeFootViewState switches it between loading text and tap-to-load
 * text.
 */
package com.obvilix.ctmy.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obvilix.ctmy.R;
import com.calbedor.tools.HttpUtility;

public class BaseActivity extends FragmentActivity {
	/**
	 * 进度条对话框
	 */
	protected ProgressDialog progressDialog;
	/**
	 * Read once when the class loads, so it holds the external storage path as it was at that
	 * time.
	 */
	public final static String SDCARD = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	protected ImageView mImageBack;
	protected Fragment mCurrentFrgmt;
	
	protected FragmentManager fragmentMgr;
	/**
	 * -1 means no container is recorded yet, so the one-argument changeFragment targets
	 * R.id.simple_fragment.
	 */
	protected int currentContainerId = -1;

	public TextView textView;
	public ImageView backBtn;
	public ImageView rightBtn;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before any setContentView call, which is why it comes here, before
		// subclasses set their layouts.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.fragmentMgr = getSupportFragmentManager();
	}
	
	/**
	 * 显示进度条
	 */
	public void showProgress() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.show();
		// Set after show(), because the dialog builds its own layout when it is first shown, and
		// that would replace a layout set earlier.
		progressDialog.setContentView(R.layout.loadingbar_p);
	}
	
	/**
	 * 显示进度条
	 */
	public void showProgress(Boolean flag) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(flag);
		progressDialog.show();
		progressDialog.setContentView(R.layout.loadingbar_p);
	}

	/**
	 * 关闭进度条
	 */
	public void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	@Override
	public void finish() {
		// The transition override must follow finish() to apply to this exit.
		super.finish();
		// 动画效果 放大
		this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}
	
	public void showToastShort(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	public void initFragment(Fragment fragment, int containerid) {
		this.currentContainerId = containerid;
		// init false keeps the first fragment off the back stack, so pressing back does not return
		// to an empty container.
		changeFragment(fragment, currentContainerId, false);
	}

	public void changeFragment(Fragment fragment) {
		changeFragment(fragment,
				currentContainerId == -1 ? R.id.simple_fragment
						: currentContainerId, true);
	}

	public void changeFragment(Fragment fragment, int containerId,
			boolean init) {
		changeFragment(fragment, containerId, init,
				android.R.anim.fade_in, android.R.anim.fade_out);
	}

	public void changeFragment(Fragment fragment, int containerId,
			boolean init, int fadeInAnimId, int fadeOutAnimId) {
		final FragmentTransaction ft = fragmentMgr.beginTransaction();
		ft.setCustomAnimations(fadeInAnimId, fadeOutAnimId);
		// Replace removes whatever fragment sits in containerId; a fragment that has never been
		// added has a null tag, so it goes in untagged.
		ft.replace(containerId, fragment, fragment.getTag());

		// Only calls with init true reach the back stack, so backFragment can only undo those
		// swaps.
		if (init) {
			ft.addToBackStack(null);
		}
		// This commits even after the state has been saved, so it does not throw
		// IllegalStateException; the swap may then be lost if the activity is restored.
		ft.commitAllowingStateLoss();

	}

	public void backFragment() {
		fragmentMgr.popBackStack();
	}

	/**
	 * 得到ListView的FootView
	 * 
	 * @return
	 */
	public View getFootView() {
		return LayoutInflater.from(this).inflate(R.layout.listview_footview,
				null);
	}

	/**
	 * 改变FootView的状态
	 * 
	 * @param footView
	 * @param isloading
	 *            是否是加载状态，否则是点击加载更多的
	 */
	public void changeFootViewState(View footView, boolean isloading) {
		// footView must be the layout from getFootView; a view without these ids makes
		// findViewById return null, and the calls below then throw.
		TextView textView = (TextView) footView
				.findViewById(R.id.tv_footview_tip);
		ProgressBar progressBar = (ProgressBar) footView
				.findViewById(R.id.probar_footview);
		if (isloading) {
			textView.setText("加载中...");
			progressBar.setVisibility(View.VISIBLE);
		} else {
			textView.setText("点击加载更多");
			progressBar.setVisibility(View.GONE);
		}
	}
	
	public boolean checkNetwork() {
		return HttpUtility.isNetwork(getBaseContext());
	}
}
