/*
 * Shows keyword search results, or the rows behind RES_Collect_URI when classid is not "0", in a
 * pull-to-refresh list whose rows come only from a cursor loader. On the loader's first delivery
 * in search mode, onLoadFinished calls loadData. loadData starts a ResRunnable on a new thread
 * with the keyword and the current page, and the runnable reports back through handler. handler
 * never touches the adapter: it adjusts the header, the gallery and the "load more" footer from
 * the reported count, then ends the refresh. Taps open NewsRedActivity at the tapped row's index.
 */
package com.obvilix.ctmy.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.activity.NewsRedActivity;
import com.obvilix.ctmy.dao.BusinessDataBase;
import com.obvilix.ctmy.dao.DZContentProvider;
import com.obvilix.ctmy.pulltorefresh.librabry.PullToRefreshBase;
import com.obvilix.ctmy.thread.ResRunnable;
import com.calbedor.commonframework.view.adapter.ECFSimpleCursorAdapter;
import com.calbedor.tools.android.CommonHelper;
import com.calbedor.tools.android.StorageUtils;

/**
 * 切换的列表搜索
 * 
 */
public class NewsSearchListFragment extends PullRefreshListFragmentImpl {
	private String KeyWord;// 搜索关键字
	TextView tv_page;
	private String parentTypeId;
	BusinessDataBase db;
	/**
	 * Holds the request in flight, so loadData can stop it before starting the next one.
	 */
	ResRunnable mNewsListRunnable;

