package com.calbedor.widget.gallery;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.tools.android.imageloader.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * One page per cursor row: layoutID inflated, each column of from bound to the view of to at the
 * same index (an ImageView loads the column's image URL at width x height, a TextView shows the
 * text). A tap on a page goes to the click listener with the page's position and the cursor.
 * Pages come from the cursor only; the data list is not read.
 */
public class SlideshowViewPagerAdapter extends PagerAdapter {
	protected Cursor cursor;
	protected Context context;
	private final int layoutID;
	private final String[] from;
	private final int[] to;
	private final int width;
	private final int height;
	private final SlideshowViewPagerClickListener listener;

	public interface SlideshowViewPagerClickListener {
		void onViewClick(View view, int position, Cursor cursor);
	}

	public SlideshowViewPagerAdapter(Context context, Cursor cursor, int layoutID, String[] from, int[] to,
			int width, int height, SlideshowViewPagerClickListener listener) {
		this(context, null, cursor, layoutID, from, to, width, height, listener);
	}

	public SlideshowViewPagerAdapter(Context context, List<? extends Map<String, ?>> data, Cursor cursor,
			int layoutID, String[] from, int[] to, int width, int height, SlideshowViewPagerClickListener listener) {
		this.context = context;
		this.cursor = cursor;
		this.layoutID = layoutID;
		this.from = from;
		this.to = to;
		this.width = width;
		this.height = height;
		this.listener = listener;
	}

	public void swapCursor(Cursor newCursor) {
		cursor = newCursor;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return cursor == null ? 0 : cursor.getCount();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/** Pages are rebuilt whenever the data changes. */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View page = LayoutInflater.from(context).inflate(layoutID, container, false);
		if (cursor.moveToPosition(position)) {
			for (int i = 0; i < from.length; i++) {
				View view = page.findViewById(to[i]);
				String value = cursor.getString(cursor.getColumnIndexOrThrow(from[i]));
				if (view instanceof ImageView) {
					loadImage((ImageView) view, value);
				} else if (view instanceof TextView) {
					((TextView) view).setText(value);
				}
			}
		}
		page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onViewClick(v, position, cursor);
				}
			}
		});
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	private void loadImage(ImageView image, String url) {
		ImageLoader.getInstance().display(image, url, width, height);
	}
}
