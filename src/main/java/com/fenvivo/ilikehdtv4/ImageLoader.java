/*
 * Fetches an image by URL on an AsyncTask and sets it on the ImageView once decoded; it keeps no
 * cache of its own, so each call downloads again.
 */
package com.fenvivo.ilikehdtv4;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class ImageLoader {

	public ImageLoader(Context context) {
	}

	// loads the image off the UI thread; a failed load leaves the view as it is
	public void DisplayImage(final String url, final ImageView imageView) {
		// The tag marks the URL the view wants now; if the view is reused for another row before
		// this load ends, onPostExecute sees another tag and drops the bitmap.
		imageView.setTag(url);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				try (InputStream in = new URL(url).openStream()) {
					return BitmapFactory.decodeStream(in);
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null && url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}.execute();
	}
}
