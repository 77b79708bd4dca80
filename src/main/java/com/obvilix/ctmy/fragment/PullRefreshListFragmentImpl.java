/*
 * Loads a paged list of resources for one menu id, and uses the result to drive the list, its
 * load-more footer and a top carousel header. loadData runs a ResRunnable on a new thread, which
 * posts back to handler. What -1 removes the header parts and the footer. What 0 reads "dataHas"
 * and "dataCount" from a Bundle to decide whether the header shows and whether the footer stays.
 * Two loaders query the content provider for this menu's rows: type 1 fills listAdapter and type 0
 * fills mGalleryAdapter. List-row and carousel taps are routed by their ArtCss value to empty hook
 * methods.
 */
package com.obvilix.ctmy.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.adapter.ResViewBinder;
import com.obvilix.ctmy.dao.DZContentProvider;
import com.obvilix.ctmy.thread.ResRunnable;
import com.calbedor.commonframework.util.ActivityManager;
import com.calbedor.commonframework.view.adapter.ECFSimpleCursorAdapter;
import com.calbedor.tools.android.CommonHelper;
import com.calbedor.tools.android.StorageUtils;
import com.calbedor.widget.gallery.SlideshowViewPagerAdapter;

public class PullRefreshListFragmentImpl extends BasePullListFragment
  implements SlideshowViewPagerAdapter.SlideshowViewPagerClickListener
{
  /**
   * Holds the fetch started most recently, so loadData can stop it before a newer request replaces
   * it.
   */
  protected ResRunnable mNewsListRunnable;

  /**
   * Created with no Looper argument, so messages run on the thread that built the fragment, where
   * the list views can be touched.
   */
  public Handler handler = new Handler(){
    public void handleMessage(Message msg) {
      switch (msg.what) {
      // On -1 the error state is shown and the header parts are removed or hidden, so no carousel
      // stays above an empty list.
      case -1:
        listerror();
        mPullRefreshListView.onRefreshComplete();
        if ((listview != null) && (headView != null)) {
          listview.removeHeaderView(headView);
        }
        if (mTextViewTag != null) {
          mTextViewTag.setVisibility(View.GONE);
        }
        if (mTipPointView != null) {
          mTipPointView.setVisibility(View.GONE);
        }
        if (mGallery != null) {
          mGallery.setVisibility(View.GONE);
        }

        if (headView != null) {
          headView.setVisibility(View.GONE);
        }

        // The footer is removed only when it is attached.
        if (listview.getFooterViewsCount() > 0)
          listview.removeFooterView(footView);
          break;
      case 0:
    	  // For what 0, msg.obj must be a Bundle; a missing key reads as 0 through getInt.
    	  Bundle bundle = (Bundle)msg.obj;
    	  int dataHas = bundle.getInt("dataHas");
    	  if(dataHas==2){//根据流不同情况 判断头部轮播视图 显示隐藏
    		  headView.setVisibility(View.VISIBLE); 
    	  }else{
    		  // Only page 1 tears the header down; when a later page arrives without carousel
    		  // data, the header already shown is kept.
    		  if (page_index == 1) { 
    			  if ((listview != null) && (headView != null)) {
    				  listview.removeHeaderView(headView);
    			  }
    			  if (mTextViewTag != null) {
    				  mTextViewTag.setVisibility(View.GONE);
    			  }
    			  if (mTipPointView != null) {
    				  mTipPointView.setVisibility(View.GONE);
    			  }
    			  if (mGallery != null) {
    				  mGallery.setVisibility(View.GONE);
    			  }
    			  if (headView != null) {
    				  headView.setVisibility(View.GONE);
    			  }
    			  if (footView != null) {
    				  footView.setVisibility(View.GONE);
    			  }
    		  }
    	  }
          int num = bundle.getInt("dataCount");
          // Page count by rounding up: dataCount 25 with pagesize 10 gives 3 pages. dataCount 0
          // gives 0, so neither footer branch below runs; the check after them takes the footer away.
          int totalcount = num / pagesize + (num % pagesize > 0 ? 1 : 0);
          // The last page has arrived, so the load-more footer goes away.
          if (totalcount == page_index) {
            if (listview.getFooterViewsCount() > 0) {
              if (footView != null) {
            	  footView.setVisibility(View.GONE);
              }
              listview.removeFooterView(footView);
            }
          }
          else if (page_index < totalcount) {
        	  // Worked case: dataCount 25, pagesize 10, page_index 1 gives totalcount 3, so the
        	  // footer is shown and attached again if an earlier last-page check removed it.
        	  footView.setVisibility(View.VISIBLE);

            if (listview.getFooterViewsCount() == 0) {
              listview.addFooterView(footView);
            }
          }
          // Every load ends the pull-to-refresh indicator, a pull-up's next page as well.
          mPullRefreshListView.onRefreshComplete();
          // Undoes the loading state that onFootViewClick sets with true.
          changeFootViewState(footView, false);
          // The footer stays only while more pages remain.
        if (page_index >= totalcount && listview.getFooterViewsCount() > 0) {
            if (footView != null) {
              footView.setVisibility(View.GONE);
            }
            listview.removeFooterView(footView);
          }
        // listok runs only after the header and footer match the new data.
        listok();
    	  break;
      }
    }
};
  /**
   * CachePath is needed by initListAdapter for cached images, and classid must hold a numeric
   * string before initListLoader parses it into loader ids.
   */
  protected void loadArguments()
  {
    CachePath = StorageUtils.getOwnCacheDirectory(mActivity, "/CachePath/").getPath();
    classid = getArguments().getString("menuId");
    classname = getArguments().getString("columnname");
  }
  
  /**
   * With no network, only a toast appears: no request starts and no loading indicator shows.
   */
  protected void loadData(boolean isShowDlg){
	if(!checkNetwork()){
		showToast("网络不通，请检查网络！");
	}else{
	  if (isShowDlg) listloading();
	  if (mNewsListRunnable != null) {
	    mNewsListRunnable.stop();
	  }
	  // The request carries the current pagesize and page_index as strings, so page_index must be
	  // updated before this call.
	  mNewsListRunnable = new ResRunnable(handler, ActivityManager.getInstance().getApplicationContext(), CommonHelper.getMidNotSecret(mActivity), classid, String.valueOf(pagesize), String.valueOf(page_index));
	  new Thread(mNewsListRunnable).start();
	}
  }

  protected void initListLoader(){
	  // The list loader's id is the menu id, and the carousel loader uses the menu id plus 1000,
	  // so the ids of fragments sharing the activity's LoaderManager must not clash. The selection
	  // matches rows whose F_Id holds the text "null".
	  mActivity.getSupportLoaderManager().initLoader(Integer.parseInt(classid), null, new LoaderManager.LoaderCallbacks<Cursor>() {
		  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		    Uri tmpUri = DZContentProvider.createUri(DZContentProvider.RES_LIST_URI, classid);
		    CursorLoader cursorLoader = new CursorLoader(mActivity, 
		      tmpUri,
		      null, "MenuID= ? and type = 1 and F_Id =?", 
		      new String[] { 
		      classid,"null" }, null);
		    return cursorLoader;
		  }
		  // On the first load, a network refresh follows; the loading dialog appears only when the
		  // cache gave no rows, so cached rows stay visible while fresh ones load.
		  public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		    listAdapter.swapCursor(cursor);
		    listAdapter.notifyDataSetChanged();
		    if (initDataLoad) {
		    	initDataLoad = false;
		    	if (cursor == null || cursor.getCount() == 0) {
		    		loadData(true);
		    	} else {
		    		loadData(false);
		    	}
		    }
		  }
		  
		  // Drops the adapter's cursor once the loader releases it.
		  public void onLoaderReset(Loader<Cursor> loader) {
		    listAdapter.swapCursor(null);
		  }
		});
	  
	  // Carousel loader: the same menu and F_Id filter, but rows of type 0.
	  mActivity.getSupportLoaderManager().initLoader(Integer.parseInt(classid) + 1000, null, new LoaderManager.LoaderCallbacks<Cursor>() {

		  @Override
		  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		    Uri tmpUri = DZContentProvider.createUri(DZContentProvider.RES_LIST_URI, classid);
		        CursorLoader cursorLoader = new CursorLoader(mActivity, 
		      tmpUri,
		      null, "MenuID= ? and type = 0 and F_Id =?", 
		      new String[] { 
		    		  classid,"null" }, null);
		    return cursorLoader;
		  }
		  @Override
		  public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		    // The header is only ever shown here, when rows exist; it is never hidden by this
		    // loader.
		    boolean hasData = cursor != null;
		    hasData &= cursor.getCount() > 0;
		    if (hasData) {
		    	headView.setVisibility(View.VISIBLE); 
		    }

		    cursor.moveToPrevious();
		    mGalleryAdapter.swapCursor(cursor);
		    mGalleryAdapter.notifyDataSetChanged();
		  }

		  @Override
		  public void onLoaderReset(Loader<Cursor> loader) {
		    mGalleryAdapter.swapCursor(null);
		  }
		});
	  
  }
  
  protected SimpleCursorAdapter.ViewBinder getViewBinder(){
    return new ResViewBinder(ActivityManager.getInstance().getApplicationContext());
  }
  protected void customeHeadView(View view){
  }
  /**
   * All three views are bound from the ArtCss column, and the image size comes from the res_logo
   * dimensions.
   */
  protected ECFSimpleCursorAdapter initListAdapter(){
    int imgHeight = (int)getActivity().getResources().getDimension(R.dimen.res_logo_height);
    int imgWidth = (int)getActivity().getResources().getDimension(R.dimen.res_logo_width);

    ECFSimpleCursorAdapter adapter = new ECFSimpleCursorAdapter(getActivity(), R.layout.restype_item, null, new String[] {
      "ArtCss", "ArtCss", "ArtCss" }, new int[] {
      R.id.restype0, R.id.restype2, R.id.restype4 }, 
      2, CachePath, true, imgWidth, imgHeight);
    return adapter;
    }
  
  /**
   * Falls back to 0 when the arguments lack "isLun".
   */
  protected int getIsLun()
  {
    return getArguments().getInt("isLun", 0);
  }
  
  protected SlideshowViewPagerAdapter initTopGalleryAdapter(){
	    int width = dm.widthPixels;
	    // Keeps a 1.6 width-to-height ratio: a width of 1080 px gives a height of 675 px.
	    int height = (int)(width / 1.6D);
	    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
	    mGallery.setLayoutParams(lp);
	    // Passing this as listener routes carousel taps to onViewClick.
	    SlideshowViewPagerAdapter adapter = new SlideshowViewPagerAdapter(mActivity, null, null, R.layout.activity_main_gallery_item, 
	      new String[] { "Imgurl", "ArtName" }, 
	      new int[] {R.id.album_imgview, R.id.album_name }, 
	      width, height, this);

	    return adapter;
    }
  public void onChangePageIndex(int pageIndex) {
  }
  /**
   * Carousel tap: moves the cursor to the tapped row and dispatches on ArtCss: 2 opens pictures, 6
   * a web page, 0 or 4 a video, -99 nothing, and any other value an article. Type "0" marks the
   * carousel as the source; onItemClick passes "1".
   */
  public void onViewClick(View view, int position, Cursor cursor){
	  cursor.moveToPosition(position);
	    int resType = cursor.getInt(cursor.getColumnIndex("ArtCss"));
	    String type = "0";
	    switch (resType)
	    {
	    case 2:
	    	showPicList(position,cursor,type);
	      break;
	    case -99:
	      break;
	    case 6:
	    	toWebPage(cursor,position,type);
	    	break;
	    case 4:
	    case 0:
	    	PlayVideo(cursor,position,type);
	      break;
	    default:
	    	toArticle(position,type);
	      break;
	    }
  }
  
  /**
   * Empty hooks called by both click paths, for subclasses to fill.
   */
  protected void toArticle(int position,String type){}
  protected void toWebPage(Cursor tcursor,int position,String type){}
  protected void showPicList(int pos,Cursor mc,String type){}
  protected void PlayVideo(Cursor mcursor,int position,String type){}  
  /**
   * Raises page_index before loadData so the request asks for the next page, and puts the footer
   * in its loading state until the handler resets it.
   */
  protected void onFootViewClick(View view){
    page_index += 1;
    loadData(false);
    changeFootViewState(footView, true);
    }
  
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
	  String type = "1"; 
    // Header views take list positions, so they are subtracted: with the carousel header attached,
    // tapping the first row gives 1, which becomes 0.
    position -= listview.getHeaderViewsCount();
    Cursor mcurosr = (Cursor)listAdapter.getItem(position);
    int resType = mcurosr.getInt(mcurosr.getColumnIndex("ArtCss"));
    switch (resType)
    {
    case 2:
    	showPicList(position,mcurosr,type);
      break;
    case -99:
      break;
    case 6:
    	toWebPage(mcurosr,position,type);
    	break;
    case 0:
    case 4:
    	PlayVideo(mcurosr,position,type);
      break;
    default:
    	toArticle(position,type);
      break;
    }
  }
}
