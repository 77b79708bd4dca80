/*
 * Abstract base for a pull-to-refresh list with an optional slideshow header. initView, called
 * through BaseFragment's onCreateView, connects the list, the loading, empty and error views, the
 * header and both adapters, using the subclass hooks. onActivityCreated then calls loadArguments
 * and initListLoader. A timer started in onCreate moves the slideshow forward every 3 s until
 * onDestroy cancels it. onRefresh treats a pull-down as a reload of page 1 and a pull-up as the
 * next page, and both go through loadData, which subclasses override.
 */
package com.obvilix.ctmy.fragment;

import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.pulltorefresh.librabry.PullToRefreshBase;
import com.obvilix.ctmy.pulltorefresh.librabry.PullToRefreshListView;
import com.obvilix.ctmy.view.FlowIndicator;
import com.calbedor.commonframework.view.adapter.ECFSimpleCursorAdapter;
import com.calbedor.widget.gallery.SlideshowViewPager;
import com.calbedor.widget.gallery.SlideshowViewPagerAdapter;
import com.calbedor.widget.gallery.TipPointView;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BasePullListFragment extends BaseFragment implements
		AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener,
		SlideshowViewPagerAdapter.SlideshowViewPagerClickListener,
		SlideshowViewPager.PageChangeListener {

	/**
	 * Page number, starting at 1. onRefresh sets it before calling loadData.
	 */
	public int page_index = 1;

	protected DisplayMetrics dm;// 屏幕像素
	protected PullToRefreshListView mPullRefreshListView;
	protected LinearLayout headParent;
	protected ListView listview;

	protected ECFSimpleCursorAdapter listAdapter = null;
	protected SlideshowViewPagerAdapter mGalleryAdapter = null;
	protected SlideshowViewPager mGallery;
	FlowIndicator indicator;
	protected TipPointView mTipPointView;

	protected View headView;
	protected View footView;
	public String CachePath = "";

	protected String classid;
	protected String classname;
	protected View loadingView;
	protected View loadingErrorView;
	protected View loadingEmptyView;

	protected TextView mTextViewTag;
	protected int pagesize = 10;
	protected boolean initDataLoad = false;
	protected int isLun;
	/**
	 * Static, so every instance of this class and its subclasses shares the same slideshow
	 * position.
	 */
	static int index = 0;
	
	private Timer Listtimer = new Timer();
	private boolean isContinue = true;
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			// The task runs on the timer's thread, so it switches to the UI thread before touching
			// views.
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					if (isContinue) {
						int lun = mGalleryAdapter.getCount();
						// With a single page nothing moves. With 3 pages, successive ticks show
						// pages 0, 1 and 2; index then reaches 3, equals lun and is reset to 0.
						if (lun == 1) {

						} else {
							if (index < lun) {
								indicator.setCount(lun);
								indicator.setSeletion(index);
								mGallery.setCurrentItem(index);
								index++;
							}
						}
						if (index == lun) {
							index = 0;
						}
					}
				}
			});
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// First tick is 3 s after creation, then every 3 s until onDestroy cancels the timer. It is
		// scheduled once per fragment: the view is created again when a pager or the back stack
		// brings the fragment back.
		Listtimer.schedule(task, 3000, 3000);
	}

	@Override
	public View onCreateViewSafe(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The display metrics are filled in before initView, so the subclass hooks called from
		// there can read dm.
		dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		View view = inflater.inflate(getListViewLayoutId(), container, false);
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Arguments are loaded before initListLoader, so the loader can use classid and the other
		// fields they set.
		loadArguments();
		initDataLoad = true;

		initListLoader();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (Listtimer != null) {
			Listtimer.cancel();
		}
	}

	protected abstract ECFSimpleCursorAdapter initListAdapter();

	protected void loadData(boolean isShowDlg) {
	}

	protected abstract void initListLoader();
	protected abstract void loadArguments();

	@Override
	protected void initView(View view) {
		
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		listview = mPullRefreshListView.getRefreshableView();
		// Both directions are enabled; onRefresh tells them apart by checking whether the footer
		// layout is visible.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		loadingView = view.findViewById(R.id.loadingbar_p);
		View emptyView = view.findViewById(android.R.id.empty);
		mPullRefreshListView.setEmptyView(emptyView);

		// The android.R.id.empty view must contain both the error layout and the empty layout.
		loadingErrorView = emptyView.findViewById(R.id.layout_load_error);
		loadingEmptyView = emptyView.findViewById(R.id.layout_load_empty);
		
		footView = getFootView();
		if (footView != null) {
			// Tapping the footer reaches onClick, which switches the footer to its loading state
			// before calling onFootViewClick.
			footView.setOnClickListener(this);
		}

		headView = mActivity.getLayoutInflater().inflate(getListHeadViewLayoutID(),null);
		 
		customeHeadView(headView);
		// Each new view gets its own headParent, tagged "head". The tag check below keeps it from
		// being added to the list twice.
		headParent = new LinearLayout(mActivity);
		headParent.addView(headView);
		headParent.setTag("head");

		mGallery = (SlideshowViewPager) headView.findViewById(R.id.gallery);
		indicator = (FlowIndicator) headView.findViewById(R.id.indicator);
		mGallery.setOnPageChangeListener(this);

		mGalleryAdapter = initTopGalleryAdapter();
		mGallery.setAdapter(mGalleryAdapter);

		if (listview.findViewWithTag("head") == null) {
			listview.addHeaderView(headParent);
		}

		listAdapter = initListAdapter();
		// getViewBinder returns null by default, and then the adapter binds the columns itself.
		listAdapter.setViewBinder(getViewBinder());
		listview.setAdapter(listAdapter);

		listview.setSelector(R.color.transparent);
		
		isLun = getIsLun();
		// A value of 1 shows the slideshow header. Any other value hides it, but it stays attached
		// as a list header.
		if(isLun == 1){
			headView.setVisibility(View.VISIBLE);
		}else{
			headView.setVisibility(View.GONE);
		}
		
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setOnItemClickListener(this);
	}

	protected abstract int getIsLun();

	protected int getListHeadViewLayoutID() {
		return R.layout.block_column_gallery;
	}

	protected abstract void customeHeadView(View headView);

	protected int getFragmentLayoutID() {
		return R.layout.listview_layout;
	}

	protected int getListViewLayoutId() {
		return R.layout.listview_layout2;
	}

	protected abstract SlideshowViewPagerAdapter initTopGalleryAdapter();

	protected SimpleCursorAdapter.ViewBinder getViewBinder() {
		return null;
	}

	/************************* Progress ***********************************/

	public void listloading() {
		loadingView.setVisibility(View.VISIBLE);
		listview.setVisibility(View.GONE);
		loadingErrorView.setVisibility(View.GONE);
		loadingEmptyView.setVisibility(View.GONE);
	}

	/**
	 * On failure the list and the empty layout are shown, while the error layout stays hidden.
	 */
	public void listerror() {
		loadingView.setVisibility(View.GONE);
		listview.setVisibility(View.VISIBLE);
		loadingErrorView.setVisibility(View.GONE);
		loadingEmptyView.setVisibility(View.VISIBLE);
	}

	public void listok() {
		loadingView.setVisibility(View.GONE);
		listview.setVisibility(View.VISIBLE);
		loadingErrorView.setVisibility(View.GONE);
		loadingEmptyView.setVisibility(View.GONE);
	}

	/******************************* Events ***************************************/
	public void onClick(View v) {
		// footView registers this listener, so v is expected to be the footer view containing the
		// tip text and progress bar.
		changeFootViewState(v, true);
		onFootViewClick(v);
	}

	protected void onFootViewClick(View v) {
		
	}

	public void onItemSelected(AdapterView<?> adapterView, View view, int i,
			long l) {
	}

	public void onItemClick(AdapterView<?> adapterView, View view, int i,
			long l) {
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A visible footer layout means the user pulled up, so the next page is requested: after
		// two pulls up page_index is 3. A pull-down updates the "last updated" label and goes back
		// to page 1.
		if (refreshView.getFooterLayout().isShown()) {

			page_index = page_index + 1;
			loadData(false);
		} else {
			String label = DateUtils.formatDateTime(getActivity(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// 下拉刷新操作
			page_index = 1;
			loadData(false);
		}
	}

	public void onNothingSelected(AdapterView<?> adapterView) {
	}

}
