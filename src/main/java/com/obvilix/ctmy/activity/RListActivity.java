/*
 * Loads the replies of one article page by page and keeps the article's reply count in the content
 * provider. loadData posts ArtID, page_index and pagesize to a ReplyListRunnable on a new thread.
 * replylisthandler takes the reply on the main thread, appends rows to list, sets the footer for
 * more pages and installs a new adapter. page_index, pagesize, listview, headView and footView
 * come from ReplyListActivity and are shared with it.
 */
package com.obvilix.ctmy.activity;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.SimpleAdapter;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.dao.DZContentProvider;
import com.obvilix.ctmy.thread.ReplyListRunnable;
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

public class RListActivity extends ReplyListActivity{
	public List<Map<String, Object>> list=new ArrayList<Map<String,Object>>();
	public SimpleAdapter adapter;
	public ReplyListRunnable replylistRunnable;
	public HandyView handyView;
	/**************************list页面的数据读取*********************/
	private Handler replylisthandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgress();
			switch (msg.what) {
			// On an error reply, listerror runs and the header and any footer are taken off, while
			// list keeps its rows.
			case -1:
				listerror();
				if(listview!=null&&headView!=null){
					listview.removeHeaderView(headView);
				}
				if(headView!=null){
					headView.setVisibility(View.GONE);
				}
				if(listview.getFooterViewsCount()>0){
					listview.removeFooterView(footView);
				}
				break;
			case 0:
				// Page 1 is a fresh load, so old rows are dropped before appending; later pages
				// add to them.
				if(page_index==1){
					list.clear();
					if(listview!=null&&headView!=null){
						listview.removeHeaderView(headView);
					}
					if(headView!=null){
						headView.setVisibility(View.GONE);
					}
					if(footView!=null){
						footView.setVisibility(View.GONE);
					}
				}
				JSONObject json_result=(JSONObject)msg.obj;
				List<Map<String, Object>> mlist = new ArrayList<Map<String,Object>>();
				JSONObject json=json_result.optJSONObject("data");
				JSONArray jsonlist = null;
				// A missing "list" array leaves jsonlist null, which falls through to listempty
				// below.
				try {
					jsonlist = json.getJSONArray("list");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if(jsonlist!=null && jsonlist.length()>=1){
					for(int i=0;i<jsonlist.length();i++){
						JSONObject jobj=jsonlist.optJSONObject(i);
						// A blank UserName is shown as 匿名.
						String username="匿名";
						if(jobj.optString("UserName") !=null && !jobj.optString("UserName").equals("")){
							username=jobj.optString("UserName");
						}
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("SoureID", jobj.optString("ArtID"));
						map.put("UserName", username);
						map.put("PubTime", jobj.optString("CreateTime"));
						map.put("ContentsR", jobj.optString("Contents"));
						mlist.add(map);
					}
					// AllCount is the total number of replies across all pages, read as text.
					String count = json.opt("AllCount").toString();
					
					ContentValues map = new ContentValues();
					map.put("Counts",
							count);
					// The total is stored as Counts on the provider row whose ArtID matches the
					// first reply's ArtID.
					getContentResolver().update(
							DZContentProvider.RES_URI, map,
							"ArtID = ?",
							new String[] { mlist.get(0).get("SoureID").toString() });
					list.addAll(mlist);
					//检测footview显示状态
					int num=Integer.parseInt(count);
					// The page count rounds up: 25 replies with pagesize 10 give 2 + 1 = 3 pages.
					int totalcount=num/pagesize+(num%pagesize>0?1:0);
					// On the last page the footer is hidden and removed; on any earlier page it is
					// shown and added only if absent.
					if(totalcount ==page_index){
						if(listview.getFooterViewsCount()>0){
							if(footView!=null){
								footView.setVisibility(View.GONE);
							}
							listview.removeFooterView(footView);
						}
					}else if(page_index < totalcount){
						footView.setVisibility(View.VISIBLE);
						if(listview.getFooterViewsCount()==0){
							listview.addFooterView(footView);
						}
					}
					if(page_index==1){
						listview.onRefreshComplete();
					}
					changeFootViewState(footView, false);
					listok();
					// A fresh adapter over the whole accumulated list is set for every page.
					adapter=new SimpleAdapter(RListActivity.this, list, R.layout.item_reply, 
							new String[]{"UserName" ,"PubTime","ContentsR"}, 
							new int[]{R.id.tv_name,R.id.tv_time,R.id.tv_content});
					listview.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}else{
					listempty();
				}
				break;
			// Any other what value shows the empty state.
			default:
				listempty();
				break;
			}
		}
	};
	@Override
	protected void loadData(boolean isShowDlg) {
		// When offline, only a toast is shown and no request is made.
		if(!checkNetwork()) {
			showToastShort("网络不通，请检查网络！");
		}else {
			if(isShowDlg) {
				listloadin();
			}
			List<NameValuePair>postdata = new ArrayList<NameValuePair>();
			// The article id comes from the "articleId" extra and is sent as ArtID.
			String SoureID = getIntent().getStringExtra("articleId");
			postdata.add(new BasicNameValuePair("ArtID", SoureID));
			postdata.add(new BasicNameValuePair("PageIndex", String.valueOf(page_index)));
			postdata.add(new BasicNameValuePair("PageSize", String.valueOf(pagesize)));
			// A running request is stopped before the new one starts, so replylistRunnable only
			// holds the latest one.
			if(replylistRunnable!=null) {
				replylistRunnable.stop();
			}
			replylistRunnable=new ReplyListRunnable(replylisthandler,this,postdata);
			new Thread(replylistRunnable).start();
		}
	}
	
}
