package com.calbedor.commonframework.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SimpleCursorAdapter;
import android.widget.ImageView;

import com.calbedor.tools.android.AsyncLoader;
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
	public void setViewImage(final ImageView image, String url) {
		if (url == null || url.length() == 0) {
			return;
		}
		image.setTag(url);
		Drawable cached = ImageLoader.getInstance().loadData(url, new AsyncLoader.LoadDataCallback<Drawable>() {
			@Override
			public void dataLoaded(String key, Drawable drawable) {
				if (drawable != null && key.equals(image.getTag())) {
					image.setImageDrawable(drawable);
				}
			}
		}, imgWidth, imgHeight);
		if (cached != null) {
			image.setImageDrawable(cached);
		}
	}
}
