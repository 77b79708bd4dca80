/*
 * Hosts a paged list of replies. onCreate finds the header bar, the list, and the loading, error
 * and empty views. It wires the footer and the error view (when present) to onClick and the list's
 * pull refresh to onRefresh, then calls loadData and builds a SimpleAdapter over the shared list.
 * page_index is the shared paging state: a refresh or an error-view tap resets it to 1, a footer
 * tap adds one, and each then calls loadData. Here loadData is empty, and subclasses fill it in,
 * along with customeHeadView and getListHeadViewLayoutID.
 */
package com.obvilix.ctmy.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.obvilix.ctmy.R;
import com.obvilix.ctmy.thread.ReplyListRunnable;
import com.obvilix.ctmy.view.HandyView;
import com.calbedor.widget.RefreshListView.ScrollListView;
import com.calbedor.widget.gallery.SlideshowViewPager;
import com.calbedor.widget.gallery.SlideshowViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReplyListActivity extends BaseActivity implements
        AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, ScrollListView.OnRefreshListener,
        View.OnClickListener, SlideshowViewPagerAdapter.SlideshowViewPagerClickListener,
        SlideshowViewPager.PageChangeListener {
    LinearLayout tvCommit;
    public ScrollListView listview;
    public SimpleAdapter adapter;
    public View headView;
    public View footView;
    public View loadingErrorView;
    public View loadingEmptyView;
    public View loadingView;
    public HandyView handyView;
    /**
     * Row data; initadapter binds the keys UserName, PubTime and ContentsR of each map to the
     * name, time and content text views, and the adapter keeps this list object, so rows must be
     * added to it rather than to a replacement list.
     */
    public List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    public ReplyListRunnable replylistRunnable;
    /**
     * Starts at 1; onRefresh and an error-view tap set it back to 1, and onFootViewClick raises it
     * by one before loading.
     */
    public int page_index = 1;
    public int pagesize = 10;
ImageView imageShare;
	ImageView article_head_img_back;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.replylist);

        handyView = (HandyView) findViewById(R.id.hv_handyview);
        handyView.setMiddleViewText("");
        handyView.setLeftViewMarginLeft(18);
listview = (ScrollListView) findViewById(R.id.lv_reply);
        // The cast requires the loadingbar_p view to be a LinearLayout, otherwise onCreate throws
        // ClassCastException.
        loadingView = (LinearLayout) findViewById(R.id.loadingbar_p);
        loadingErrorView = findViewById(R.id.layout_load_error);
        loadingEmptyView = findViewById(R.id.layout_load_empty);
        View emptyView = findViewById(android.R.id.empty);
        // Listeners are only attached when the views exist, but the list* state methods below use
        // all four views without null checks, so the layout must provide them before those methods
        // are called.
        if (loadingErrorView != null) {
            loadingErrorView.setOnClickListener(this);
        }
        listview.setEmptyView(emptyView);
        footView = getFootView();
        if (footView != null) {
            footView.setOnClickListener(this);
        }
        // getFootView comes from BaseActivity; adding it as a footer is what lets its taps reach
        // onClick.
        listview.addFooterView(footView);


        listview.setOnRefreshListener(this);

        // 添加头部
        headView = getLayoutInflater().inflate(getListHeadViewLayoutID(), null);
        customeHeadView(headView);
        // loadData runs before initadapter, so an override that uses adapter synchronously would
        // find it still null.
        loadData(true);
        initadapter();
    }

    private void initadapter() {
        adapter = new SimpleAdapter(this, list, R.layout.item_reply,
				new String[]{"UserName", "PubTime", "ContentsR"},
				new int[]{R.id.tv_name, R.id.tv_time, R.id.tv_content});
    }

    /**
     * 自定义的head
     *
     * @param headView
     */
    protected void customeHeadView(View headView) {

    }

    @Override
    public void onViewClick(View view, int position, Cursor cursor) {
    }


    /**
     * 加载数据
     */
    protected void loadData(boolean isShowDlg) {


    }


    @Override
    public void onClick(View v) {
        // Identity comparison decides whether the footer (next page) or the error view (retry) was
        // tapped.
        if (v == footView) {
            onFootViewClick(v);
        } else if (v == loadingErrorView) {
            // Retry restarts at the first page and passes true so the loading dialog is shown.
            page_index = 1;
            loadData(true);
        }
    }

    protected void onFootViewClick(View view) {
        // Moves to the next page and loads it without a dialog, then updates the footer through
        // changeFootViewState from BaseActivity.
        page_index++;
        loadData(false);
        changeFootViewState(footView, true);
    }

    @Override
    public void onRefresh() {
        // Pull to refresh reloads page 1 without a dialog.
        page_index = 1;
        loadData(false);
    }

    @Override
    public void onChangePageIndex(int i) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }

    /**
     * 设置head 布局
     *
     * @return
     */
    protected int getListHeadViewLayoutID() {
        return R.layout.top_gallery_head;
    }

    /**
     * Returns null here; subclasses may override it to supply a binder.
     */
    protected SimpleCursorAdapter.ViewBinder getViewBinder() {
        return null;
    }

    /**
     * Only the loading bar is visible while loading; listok shows only the list, listempty only
     * the empty view, and listerror shows the list together with the error view.
     */
    public void listloadin() {
        loadingView.setVisibility(View.VISIBLE);
        listview.setVisibility(View.GONE);
        loadingErrorView.setVisibility(View.GONE);
        loadingEmptyView.setVisibility(View.GONE);
    }

    public void listerror() {
        loadingView.setVisibility(View.GONE);
        listview.setVisibility(View.VISIBLE);
        loadingErrorView.setVisibility(View.VISIBLE);
        loadingEmptyView.setVisibility(View.GONE);

    }

    public void listok() {
        loadingView.setVisibility(View.GONE);
        listview.setVisibility(View.VISIBLE);
        loadingErrorView.setVisibility(View.GONE);
        loadingEmptyView.setVisibility(View.GONE);

    }

    public void listempty() {
        loadingView.setVisibility(View.GONE);
        listview.setVisibility(View.GONE);
        loadingErrorView.setVisibility(View.GONE);
        loadingEmptyView.setVisibility(View.VISIBLE);


    }


}
