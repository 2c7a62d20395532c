/*
 * Loads bitmaps through static, process-wide state: setContext must be called before any load, and
 * setContentMapping supplies the path-to-raw-resource-id table used by getResource. getImage reads
 * raw resources by their mapped path, while getAbsoluteImage reads from assets. Both share one
 * cache keyed by the path string. setDimension stores three directory strings derived from the
 * screen size.
 */
package com.dorridex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class JarDynamicResourceLoader {
	private static final int defaultWidthHigh = 240;
	private static final int defaultWidthExtraHigh = 320;

	private static Context context;
	private static Hashtable<String, Integer> map;
	private static Hashtable cache;
	private static boolean useCache;
	private static String path1;
	private static String path2;
	private static String path3;

	private static final int defaultWidthCutOff = 300, defaultHeightCutOff = 300;
	private static final int defaultWidthLow = 176;
	private static String defaultPath;

	static {
		map = new Hashtable<String, Integer>();
		useCache = true;
		cache = new Hashtable(10);
	}

	public static void setContext(Context context) {
		JarDynamicResourceLoader.context = context;
	}

	public static void setContentMapping(Hashtable<String, Integer> map) {
		JarDynamicResourceLoader.map = map;

	}

	public static void setDimension(int width, int height) {
		// Example: 240 x 320 gives path1 "/images/240-320/" and path2 "/images/240/". Because the
		// width is under 300 and the height is at least 300, path3 is "/images/240/". For 400 x
		// 400, path3 is "/images/320/".
		path1 = "/images/" + width + "-" + height + "/";
		path2 = "/images/" + width + "/";
		if (width < defaultWidthCutOff)
			if (height >= defaultHeightCutOff)
				path3 = "/images/" + defaultWidthHigh + "/";
			else
				path3 = "/images/" + defaultWidthLow + "/";
		else if (height > defaultHeightCutOff)
			path3 = "/images/" + defaultWidthExtraHigh + "/";
		else
			path3 = "/images/" + defaultWidthHigh + "/";
	}

	public static Bitmap getImage(String path, boolean shouldCache)
			throws IOException {
		// A cached bitmap is returned for this path even if getAbsoluteImage put it there, because
		// both methods use the same keys.
		Bitmap img = (Bitmap) cache.get(path);
		if (img == null) {
			try (InputStream in = getResource(path)) {
				img = BitmapFactory.decodeStream(in);
			}
			// Caching needs both the per-call flag and the global switch. Turning useCache off
			// stops new entries, but earlier ones are still served.
			if (shouldCache && useCache)
				cache.put(path, img);
		}
		return img;

	}

	public static Bitmap getAbsoluteImage(String path, boolean shouldCache)
			throws IOException {
		Bitmap img = (Bitmap) cache.get(path);
		if (img == null) {
			try (InputStream in = getAbsoluteResource(path)) {
				img = BitmapFactory.decodeStream(in);
			}
			if (shouldCache && useCache)
				cache.put(path, img);
		}
		return img;

	}

	public static InputStream getAbsoluteResource(String path)
			throws IOException {
		return context.getAssets().open(path);
	}

	public static Bitmap getAbsoluteImage(String path) throws IOException {
		return getAbsoluteImage(path, false);
	}

	public static Bitmap getImage(String path) throws IOException {
		return getImage(path, true);
	}

	public static void releaseImage(String path) {
		cache.remove(path);
	}

	public static InputStream getResource(String path) {
		// The path must be a key of the mapping; the looked-up Integer is unboxed into the
		// resource id.
		int resourceId = map.get(path);
		return context.getResources().openRawResource(resourceId);
	}

	public static boolean isUseCache() {
		return useCache;
	}

	public static void setUseCache(boolean useCache) {
		JarDynamicResourceLoader.useCache = useCache;
	}

	public static void clear() {
		cache.clear();
	}

}
