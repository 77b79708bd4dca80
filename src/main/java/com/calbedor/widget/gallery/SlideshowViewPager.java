package com.calbedor.widget.gallery;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.calbedor.widget.R;

import java.lang.ref.WeakReference;

/**
 * @Description 可自定义滚动组件：1.可使用PagerAdapter由用户自行设置滚动视图
 *                          2.可通过设置页面预加载数量来处理提高大批量或实时图像显示的滚动跟流畅度
 */
public class SlideshowViewPager extends FrameLayout {
	protected int pagerViewLayout;
	protected PagerAdapter pagerAdapter;
	protected ViewPager viewPager ;
	public int cachePageLimit = 1;
	public int index = 0;
	protected PageChangeListener pageChangeListener;
	protected WeakReference<Context> mContext;

	public SlideshowViewPager(Context context){
		super(context);
		customeLayout(context);
	}

	/**
	 * Each constructor inflates the layout and creates viewPager; the setters below rely on it.
	 */
	public SlideshowViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		customeLayout(context);
	}

	public SlideshowViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		customeLayout(context);
	}

	protected void customeLayout(Context context) {
		mContext = new WeakReference<Context>(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.slideshowviewpager, this);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
		// One neighbour on each side means at most 3 pages exist at once.
		cachePageLimit = 1;
		viewPager.setOffscreenPageLimit(cachePageLimit);

		// Selection and a scroll that has settled on a page report the current page index
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (pageChangeListener != null) pageChangeListener.onChangePageIndex(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Position is the leftmost visible page and arrives on every scroll frame; only a
				// frame with no offset shows that page alone.
				if (pageChangeListener != null && positionOffset == 0) pageChangeListener.onChangePageIndex(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * ViewPager keeps this many pages built on each side of the current one, and treats values
	 * below 1 as 1. A limit of 2 keeps up to 5 pages.
	 */
	public void setCachePageLimit(int cachePageLimit){
		this.cachePageLimit = cachePageLimit;
		viewPager.setOffscreenPageLimit(this.cachePageLimit);
	}

	public void setAdapter( PagerAdapter adapter ){
		this.pagerAdapter = adapter;
		viewPager.setAdapter(adapter);
	}

	public void setCurrentItem( int index ){
		// index records the requested page only; swipes never update it.
		this.index = index;
		viewPager.setCurrentItem(this.index);
	}

	public void setOnPageChangeListener(PageChangeListener l) {
		pageChangeListener = l;
	}

	public interface PageChangeListener {
		void onChangePageIndex(int position);
	}
}
