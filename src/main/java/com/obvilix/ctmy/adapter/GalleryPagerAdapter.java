/*
 * Thin subclass of the slideshow pager adapter: both constructors hand every argument unchanged to
 * the matching superclass constructor, and the one addition is a public getter for the inherited
 * cursor field.
 */
package com.obvilix.ctmy.adapter;

import android.content.Context;
import android.database.Cursor;

import com.calbedor.widget.gallery.SlideshowViewPagerAdapter;

import java.util.List;
import java.util.Map;

public class GalleryPagerAdapter extends SlideshowViewPagerAdapter {

	public GalleryPagerAdapter(Context ct, Cursor cursor, int layoutID, String[] flag, int[] ItemIDs, int width,
			int height, SlideshowViewPagerClickListener slideshowViewPagerClickListener) {
		super(ct, cursor, layoutID, flag, ItemIDs, width, height, slideshowViewPagerClickListener);
	}

	public GalleryPagerAdapter(Context ct, List<? extends Map<String, ?>> data, Cursor cursor, int layoutID,
			String[] flag, int[] ItemIDs, int width, int height,
			SlideshowViewPagerClickListener slideshowViewPagerClickListener) {
		super(ct, data, cursor, layoutID, flag, ItemIDs, width, height, slideshowViewPagerClickListener);
	}
	
	/**
	 * Returns the inherited cursor field as it stands at call time, so callers can read rows from
	 * the adapter's cursor.
	 */
	public Cursor getCursor() {
		return cursor;
	}

}
