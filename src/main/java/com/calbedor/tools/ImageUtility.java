package com.calbedor.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtility {

	/**
	 * Decodes the image file scaled down by powers of two while it stays at least width x height,
	 * or null when the file is no image.
	 */
	public static Bitmap getBitmapFromPath(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		while (width > 0 && height > 0 && options.outWidth / (options.inSampleSize * 2) >= width
				&& options.outHeight / (options.inSampleSize * 2) >= height) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