	/**
	 * The bundle should carry "KeyWord" and "typeid", which loadArguments reads back.
	 */
	public static NewsSearchListFragment newInstance(Bundle bundle) {
		NewsSearchListFragment fragment = new NewsSearchListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected void loadArguments() {
		super.loadArguments();
		KeyWord = getArguments().getString("KeyWord");
		parentTypeId = getArguments().getString("typeid");
	}



	// 加载数据
	@Override
	protected void loadData(boolean isShowDlg) {
		System.out.println("进入搜索功能");
		// Without a network only the toast appears and no request starts, so the list keeps
		// whatever the loader already shows.
		if (!checkNetwork()) {
			showToast(R.string.title_NoCon);
		} else {
			if (isShowDlg){
				listloading();
			}
			// The old runnable is told to stop before the field is replaced. The new one gets this
			// fragment's handler, the keyword, and the current page_index and pagesize as strings.
			if (mNewsListRunnable != null) {
				mNewsListRunnable.stop();
			}
			mNewsListRunnable = new ResRunnable(handler,getActivity().getApplicationContext(),
					CommonHelper.getMidNotSecret(getActivity()), classid,String.valueOf(pagesize),String.valueOf(page_index),KeyWord);
			// The request runs off the UI thread, and its outcome comes back only as a message to
			// handler.
			new Thread(mNewsListRunnable).start();
		}
	}

	// 处理搜索结果
	public Handler handler = new Handler() {
		// This Handler is created with the fragment on the main thread, so it may touch views
		// here. what -1 means failure; what 0 carries a Bundle in obj with "dataHas" and
		// "dataCount".
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Failure strips the header and gallery views the same way a first page of results
			// does, then shows the list's error state.
			case -1: {
				// 刷新失败
				if (listview != null && headView != null)
					listview.removeHeaderView(headView);
				if (mTextViewTag != null)
					mTextViewTag.setVisibility(View.GONE);
				if (mTipPointView != null)
					mTipPointView.setVisibility(View.GONE);
				if (mGallery != null)
					mGallery.setVisibility(View.GONE);
				if (headView != null)
					headView.setVisibility(View.GONE);
				listerror();
				mPullRefreshListView.onRefreshComplete();
				break;
			}
			case 0: {
				// 刷新成功，更新列表
				// 当DataHas为2时即数据量不变且为本地缓存,头部视图返回
				Bundle bundle = (Bundle) msg.obj;
				// Later pages (page_index above 1) leave the header as it is; only the first page
				// of a fresh result hides it.
				if (bundle.getInt("dataHas") == 2)
					headView.setVisibility(View.VISIBLE);
				else if (page_index == 1) {
					//如果列表头部与顶部控件有资源，把它移掉
					if (listview != null && headView != null)
						listview.removeHeaderView(headView);
					if (mTextViewTag != null)
						mTextViewTag.setVisibility(View.GONE);
					if (mTipPointView != null)
						mTipPointView.setVisibility(View.GONE);
					if (mGallery != null)
						mGallery.setVisibility(View.GONE);
					if (headView != null)
						headView.setVisibility(View.GONE);
				}
				int num = bundle.getInt("dataCount");
				// 根据头条数和页面大小计算总页数
				int totalcount = num / pagesize + (num % pagesize > 0 ? 1 : 0);
				// 当前页为最后一页时移除尾视图
				if (totalcount == page_index) {
					// The count checks keep the footer from being removed when absent or added a
					// second time.
					if (listview.getFooterViewsCount() > 0)
						listview.removeFooterView(footView);
				} else if (page_index < totalcount) {
					// 如果当前页比总页数小，则要加上加载更多View
					if (listview.getFooterViewsCount() == 0)
						listview.addFooterView(footView);
				}
				// 更新列表完成
				mPullRefreshListView.onRefreshComplete();

				// 改变尾部视图为释放选中状态
				changeFootViewState(footView, false);
				listok();
				break;
			}
			default:
				break;
			}
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String type = "1";
		// A click from any other parent keeps type "1" and an unadjusted position.
		switch (parent.getId()) {
		// 普通列表消息
		case android.R.id.list:
			type = "1";
			position -= listview.getHeaderViewsCount();
			break;
		// 轮播图
		case R.id.gallery:
			type = "0";
			break;
		default:
			break;
		}
		Intent intent = new Intent(getActivity(), NewsRedActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("columnname", classname);
		// columnid is fixed to "0" here, whereas NewsVideoListFragment passes classid.
		bundle.putString("columnid", "0");
		bundle.putString("typeid", "9901");
		bundle.putString("types", type);
		// On the list path the position already has the header views subtracted, so it is the
		// row's index: list position 3 with two headers gives index 1. A slide's position is its own.
		bundle.putInt("index", position);
		intent.putExtras(bundle);
		// A request code of -1 asks for no result back from the started activity.
		getActivity().startActivityFromFragment(this, intent, -1);

	}

	@Override
	protected ECFSimpleCursorAdapter initListAdapter() {

		// getDimension returns pixels as a float, and the cast drops the fraction.
		int imgHeight  = (int)getActivity().getResources().getDimension(R.dimen.img_height);
		int imgWidth = (int)getActivity().getResources().getDimension(R.dimen.img_width);

		
		// The adapter starts with no cursor; rows appear only once onLoadFinished swaps in the
		// loader's cursor.
		ECFSimpleCursorAdapter adapter = new ECFSimpleCursorAdapter(
				getActivity(), R.layout.item0125, null, new String[] {
						"ArtName", "Source", "PublishDate", "type" },
				new int[] { R.id.item0225_tv_title, R.id.item0225_tv_source,
						R.id.item0225_tv_date, R.id.item0225_img },

				2, StorageUtils.getCacheDirectory(getActivity()).toString(),
				true,imgWidth,imgHeight);
		return adapter;
	}

	@Override
	public void onRefresh(
			PullToRefreshBase<ListView> refreshView) {
		// Pull-to-refresh reaches the superclass only in search mode; otherwise the indicator is
		// closed at once.
		if("0".equals(classid))
			super.onRefresh(refreshView);	
		else
			mPullRefreshListView.onRefreshComplete();
	}

	@Override
	public void onChangePageIndex(int pageIndex) {
		// pageIndex is zero-based: the first of 5 slides shows "1/5".
		tv_page.setText((pageIndex + 1) + "/" + mGalleryAdapter.getCount());
	}

	@Override
	protected void customeHeadView(View view) {
		// tv_page must be found here, from the inflated header, before onChangePageIndex can write
		// to it.
		tv_page = (TextView) view.findViewById(R.id.gallery_tv_page);
	}

	@Override
	protected int getListHeadViewLayoutID() {
		return R.layout.top_gallery_head;
	}

	@Override
	protected void initListLoader() {
		getActivity().getSupportLoaderManager().initLoader(
				1128, null,
				new LoaderManager.LoaderCallbacks<Cursor>() {

					@Override
					public Loader<Cursor> onCreateLoader(int id, Bundle args) {
						Uri muri;
						// classid "0" selects search results; any other value, including null,
						// selects RES_Collect_URI.
						if("0".equals(classid)){
							muri =DZContentProvider.RES_Search_URI;
						}else{
							muri =DZContentProvider.RES_Collect_URI;
						}
						CursorLoader cursorLoader = new CursorLoader(
								getActivity(), muri, null, null, null, null);
						return cursorLoader;
					}

					@Override
					public void onLoadFinished(Loader<Cursor> loader,
							Cursor cursor) {
						listAdapter.swapCursor(cursor);
						listAdapter.notifyDataSetChanged();
						// Only the delivery that finds initDataLoad set starts a fetch; later
						// cursor changes just rebind the list.
						if (initDataLoad) {
							initDataLoad = false;
							if(!"0".equals(classid)){
								// Outside search mode there is no paging or gallery, so both extra
								// views are dropped.
								listview.removeFooterView(footView);
								listview.removeHeaderView(headView);
							}else{
								// An empty or missing cursor shows the loading view; cached rows
								// stay visible while the fetch runs.
								if (cursor==null||cursor.getCount() == 0)
									loadData(true);
								else
									loadData(false);
							}
							
						}
					}

					@Override
					public void onLoaderReset(Loader<Cursor> loader) {
						// Releasing the cursor here leaves the adapter holding none once the
						// loader resets.
						listAdapter.swapCursor(null);
					}
				});
	}

	
	

	@Override
	protected SimpleCursorAdapter.ViewBinder getViewBinder() {
		return new NewsSearchViewBinder(getActivity());
	}

	
}
