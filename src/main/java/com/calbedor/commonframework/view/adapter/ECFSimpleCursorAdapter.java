package com.calbedor.commonframework.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.widget.ImageView;

import com.calbedor.tools.android.imageloader.ImageLoader;

/**
 * SimpleCursorAdapter whose ImageViews load the column's image URL at imgWidth x imgHeight
 * through the shared ImageLoader, which keeps its own cache (cacheDir and the flag are not read).
 */
public class ECFSimpleCursorAdapter extends SimpleCursorAdapter {
	private final int imgWidth;
	private final int imgHeight;

	public ECFSimpleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags,
			String cacheDir, boolean flag, int imgWidth, int imgHeight) {
		super(context, layout, c, from, to, flags);
		this.imgWidth = imgWidth;
		this.imgHeight = imgHeight;
	}

	@Override
	public void setViewImage(ImageView image, String url) {
		ImageLoader.getInstance().display(image, url, imgWidth, imgHeight);
	}
}
