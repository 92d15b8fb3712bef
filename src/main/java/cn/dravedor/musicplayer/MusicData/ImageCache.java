/*
 * Process-wide map from album ID to a soft reference to its bitmap, so the garbage collector may
 * reclaim cached covers under memory pressure.
 */
package cn.dravedor.musicplayer.MusicData;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ImageCache {
	// 使用内存软引用缓存bitmap图片
		private static HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

		/**
		 * 从内存中获取图片
		 * */
		public static Bitmap getImage(String url) {
			SoftReference<Bitmap> reference = cache.get(url);
			if (reference != null) {
				// Gives null if the bitmap was reclaimed or null was stored; callers treat both as
				// a miss.
				return reference.get();
			}

			return null;
		}

		/**
		 * 添加图片到内存中
		 * */
		public static void setImage(String url, Bitmap bitmap) {
			cache.put(url, new SoftReference<Bitmap>(bitmap));
		}

		/**
		 * 清除缓存
		 */
		public static void clearCache() {
			cache.clear();
			cache = null;
			cache = new HashMap<String, SoftReference<Bitmap>>();
		}

}
