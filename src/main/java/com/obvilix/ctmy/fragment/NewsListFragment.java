/*
 * Shows a pull-to-refresh article list with a slideshow gallery at its top, filling in the hooks
 * its parent list fragment calls. All three ways of opening an item (article, video, web page)
 * start NewsRedActivity with the same extras, built from the inherited column name and id, the
 * item type, its position and the "flag" argument. The keys "columnid", "type" and "index" are the
 * names NewsDetailWebViewFragment reads from its arguments. The gallery is sized to the screen
 * width, and page changes update the dot indicator.
 */
package com.obvilix.ctmy.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.FrameLayout;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.activity.NewsRedActivity;
import com.calbedor.commonframework.view.adapter.ECFSimpleCursorAdapter;
import com.calbedor.tools.android.StorageUtils;
import com.calbedor.widget.gallery.SlideshowViewPagerAdapter;

public class NewsListFragment extends PullRefreshListFragmentImpl {

	public NewsListFragment() {
	}

	/**
	 * Creates the fragment with its arguments attached, so getArguments is set before the fragment
	 * is used.
	 */
	public static NewsListFragment newInstance(Bundle b) {
		NewsListFragment fragment = new NewsListFragment();
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	protected int getIsLun() {
		return isLun;
	}

	/**
	 * The count is set again on every page change, so the indicator follows the gallery adapter's
	 * current size.
	 */
	@Override
	public void onChangePageIndex(int position) {
		int len = mGalleryAdapter.getCount();
		indicator.setCount(len);
		indicator.setSeletion(position);

	}

	@Override
	protected void customeHeadView(View v) {
	}

	@Override
	protected int getListHeadViewLayoutID() {
		return R.layout.top_gallery_head;
	}

	@Override
	protected SimpleCursorAdapter.ViewBinder getViewBinder() {
		return null;
	}

	@Override
	protected void toArticle(int pos, String type) {
		Intent intent = new Intent(getActivity(), NewsRedActivity.class);
		// getBoolean gives false when "flag" is absent.
		Boolean flag = getArguments().getBoolean("flag");
		Bundle bl = new Bundle();
		bl.putString("columnname", classname);
		bl.putString("columnid", classid);
		bl.putString("typeid", "9901");
		bl.putString("type", type);
		bl.putInt("index", pos);
		bl.putBoolean("flag", flag);
		intent.putExtras(bl);
		// A negative request code means no result is delivered back to this fragment.
		getActivity().startActivityFromFragment(this, intent, -1);
	}

	@Override
	protected void PlayVideo(Cursor tcursor, int pos, String type) {
		Boolean flag = getArguments().getBoolean("flag");
		Intent intent = new Intent(getActivity(), NewsRedActivity.class);
		Bundle bl = new Bundle();
		bl.putString("columnname", classname);
		bl.putString("columnid", classid);
		bl.putString("typeid", "9901");
		bl.putString("type", type);
		bl.putInt("index", pos);
		bl.putBoolean("flag", flag);
		intent.putExtras(bl);
		getActivity().startActivityFromFragment(this, intent, -1);
	}

	@Override
	protected void toWebPage(Cursor tcursor, int pos, String type) {
		Boolean flag = getArguments().getBoolean("flag");
		Intent intent = new Intent(getActivity(), NewsRedActivity.class);
		Bundle bl = new Bundle();
		bl.putString("columnname", classname);
		bl.putString("columnid", classid);
		bl.putString("typeid", "9901");
		bl.putString("type", type);
		bl.putInt("index", pos);
		bl.putBoolean("flag", flag);
		intent.putExtras(bl);
		getActivity().startActivityFromFragment(this, intent, -1);
	}

	@Override
	protected ECFSimpleCursorAdapter initListAdapter() {

		int h = (int) mActivity.getResources().getDimension(R.dimen.img_height);
		int w = (int) mActivity.getResources().getDimension(R.dimen.img_width);
		int col = 2;
		ECFSimpleCursorAdapter mAdapter = new ECFSimpleCursorAdapter(
				mActivity,
				R.layout.item_newlist,
				null,
				new String[] { "Imgurl", "ArtName",
						"Source", "PublishDate" },
				new int[] { R.id.item_img, R.id.item_title, R.id.item_source,
						R.id.item_date }, col, StorageUtils.getCacheDirectory(
						mActivity).toString(), true, w, h);
		return mAdapter;
	}

	@Override
	protected SlideshowViewPagerAdapter initTopGalleryAdapter() {
		// The gallery height is half the screen width, e.g. 1080 px wide gives 540 px high.
		int width = dm.widthPixels;
		int height = width / 2;
		mGallery.setLayoutParams(new FrameLayout.LayoutParams(width, height));
		SlideshowViewPagerAdapter mTopGalleryAdapter = new SlideshowViewPagerAdapter(
				mActivity, null, null, R.layout.activity_main_gallery_item,
				new String[] { "Imgurl", "ArtName" },
				new int[] { R.id.album_imgview, R.id.album_name }, width,
				height, this);
		return mTopGalleryAdapter;
	}

}
