/*
 * Binds one cursor row to list-item views by the row's ArtCss type: the restype0 container shows
 * for types 0, 5 and 6, restype2 for type 2, and restype4 for every other value, and each
 * container hides itself when the type is not its own. Images go through loadImage, which tags the
 * ImageView with its URL, applies any result the loader returns at once, and applies a later
 * callback result only while the tag still names that URL. The constructor flags decide whether a
 * missing or failed image hides the view or shows a placeholder.
 */
package com.obvilix.ctmy.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvilix.ctmy.R;
import com.calbedor.tools.android.AsyncLoader;
import com.calbedor.tools.android.imageloader.ImageLoader;

import java.util.ArrayList;

public class ResViewBinder implements SimpleCursorAdapter.ViewBinder {
	Context mcontext;
	/**
	 * When true, an image with no URL or no loaded drawable is hidden; when false, a placeholder
	 * resource is shown instead.
	 */
	boolean mHideImage = true;
	/**
	 * -1 means no custom placeholder: when not hiding, an empty URL then falls back to
	 * yx_colum_mo, while a failed load leaves the current picture in place.
	 */
	int imgResId = -1;
	int width = -1;
	int height = -1;

	public ResViewBinder(Context mcontext) {
		this.mcontext = mcontext;
	}

	public ResViewBinder(Context mcontext, boolean hideImg) {
		this.mcontext = mcontext;
		mHideImage = hideImg;
	}
	public ResViewBinder(Context mcontext, boolean hideImg, int imgResId) {
		this.mcontext = mcontext;
		mHideImage = hideImg;
		this.imgResId = imgResId;
	}

	@Override
	public boolean setViewValue(View view, Cursor cursor, int column) {
		// Read on every call, whichever view is being bound, so the cursor passed in must include
		// the ArtCss column.
		final int typeid = cursor.getInt(cursor.getColumnIndex("ArtCss"));
		if (view.getId() == R.id.restype0) {
			switch (typeid) {
			case 0:
			case 5:
			case 6:
				view.setVisibility(View.VISIBLE);
				ImageView ztype0_img = (ImageView) view.findViewById(R.id.ztype0_img);
				loadImage(ztype0_img, cursor.getString(cursor.getColumnIndex("Imgurl")), ztype0_img.getLayoutParams().width, ztype0_img.getLayoutParams().height);
				ImageView ztype0_video = (ImageView) view.findViewById(R.id.ztype0_video);
				// Types 5 and 6 share this layout, but only type 0 shows the video marker.
				if (typeid != 0) {
					ztype0_video.setVisibility(View.GONE);
				} else {
					ztype0_video.setVisibility(View.VISIBLE);
				}
				TextView ztype0_title = (TextView) view.findViewById(R.id.ztype0_title);
				ztype0_title.setText(cursor.getString(cursor.getColumnIndex("ArtName")));
				break;
			default:
				view.setVisibility(View.GONE);
					break;
			}
		} else if (view.getId() == R.id.restype2) {
			switch (typeid) {
				case 2:
					view.setVisibility(View.VISIBLE);
					ImageView ztype2_img1 = (ImageView) view.findViewById(R.id.ztype2_img0);
					ImageView ztype2_img2 = (ImageView) view.findViewById(R.id.ztype2_img1);
					ImageView ztype2_img3 = (ImageView) view.findViewById(R.id.ztype2_img2);
					ArrayList<ImageView> ImageViewList = new ArrayList<ImageView>();
					ImageViewList.add(ztype2_img1);
					ImageViewList.add(ztype2_img2);
					ImageViewList.add(ztype2_img3);
					cursor.getString(cursor.getColumnIndex("ArtID"));
					TextView ztype2_title = (TextView) view.findViewById(R.id.ztype2_title);
					ztype2_title.setText(cursor.getString(cursor.getColumnIndex("ArtName")));
					break;
				default:
					view.setVisibility(View.GONE);
					break;
			}
		} else if (view.getId() == R.id.restype4) {
			// Types claimed by restype0 and restype2 are hidden here, so this container takes
			// everything else, such as 4, 7 or an unknown value.
			switch (typeid) {
				case 0:
				case 2:
				case 5:
				case 6:
					view.setVisibility(View.GONE);
					break;
				default:
					view.setVisibility(View.VISIBLE);
					ImageView ztype4_img = (ImageView) view.findViewById(R.id.ztype4_img);
					ImageView ztype4_video = (ImageView) view.findViewById(R.id.ztype4_video);

					TextView ztype4_follows = (TextView) view.findViewById(R.id.ztype4_follows);
					cursor.getString(cursor.getColumnIndex("Imgurl"));
					loadImage(ztype4_img, cursor.getString(cursor.getColumnIndex("Imgurl")), ztype4_img.getLayoutParams().width, ztype4_img.getLayoutParams().height);
					if (typeid != 4) {
						ztype4_video.setVisibility(View.GONE);
					} else {
						ztype4_video.setVisibility(View.VISIBLE);
					}
					// Only type 7 shows the follow count, built from the ArtID column plus a fixed
					// suffix; e.g. ArtID 35 gives "35" followed by that suffix.
					if (typeid != 7) {
						ztype4_follows.setVisibility(View.GONE);
					} else {
						ztype4_follows.setVisibility(View.VISIBLE);
						ztype4_follows.setText(cursor.getString(cursor.getColumnIndex("ArtID"))+"跟帖");
					}
					TextView ztype4_title = (TextView) view.findViewById(R.id.ztype4_title);
					ztype4_title.setText(cursor.getString(cursor.getColumnIndex("ArtName")));
					TextView ztype4_source = (TextView) view.findViewById(R.id.ztype4_source);
					ztype4_source.setText(cursor.getString(cursor.getColumnIndex("Source")));
					TextView ztype4_date = (TextView) view.findViewById(R.id.ztype4_date);
					ztype4_date.setText(cursor.getString(cursor.getColumnIndex("PublishDate")));
					break;
			}
		}
		// Returning true tells SimpleCursorAdapter this binder handled the view, so its default
		// binding is skipped, even for view IDs that none of the branches match.
		return true;
	}

