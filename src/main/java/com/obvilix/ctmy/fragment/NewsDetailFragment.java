/*
 * Adds the article toolbar on top of the parent web-view detail page: writing a comment, liking,
 * saving to favourites, changing the font step, sharing, opening the comment list and going back.
 * onCreateViewSafe inflates one of two layouts chosen by the "flag" argument, sends every toolbar
 * button to onClick, and restores the font step from preferences. The current article is the row
 * at mCurrentPos in mCursor; when the column id is "18" it is instead the row whose ArtID matches
 * ArtID, queried from DZContentProvider. resId follows the current article and is rewritten by
 * RefreshCollectState, edit and the collect and like clicks. Network calls run on plain threads
 * and report through two Handlers, which update the views on the main thread.
 */
package com.obvilix.ctmy.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvilix.ctmy.Contant;
import com.obvilix.ctmy.R;
import com.obvilix.ctmy.activity.RListActivity;
import com.obvilix.ctmy.dao.DZContentProvider;
import com.obvilix.ctmy.thread.CtHttpHelper;
import com.obvilix.ctmy.thread.HttpHelper;
import com.obvilix.ctmy.thread.ReplyRunnable;
import com.obvilix.ctmy.utils.CommonNews;
import com.obvilix.ctmy.utils.CommonNewsUtils;
import com.obvilix.ctmy.utils.ShareConfig;
import com.obvilix.ctmy.utils.StringUtils;
import com.calbedor.tools.android.SharePreferenceHelper;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailFragment extends NewsDetailWebViewFragment {

	int num;
	private ImageView imgShare;
	private ImageView tv_collect;
	private ImageView article_tv_good;
	private TextView article_tv_goodnum;
	/**
	 * Read from the "flag" argument in onCreate; true selects the article_family_commit layout,
	 * false selects article_commit.
	 */
	Boolean flag;
	private LinearLayout layout_commit;
	private LinearLayout reply_write;
	public ImageView iv_ok;
	public ImageView iv_no;
	private ImageView article_head_img_back;
	private ImageView article_img_ziti;
	private LinearLayout article_linear_commitlist;
	private TextView article_tv_count;

	protected String articleid;
	CommonNews commonNews;
	private TextView edit_content;
	public EditText et_content;
	/**
	 * ArtID the toolbar last acted on; bindData compares it before and after a rebind to detect
	 * that a different article is shown.
	 */
	private String resId;
	/**
	 * Font step, kept between 1 and 3 by the font click; fontResType 0 means the next click steps
	 * up, 1 means it steps down.
	 */
	int fontSetClickCount = 1;
	int fontResType = 0;

	/**
	 * The bundle becomes the arguments; onCreate reads the booleans "isInvitation" and "flag", and
	 * onCreateViewSafe reads the string "columnid".
	 */
	public static NewsDetailFragment newInstance(Bundle bundle) {
		NewsDetailFragment f = new NewsDetailFragment();
		f.setArguments(bundle);
		return f;
	}

	/**
	 * Called from the like click right after showProgress, so handler_praise hides the progress
	 * whichever message arrives.
	 */
	public void goodnum(String num, String resId) {
		// The like goes to the backend with the user. handler_praise gets the answer's rows (count
		// and mstatus in the first), or -1 when it fails.
		final List<NameValuePair> postdata = new ArrayList<NameValuePair>();
		postdata.add(new BasicNameValuePair("ArtID", resId));
		// A missing UserID preference is sent as 0.
		postdata.add(new BasicNameValuePair("UserID", getActivity().getSharedPreferences("userinfo",
				Context.MODE_PRIVATE).getInt("UserID", 0) + ""));
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The message starts as -1, so an empty reply, a state other than "success" or a
				// JSON error all report -1.
				Message msg = handler_praise.obtainMessage(-1);
				String result = HttpHelper.getResult(CtHttpHelper.AddGood, postdata);
				try {
					// An empty reply parses as "{}", which has no state and so keeps the -1
					// message.
					JSONObject json = new JSONObject(StringUtils.isEmpty(result) ? "{}" : result);
					if ("success".equals(json.optString("state"))) {
						msg = handler_praise.obtainMessage(0, StringUtils.jsonToList(json.getJSONArray("data")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * nums becomes 1 after a successful like reply; checkgood "0" lets the like button send, and
	 * any other value, taken from the server's mstatus, makes it refuse.
	 */
	int nums = 0;
	String checkgood = "0";
	protected String keys = "";
	protected String imgUrl = "";
	protected String mClassId;
	protected String title;
	protected String type;
	protected String url;
	protected String remoteId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isInvitation = getArguments().getBoolean("isInvitation", false);
		flag = getArguments().getBoolean("flag", false);
	}

	@Override
	public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once per instance; later calls reuse it and only repeat the lookups
		// and wiring below.
		if (myview == null) {
			if (flag) {
				myview = inflater.inflate(R.layout.article_family_commit,
						container, false);
			} else {
				myview = inflater.inflate(R.layout.article_commit, container,
						false);
			}
		}

		// 获取组件
		edit_content = (TextView) myview.findViewById(R.id.article_tv_write_comment);
		et_content = (EditText) myview.findViewById(R.id.et_content);
		imgShare = (ImageView) myview.findViewById(R.id.article_img_font_set);
		tv_collect = (ImageView) myview.findViewById(R.id.article_tv_collect);
		article_tv_good = (ImageView) myview.findViewById(R.id.article_tv_good);
		article_tv_goodnum = (TextView) myview
				.findViewById(R.id.article_tv_goodnum);
		layout_commit = (LinearLayout) myview.findViewById(R.id.ll_comment);
		reply_write = (LinearLayout) myview.findViewById(R.id.reply_write);
		iv_ok = (ImageView) myview.findViewById(R.id.iv_ok);
		iv_no = (ImageView) myview.findViewById(R.id.iv_no);
		article_head_img_back = (ImageView) myview
				.findViewById(R.id.article_head_img_back);
		article_img_ziti = (ImageView) myview
				.findViewById(R.id.article_img_ziti);
		article_linear_commitlist = (LinearLayout) myview
				.findViewById(R.id.article_linear_commitlist);
		article_tv_count = (TextView) myview.findViewById(R.id.article_tv_count);
		setOnClicks(imgShare, tv_collect, article_tv_good, iv_ok, iv_no,
				article_head_img_back, article_img_ziti,
				article_linear_commitlist);
		// A "columnid" of "18" switches every lookup of the current article from a cursor position
		// to an ArtID query.
		mClassId = getArguments().getString("columnid");

		// Opening the editor needs isLogin true in the userinfo preferences; otherwise only a
		// toast is shown.
		edit_content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SharedPreferences sharedPreferences = getActivity()
						.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
				boolean state = sharedPreferences.getBoolean("isLogin", false);
				if (state) {

					layout_commit.setVisibility(View.GONE);
					et_content.setFocusable(true);
					et_content.setFocusableInTouchMode(true);
					et_content.requestFocus();
					// The ok and no icons switch to their light versions while the box holds text
					// and back when it is emptied.
					et_content.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							if (TextUtils.isEmpty(s)) {
								iv_ok.setImageResource(R.drawable.ok);
								iv_no.setImageResource(R.drawable.no);
							} else {
								iv_ok.setImageResource(R.drawable.ok_light);
								iv_no.setImageResource(R.drawable.no_light);
							}
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {

						}

						@Override
						public void afterTextChanged(Editable s) {

						}
					});

					InputMethodManager inputManager = (InputMethodManager) et_content
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					// The keyboard is requested after focus has been requested on the box, so it
					// opens for et_content.
					inputManager.showSoftInput(et_content, 0);
					reply_write.setVisibility(View.VISIBLE);

				} else {
					showToast("您还未登录，请前往个人中心登录。");
				}

			}
		});
		
		//在点击设置按钮之前，先赋值
		fontSetClickCount = 3 - SharePreferenceHelper.getSharepreferenceInt(
				getActivity(), "set",
				"FontSizeClickCount", 2);

		// Stored value 2 (the default) gives step 1 and an upward direction; stored 0 gives step
		// 3, so the direction is set to step down on the next click.
		if (fontSetClickCount == 3)
			fontResType = 1;
		findViews();
		pageInit();

		fontSetResChange();
		return myview;
	}

	/**
	 * Sends the typed comment for the current article on a new thread; replyhandler treats 0 as
	 * accepted and -1 as failed.
	 */
	public void edit() {
		
		if (mClassId.equals("18")) {
			resId = ArtID;
		} else {
			mCursor.moveToPosition(mCurrentPos);
			resId = mCursor.getString(mCursor.getColumnIndex("ArtID"));
		}
		// Trimming makes a comment of only spaces count as empty.
		String content = et_content.getText().toString().trim();
		if (StringUtils.isEmpty(content)) {
			showToast("评论不能为空");
		} else {
			List<NameValuePair> postdata = new ArrayList<NameValuePair>();
			postdata.add(new BasicNameValuePair("ArtID", resId));
			postdata.add(new BasicNameValuePair("Contents", content));
			postdata.add(new BasicNameValuePair("UserID", getActivity().getSharedPreferences("userinfo",
					Context.MODE_PRIVATE).getInt("UserID", 0) + ""));
			new Thread(new ReplyRunnable(replyhandler, getActivity(), postdata,
					CtHttpHelper.Reply)).start();
		}

	}

	private Handler replyhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The accepted comment clears the box, closes the editor row and restores the
				// toolbar.
				showToast("您提交的评论信息正在排队中，请稍后");
				et_content.setText("");
				reply_write.setVisibility(View.GONE);
				layout_commit.setVisibility(View.VISIBLE);
				// 取消焦点
				et_content.clearFocus();

				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) et_content
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				// toggleSoftInput flips the keyboard state; it was shown when editing began, so
				// this hides it.
				imm.toggleSoftInput(0, 0);
				break;

			case -1:
				showToast("评论失败");
				break;
			default:
				break;
			}
		}
	};

	// 赞的接口
	private Handler handler_praise = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgress();
			// hideProgress runs for every message, balancing the showProgress made before goodnum.
			switch (msg.what) {
			case 0:

				List<Map<String, Object>> list_item = (List<Map<String, Object>>) msg.obj;
				// count and mstatus come from the first row; mstatus becomes checkgood, so a
				// further tap is refused unless the server returned "0".
				String goodnum = list_item.get(0).get("count").toString();
				checkgood = list_item.get(0).get("mstatus").toString();
				article_tv_goodnum.setText(goodnum);
				nums = 1;
				break;
			case -1:
				break;

			default:
				break;
			}

		};
	};

	/**
	 * For column "18" mCursor is replaced by a fresh single-row query, so later reads of mCursor
	 * use that row; the row becomes a CommonNews handed to ShareConfig for sharing.
	 */
	protected void configSso() {
		

		if (mClassId.equals("18")) {
			mCursor = getActivity()
					.getContentResolver().query(
							DZContentProvider.RES_URI,
							null,
							"ArtID = ?",
							new String[] { ArtID },
							null);
			mCursor.moveToFirst();
			
		} else {
			mCursor.moveToPosition(mCurrentPos);
		}

		commonNews = CommonNewsUtils.getSingleNews(mCursor);
		new ShareConfig(getActivity(), commonNews).shareNews();
	}

	/**
	 * True only when the WeChat app is installed and supports the SDK API.
	 */
	protected static boolean isWXAppInstalledAndSupported(IWXAPI api) {
		System.out.println("isWXAppInstalledAndSupported=====");
		return api.isWXAppInstalled() && api.isWXAppSupportAPI();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Timers are process-wide: undo the pause an article left by its back button.
		mDetail1.resumeTimers();
	}

	@Override
	protected void bindData(Cursor cursor) {
		// resId is saved before RefreshCollectState rewrites it for the article now bound.
		String liked = resId;
		// The parent binds mCursor, while the collect state is refreshed from the cursor passed
		// in.
		super.bindData(mCursor);
		RefreshCollectState(cursor);
		// Another article starts from "not liked" with no count shown.
		if (!resId.equals(liked)) {
			checkgood = "0";
			article_tv_goodnum.setText("");
		}
	}

	// 按钮图标改变
	private void fontSetResChange() {
		// Chooses the font button icon from fontResType after each change of direction.
		switch (fontResType) {
		case 0:
			article_img_ziti.setImageDrawable(getResources().getDrawable(
					R.drawable.ziti));
			break;
		case 1:
			article_img_ziti.setImageDrawable(getResources().getDrawable(
					R.drawable.ziti));
			break;

		default:
			article_img_ziti.setImageDrawable(getResources().getDrawable(
					R.drawable.ziti));
			break;
		}
	}

	/**
	 * Registers this fragment as the click listener of each view; onClick dispatches by view id.
	 */
	protected void setOnClicks(View... mviews) {
		for (View mview : mviews) {
			mview.setOnClickListener(this);
		}
	}

	/**
	 * Stores 3 minus the step under both the font position key and FontSizeClickCount, so
	 * onCreateViewSafe recovers the same step; step 2 stores 1. The web view is then reset and
	 * rebound so the page renders at the new size.
	 */
	@Override
	protected void FontSet() {

		SharePreferenceHelper.setSharepreferenceInt(getActivity(),
				"set",
				Contant.NewsBrowserFontSizePositionPrefKey, 3 - fontSetClickCount);
		SharePreferenceHelper.setSharepreferenceInt(getActivity(),
				"set",
				"FontSizeClickCount", 3 - fontSetClickCount);

		resetWebView(mDetail1);
		bindData(mCursor);
	}

	@Override
	public void onClick(View view) {
		Intent mintent;
		String rowId;
		switch (view.getId()) {
		case R.id.article_head_img_back:
			// After finishing the activity, timers are paused, loading stopped and minimal markup
			// loaded so the page stops running.
			getActivity().finish();
			mDetail1.pauseTimers();
			mDetail1.stopLoading();
			mDetail1.loadData("<a></a>", "text/html", "utf-8");
			break;
		case R.id.article_tv_collect:

			SharedPreferences sharedPreferences = getActivity()
					.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
			boolean state = sharedPreferences.getBoolean("isLogin", false);
			if (state) {
				
				// Column "18" reloads the row by ArtID; other columns move mCursor to the current
				// position before reading.
				if (mClassId.equals("18")) {
					mCursor = getActivity()
							.getContentResolver().query(
									DZContentProvider.RES_URI,
									null,
									"ArtID = ?",
									new String[] { ArtID },
									null);
					mCursor.moveToFirst();
					resId = ArtID;
				} else {
					mCursor.moveToPosition(mCurrentPos);
					resId = mCursor.getString(mCursor
							.getColumnIndex("ArtID"));
				}
				if (!checkIfIsCollected(resId)) {

					// Copies the current row into the favourites table; ArtCss fills both types
					// and ZType, and the remaining fields are stored as empty strings.
					ContentValues myitem = new ContentValues();
					myitem.put("ArtID", mCursor.getString(mCursor
							.getColumnIndex("ArtID")));
					myitem.put("resName", mCursor.getString(mCursor
							.getColumnIndex("ArtName")));
					myitem.put("description",
							mCursor.getString(mCursor
									.getColumnIndex("Description")));
					myitem.put("menuId", mCursor.getString(mCursor
							.getColumnIndex("MenuID")));
					myitem.put("author", mCursor.getString(mCursor
							.getColumnIndex("Author")));
					myitem.put("publishDate",
							mCursor.getString(mCursor
									.getColumnIndex("PublishDate")));
					myitem.put("isCheck", mCursor.getString(mCursor
							.getColumnIndex("IsCheck")));
					myitem.put("ShortUrl", mCursor.getString(mCursor
							.getColumnIndex("ShortUrl")));
					myitem.put("imgUrl", mCursor.getString(mCursor
							.getColumnIndex("Imgurl")));
					myitem.put("type", mCursor.getString(mCursor
							.getColumnIndex("type")));
					myitem.put("types", mCursor.getString(mCursor
							.getColumnIndex("ArtCss")));
					myitem.put("Source", mCursor.getString(mCursor
							.getColumnIndex("Source")));
					myitem.put("ZType", mCursor.getString(mCursor
							.getColumnIndex("ArtCss")));
					myitem.put("replycount",
							mCursor.getInt(mCursor.getColumnIndex("Counts")));
					myitem.put("areacode", "");
					myitem.put("contents", "");
					myitem.put("keys", "");
					myitem.put("remoteid", "");

					Uri mybackuri = getActivity().getContentResolver().insert(
							DZContentProvider.RES_Collect_URI, myitem);
					// The new row id is the second path segment of the returned Uri; the success
					// toast shows only when it is not -1.
					rowId = mybackuri.getPathSegments().get(1);
					if (Integer.parseInt(rowId) != -1) {
						showToast("收藏成功！");
					}
					System.out.println("rowId====>" + rowId);
				} else {
					// Removes every favourite row with this ArtID; the toast appears only when
					// exactly one row was deleted.
					int backdata = getActivity().getContentResolver().delete(
							DZContentProvider.RES_Collect_URI,
							"ArtID = ?", new String[] { resId });
					if (backdata == 1) {
						showToast("取消收藏成功！");
					}
				}
				// The icon is redrawn from the database after the insert or delete.
				RefreshCollectState(mCursor);
			} else {
				showToast("您还未登录，请前往个人中心登录。");
			}
			break;
		case R.id.article_img_ziti:
			// From step 1 the clicks go 1, 2, 3, 2, 1, flipping direction at each end.
			if (fontResType == 0) {
				fontSetClickCount++;
				if (fontSetClickCount == 3) {
					fontResType = 1;
				}
			} else {
				fontSetClickCount--;
				if (fontSetClickCount == 1) {
					fontResType = 0;
				}
			}

			FontSet();
			fontSetResChange();
			break;

		case R.id.article_linear_commitlist:
			// Reads ArtID from mCursor at whatever row it currently points to, without moving it.
			articleid = mCursor.getString(mCursor
					.getColumnIndex("ArtID"));
			mintent = new Intent();
			mintent.setClass(getActivity(), RListActivity.class);
			mintent.putExtra("articleId", articleid);
			getActivity().startActivity(mintent);
			break;
		case R.id.article_img_font_set:
			configSso();
			break;
		case R.id.article_tv_good:

			// The like button always reads the row at mCurrentPos, also for column "18".
			mCursor.moveToPosition(mCurrentPos);
			resId = mCursor.getString(mCursor.getColumnIndex("ArtID"));
			// 点赞状态为0的时候可以点赞
			if ("0".equals(checkgood)) {
				showProgress();
				goodnum("1", resId);

			} else {
				showToast("您已点过赞了！");
			}
			break;

		// The editor row closes right after edit(), even when edit() only showed the empty-comment
		// toast; an accepted reply then clears the text as well.
		case R.id.iv_ok:
			edit();
			reply_write.setVisibility(View.GONE);
			layout_commit.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_no:
			reply_write.setVisibility(View.GONE);
			layout_commit.setVisibility(View.VISIBLE);
			et_content.setText("");

			break;
		default:
			// The page-turn arrows are handled by the parent.
			super.onClick(view);
			break;
		}
	}

	/**
	 * Sets resId as a side effect, which bindData relies on to notice a change of article, then
	 * shows the collected or not-collected icon.
	 */
	private void RefreshCollectState(Cursor cursor) {
		if (mClassId.equals("18")) {
			resId = ArtID;
		} else {
			cursor.moveToPosition(mCurrentPos);
			resId = cursor.getString(cursor.getColumnIndex("ArtID"));
		}
		if (!checkIfIsCollected(resId)) {
			tv_collect.setImageResource(R.drawable.wsc);
		} else {
			tv_collect.setImageResource(R.drawable.ysc);
		}
	}

	private boolean checkIfIsGooded(String resId) {
		boolean isGooded = false;

		return isGooded;
	}

	/**
	 * An article counts as collected when the favourites table has at least one row with its
	 * ArtID; the query cursor is closed in both branches.
	 */
	private boolean checkIfIsCollected(String resId) {
		boolean isCollected = false;
		Cursor mcursor = getActivity().getContentResolver().query(
				DZContentProvider.RES_Collect_URI, null, " ArtID=?",
				new String[] { resId }, null);
		if (mcursor.getCount() > 0) {
			isCollected = true;
			mcursor.close();
		} else {
			isCollected = false;
			mcursor.close();
		}

		return isCollected;
	}

}
