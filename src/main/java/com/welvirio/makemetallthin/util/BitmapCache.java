package com.welvirio.makemetallthin.util;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

/**
 * Memory cache for bitmaps, using singleton design pattern
 * 
 * 
 */
public class BitmapCache {

	// keep internal reference for singleton
	private static BitmapCache instance = null;

	// keep track of the cache which holds the bitmap data
	private LruCache<String, Bitmap> cache;

	/**
	 * Constructor
	 */
	private BitmapCache() {

		// set the cache size, measured in KB
		final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;

		// The budget is one eighth of the VM heap in KB. For example, a 64 MB heap gives 8192 KB.
		cache = new LruCache<String, Bitmap>(cacheSize) {

			@Override
			protected int sizeOf(String key, Bitmap value) {
				// measure cache in KB instead of item count so set return size here
				return bitmapSize(key, value);
			}

			@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
			protected int bitmapSize(String key, Bitmap value) {
				// Integer division means a bitmap under 1 KB counts as 0 and never pushes anything
				// out. Below API 12 the size is one row's bytes.
				return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 ? value.getByteCount() / 1024 : value.getRowBytes() / 1024;
			}
		};

	}

	/**
	 * Retrieve the singleton instance
	 * 
	 * @return instance the untyped cache
	 */
	public static BitmapCache getInstance() {

		// Created lazily with no locking, so one cache is shared process-wide once built.
		if (BitmapCache.instance == null) {
			BitmapCache.instance = new BitmapCache();
		}

		return BitmapCache.instance;
	}

	/**
	 * Add bitmap to cache, removing if exists
	 * 
	 * @param key
	 * @param value
	 */
	public void putBitmap(String key, Bitmap value) {
		// The lookup also marks an existing key as most recently used before it is replaced.
		if (this.getBitmap(key) == null) {
			cache.put(key, value);
		} else {
			cache.remove(key);
			cache.put(key, value);
		}
	}

	public void clear() {
		cache.evictAll();
	}

	public Bitmap getBitmap(String key) {
		return cache.get(key);
	}

}