	private void loadImage(final ImageView image, String imageUrl, int imgWidth, int imgHeight) {

		// An empty or null URL needs no loading: the view is hidden or given a placeholder, and
		// the method returns before the loader is called.
		if (!TextUtils.isEmpty(imageUrl)) {
			image.setTag(imageUrl);
		} else {
			if (mHideImage == true) {
				image.setVisibility(View.GONE);
			} else {
				if (imgResId != -1) {
					image.setImageResource(imgResId);
				} else {
					image.setImageResource(R.drawable.yx_colum_mo);
				}
			}
			return;
		}
		// The return value is used as the immediate result; the callback covers a drawable
		// delivered later, sized by the layout-param width and height passed in.
		Drawable cacheDrawable = ImageLoader.getInstance().loadData(imageUrl,
				new AsyncLoader.LoadDataCallback<Drawable>() {

					@Override
					public void dataLoaded(String url, Drawable imageDrawable) {
						// Drops a late result whose URL the view no longer carries, as when a
						// recycled row was rebound to another item before the load finished.
						Object obj = image.getTag();
						if (obj == null || !obj.toString().equals(url))
							return;
						if (imageDrawable != null) {
							// A miss below may have hidden the view before the image came.
							image.setVisibility(View.VISIBLE);
							image.setImageDrawable(imageDrawable);
						} else {
							if(mHideImage ==true){
								image.setVisibility(View.GONE);
							}else{
								if(imgResId !=-1){
									image.setImageResource(imgResId);
								}
							}
						}
					}

				}, imgWidth, imgHeight);

		// The immediate result gets the same tag check; a null result hides the view or sets the
		// custom placeholder, and a later callback can still show the image.
		if (image.getTag() != null && image.getTag().toString().equals(imageUrl)) {
			if (cacheDrawable != null) {
				image.setVisibility(View.VISIBLE);
				image.setImageDrawable(cacheDrawable);
			} else {
				if(mHideImage ==true){
					image.setVisibility(View.GONE);
				}else{
					if(imgResId !=-1){
						image.setImageResource(imgResId);
					}
				}
			}
		}

	}
}
