/*
 * Home screen: a grid of nine feature tiles under a header that holds a banner pager of articles.
 * The banner rows come from the content provider through a loader filtered on mainId. ResRunnable
 * is started with the same mainId on start and again on pull-to-refresh, and mHandler stops the
 * refresh spinner when it answers. A Timer advances the banner every 3 s on the UI thread, and
 * touches on the pager pause it. A tile tap starts its screen; for the two news channels it
 * fetches their columns and opens the list either from cached columns at once or when the fetch
 * answers. Every tap then posts a visit log.
 */
package com.obvilix.ctmy.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.activity.BsinessActivity;
import com.obvilix.ctmy.activity.DutySpecialistActivity;
import com.obvilix.ctmy.activity.FamilyDoctorListActivity;
import com.obvilix.ctmy.activity.FamilyNewsListShowActivity;
import com.obvilix.ctmy.activity.HealthyCircleActivity;
import com.obvilix.ctmy.activity.HealtyToolActivity;
import com.obvilix.ctmy.activity.ListShowActivity;
import com.obvilix.ctmy.activity.NewsRedActivity;
import com.obvilix.ctmy.activity.RegisterActivity;
import com.obvilix.ctmy.adapter.GalleryPagerAdapter;
import com.obvilix.ctmy.dao.DZContentProvider;
import com.obvilix.ctmy.thread.ColumnsRunnable;
import com.obvilix.ctmy.thread.CtHttpHelper;
import com.obvilix.ctmy.thread.GeneralRunnable;
import com.obvilix.ctmy.thread.ResRunnable;
import com.obvilix.ctmy.ui.SlideShowDewViewPager;
import com.obvilix.ctmy.view.FlowIndicator;
import com.calbedor.tools.android.CommonHelper;
import com.calbedor.widget.gallery.SlideshowViewPager;
import com.calbedor.widget.gallery.SlideshowViewPagerAdapter;
import com.calbedor.widget.gridview.HeaderGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Mainfragment extends Fragment implements AdapterView.OnItemClickListener, SlideshowViewPagerAdapter.SlideshowViewPagerClickListener {
	Context context;
	SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * These views and the adapter are static, so all instances share them and they hold whatever
	 * the latest onCreateView assigned; the timer task reads them through these fields.
	 */
	static TextView tv_tip,gallery_tv_page;
	TextView tv_more;
	ResRunnable mNewsListRunnable;
	static SlideShowDewViewPager mGallery;
	FlowIndicator indicator;
	static GalleryPagerAdapter mGalleryAdapter;
	int width,height,galleryWidth,galleryheight;
	HeaderGridView layout_gridview;
	SimpleAdapter sim_adapter;

	public static Mainfragment newInstance(Bundle bundle) {
		Mainfragment fragment = new Mainfragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The banner header is inflated separately from include_main and added to the grid with
		// addHeaderView.
		View view = inflater.inflate(R.layout.activity_main_fragment, null);
		context = getActivity();
		swipeRefreshLayout=(SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
		View tmpView = inflater.inflate(R.layout.include_main, null);
		mGallery=(SlideShowDewViewPager)tmpView.findViewById(R.id.gallery);
		indicator=(FlowIndicator)tmpView.findViewById(R.id.indicator);
		tv_tip=(TextView)tmpView.findViewById(R.id.tv_gallery_title);
		gallery_tv_page = (TextView) tmpView.findViewById(R.id.gallery_tv_page);
		tv_more = (TextView) tmpView.findViewById(R.id.tv_more);
		galleryWidth= CommonHelper.getScreenSize(getActivity()).width();
		// Sizes follow the screen width. Example: a 1080 px screen gives a 1080 x 635 pager, and
		// with 20 dp = 60 px the images are 1020 x 637.
		galleryheight= (int) (galleryWidth/1.7);
		width=CommonHelper.getScreenSize(getActivity()).width()-CommonHelper.dip2px(getActivity(), 20);
		height= (int) (width/1.6);
		layout_gridview = (HeaderGridView) view.findViewById(R.id.layout_gridview);
		layout_gridview.addHeaderView(tmpView);
		List<Map<String, Object>> data_list = new ArrayList<>();
		// bg and Name are read at the same index as icon, so all three arrays need the same length
		// and the order used by the switch in onItemClick.
		for (int i = 0; i < icon.length; i++) {
			Map<String, Object> map = new HashMap<>();
			map.put("bg", bg[i]);
			map.put("image", icon[i]);
			map.put("text", Name[i]);
			data_list.add(map);
		}
		String[] from = { "bg", "image", "text" };
		sim_adapter = new SimpleAdapter(context, data_list,
				R.layout.activity_main_item, from, new int[] { R.id.item_bg,
				R.id.item_img, R.id.item_text });
		layout_gridview.setAdapter(sim_adapter);
		layout_gridview.setOnItemClickListener(this);
		initView();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initLoader();
		// The menu mainId is fetched once the activity is ready; pull-to-refresh repeats the same
		// call.
		mNewsListRunnable = new ResRunnable(mHandler, context, CommonHelper.getMidNotSecret(context), mainId, "10", "1");
		new Thread(mNewsListRunnable).start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Auto-advance starts 3 s after creation and then runs every 3 s on the Timer's own
		// thread. It is scheduled once per fragment: the view is created again after Back from
		// the "我的" tab.
		maintimer.schedule(task,3000, 3000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling here stops the auto-advance task, which would otherwise keep firing after the
		// fragment is gone.
		maintimer.cancel();
	}
	String mainId = "25";
	private void initLoader() {
		// A new random id each time makes it unlikely that initLoader reuses a loader left under
		// the same id by an earlier instance.
		getActivity().getSupportLoaderManager().initLoader(new Random().nextInt(), null,
				new LoaderManager.LoaderCallbacks<Cursor>() {

					@Override
					public Loader<Cursor> onCreateLoader(int id, Bundle args) {
						Uri tmpUri = DZContentProvider.createUri(DZContentProvider.RES_LIST_URI, mainId);
						// The query selects the rows of menu mainId, which feed the banner
						// adapter.
						CursorLoader cursorLoader = new CursorLoader(getActivity(), tmpUri, null, "MenuID= ?",new String[]{mainId}, null);
						return cursorLoader;
					}
					@Override
					public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
						// Each new cursor resets the indicator, the pager and the caption to the
						// first article.
						int len = cursor.getCount();
						indicator.setCount(len);
						indicator.setSeletion(0);
						mGallery.setCurrentItem(0);
						if(cursor.moveToFirst()){
							tv_tip.setText(cursor.getString(cursor.getColumnIndexOrThrow("ArtName")));
						}
						// This moves the cursor from row 0 back to before the first row, where it
						// stood before moveToFirst.
						cursor.moveToPrevious();
						mGalleryAdapter.swapCursor(cursor);
						mGalleryAdapter.notifyDataSetChanged();
						gallery_tv_page.setText("1/"+mGalleryAdapter.getCount());
					}

					@Override
					public void onLoaderReset(Loader<Cursor> loader) {
						mGalleryAdapter.swapCursor(null);
					}
				});
	}


	private void initView() {
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The refetch starts 2 s after the pull, and the spinner stays on until mHandler
				// gets the reply.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mNewsListRunnable = new ResRunnable(mHandler, context, CommonHelper.getMidNotSecret(context), mainId, "10", "1");
						new Thread(mNewsListRunnable).start();
					}
				}, 2000);
			}
		});
		mGallery.setLayoutParams(new FrameLayout.LayoutParams(galleryWidth, galleryheight));
		mGalleryAdapter = initTopGalleryAdapter();
		mGallery.setAdapter(mGalleryAdapter);
		mGallery.setOnPageChangeListener(new SlideshowViewPager.PageChangeListener() {
			@Override
			public void onChangePageIndex(int pageIndex) {
				indicator.setSeletion(pageIndex);
				Cursor cursor = mGalleryAdapter.getCursor();
				// The caption and the "n/count" text follow the page; for example, page index 2 of
				// 5 shows "3/5".
				if (cursor != null && cursor.moveToPosition(pageIndex)) {
					String tit = cursor.getString(cursor.getColumnIndexOrThrow("ArtName"));
					tv_tip.setText(tit);
					gallery_tv_page.setText((pageIndex+1) + "/" + mGalleryAdapter.getCount());
				}
			}
		});
		// Touches on the pager set isContinue, which the timer task checks before stepping.
		mGallery.setOnTouchListener(onTouchListener);
	}

	GalleryPagerAdapter initTopGalleryAdapter(){
		GalleryPagerAdapter adapter = new GalleryPagerAdapter(context, null, null,
				R.layout.block_column_gallery_item,
				new String[] { "Imgurl" }, new int[] { R.id.album_imgview }, width, height, this);
		return adapter;
	}
	@Override
	public void onViewClick(View v, int position, Cursor mCursor) {
		if (mCursor != null && !mCursor.isClosed() && mCursor.moveToPosition(position)) {
			// Only rows whose IsOnclick is 1 open the article; a tap on any other row does
			// nothing.
			if(mCursor.getInt(mCursor.getColumnIndexOrThrow("IsOnclick")) == 1){
				Intent intent = new Intent(context, NewsRedActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("ArtID", mCursor.getString(mCursor.getColumnIndexOrThrow("ArtID")));
				bundle.putString("columnid","18");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}
	private Timer maintimer=new Timer();
	/**
	 * index is static, so every instance of this fragment shares the banner position.
	 */
	static int index=0;
	private boolean isContinue = true;
	/**
	 * This steps index through 0..count-1 and wraps to 0. A single item never moves, touches
	 * pause stepping through isContinue, and a fragment that is not resumed does not step.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			FragmentActivity activity = getActivity();
			// the fragment may already be detached while the timer keeps running
			if (activity == null) {
				return;
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isContinue && isResumed()) {
						// Example with count 3: the ticks show items 0, 1 and 2, index then
						// reaches 3 and is reset to 0, and the next tick shows item 0 again. With
						// count 0 nothing is shown and index stays at 0.
						int count = mGalleryAdapter.getCount();
						if (count !=1) {
							if (index < count) {
								mGallery.setCurrentItem(index);
								Cursor cursor =mGalleryAdapter.getCursor();
								if (cursor != null && cursor.moveToPosition(index)) {
									String tit = cursor.getString(cursor.getColumnIndexOrThrow("ArtName"));
									tv_tip.setText(tit);
									gallery_tv_page.setText((index+1) + "/" + mGalleryAdapter.getCount());
								}
								index++;
							}
						}
						if (index >= count) {
							index = 0;

						}
					}
				}
			});

		}
	};
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Grid positions count the header cells first: with one header and three columns, pos 3 is
		// tile 0.
		int position=pos -layout_gridview.getHeaderViewCount()*layout_gridview.getNumColumns();
		// A tap on the banner row outside the pager is not a tile.
		if (position < 0) {
			return;
		}
		Intent intent = null;
		String mName = (String) ((HashMap) sim_adapter.getItem(position)).get("text");
		switch (position) {
			case 0:
				// 挂号问诊
				intent = new Intent(getActivity(), RegisterActivity.class);
				intent.putExtra("mName", mName);
				startActivity(intent);
				break;
			case 1:
				// 家庭医生
				Intent FamilyDoctor =new Intent(getActivity(),FamilyDoctorListActivity.class);
				startActivity(FamilyDoctor);
				break;
			case 2:
				// 名医在线
				intent = new Intent(getActivity(), DutySpecialistActivity.class);
				intent.putExtra("mName", mName);
				startActivity(intent);
				break;
			case 3:
				// 健康资讯
				String mid="4";
				newsList(mName,mid);
				break;
			case 4:
				// 视频频道
				mid="5";
				newsList(mName,mid);
				break;
			case 5:
				// 健康工具
				Intent HealtyTool =new Intent(getActivity(),HealtyToolActivity.class);
				startActivity(HealtyTool);
				break;
			case 6:
				// 健康圈
				Intent HealthyCircle =new Intent(getActivity(),HealthyCircleActivity.class);
				startActivity(HealthyCircle);
				break;
			case 7:
				// 身边健康
				Intent Bsiness =new Intent(getActivity(),BsinessActivity.class);
				startActivity(Bsiness);
				break;
			case 8:
				// 康嘻来了
				Intent NewsList = new Intent(getActivity(), FamilyNewsListShowActivity.class);
				NewsList.putExtra("MId", "24");
				NewsList.putExtra("MName", "康嘻来了");
				startActivity(NewsList);
				break;
		}
		//记录模块访问日志
		List<NameValuePair> postdata = new ArrayList<>();
		// Every tile tap is logged by its name, whatever the switch did, and Modularhandler
		// ignores the reply.
		postdata.add(new BasicNameValuePair("Modular", mName));
		GeneralRunnable thread = new GeneralRunnable(Modularhandler,getActivity(),
				postdata, CtHttpHelper.AddModularLog);
		new Thread(thread).start();
	}
	private int[] icon = { R.drawable.register_icon, R.drawable.family_icon,R.drawable.doctoronline_icon,
			R.drawable.news_icon, R.drawable.video_icon,
			R.drawable.tool_icon, R.drawable.health_icon,
			R.drawable.side_icon,R.drawable.mall_icon };
	private int [] bg={R.drawable.register_bg, R.drawable.family_bg,R.drawable.doctoronline_bg,
			R.drawable.news_bg,R.drawable.video_bg,R.drawable.tool_bg,
			R.drawable.health_bg,R.drawable.side_bg,R.drawable.mall_bg};
	private String[] Name = { "挂号问诊", "家庭医生", "名医在线", "健康资讯", "视频频道",
			"健康工具", "健康圈","身边健康","康嘻来了"};
	private Handler Modularhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			}
		}
	};
	/**
	 * newsList clears this when cached columns have already opened the list, so the reply to the
	 * fetch does not open it a second time.
	 */
	Boolean shouldOpenList = true;
	/**
	 * 处理频道过程中的消息传递
	 */
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// The user may have left the home screen before the columns came.
			if (getActivity() == null) {
				return;
			}
			// Example: tap 健康资讯 (mid "4"), then 视频频道 (mid "5"); a late reply for "4" no longer
			// matches listId and is dropped.
			switch (msg.what)
			{
				case 0:
					// Only the channel tapped last opens, once its columns arrive.
					if (shouldOpenList && msg.obj.toString().equals(listId)) {
						Intent intent = new Intent(getActivity(), ListShowActivity.class);
						intent.putExtra("mId", msg.obj.toString());
						intent.putExtra("mName", listName);
						startActivity(intent);
					}
					break;
			}
		}

	};
	String listName, listId;
	public void newsList(String mName,String mid) {
		// Each channel tap decides anew whether the fetch result opens the list.
		shouldOpenList = true;
		listName = mName;
		listId = mid;
		List<NameValuePair> postdata = new ArrayList<>();
		postdata.add(new BasicNameValuePair("MenuID", mid));
		ColumnsRunnable thread = new ColumnsRunnable(handler,getActivity(),
				postdata, CtHttpHelper.ColumnsList, mid);
		new Thread(thread).start();
		// The fetch starts before this local query. If cached columns exist under this parent, the
		// list opens at once.
		Cursor mCursor = getActivity().getContentResolver()
				.query(DZContentProvider.COLUMN_URI, null, "ParentID = ?",
						new String[]{mid}, null);
		if (mCursor != null && mCursor.getCount() > 0) {
			shouldOpenList=false;
			Intent intent=new Intent(getActivity(),ListShowActivity.class);
			intent.putExtra("mId",mid);
			intent.putExtra("mName",mName);
			startActivity(intent);
		}

	}
		/**
		 * 下拉刷新的事件处理
		 */
		private Handler mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 0:
						// Both a reply (0) and an error (-1) end the pull-to-refresh spinner.
						swipeRefreshLayout.setRefreshing(false);
						break;
					case -1:
						swipeRefreshLayout.setRefreshing(false);
						break;
				}
			}
		};

	View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					isContinue = false;
					break;
				default:
					isContinue = true;
					break;
			}
			// Returning false leaves the event to the pager, so swipes still work. Lifting or
			// cancelling the touch resumes the auto-advance.
			return false;
		}
	};
}
