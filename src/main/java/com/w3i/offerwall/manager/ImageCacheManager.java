/*
 * Caches decoded bitmaps by file name for ImageService, which checks getBitmap first and calls
 * putBitmap only after a successful decode. The single instance is stored in ManagementService and
 * created on the first getInstance call.
 */
package com.w3i.offerwall.manager;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the bundled images ImageService has decoded, by file name, so each is read once.
 */
public class ImageCacheManager {
	private Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	private ImageCacheManager() {
	}

	/**
	 * The class-level lock means two threads asking at once still create only one instance.
	 */
	public static synchronized ImageCacheManager getInstance() {
		ImageCacheManager imageCacheManager = ManagementService.getInstance().getImageCacheManager();
		if (imageCacheManager == null) {
			imageCacheManager = new ImageCacheManager();
			ManagementService.getInstance().setImageCacheManager(imageCacheManager);
		}
		return imageCacheManager;
	}

	public synchronized Bitmap getBitmap(String fileName) {
		return bitmaps.get(fileName);
	}

	public synchronized void putBitmap(String fileName, Bitmap bitmap) {
		bitmaps.put(fileName, bitmap);
	}
}
