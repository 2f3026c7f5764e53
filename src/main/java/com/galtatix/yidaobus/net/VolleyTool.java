/*
 * Lazily creates one process-wide Volley RequestQueue and an ImageLoader on top of it, so all
 * requests and image fetches share one queue and one in-memory bitmap cache. Only the Context
 * passed on the very first getInstance call is used, reduced to its application Context.
 */
package com.galtatix.yidaobus.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Volley 请求队列与图片加载单例
 */
public class VolleyTool {
	private static VolleyTool mInstance;
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;

	private VolleyTool(Context context) {
		// Volley.newRequestQueue 返回的队列已启动
		mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
			// LruCache counts entries, not bytes, because sizeOf is not overridden. At most 20
			// bitmaps are kept, whatever their size, and the least recently used one is evicted
			// first.
			private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	public static synchronized VolleyTool getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new VolleyTool(context);
		}
		return mInstance;
	}

	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}
}
