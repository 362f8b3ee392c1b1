/*
 * Fetches a bitmap from a URL on a new thread and posts it to the main thread for the ImageView.
 * The URL is written into the view's tag before the fetch, and the bitmap is set only if the tag
 * still matches when it arrives. A null or blank URL, a non-200 reply or any failure leaves the
 * view unchanged.
 */
package com.quararia.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads the image at a URL into an ImageView: fetched on its own thread, set on the view's thread.
 * An empty URL or a failed fetch leaves the view as it was.
 */
public class SetImageViewUtil {

	public static void setImageToImageView(final ImageView imageView, final String url) {
		// No thread is started for a null view or blank URL, and the view's tag is left alone too.
		if (imageView == null || url == null || url.trim().equals(""))
			return;
		// Rows of a list are recycled: the tag says which URL the view now waits for.
		imageView.setTag(url);
		new Thread() {
			public void run() {
				final Bitmap bitmap = getBitmap(url);
				if (bitmap == null)
					return;
				// A Handler on the main looper runs the post on the UI thread, where ImageView may
				// be changed.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						// If the row was rebound meanwhile, say from URL A to URL B, A's late
						// bitmap fails this check and is dropped.
						if (url.equals(imageView.getTag()))
							imageView.setImageBitmap(bitmap);
					}
				});
			}
		}.start();
	}

	private static Bitmap getBitmap(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			// 5 s limits on connect and read; anything other than 200 gives null and no image.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			// decodeStream itself returns null for data that is not an image, which the caller
			// also treats as failure.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
}
