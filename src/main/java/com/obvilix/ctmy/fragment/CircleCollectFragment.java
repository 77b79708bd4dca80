/*
 * Lists a user's circle posts, favorites, likes or replies, with the mode chosen by the Type
 * argument (0 to 4). onCreateViewSafe reads UserID and Type, sets the header title and fetches
 * page 1 of up to 99 items on a worker thread. handler rebuilds infolist from the reply's "info"
 * array and rebinds the list. The delete icon opens a confirm dialog. On confirm, a delete or
 * action request goes out, and delhandler refetches the whole list when it succeeds.
 */
package com.obvilix.ctmy.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.activity.BaseActivity;
import com.obvilix.ctmy.activity.HealthyCircleActivity;
import com.obvilix.ctmy.thread.CtHttpHelper;
import com.obvilix.ctmy.thread.IntelligentRunnable;
import com.obvilix.ctmy.thread.ReplyRunnable;
import com.obvilix.ctmy.utils.StringUtils;
import com.obvilix.ctmy.utils.Utils;
import com.obvilix.ctmy.view.HandyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleCollectFragment extends BaseFragment {
	View view;
	HandyView parentHandyView;
	ListView lv_list;
	SimpleAdapter infoadapter;
	/**
	 * The list's backing data: handler clears and refills it, and the adapter reads it.
	 */
	List<Map<String, Object>> infolist = new ArrayList<Map<String, Object>>();
	/**
	 * Selects the header title, each row's label, whether the delete icon shows and which request
	 * the delete sends.
	 */
	int Type;
	int id;

	public static CircleCollectFragment newInstance(Bundle bundle) {
		CircleCollectFragment dpm = new CircleCollectFragment();
		dpm.setArguments(bundle);
		return dpm;
	}

	@Override
	public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_list, null);
		lv_list = (ListView) view.findViewById(R.id.lv_list);
		Bundle bundle = getArguments();
		// getInt gives 0 for a missing key, which also selects the favorites mode.
		id = bundle.getInt("UserID");
		Type = bundle.getInt("Type");

		// The header must be set up before the adapter, because rows and title both depend on
		// Type.
		inithandy(Type);
		initadapter();
		lv_list.setAdapter(infoadapter);

		List<NameValuePair> postdata = new ArrayList<NameValuePair>();
		postdata.add(new BasicNameValuePair("UserID", id + ""));
		postdata.add(new BasicNameValuePair("PageIndex", "1"));
		postdata.add(new BasicNameValuePair("PageSize", "99"));
		postdata.add(new BasicNameValuePair("Type", Type + ""));

		IntelligentRunnable runnable = new IntelligentRunnable(handler,
				getActivity(), postdata, CtHttpHelper.GetCircleList);
		new Thread(runnable).start();
		// The progress indicator shown here is hidden by handler once the reply arrives.
		showProgress();

		return view;
	}

	private void inithandy(int Type) {
		FragmentActivity activity = getActivity();
		// The header is taken from the host only when it is a HealthyCircleActivity.
		if (activity instanceof HealthyCircleActivity) {
			parentHandyView = ((HealthyCircleActivity) activity).handyView;
		}
		// A Type outside 0 to 4 leaves the header title unchanged.
		if (Type == 0) {
			parentHandyView.setMiddleViewText("我的收藏");
		} else if (1 == Type) {
			parentHandyView.setMiddleViewText("被收藏");
		} else if (2 == Type) {
			parentHandyView.setMiddleViewText("我的帖子");
		} else if (3 == Type) {
			parentHandyView.setMiddleViewText("被点赞");
		} else if (4 == Type) {
			parentHandyView.setMiddleViewText("我的回复");
		}
		parentHandyView.setRightVisibility(View.GONE);
		parentHandyView.setLeftViewOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseActivity) getActivity()).backFragment();
			}
		});
	}

	private void initadapter() {
		// Keys and ids pair by position, so CircleID binds to the delete icon and its text becomes
		// the id the dialog receives.
		infoadapter = new SimpleAdapter(getActivity(), infolist,
				R.layout.item_collect, new String[] { "CreateTime", "Type", "NickName",
						"Title", "Contents", "Logo", "AContents", "CircleID" }, new int[] {
						R.id.item_time, R.id.item_type, R.id.item_name,
						R.id.item_title, R.id.item_content, R.id.iv_img,
						R.id.item_replycontent, R.id.iv_del });
		infoadapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data,
					final String value) {
				// Returning true means the binder has handled the view; false lets SimpleAdapter
				// bind it as plain text.
				switch (view.getId()) {
				case R.id.iv_img:
					view.setTag(value);
					Utils.setImageTag((ImageView) view, value);
					return true;
				case R.id.iv_del:
					// Types 1 and 3 hide the delete icon. Every row shares one Type, so recycled
					// rows never need it shown again.
					if (1 == Type) {
						view.setVisibility(View.GONE);
					} else if (3 == Type) {
						view.setVisibility(View.GONE);
					}
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showNoticeDialog(value);
						}
					});
					return true;
				case R.id.item_replycontent:
					// SimpleAdapter passes "" for a null value, so a row with no reply hides that
					// line.
					if (StringUtils.isEmpty(value)) {
						view.setVisibility(View.GONE);
					} else {
						// recycled rows may have been hidden before
						view.setVisibility(View.VISIBLE);
						((TextView) view).setText(value);
					}
					return true;
				// The value is the Integer Type as text, so a Type of 3 arrives as "3". "2" clears
				// the label, and other values leave it as it was.
				case R.id.item_type:
					if ("0".equals(value)) {
						((TextView) view).setText("收藏了该帖子");
					} else if ("1".equals(value)) {
						((TextView) view).setText("收藏了我的帖子");
					} else if ("2".equals(value)) {
						((TextView) view).setText("");
					} else if ("3".equals(value)) {
						((TextView) view).setText("点赞了我的帖子");
					} else if ("4".equals(value)) {
						((TextView) view).setText("回复了我的帖子");
					}
					return true;
				default:
					return false;
				}
			}
		});
	}

	/**
	 * Only a successful delete (what 0) refetches the same query; any other result just hides the
	 * progress indicator.
	 */
	private Handler delhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Progress is hidden before the detach check, so the indicator is cleared even when
			// the fragment has left its activity.
			hideProgress();
			if (getActivity() == null) return; // the fragment has left its activity
			switch (msg.what) {
			case 0:
				List<NameValuePair> postdata = new ArrayList<NameValuePair>();

				postdata.add(new BasicNameValuePair("UserID", id + ""));
				postdata.add(new BasicNameValuePair("PageIndex", "1"));
				postdata.add(new BasicNameValuePair("PageSize", "99"));
				postdata.add(new BasicNameValuePair("Type", Type + ""));

				IntelligentRunnable runnable = new IntelligentRunnable(handler,
						getActivity(), postdata, CtHttpHelper.GetCircleList);
				new Thread(runnable).start();
				showProgress();
				break;
			}
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgress();
			if (getActivity() == null) return; // the fragment has left its activity
			switch (msg.what) {
			case 0:
				if ("" != msg.obj) {
					JSONObject obj = (JSONObject) msg.obj;
					try {
						JSONArray info = obj.getJSONArray("info");
						// The list is cleared before refilling, so it holds exactly what the
						// server returned.
						infolist.clear();
						for (int i = 0; i < info.length(); i++) {
							JSONObject datajson = info.optJSONObject(i);
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("CreateTime",
									datajson.optString("CreateTime"));
							params.put("CircleID",
									datajson.optString("CircleID"));
							params.put("Logo", datajson.optString("Logo"));
							params.put("NickName",
									datajson.optString("NickName"));
							params.put("Contents",
									datajson.optString("Contents"));
							params.put("Title", datajson.optString("Title"));
							params.put("AContents",
									datajson.optString("AContents"));
							// UserID is stored but is not among the adapter's keys, so it is never
							// shown.
							params.put("UserID", datajson.optString("UserID"));
							// This is the fragment's Type, not the item's, so every row gets the
							// same label.
							params.put("Type", Type);
							infolist.add(params);
						}
						// A new adapter is built and set instead of notifying the old one.
						initadapter();
						lv_list.setAdapter(infoadapter);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// 暂无数据: the last row was deleted
					infolist.clear();
					// After the last row is deleted, the reply takes this branch and the list is
					// emptied in place.
					infoadapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	/**
	 * Id is the row's CircleID, as bound to the delete icon.
	 */
	private void showNoticeDialog(final String Id) {
		final AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
		// show() comes first because AlertDialog installs its own layout when shown, which would
		// replace content set before it.
		dlg.show();
		final Window window = dlg.getWindow();
		window.setContentView(R.layout.my_dialog_layout);
		// 头像
		ImageView iv_img = (ImageView) window.findViewById(R.id.iv_img);
		// 标题
		TextView desc = (TextView) window.findViewById(R.id.contentTextView);
		// 内容
		TextView content = (TextView) window.findViewById(R.id.TextView);

		iv_img.setVisibility(View.GONE);
		content.setText("请小心哦，删除后就进入异次元啦~");
		desc.setText("确认删除？");
		desc.setSingleLine(false);
		desc.setMovementMethod(ScrollingMovementMethod.getInstance());

		Button ok = (Button) window.findViewById(R.id.submitBtn);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// In mode 0 the favorite is removed through the Action endpoint with Type "3" and
				// IsOnclick "0"; every other mode deletes the circle by ID.
				if (Type != 0) {
					List<NameValuePair> postdata = new ArrayList<NameValuePair>();

					postdata.add(new BasicNameValuePair("ID", Id));

					ReplyRunnable runnable = new ReplyRunnable(delhandler,
							getActivity(), postdata, CtHttpHelper.DeleteCircle);
					new Thread(runnable).start();
				} else {
					List<NameValuePair> postdata = new ArrayList<NameValuePair>();

					postdata.add(new BasicNameValuePair("Type", "3"));
					postdata.add(new BasicNameValuePair("IsOnclick", "0"));
					postdata.add(new BasicNameValuePair("UserID", id + ""));
					postdata.add(new BasicNameValuePair("ActionID", Id));

					ReplyRunnable runnable = new ReplyRunnable(delhandler,
							getActivity(), postdata, CtHttpHelper.Action);
					new Thread(runnable).start();
				}

				// delhandler hides this progress indicator and, on success, reloads the list.
				showProgress();
				dlg.cancel();
			}
		});

		Button cancel = (Button) window.findViewById(R.id.cancleBtn);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}

}
