package com.calbedor.tools.android.imageloader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.calbedor.tools.ImageUtility;
import com.calbedor.tools.android.AsyncLoader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from http(s) URLs or local file paths on background threads, and keeps the loaded
 * ones in memory.
 */
public class ImageLoader {
	private static final ImageLoader instance = new ImageLoader();
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public static ImageLoader getInstance() {
		return instance;
	}

	/**
	 * Same as loadData(key, callback, size, size).
	 */
	public Drawable loadData(String key, AsyncLoader.LoadDataCallback<Drawable> callback, int size) {
		return loadData(key, callback, size, size);
	}

	/**
	 * The image kept for key, or null: then it is loaded in the background (a local file scaled
	 * down to about width x height) and handed to the callback on the UI thread, null if it could
	 * not be loaded.
	 */
	public Drawable loadData(final String key, final AsyncLoader.LoadDataCallback<Drawable> callback,
			final int width, final int height) {
		Bitmap cached = key == null ? null : cache.get(key);
		if (cached != null) {
			return new BitmapDrawable(Resources.getSystem(), cached);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(key, width, height);
				if (bitmap != null) {
					cache.put(key, bitmap);
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.dataLoaded(key, bitmap == null ? null
								: new BitmapDrawable(Resources.getSystem(), bitmap));
					}
				});
			}
		});
		return null;
	}

	/**
	 * Shows the image at url in the view, once loaded, unless the view has been given another
	 * url meanwhile (its tag).
	 */
	public void display(final ImageView image, String url, int width, int height) {
		if (url == null || url.length() == 0) {
			return;
		}
		image.setTag(url);
		Drawable cached = loadData(url, new AsyncLoader.LoadDataCallback<Drawable>() {
			@Override
			public void dataLoaded(String key, Drawable drawable) {
				if (drawable != null && key.equals(image.getTag())) {
					image.setImageDrawable(drawable);
				}
			}
		}, width, height);
		if (cached != null) {
			image.setImageDrawable(cached);
		}
	}

	private static Bitmap load(String key, int width, int height) {
		if (key == null || key.length() == 0) {
			return null;
		}
		if (!key.startsWith("http://") && !key.startsWith("https://")) {
			return ImageUtility.getBitmapFromPath(key, width, height);
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(key).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
