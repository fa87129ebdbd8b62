/*
 * Serves a request from the shared LruCache on the caller's thread when it can. Otherwise a pool
 * task reads the bytes over HTTP or from a file and decodes them at a sample size fitted to the
 * view. The task then caches the bitmap, optionally passes it to FileUtil, and posts it to the
 * main thread. The cache is static, so every request and removeLruCache work on the same one. Only
 * one loader is ever created, by the first getInstance call.
 */
package com.zhy.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import com.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads images from a URL (http...) or a local file path into ImageViews on a pool of threads,
 * scaled down to the view's size, and keeps them in a memory cache keyed by the path. The view's
 * tag holds the path it waits for, so a recycled view only gets the image of its latest request.
 */
public class ImageLoader {

	/** The order in which waiting requests are served: oldest first, or newest first. */
	public enum Type {
		FIFO, LIFO
	}

	private static ImageLoader mInstance;
	/** An eighth of the heap, counted in bytes. */
	private static final LruCache<String, Bitmap> mLruCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Counts a bitmap's pixel bytes, matching the byte budget. A 200 x 200 ARGB_8888
			// bitmap is 800 * 200 = 160000 bytes, and a 256 MB heap gives a cache of 32 MB.
			return value.getRowBytes() * value.getHeight();
		}
	};

	private final ThreadPoolExecutor mPool;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/** The first call fixes the thread count and the order; later calls get the same loader. */
	public static synchronized ImageLoader getInstance(int threadCount, Type type) {
		if (mInstance == null)
			mInstance = new ImageLoader(threadCount, type);
		return mInstance;
	}

	private ImageLoader(int threadCount, final Type type) {
		// Core and maximum size are equal and the deque is unbounded, so the pool never grows past
		// threadCount and offer always accepts. Until threadCount workers exist, each task starts
		// its own worker directly. Only later tasks wait in the deque, where the order applies.
		mPool = new ThreadPoolExecutor(threadCount, threadCount, 0L, TimeUnit.MILLISECONDS,
				new LinkedBlockingDeque<Runnable>() {
					@Override
					public boolean offer(Runnable r) {
						// LIFO puts a new request at the head, where the workers take from
						return type == Type.LIFO ? offerFirst(r) : offerLast(r);
					}
				});
	}

	public static void removeLruCache(String key) {
		mLruCache.remove(key);
	}

	public void loadImage(String path, ImageView imageView) {
		loadImage(null, path, imageView, null, false);
	}

	/**
	 * With save, the loaded image is also stored with FileUtil.saveDiscussImage under id, where
	 * FileUtil.getDiscussImage finds it next time.
	 */
	public void loadImage(final Context context, final String path, final ImageView imageView,
			final String id, final boolean save) {
		if (path == null || path.equals(""))
			return;
		// The tag is set before the cache lookup, so even a cache hit replaces the view's earlier
		// request. An older task still running for this view then cannot overwrite the image.
		imageView.setTag(path);
		Bitmap cached = mLruCache.get(path);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		// The size is read here, on the calling thread, because the task runs on a pool thread.
		final int[] size = targetSize(imageView);
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bm = decode(path, size[0], size[1]);
				// A null decode caches nothing and leaves the view unchanged. It comes from a read
				// failure, a non-200 response or bytes that cannot be decoded.
				if (bm == null)
					return;
				mLruCache.put(path, bm);
				if (save)
					FileUtil.saveDiscussImage(context, id, path, bm);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The bitmap is dropped if the view has since been given another path. It
						// stays cached under its own path either way.
						if (path.equals(imageView.getTag()))
							imageView.setImageBitmap(bm);
					}
				});
			}
		});
	}

	/** The view's size once laid out, else its layout size, else the screen's. */
	private static int[] targetSize(ImageView v) {
		DisplayMetrics dm = v.getContext().getResources().getDisplayMetrics();
		int w = v.getWidth(), h = v.getHeight();
		if (w <= 0 && v.getLayoutParams() != null)
			w = v.getLayoutParams().width;
		if (h <= 0 && v.getLayoutParams() != null)
			h = v.getLayoutParams().height;
		// A layout size of MATCH_PARENT or WRAP_CONTENT is negative, so it also falls back to the
		// screen size.
		return new int[] { w > 0 ? w : dm.widthPixels, h > 0 ? h : dm.heightPixels };
	}

	/** Reads the image and decodes it with the largest power-of-two step that keeps it at least w x h. */
	private static Bitmap decode(String path, int w, int h) {
		try {
			byte[] data = read(path);
			if (data == null)
				return null;
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// This first pass reads only the dimensions into opts and allocates no pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			int sample = 1;
			// Doubling stops before either side would fall below the target. For a 4000 x 3000
			// image and a 500 x 500 view, sample goes 2, then 4. At 4 the next check, 3000 / 8 =
			// 375, is below 500, so the image decodes at 1000 x 750.
			while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h)
				sample *= 2;
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sample;
			return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		} catch (Exception e) {
			// A failed load leaves the view as it is
			return null;
		}
	}

	private static byte[] read(String path) throws Exception {
		// Any path not starting with "http" is read as a local file; "https" also starts with
		// "http".
		if (!path.startsWith("http"))
			return FileUtil.getBytes(path);
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		// Connecting and each read give up after 10 s. The exception is caught in decode.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			in.close();
			return out.toByteArray();
		} finally {
			// disconnect runs on every exit, including the non-200 return.
			conn.disconnect();
		}
	}
}
