package com.w3i.offerwall.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.w3i.offerwall.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image over HTTP in the background and shows it in an ImageView.
 */
public class ImageDownloader {

	public void download(String url, ImageView imageView) {
		// Icons load side by side and do not wait behind the API tasks on the serial executor.
		new DownloadTask(imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
	}

	private static class DownloadTask extends AsyncTask<String, Void, Bitmap> {
		/** Weak, so a screen closed during the download can still be collected. */
		private final WeakReference<ImageView> target;

		public DownloadTask(ImageView imageView) {
			target = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(params[0]).openConnection();
				InputStream in = connection.getInputStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				Log.e("ImageDownloader: could not download " + params[0] + ": " + e);
				return null;
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			ImageView imageView = target.get();
			if (bitmap != null && imageView != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
