package com.w3i.offerwall.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.w3i.offerwall.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the images bundled with the SDK, which are classpath resources under
 * /com/w3i/offerwall/images/.
 */
public class ImageService {
	private static final String IMAGE_PATH = "/com/w3i/offerwall/images/";

	/**
	 * Returns a new drawable of the named image each call, or null when there is no such image.
	 */
	public Drawable getDrawableImage(Context context, String fileName) {
		ImageCacheManager cache = ImageCacheManager.getInstance();
		Bitmap bitmap = cache.getBitmap(fileName);
		if (bitmap == null) {
			InputStream in = ImageService.class.getResourceAsStream(IMAGE_PATH + fileName);
			if (in == null) {
				Log.e("ImageService: no image named " + fileName);
				return null;
			}
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					Log.e("ImageService: " + e);
				}
			}
			if (bitmap == null) {
				return null;
			}
			cache.putBitmap(fileName, bitmap);
		}
		return (context != null) ? new BitmapDrawable(context.getResources(), bitmap) : new BitmapDrawable(bitmap);
	}
}
