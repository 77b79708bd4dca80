package com.obvilix.ctmy.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.calbedor.tools.android.AsyncLoader;
import com.calbedor.tools.android.imageloader.ImageLoader;

import java.util.Calendar;

public class Utils {
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	/**
	 * 加载启动页广告图片
	 */
	public static void loadImages(ImageView view, String url) {
		show(view, url, false, false);
	}

	/**
	 * 列表行加载网络图片: the view is tagged with url, and a late image for a row since rebound to
	 * another url is dropped.
	 */
	public static void loadImage(ImageView view, String url) {
		view.setTag(url);
		show(view, url, true, false);
	}

	/**
	 * 加载网络图片, whatever the view's tag.
	 */
	public static void loadImageNoTag(ImageView view, String url) {
		show(view, url, false, false);
	}

	/**
	 * 加载头像, cut round.
	 */
	public static void setImage(ImageView view, String url) {
		show(view, url, false, true);
	}

	/**
	 * 列表行加载网络图片: the caller has tagged the view with url; the image is shown only while the
	 * tag is still url.
	 */
	public static void setImageTag(ImageView view, String url) {
		show(view, url, true, false);
	}

	private static void show(final ImageView view, final String url, final boolean byTag,
			final boolean round) {
		Drawable cached = ImageLoader.getInstance().loadData(url,
				new AsyncLoader.LoadDataCallback<Drawable>() {
					@Override
					public void dataLoaded(String key, Drawable data) {
						put(view, url, data, byTag, round);
					}
				}, 0);
		put(view, url, cached, byTag, round);
	}

	private static void put(ImageView view, String url, Drawable image, boolean byTag, boolean round) {
		if (image == null || (byTag && !url.equals(view.getTag()))) {
			return;
		}
		if (round) {
			view.setImageBitmap(toRoundBitmap(((BitmapDrawable) image).getBitmap()));
		} else {
			view.setImageDrawable(image);
		}
	}

	/**
	 * 圆形图片: the largest centred circle of the bitmap; null for null.
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		int side = Math.min(width, height);
		Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (width - side) / 2, top = (height - side) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + side, top + side), new Rect(0, 0, side, side), paint);
		return output;
	}

	/**
	 * 某月的天数, month 1-12.
	 */
	public static int getmonthday(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 星期几的汉字, for Calendar.DAY_OF_WEEK (1 Sunday .. 7 Saturday).
	 */
	public static String getweek(int week) {
		return WEEK[week - 1];
	}

	/**
	 * Where now stands against the day's period start..end (hours and minutes as text): 1 before
	 * it, 2 within it, 3 after it.
	 */
	public static int ontime(String startHour, String startMinute, String endHour, String endMinute) {
		Calendar c = Calendar.getInstance();
		int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		int start = Integer.parseInt(startHour) * 60 + Integer.parseInt(startMinute);
		int end = Integer.parseInt(endHour) * 60 + Integer.parseInt(endMinute);
		if (now < start) {
			return 1;
		}
		return now < end ? 2 : 3;
	}
}
