/*
 * Downloads album art once per url and keeps each result in memory, as the full bitmap plus a
 * square icon of 128 pixels. fetch answers from the cache synchronously. Otherwise it downloads in
 * an AsyncTask, then fills the cache and calls the listener on the main thread. getBigImage only
 * reads what earlier fetches stored.
 */
package com.obvizo.v2.core.common.music.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.obvizo.v2.core.common.utils.GBLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

public class AlbumArtCache {

	private static final String TAG = AlbumArtCache.class.getSimpleName();
	private static final int ICON_SIZE = 128;

	private static AlbumArtCache sInstance;

	// Each url's bitmap and icon.
	private final HashMap<String, Bitmap[]> mCache = new HashMap<String, Bitmap[]>();

	public interface FetchListener {

		void onFetched(String artUrl, Bitmap bitmap, Bitmap icon);
	}

	public static AlbumArtCache getInstance() {
		if (sInstance == null)
			sInstance = new AlbumArtCache();
		return sInstance;
	}

	public Bitmap getBigImage(String artUrl) {
		// Null until a fetch for that url has succeeded.
		return mCache.containsKey(artUrl) ? mCache.get(artUrl)[0] : null;
	}

	public void fetch(final String artUrl, final FetchListener listener) {
		if (mCache.containsKey(artUrl)) {
			listener.onFetched(artUrl, mCache.get(artUrl)[0], mCache.get(artUrl)[1]);
			return;
		}
		new AsyncTask<Void, Void, Bitmap[]>() {
			@Override
			protected Bitmap[] doInBackground(Void... params) {
				try {
					InputStream in = new URL(artUrl).openStream();
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// A stream that cannot be decoded is handled like a network failure: it is
					// logged, nothing is cached, and the listener is never called.
					if (bitmap == null)
						throw new IOException("not a picture");
					// The icon is scaled to 128x128 without keeping the aspect ratio, so 640x480
					// also becomes 128x128.
					return new Bitmap[]{bitmap, Bitmap.createScaledBitmap(bitmap, ICON_SIZE, ICON_SIZE, false)};
				} catch (IOException e) {
					GBLog.w(TAG, artUrl + ": " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap[] images) {
				if (images != null) {
					mCache.put(artUrl, images);
					listener.onFetched(artUrl, images[0], images[1]);
				}
			}
		}.execute();
	}
}
