/*
 * Shows one article at a time in a WebView and lets the user page through a cursor of articles by
 * swiping or tapping the arrow images. onActivityCreated picks the query from the "columnid"
 * argument, positions mCursor at the "index" argument and calls bindData. bindData reads the row's
 * ShortUrl and posts it to webViewHandler, which loads it into mDetail1 while show1 is true.
 * mCursor and mCurrentPos are shared by the swipe, arrow, retry and font-size paths, and mCursor
 * is closed in onDestroy. The text size comes from a stored preference index that FontSet edits
 * and resetWebView applies.
 */
package com.obvilix.ctmy.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.obvilix.ctmy.Contant;
import com.obvilix.ctmy.R;
import com.obvilix.ctmy.dao.DZContentProvider;
import com.calbedor.tools.android.SharePreferenceHelper;
import com.calbedor.tools.android.StorageUtils;

public class NewsDetailWebViewFragment extends BaseFragment implements
		View.OnClickListener, GestureDetector.OnGestureListener {

	/**
	 * Rows being paged through; mCurrentPos says which row is shown.
	 */
	protected Cursor mCursor = null;
	/**
	 * Column id from the arguments; "-1", "0" and "18" select special sources, and any other value
	 * filters the article table by MenuID.
	 */
	protected String mClassId = null;
	/**
	 * Message 0 carries a URL that is loaded into mDetail1 on the looper of the thread that built
	 * the fragment, so mDetail1 must already be set when the message is handled.
	 */
	private Handler webViewHandler = new Handler() {

		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if (true == show1) {
					mDetail1.loadUrl(msg.obj.toString());
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Used only when the column id is "18", to fetch that single article.
	 */
	protected String ArtID = null;
	WebSettings mWebSettings;
	int fontsize;
	/**
	 * Filter on the article table's type column for ordinary columns.
	 */
	protected String type;
	protected View myview;
	protected MyJavaScript javaScript1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mClassId = getArguments().getString("columnid");
		ArtID = getArguments().getString("ArtID");
		type = "1";
		// A missing or empty "type" argument falls back to "1".
		if(getArguments().getString("type") != null && !getArguments().getString("type").equals("")){
			type = getArguments().getString("type");
		}else{
			type = "1";
		}
		// Bundle.getInt gives 0 when "index" is absent, so the first row is shown.
		mCurrentPos = getArguments().getInt("index");
		if (mClassId.equals("-1")) {
			// Collected rows name their columns otherwise; the share and collect code read them by
			// the article table's names (a cursor's column names are case-sensitive).
			mCursor = getActivity().getContentResolver().query(
					DZContentProvider.RES_Collect_URI, new String[] { "*", "resName as ArtName",
							"description as Description", "menuId as MenuID", "author as Author",
							"publishDate as PublishDate", "isCheck as IsCheck", "imgUrl as Imgurl",
							"replycount as Counts", "ZType as ArtCss" }, null, null,
					"_id desc");
			mCursor.moveToPosition(mCurrentPos);
			bindData(mCursor);
		} else if (mClassId.equals("0")) {
			mCursor = getActivity().getContentResolver().query(
					DZContentProvider.RES_Search_URI, null, null, null, null);
			mCursor.moveToPosition(mCurrentPos);
			bindData(mCursor);
		} else if (mClassId.equals("18")) {
			mCursor = getActivity().getContentResolver().query(
					DZContentProvider.RES_URI, null, "ArtID = ?",
					new String[] { ArtID }, null);
			if (mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				bindData(mCursor);
			}
		} else {
			// Rows must match the menu id and the type, and their F_Id must hold the text "null";
			// the row is bound only if the index lies inside the cursor.
			mCursor= getActivity().getContentResolver().query(DZContentProvider.RES_URI, null,
					"MenuID = ?  and type =? and F_Id = ?",new String[]{mClassId,type,"null"}, null);
			
			if (mCursor.moveToPosition(mCurrentPos)) {
				bindData(mCursor);
			}
		}
		
	}

	/**
	 * Changed only by toNextPage and toPrevPage, which keep it within the cursor.
	 */
	protected int mCurrentPos = 0;
	protected String html = null;
	/**
	 * Starts true; both bindData and the handler skip loading while it is false.
	 */
	protected boolean show1 = true;
	/**
	 * detector1 passes touches on mDetail1 to this fragment's gesture callbacks.
	 */
	protected GestureDetector detector1, detector2;
	protected boolean isInvitation;

	public NewsDetailWebViewFragment() {
	}

	/**
	 * Returning false here makes the touch listener return false on down, so the WebView still
	 * scrolls and zooms itself.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * A fling counts as a page turn only if it moved at most 120 px vertically and more than 80 px
	 * horizontally; e.g. x from 400 to 250 with y drift 30 gives 150 > 80, so the next page opens.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		float dy = e1.getY() - e2.getY();
		int absDy = (int) Math.abs(dy);

		if (absDy <= 120) {// 忽略上下滑动
			if (e1.getX() - e2.getX() > 80) {
				toNextPage();// 向左滑动
			} else if (e1.getX() - e2.getX() < -80) {
				toPrevPage();// 向右滑动
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		
		return false;
	}

	/**
	 * Makes a distinct tag by appending the current milliseconds; "text" becomes "text" followed
	 * by the time, and null gives the time alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mCursor != null) {
			mCursor.close();
		}
		System.gc();
	}

	/**
	 * The right arrow goes back and the left arrow goes forward, matching the swipe directions in
	 * onFling.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.slide_to_right:
			toPrevPage();
			break;
		case R.id.slide_to_left:
			toNextPage();
			break;
		}
	}

	/**
	 * With 5 rows at position 4, 4 + 1 < 5 fails and the page stays put.
	 */
	private void toNextPage() {
		if (mCursor != null && mCurrentPos + 1 < mCursor.getCount()) {
			mCursor.moveToPosition(++mCurrentPos);
			bindData(mCursor);
		}
	}

	private void toPrevPage() {
		if (mCursor != null && mCurrentPos > 0) {
			mCursor.moveToPosition(--mCurrentPos);
			bindData(mCursor);
		}
	}

	/**
	 * The cursor must already sit on a valid row; the retry tap and the font dialog pass the field
	 * mCursor to re-post the same row's URL.
	 */
	protected void bindData(Cursor mCursor) {
		String ShortUrl = mCursor.getString(mCursor
				.getColumnIndex("ShortUrl"));
		if (true == show1) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = ShortUrl;
			webViewHandler.sendMessage(msg);
		} 
	}

	/**
	 * The inflated view is kept and reused, while findViews and pageInit run again on each call to
	 * refetch the views and reapply the settings.
	 */
	@Override
	public View onCreateViewSafe(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		if (myview == null) {
			myview = inflater.inflate(R.layout.news_page_content, container,
					false);
		}
		findViews();
		pageInit();
		return myview;
	}

	protected ViewFlipper mViewFlipper;

	/**
	 * Must run before pageInit, which uses mDetail1 and detector1.
	 */
	protected void findViews() {

		mViewFlipper = (ViewFlipper) myview.findViewById(R.id.webview_flipper);
		setHasOptionsMenu(true);

		View view = myview.findViewById(R.id.new_frame_1);
		mDetail1 = (WebView) view.findViewById(R.id.detail_page_webview);
		mLoading1 = (LinearLayout) view.findViewById(R.id.content_loadding);
		detector1 = new GestureDetector(this);

		detector2 = new GestureDetector(this);
	}

	protected WebView mDetail1;
	protected LinearLayout mLoading1;

	/**
	 * Configures the WebView and wires the arrows, the retry panel and swipe detection.
	 */
	protected void pageInit() {
		mDetail1.setWebViewClient(new MyWebViewClient());
		mWebSettings = mDetail1.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setUseWideViewPort(true);
		mWebSettings.setLoadWithOverviewMode(true);
		mWebSettings.setDatabaseEnabled(true);
		// One cache directory holds both the web database and the geolocation database.
		String path= StorageUtils.getOwnCacheDirectory(mActivity, "/CachePath/").getPath();	
		mWebSettings.setDatabasePath(path);
		mWebSettings.setGeolocationEnabled(true);
		mWebSettings.setGeolocationDatabasePath(path);
		mWebSettings.setDomStorageEnabled(true);
		mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		
		mWebSettings.setSupportZoom(true);
        mWebSettings.setUseWideViewPort(true); //该设置能够使网页缩放至全屏
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebSettings.setDisplayZoomControls(true);
        //设置UA标识
		String user_agent = "Mozilla/5.0 (Android 4.4.2; Mobile; rv:52.0) Gecko/52.0 Firefox/52.0";
		mWebSettings.setUserAgentString(user_agent);
		mWebSettings.setAllowFileAccess(true);
		mWebSettings.setAppCacheEnabled(true);
		mWebSettings.setSaveFormData(false);
		mWebSettings.setLoadsImagesAutomatically(true);
		mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebSettings.setBlockNetworkImage(false);
		// The saved font size applies from the start.
		resetWebView(mDetail1);

		// The image with id slide_to_left is stored as mPageLeft, and onClick maps it to the next
		// page.
		mPageLeft = (ImageView) myview.findViewById(R.id.slide_to_left);
		mPageLeft.setOnClickListener(this);
		mPageRight = (ImageView) myview.findViewById(R.id.slide_to_right);
		mPageRight.setOnClickListener(this);

		mOriginal_loadingbar = (LinearLayout) myview
				.findViewById(R.id.original_loadingbar);
		mLoadingError = (LinearLayout) myview
				.findViewById(R.id.original_netease_bg);
		// Tapping the error panel reloads the current row.
		mLoadingError.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bindData(mCursor);
			}
		});

		mDetail1.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return detector1.onTouchEvent(event);
			}
		});

	}

	protected ImageView mPageLeft;
	protected ImageView mPageRight;
	protected LinearLayout mOriginal_loadingbar;
	protected LinearLayout mLoadingError;
	protected ImageView mCollectBtn;
	/**
	 * Maps the stored index to a text size: 0 LARGER, 1 NORMAL, 2 SMALLER (the default), 3
	 * SMALLEST; any other value keeps SMALLER.
	 */
	protected void resetWebView(WebView wb) {
		int fontSizePos = SharePreferenceHelper.getSharepreferenceInt(
				getActivity(), "set",
				Contant.NewsBrowserFontSizePositionPrefKey, 2);
		WebSettings.TextSize t=WebSettings.TextSize.SMALLER;
		switch (fontSizePos) {
		case 0:
			t=WebSettings.TextSize.LARGER;
			break;
		case 1:
			t=WebSettings.TextSize.NORMAL;
			break;
		case 2:
			t=WebSettings.TextSize.SMALLER;
			break;
		case 3:
			t=WebSettings.TextSize.SMALLEST;
			break;
		default:
			break;
		}
		wb.getSettings().setTextSize(t);
	}
	
	/**
	 * Shows a single-choice list of font sizes; tapping an item saves its index at once, even if
	 * the dialog is then cancelled, and OK applies the stored size and reloads the current row.
	 */
	protected void FontSet() {
		
		final Dialog dlg = new Dialog(getActivity(), R.style.MyDialog);
		dlg.setContentView(R.layout.dialog_fontsizeset_layout);
		ListView mListViewBackgroundSelect = (ListView) dlg
				.findViewById(R.id.listView_backgroundselect);
		String[] mStrings = getResources().getStringArray(
				R.array.fontsize_names);
		mListViewBackgroundSelect.setAdapter(new ArrayAdapter<String>(
				getActivity(), R.layout.simple_list_item_single_choice,
				mStrings));
		mListViewBackgroundSelect.setItemsCanFocus(false);
		mListViewBackgroundSelect.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		int fontSizePos = SharePreferenceHelper.getSharepreferenceInt(
				getActivity(), "set",
				Contant.NewsBrowserFontSizePositionPrefKey, 2);
		// The order of fontsize_names must match the 0–3 mapping in resetWebView, because the list
		// position is stored as the index.
		mListViewBackgroundSelect.setItemChecked(fontSizePos, true);

		mListViewBackgroundSelect
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int pos, long arg3) {
						SharePreferenceHelper.setSharepreferenceInt(
								getActivity(), "set",
								Contant.NewsBrowserFontSizePositionPrefKey, pos);
					}
				});
		((TextView) dlg.findViewById(R.id.titleTextView)).setText("设置字体大小");
		Button ok = (Button) dlg.findViewById(R.id.submitBtn);
		ok.setText(R.string.btn_OK);
		ok.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				showToast(R.string.fontsizemsg);				
				resetWebView(mDetail1);
				bindData(mCursor);
			}
		});
		Button cancel = (Button) dlg.findViewById(R.id.cancleBtn);
		cancel.setText(R.string.btn_NO);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
		dlg.show();
	}
 

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	public class MyJavaScript {
	}

	/**
	 * Links ending in ".mp4" go to an external video player through ACTION_VIEW, and every other
	 * link loads in the same WebView; returning true keeps the WebView from handling the URL
	 * again.
	 */
	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.endsWith(".mp4")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				String type = "video/*";
				
				Uri uri = Uri.parse(url);
				intent.setDataAndType(uri, type);
				startActivity(intent);
			} else {
				view.loadUrl(url);
			}
			return true;
		}
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Pages whose certificate check fails are not loaded.
			handler.cancel();
		}
	}

	
}
