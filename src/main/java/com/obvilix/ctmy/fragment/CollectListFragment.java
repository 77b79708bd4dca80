/*
 * Shows saved articles from a local content provider and lets the user delete them.
 * onCreateViewSafe requires a FamilyNewsListShowActivity host. It turns the title bar's right view
 * into an edit/cancel toggle and starts a CursorLoader on RES_Collect_URI, newest _id first.
 * bindData copies each loaded cursor into the list that backs a SimpleAdapter. CollectBinder shows
 * delete icons in edit mode and deletes by ArtID. Tapping a row opens NewsRedActivity with its
 * type and position.
 */
package com.obvilix.ctmy.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.activity.FamilyNewsListShowActivity;
import com.obvilix.ctmy.activity.NewsRedActivity;
import com.obvilix.ctmy.dao.DZContentProvider;
import com.obvilix.ctmy.view.HandyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 *  收藏
 *  
 */
public class CollectListFragment extends BaseFragment {
	protected String classid;
	protected String classname;
	protected SimpleAdapter collectAdapter;

	/**
	 * Backs collectAdapter, so bindData and the edit toggle change it in place.
	 */
	protected List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	protected ListView listView;

	protected HandyView handyView;

	public static CollectListFragment newInstance(Bundle bundle) {
		CollectListFragment fragment = new CollectListFragment();
		fragment.setArguments(bundle);
		return fragment;

	}

	@Override
	public View onCreateViewSafe(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_listview, null);
		classid = getArguments().getString("menuId");
		classname = getArguments().getString("columnname");
		listView = (ListView) view.findViewById(R.id.lv_listview);
		// The cast requires the host to be FamilyNewsListShowActivity.
		handyView = (HandyView) ((FamilyNewsListShowActivity)this.getActivity()).findViewById(R.id.hv_handyview);
		handyView .setRightViewText("编辑");
		handyView.setRightViewTextSize(getResources().getDimension(R.dimen.textsize_small));
		handyView.setRightViewMarginRight(20);
		handyView.setRightViewTextColor(getResources().getColor(R.color.white));
		handyView.getRightView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips edit mode and relabels the button. It stamps the flag into each row and
				// then redraws, so the binder shows or hides every delete icon.
				if (showDelete) {
					showDelete = false;
					handyView.setRightViewText("编辑");
				} else {
					showDelete = true;
					handyView.setRightViewText("取消");
				}
				for(int i = 0 ;i < list.size() ; i++){
					list.get(i).put("showDelete", showDelete);
				}
				collectAdapter.notifyDataSetChanged();
			}
		});
		collectAdapter = initSimpleAdapter();
		listView.setAdapter(collectAdapter);
		initListLoader();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				// Reads the row's type column, which goes to the next screen as "types".
				String type = list.get(index).get("type").toString();
				Intent intent = new Intent(getActivity(),
						NewsRedActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("columnname", "我的收藏");
				bundle.putString("columnid", "-1");
				bundle.putString("typeid", "9901");
				bundle.putString("types", type);
				// index is the row's position in the _id-descending order used by the loader.
				bundle.putInt("index", index);
				
				intent.putExtras(bundle);
				getActivity().startActivity(intent);

			}
		});
		return view;
	}

	protected void initListLoader() {
		// A fresh random id on each call makes initLoader start a new loader with these callbacks
		// rather than reuse one registered earlier.
		getActivity().getSupportLoaderManager().initLoader(
				new Random().nextInt(), null,
				new LoaderManager.LoaderCallbacks<Cursor>() {

					@Override
					public Loader<Cursor> onCreateLoader(int id, Bundle args) {
						Uri muri = DZContentProvider.RES_Collect_URI;
						// A null projection, selection and arguments fetch every column of every
						// saved row.
						return new CursorLoader(
								getActivity(), muri, null, null, null,
								"_id desc");
					}

					@Override
					public void onLoadFinished(Loader<Cursor> loader,
							Cursor cursor) {
						// bindData replaces the whole list, so each new cursor gives a full
						// refresh.
						bindData(cursor);
						// bindData only changes the list, so the adapter must be told afterwards
						// to redraw.
						collectAdapter.notifyDataSetChanged();

					}

					@Override
					public void onLoaderReset(Loader<Cursor> loader) {
					}
				});
	}

	protected SimpleAdapter initSimpleAdapter() {
		// resId (ArtID) is bound to the delete icon, so the binder receives the row's ArtID as its
		// value. keys is bound to the image view.
		collectAdapter = new SimpleAdapter(getActivity(), list,
				R.layout.adapter_collect_with_delete, new String[] { "resName",  "Source", "publishDate" ,"keys", "resId"},
				new int[] { R.id.item0225_tv_title,
						R.id.item0225_tv_source, R.id.item0225_tv_date, R.id.item0225_img, R.id.iv_delete });
		// CollectBinder shows or hides the delete icon using showDelete.
		collectAdapter.setViewBinder(new CollectBinder());
		return collectAdapter;
	}

	/**
	 * Edit mode. CollectBinder reads it at bind time, and bindData copies it into newly loaded
	 * rows.
	 */
	private boolean showDelete = false;
	
	class CollectBinder implements SimpleAdapter.ViewBinder {
		@Override
		public boolean setViewValue(final View view, final Object data,
				final String value) {
			// Returns true for the delete icon and the image. Any other view returns false, so
			// SimpleAdapter sets its text itself.
			boolean result = true;
			if (view.getId() == R.id.iv_delete) {
				if (showDelete) {
					view.setVisibility(View.VISIBLE);
					// The entry animation plays each time a row is bound while edit mode is on.
					view.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.anim_delete_icon_in));
				} else {
					view.setVisibility(View.GONE);
				}
				// The listener is set on every bind, so a recycled icon deletes the ArtID of the
				// row it now shows.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String where = "ArtID = ?";
						getActivity().getContentResolver().delete(DZContentProvider.RES_Collect_URI, where, new String[]{value});
					}
				});
			} else if(view.getId() == R.id.item0225_img){
				if (!"V".equals(value)) {
					view.setVisibility(View.GONE);
				}else{
					view.setVisibility(View.GONE);
				}
			} else {
				result = false;
			}
			return result;
		}
	}

	/**
	 * Clears the list, then reads every row. moveToNext from a fresh cursor's start position
	 * before the first row visits each row once.
	 */
	public void bindData(Cursor cursor) {
		list.clear();
		while (cursor.moveToNext()) {
			String publishDate = cursor.getString(cursor
					.getColumnIndex("publishDate"));
			
			String resId = cursor.getString(cursor.getColumnIndex("ArtID"));
			String resName = cursor.getString(cursor.getColumnIndex("resName"));
			String Source = cursor.getString(cursor.getColumnIndex("Source"));
			String type = cursor.getString(cursor.getColumnIndex("type"));
			String types= cursor.getString(cursor.getColumnIndex("types"));
			int ZType = cursor.getInt(cursor.getColumnIndex("ZType"));
			String keys= cursor.getString(cursor.getColumnIndex("keys"));
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("publishDate", publishDate);
			// New rows take the current edit mode so they match existing rows.
			item.put("showDelete", showDelete);
			item.put("resId", resId );
			item.put("resName", resName);				
			item.put("Source",  Source);
			item.put("type", type);
			item.put("types", types);
			item.put("ZType", ZType);
			item.put("keys", keys);
			
			list.add(item);
		}
	}
	@Override
	public void onDetach() {
		super.onDetach();
		// Clears the edit label so the host's bar stops showing it once this fragment is detached.
		handyView .setRightViewText("");
	}
}
