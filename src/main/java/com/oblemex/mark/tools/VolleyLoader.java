/*
 * Holds one Volley request queue and one image loader for the whole app. init must run before
 * getInstance, which returns null until then. A later init replaces the instance.
 */
package com.oblemex.mark.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue and image loader.
 */
public class VolleyLoader {

	private static VolleyLoader mInstance;
	private final RequestQueue mRequestQueue;
	private final ImageLoader mImageLoader;

	private VolleyLoader(Context context) {
		// The application context is used because the queue outlives any activity.
		mRequestQueue = Volley.newRequestQueue(context);
		// No sizeOf override, so the cache holds at most 20 bitmaps whatever their size.
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);
		mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	public static void init(Context context) {
		mInstance = new VolleyLoader(context.getApplicationContext());
	}

	public static VolleyLoader getInstance() {
		return mInstance;
	}

	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}
}
