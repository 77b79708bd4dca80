/*
 * Lists the users one follows or is followed by, chosen by Type, and toggles follow state when a
 * row is tapped. onCreateViewSafe reads the viewer, Type and an optional target user from the
 * arguments. It then sets up the title bar and adapter and starts a GetGZList request for up to 99
 * entries on a worker thread. handler rebuilds followlist from the reply's "info" array. A tap
 * sends an Action request with the flipped IsGZ value. When followhandler receives result 0, it
 * repeats the same list request, so the row labels refresh from server data.
 */
package com.obvilix.ctmy.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.activity.BaseActivity;
import com.obvilix.ctmy.activity.CircleFollowActivity;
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

@SuppressLint("InflateParams")
public class CircleFollowFragment extends BaseFragment {
	View view;
	ListView lv_list;
	HandyView parentHandyView;
	FragmentActivity activity;
	SimpleAdapter followadapter;

	/**
	 * The viewing user, sent as UserID.
	 */
	String userid;
	/**
	 * "0" or "1"; it selects the title and is sent as the list request's Type.
	 */
	String Type;
	/**
	 * The target user; the default "0" means no TUserID parameter is sent.
	 */
	String TUserID;
	/**
	 * Backs the adapter, so it is cleared and refilled in place rather than replaced.
	 */
	List<Map<String, Object>> followlist=new ArrayList<Map<String,Object>>();
	public static CircleFollowFragment newInstance(Bundle bundle){
		CircleFollowFragment fragment = new CircleFollowFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	@Override
	public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_list, null);
		lv_list = (ListView)view.findViewById(R.id.lv_list);
		Bundle bundle= getArguments();
		userid=bundle.getString("UserId");
		Type=bundle.getString("Type");
		TUserID=bundle.getString("id", "0");
		inithandy(Type);
		initadapter();
		lv_list.setAdapter(followadapter);
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// parseInt throws if UserID or IsGZ is not a plain integer, for example the ""
				// that optString stores for a missing key.
				int Id=Integer.parseInt(followlist.get(position).get("UserID").toString());
				int IsGZ=Integer.parseInt(followlist.get(position).get("IsGZ").toString());
				// Flips the state: IsGZ 1 (following) sends IsOnclick 0, and any other value sends
				// 1.
				if(1==IsGZ){
					IsGZ=0;
				}else{
					IsGZ=1;
				}
				List<NameValuePair> followList = new ArrayList<NameValuePair>();
				// This Type "1" is fixed for the follow action and is separate from the list's
				// Type field.
				followList.add(new BasicNameValuePair("Type", "1"));
				followList.add(new BasicNameValuePair("IsOnclick",IsGZ+""));
				followList.add(new BasicNameValuePair("UserID", userid));
				followList.add(new BasicNameValuePair("ActionID", Id+""));
				ReplyRunnable  Followthread=new ReplyRunnable (followhandler,getActivity(),followList,CtHttpHelper.Action);
				new Thread(Followthread).start();
			}
			
		});
		
		List<NameValuePair> postdata = new ArrayList<NameValuePair>();
		postdata.add(new BasicNameValuePair("UserID", userid));
		postdata.add(new BasicNameValuePair("PageIndex", "1"));
		postdata.add(new BasicNameValuePair("PageSize", "99"));
		postdata.add(new BasicNameValuePair("Type", Type));
		// A TUserID of 42 adds TUserID=42. The default "0" leaves the request about the viewer
		// alone.
		if(!"0".equals(TUserID)){
			postdata.add(new BasicNameValuePair("TUserID", TUserID));
		}
		IntelligentRunnable runnable = new IntelligentRunnable(handler, getActivity(),
				postdata, CtHttpHelper.GetGZList);
		new Thread(runnable).start();
		return view;
	}
	/**
	 * Result 0 refetches the whole list with the same parameters as the first load. Other codes
	 * leave rows unchanged.
	 */
	private  Handler followhandler= new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 0:
						List<NameValuePair> postdata = new ArrayList<NameValuePair>();
						postdata.add(new BasicNameValuePair("UserID", userid));
						postdata.add(new BasicNameValuePair("PageIndex", "1"));
						postdata.add(new BasicNameValuePair("PageSize", "99"));
						postdata.add(new BasicNameValuePair("Type", Type));
						if(!"0".equals(TUserID)){
							postdata.add(new BasicNameValuePair("TUserID", TUserID));
						}
						IntelligentRunnable runnable = new IntelligentRunnable(handler, getActivity(),
								postdata, CtHttpHelper.GetGZList);
						new Thread(runnable).start();
						break;
					case 1:
						
				}
			}
	};

	@SuppressLint("NewApi")
	private  Handler handler= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					if(""!=msg.obj){
						JSONObject obj =(JSONObject) msg.obj;
						try {
							// The array is read before the clear, so a reply without "info" keeps
							// the previous rows.
							JSONArray lista =obj.getJSONArray("info");
							JSONObject datajson;
							followlist.clear();
							for (int i = 0; i < lista.length(); i++) {
								datajson = lista.optJSONObject(i);
								Map<String, Object> params = new HashMap<String, Object>();
								// An empty Description is replaced with placeholder text. The
								// other fields use optString, so missing keys become "".
								if (StringUtils.isEmpty(datajson
										.optString("Description"))) {
									params.put("Description", "暂无个人简介");
								} else {
									params.put("Description",
									datajson.optString("Description"));
								}
								params.put("Logo", datajson.optString("Logo"));
								params.put("IsGZ",  datajson.optString("IsGZ"));
								params.put("NickName", datajson.optString("NickName"));
								params.put("UserID", datajson.optString("UserID"));
								followlist.add(params );
							}
							followadapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					} else {
						// 暂无数据: nobody left in the list
						followlist.clear();
						followadapter.notifyDataSetChanged();
					}
					break;
				case 1:
				}
				}
	};
	/**
	 * A host that is not CircleFollowActivity is cast to HealthyCircleActivity. Only Type "0" and
	 * "1" set a title.
	 */
	private void inithandy(String Type) {
		activity = getActivity();
		if(activity instanceof CircleFollowActivity){
			parentHandyView = ((CircleFollowActivity)activity).handyView;
		}else{
			parentHandyView = ((HealthyCircleActivity)activity).handyView;
		}
		if("0".equals(Type)){
			parentHandyView.setMiddleViewText("关注");
		}else if("1".equals(Type)){
			parentHandyView.setMiddleViewText("被关注");
		}
		parentHandyView.setRightVisibility(View.GONE);
		parentHandyView.setLeftViewOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Inside HealthyCircleActivity the button pops this fragment; in any other host it
				// finishes the activity.
				if (activity instanceof HealthyCircleActivity) {
					((BaseActivity)getActivity()).backFragment();
				} else {
					((BaseActivity)getActivity()).finish();
				}
			}
		});
	}
	private void initadapter() {
		// Maps IsGZ to the follow button, NickName to the name, Description to the content and
		// Logo to the image.
		followadapter=new SimpleAdapter(getActivity(), followlist,
				R.layout.item_follow, new String[] { "IsGZ", "NickName",
						"Description", "Logo" }, new int[] { R.id.tv_follow,
						R.id.item_name, R.id.item_content, R.id.iv_img });
		followadapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, String value) {
				boolean result = false;
				// Only the image and the follow button are handled here. Returning false lets
				// SimpleAdapter set the name and content text itself.
				switch (view.getId()) {
					case R.id.iv_img:
						// The logo URL is kept as the view's tag and also handed to
						// Utils.setImageTag.
						view.setTag(value);
						Utils.setImageTag((ImageView) view, value);
						result = true;
						break;
					case R.id.tv_follow:
						// "1" shows the followed style and "0" shows the follow style. Any other
						// value, including "", hides the button.
						if ("1".equals(value)) {
							view.setVisibility(View.VISIBLE);
							((TextView) view).setText("已关注");
							((TextView) view).setTextColor(getActivity().getResources().getColor(R.color.three_textcolor));
							((TextView) view).setBackground(getActivity().getResources().getDrawable(R.drawable.yuyueman));
						} else if ("0".equals(value)) {
							view.setVisibility(View.VISIBLE);
							((TextView) view).setText("+关注");
							((TextView) view).setTextColor(getActivity().getResources().getColor(R.color.green));
							((TextView) view).setBackground(getActivity().getResources().getDrawable(R.drawable.yuyue));
						} else {
							view.setVisibility(View.GONE);
						}
						result = true;
						break;
					}
					return result;
			}
		});
	}

}
