/*
 * Slideshow pager that builds its content from the slideshowviewpager layout, wraps the inner
 * ViewPager found there and forwards page selections to the inherited page-change listener.
 */
package com.obvilix.ctmy.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.obvilix.ctmy.R;
import com.calbedor.widget.gallery.SlideshowViewPager;

import java.lang.ref.WeakReference;

public class SlideShowDewViewPager extends SlideshowViewPager {

    public SlideShowDewViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SlideShowDewViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideShowDewViewPager(Context context) {
        super(context);
    }

    /**
     * Fills the inherited mContext, viewPager and cachePageLimit fields. Inflating with this view
     * as root attaches the layout as its children, which is why findViewById on this view can then
     * find view_pager.
     */
    @Override
    protected void customeLayout(Context context) {
        this.mContext=new WeakReference<>(context);
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.slideshowviewpager, this);
        viewPager = (ViewPager)findViewById(R.id.view_pager);
        cachePageLimit = 1;
        // An offscreen limit of 1 keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(cachePageLimit);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the selected index is forwarded, and only when a listener has been set.
                if(pageChangeListener != null)
                    pageChangeListener.onChangePageIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
    }
}
