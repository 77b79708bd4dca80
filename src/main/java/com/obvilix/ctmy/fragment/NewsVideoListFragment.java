/*
 * Shows a pull-to-refresh list of video items under a half-screen-high slideshow, with a
 * FlowIndicator that tracks the current slide. It does so by overriding hooks of
 * PullRefreshListFragmentImpl: layouts, the list and slideshow adapters, and the row binder.
 * toArticle, PlayVideo and toWebPage each open NewsRedActivity with the same extras: classname,
 * classid, typeid "9901", the type and the index. ContactItemView wires each row's share and
 * comment-count buttons at bind time.
 */
package com.obvilix.ctmy.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.FrameLayout;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.activity.NewsRedActivity;
import com.obvilix.ctmy.activity.RListActivity;
import com.obvilix.ctmy.utils.CommonNews;
import com.obvilix.ctmy.utils.CommonNewsUtils;
import com.obvilix.ctmy.utils.ShareConfig;
import com.obvilix.ctmy.view.FlowIndicator;
import com.calbedor.commonframework.view.adapter.ECFSimpleCursorAdapter;
import com.calbedor.tools.android.StorageUtils;
import com.calbedor.widget.gallery.SlideshowViewPagerAdapter;

/**
 * 视频界面
 * 
 */
public class NewsVideoListFragment extends PullRefreshListFragmentImpl {
	FlowIndicator indicator;

	public static NewsVideoListFragment newInstance(Bundle bundle) {
		NewsVideoListFragment fragment = new NewsVideoListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	@Override
	protected int getIsLun()
	{
		return isLun;
	}
	@Override
	public void onChangePageIndex(int pageIndex) {
		// The count is set on every page change, so the dots follow the adapter even if the number
		// of slides changed since the last call.
		int len = mGalleryAdapter.getCount();
		indicator.setCount(len);
		indicator.setSeletion(pageIndex);
	}
	@Override
	protected void customeHeadView(View view) {
		// indicator is found in the inflated header here, and onChangePageIndex needs it to be set
		// first.
		indicator = (FlowIndicator)view.findViewById(R.id.indicator);
	}

	@Override
	protected int getListHeadViewLayoutID() {
		return R.layout.top_gallery_head;
	}

	@Override
	protected int getListViewLayoutId() {
		return R.layout.listview_videolayout;
	}

	/**
	 * Unlike NewsSearchListFragment, columnid carries this list's classid.
	 */
	@Override
	protected void toArticle(int position, String type) {
		Intent intent = new Intent(getActivity(), NewsRedActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("columnname", classname);
		bundle.putString("columnid", classid);
		bundle.putString("typeid", "9901");
		bundle.putString("types", type);
		bundle.putInt("index", position);
		intent.putExtras(bundle);
		getActivity().startActivityFromFragment(this, intent, -1);
	}

	@Override
	protected void PlayVideo(Cursor mcursor, int position, String type) {
		Intent intent = new Intent(getActivity(), NewsRedActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("columnname", classname);
		bundle.putString("columnid", classid);
		bundle.putString("typeid", "9901");
		bundle.putString("types", type);
		bundle.putInt("index", position);
		intent.putExtras(bundle);
		getActivity().startActivityFromFragment(this, intent, -1);
	}

	@Override
	protected void toWebPage(Cursor tcursor, int position, String type) {
		Intent intent = new Intent(getActivity(), NewsRedActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("columnname", classname);
		bundle.putString("columnid", classid);
		bundle.putString("typeid", "9901");
		bundle.putString("types", type);
		bundle.putInt("index", position);
		intent.putExtras(bundle);
		getActivity().startActivityFromFragment(this, intent, -1);

	}

	// 适配内容
	class ContactItemView implements SimpleCursorAdapter.ViewBinder {
		/**
		 * getViewBinder passes the hosting activity, and the share click casts it back to Activity
		 * for ShareConfig.
		 */
		private Context context;

		public ContactItemView(Context context) {
			this.context = context;
		}

		@Override
		public boolean setViewValue(View view, final Cursor cursor,
				int columnIndex) {
			boolean result = true;
			switch (view.getId()) {
			// 分享
			case R.id.ly_share:
				// Read at bind time, like ly_count below: the cursor moves on to other rows.
				final CommonNews commonNews = CommonNewsUtils
						.getSingleNews(cursor);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new ShareConfig((Activity) context, commonNews)
								.shareNews();
					}
				});

				break;
			case R.id.ly_count:
				// Each bind installs a fresh listener, replacing any left on a recycled row view,
				// so a tap acts on the row now shown.
				view.setOnClickListener(new View.OnClickListener() {
					String articleids;
					{
						articleids = cursor.getString(cursor
								.getColumnIndex("ArtID"));
					}
					@Override
					public void onClick(View v) {
						Intent mintent = new Intent();
						mintent.setClass(context, RListActivity.class);
						mintent.putExtra("articleId", articleids);
						// The article id goes to RListActivity under "articleId".
						context.startActivity(mintent);
					}
				});
				break;
			default:
				result = false;
				break;
			}
			return result;
		}
	}

	@Override
	protected SimpleCursorAdapter.ViewBinder getViewBinder() {
		return new ContactItemView(getActivity());
	}

	@Override
	protected ECFSimpleCursorAdapter initListAdapter() {

		// mActivity is used here, where the search fragment used getActivity(); getDimension gives
		// pixels and the cast truncates.
		int imgHeight  = (int)mActivity.getResources().getDimension(R.dimen.img_height);
		int imgWidth = (int)mActivity.getResources().getDimension(R.dimen.img_width);
		
		// "ArtCss" appears twice so that both ly_share and ly_count get a setViewValue call; the
		// binder handles them and ignores the column's value.
		ECFSimpleCursorAdapter adapter = new ECFSimpleCursorAdapter(mActivity,
				R.layout.item_videolist, null, new String[] { "Imgurl",
						"ArtName", "Source", "PublishDate", "Counts", "ArtCss",
						"ArtCss" }, new int[] { R.id.item_img,
						R.id.item_title, R.id.item_source, R.id.item_date,
						R.id.item_num, R.id.ly_share, R.id.ly_count },
				2,StorageUtils.getCacheDirectory(mActivity).toString(),
				true,imgWidth,imgHeight);

		return adapter;
	}

	@Override
	protected SlideshowViewPagerAdapter initTopGalleryAdapter() {

		int width = dm.widthPixels;
		// The slideshow is half as high as the screen is wide: 1080 pixels wide gives 540 high.
		int height = width / 2;
		mGallery.setLayoutParams(new FrameLayout.LayoutParams(width, height));

		// The adapter gets the same width and height as the gallery, and pairs Imgurl and ArtName
		// with album_imgview and album_name.
		SlideshowViewPagerAdapter adapter = new SlideshowViewPagerAdapter(
				mActivity, null, null, R.layout.activity_main_gallery_item,
				new String[] { "Imgurl", "ArtName" }, new int[] {
						R.id.album_imgview, R.id.album_name }, width, height,
				this);

		return adapter;
	}
}
