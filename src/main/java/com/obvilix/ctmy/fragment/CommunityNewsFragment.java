/*
 * Shows one community's news: a top slideshow of articles, plus two menu blocks that each have a
 * header and an article list, all filtered by the "F_Id" argument. Slides are rows with type=0,
 * loaded by a CursorLoader started in onActivityCreated. In the same step a CommunityResRunnable
 * runs on a new thread with mHandler. On message 0 the handler fills the two headers from a JSON
 * array of menus, queries the type=1 rows for each menu and rebuilds the list adapters. On message
 * -1 it hides both blocks. Tapping a slide or list row opens NewsRedActivity with the row's ArtID,
 * and tapping a header opens FamilyNewsListShowActivity for that menu.
 */
package com.obvilix.ctmy.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.activity.FamilyNewsListShowActivity;
import com.obvilix.ctmy.activity.NewsRedActivity;
import com.obvilix.ctmy.adapter.GalleryPagerAdapter;
import com.obvilix.ctmy.dao.DZContentProvider;
import com.obvilix.ctmy.thread.CommunityResRunnable;
import com.obvilix.ctmy.ui.SlideShowDewViewPager;
import com.obvilix.ctmy.utils.Utils;
import com.obvilix.ctmy.view.FlowIndicator;
import com.calbedor.tools.android.CommonHelper;
import com.calbedor.widget.gallery.SlideshowViewPager;
import com.calbedor.widget.gallery.SlideshowViewPagerAdapter;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityNewsFragment extends BaseFragment implements SlideshowViewPagerAdapter.SlideshowViewPagerClickListener{
	/**
	 * galleryWidth is the full screen width and galleryheight is that width divided by 1.7, so
	 * 1080 becomes 635. width is the screen width minus 20dp and height is width divided by 1.6;
	 * these two are passed to the gallery adapter.
	 */
	int width, height, galleryWidth, galleryheight;
	/**
	 * Community id from the "F_Id" argument; it filters every provider query and is passed to the
	 * runnable.
	 */
	String Id;

	CommunityResRunnable mNewsListRunnable;
	SlideShowDewViewPager mGallery;
	TextView tv_tip,tv_one,tv_two,gallery_tv_page,tv_more;
	ImageView iv_one,iv_two;
	LinearLayout ly_textbg,ly_one,ly_two;
	ListView lv_one,lv_two;
	
	FlowIndicator indicator;
	SimpleCursorAdapter onecursoradapter,twocursoradapter;
	/**
	 * Both stay null until the handler queries them, so the adapters first built in
	 * onCreateViewSafe show empty lists.
	 */
	Cursor oneCursor,twoCursor;
	GalleryPagerAdapter mGalleryAdapter;
	/**
	 * MenuID values of the first and second menus, set by the handler and sent by the header
	 * clicks; they are null before a menu array arrives.
	 */
	String oneId,twoId;
	public static CommunityNewsFragment newInstance(Bundle bundle) {
		CommunityNewsFragment myFragment = new CommunityNewsFragment();
		myFragment.setArguments(bundle);
		return myFragment;
	}

	@Override
	public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_community_news, null);
		mGallery=(SlideShowDewViewPager)view.findViewById(R.id.gallery);
		tv_tip=(TextView)view.findViewById(R.id.tv_gallery_title);
		tv_more=(TextView)view.findViewById(R.id.tv_more);
		indicator=(FlowIndicator)view.findViewById(R.id.indicator);
		gallery_tv_page=(TextView)view.findViewById(R.id.gallery_tv_page);
		ly_textbg=(LinearLayout)view.findViewById(R.id.ly_textbg);
		ly_one=(LinearLayout)view.findViewById(R.id.ly_one);
    	iv_one=(ImageView)view.findViewById(R.id.iv_one);
		tv_one=(TextView)view.findViewById(R.id.tv_one);
    	ly_two=(LinearLayout)view.findViewById(R.id.ly_two);
		iv_two=(ImageView)view.findViewById(R.id.iv_two);
		tv_two=(TextView)view.findViewById(R.id.tv_two);
		lv_one=(ListView)view.findViewById(R.id.lv_one);
		lv_two=(ListView)view.findViewById(R.id.lv_two);
		
		Bundle bundle = getArguments();
		// Needs an arguments bundle, which newInstance supplies; without one this line throws.
		Id=bundle.getString("F_Id");	
		galleryWidth=CommonHelper.getScreenSize(getActivity()).width();
		galleryheight=(int) (galleryWidth/1.7);
		width = CommonHelper.getScreenSize(getActivity()).width() - CommonHelper.dip2px(getActivity(), 20f);
		height = (int) (width / 1.6);

		mGallery.setLayoutParams(new FrameLayout.LayoutParams(galleryWidth, galleryheight));
		mGalleryAdapter = initTopGalleryAdapter();
		mGallery.setAdapter(mGalleryAdapter);
		// 滑动监听，设置指示点position,设置列名title
		mGallery.setOnPageChangeListener(new SlideshowViewPager.PageChangeListener() {
			@Override
			public void onChangePageIndex(int pageIndex) {
				indicator.setSeletion(pageIndex);
				Cursor cursor = mGalleryAdapter.getCursor();
				if (cursor != null && cursor.moveToPosition(pageIndex)) {
					String tit = cursor.getString(cursor.getColumnIndexOrThrow("ArtName"));
					tv_tip.setText(tit);
					gallery_tv_page.setText((pageIndex+1) + "/" + mGalleryAdapter.getCount());
				}
			}
		});
		// The adapters must exist here because the binders and list views use them on the next
		// lines; they start with null cursors.
		initadapter();
		onecursoradapter.setViewBinder(new Binder(getActivity()));
		twocursoradapter.setViewBinder(new Binder(getActivity()));
		lv_one.setAdapter(onecursoradapter);
		lv_two.setAdapter(twocursoradapter);
		lv_one.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,int position, long id) {
				// The adapter returns its cursor already moved to this row, so ArtID is read for
				// the tapped item.
				Cursor cursor=(Cursor) onecursoradapter.getItem(position);
				Intent intent =new Intent(getActivity(),NewsRedActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("ArtID",cursor.getString(cursor.getColumnIndexOrThrow("ArtID")));
				bundle.putString("columnid","18");
				bundle.putBoolean("flag",true);
				intent.putExtras(bundle);
				startActivity(intent);
				
			}
		});
		lv_two.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				Cursor cursor=(Cursor) twocursoradapter.getItem(position);
				Intent intent =new Intent(getActivity(),NewsRedActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("ArtID",cursor.getString(cursor.getColumnIndexOrThrow("ArtID")));
				bundle.putString("columnid","18");
				bundle.putBoolean("flag",true);
				intent.putExtras(bundle);
				startActivity(intent);
				
			}
		});
		ly_one.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),FamilyNewsListShowActivity.class);
				intent.putExtra("MId",oneId);
				intent.putExtra("flag",true);
				// The menu name is whatever the handler last put in the header text.
				intent.putExtra("MName",tv_one.getText().toString());
				startActivity(intent);
				
			}
		});
		ly_two.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),FamilyNewsListShowActivity.class);
				intent.putExtra("MId",twoId);
				intent.putExtra("flag",true);
				intent.putExtra("MName",tv_two.getText().toString());
				startActivity(intent);
				
			}
		});
		return view;
	}

	private void initadapter() {
		// Maps Imgurl, ArtName, Source and PublishDate to the four views of item_newlist in that
		// order. The observer flag makes the adapter refresh when the cursor's content changes.
		onecursoradapter=new SimpleCursorAdapter(getActivity(), R.layout.item_newlist, oneCursor, new String[]{"Imgurl",
				"ArtName", "Source",
				"PublishDate" }, new int[] { R.id.item_img, R.id.item_title,
				R.id.item_source, R.id.item_date },
				SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		twocursoradapter=new SimpleCursorAdapter(getActivity(), R.layout.item_newlist, twoCursor, new String[]{"Imgurl",
				"ArtName", "Source",
				"PublishDate" }, new int[] { R.id.item_img, R.id.item_title,
				R.id.item_source, R.id.item_date },
				SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initLoader();
		// Starts only after initLoader, so the slideshow and the menu lists load independently.
		mNewsListRunnable = new CommunityResRunnable(mHandler, getActivity(), Id);
		new Thread(mNewsListRunnable).start();
	}
	/**
	 * Created with the no-argument constructor, so messages are handled on the looper of the
	 * thread that builds the fragment, where the views may be touched.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The user may have left the screen before the answer came.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case -1:
				ly_one.setVisibility(View.GONE);
				ly_two.setVisibility(View.GONE);
				break;
			case 0:

				// A payload identical to the empty string literal hides both blocks and leaves
				// before the JSONArray cast.
				if ("" == msg.obj) {
					ly_one.setVisibility(View.GONE);
					ly_two.setVisibility(View.GONE);
					break;
				}
				JSONArray array = (JSONArray) msg.obj;
				// With an empty array the headers and the ids keep their previous values, but the
				// queries below still run.
				if(array.length()>0){
					ly_one.setVisibility(View.VISIBLE);
					ly_two.setVisibility(array.length()>1?View.VISIBLE:View.GONE);
					// Only the first two elements are used, one per entry block; one menu leaves the
					// second block hidden and empty.
					JSONObject object1=array.optJSONObject(0);
					JSONObject object2=array.length()>1?array.optJSONObject(1):new JSONObject();
					Utils.loadImageNoTag(iv_one, object1.optString("ImgUrl"));
					Utils.loadImageNoTag(iv_two, object2.optString("ImgUrl"));
					tv_one.setText(object1.optString("MenuName"));
					tv_two.setText(object2.optString("MenuName"));
					oneId=String.valueOf(object1.optInt("MenuID"));
					twoId=String.valueOf(object2.optInt("MenuID"));
				}
				// Each list gets the rows of type 1 that match its menu and this community.
				oneCursor=getActivity().getContentResolver().query(DZContentProvider.RES_URI,null, "MenuID= ? and type=1 and F_Id= ?", new String[]{oneId,Id}, null);
				twoCursor=getActivity().getContentResolver().query(DZContentProvider.RES_URI,null,  "MenuID= ? and type=1 and F_Id= ?", new String[]{twoId,Id}, null);
				// A SimpleCursorAdapter takes its cursor at construction, so new adapters are
				// built. Their binders and list bindings have to be set again because the lists
				// still hold the old adapters.
				initadapter();
					onecursoradapter.setViewBinder(new Binder(getActivity()));
					twocursoradapter.setViewBinder(new Binder(getActivity()));
					lv_one.setAdapter(onecursoradapter);
					lv_two.setAdapter(twocursoradapter);
				break;
			default:
				break;
			}

		}
	};
	/**
	 * Starts without a cursor; the loader supplies it. The Imgurl column fills album_imgview, and
	 * this fragment receives slide clicks through onViewClick.
	 */
	GalleryPagerAdapter initTopGalleryAdapter() {
		// 轮播图适配器
		return new GalleryPagerAdapter(getContext(), null, null, R.layout.block_column_gallery_item,
				new String[] { "Imgurl" }, new int[] { R.id.album_imgview }, width, height, this);
	}
	private void initLoader() {
		// Registered on the activity's loader manager under a random id, so the loader is tied to
		// the activity's lifecycle and a call usually creates a new loader rather than reusing one
		// under a fixed id.
		getActivity().getSupportLoaderManager().initLoader(new Random().nextInt(), null,
				new LoaderManager.LoaderCallbacks<Cursor>() {
					@Override
					public Loader<Cursor> onCreateLoader(int id, Bundle args) {

						return new CursorLoader(getActivity(), DZContentProvider.RES_URI, null, "F_Id= ? and type=0", new String[]{Id}, null);
					}

					@Override
					public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
						// The row count sets the indicator dots and visibility; with 4 rows the
						// indicator gets 4 dots and the counter reads "1/" plus the adapter's
						// count.
						int len = cursor.getCount();
						if (len > 0) {
							ly_textbg.setVisibility(View.VISIBLE);
							mGallery.setVisibility(View.VISIBLE);
							indicator.setCount(len);
							indicator.setSeletion(0);
							mGallery.setCurrentItem(0);
							if (cursor.moveToFirst()) {
								tv_tip.setText(cursor.getString(cursor.getColumnIndexOrThrow("ArtName")));
							}
							// Moves the cursor from the first row back to before-first, the
							// position a fresh cursor starts at, before the adapter receives it.
							cursor.moveToPrevious();
							mGalleryAdapter.swapCursor(cursor);
							mGalleryAdapter.notifyDataSetChanged();
							gallery_tv_page.setText("1/" + mGalleryAdapter.getCount());
						} else {
							ly_textbg.setVisibility(View.GONE);
							mGallery.setVisibility(View.GONE);
						}
					}
					@Override
					public void onLoaderReset(Loader<Cursor> loader) {
						// Drops the adapter's cursor so it stops using one the loader is
						// releasing.
						mGalleryAdapter.swapCursor(null);
					}
				});
	}
	@Override
	public void onViewClick(View view, int position, Cursor mCursor) {
		// Does nothing for a null or closed cursor or a position with no row.
		if (mCursor == null || mCursor.isClosed() || !mCursor.moveToPosition(position)) {
			return;
		}
		int IsOnclick = mCursor.getInt(mCursor.getColumnIndexOrThrow("IsOnclick"));
		// Only rows whose IsOnclick is 1 open the article; any other value ignores the tap.
		if (IsOnclick == 1) {
			Intent intent = new Intent(getActivity(), NewsRedActivity.class);
			final Bundle bundle = new Bundle();
			bundle.putString("ArtID", mCursor.getString(mCursor.getColumnIndexOrThrow("ArtID")));
			bundle.putString("columnid", "18");
			bundle.putBoolean("flag", true);
			intent.putExtras(bundle);
			startActivity(intent);
		}

	}
}
