package com.util;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorGroup;
import com.taldelor.api.TaldelorMedia;
import com.taldelor.api.TaldelorUser;

/**
 * Memory cache of icons. User icons are keyed by user name, group icons by group id; other callers
 * use paths or ids of their own.
 */
public class ImageCache {
	private static ImageCache instance;
	private LruCache<String, Bitmap> cache;

	private ImageCache() {
		// an eighth of the heap, counted in bytes
		cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public synchronized static ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	public Bitmap get(String key) {
		return key == null ? null : cache.get(key);
	}

	public void put(String key, Bitmap bmp) {
		if (key != null && bmp != null) {
			cache.put(key, bmp);
		}
	}

	public void remove(String key) {
		cache.remove(key);
	}

	//替换缓存的图片（如修改了头像）
	public void update(String key, Bitmap bmp) {
		remove(key);
		put(key, bmp);
	}

	public void setIcom(ImageView view, TaldelorUser user) {
		setIcom(view, user.getName(), user.getIcon());
	}

	public void setIcom(ImageView view, TaldelorGroup group) {
		setIcom(view, group.getGroupID() + "", group.getIcon());
	}

	/**
	 * Shows the cached bitmap, else the icon's local file (then cached). With neither, the view
	 * keeps its image and the icon is downloaded; the callers set it again on onDownloadMedia.
	 */
	private void setIcom(ImageView view, String key, TaldelorMedia icon) {
		Bitmap bmp = get(key);
		if (bmp == null && icon != null) {
			bmp = BitmapUtil.getBitmap(icon.getPath());
			if (bmp != null) {
				put(key, bmp);
			} else if (icon.getUrl() != null && !icon.getUrl().equals("")) {
				TaldelorAPI.getInstance().downloadMedia(icon);
			}
		}
		if (bmp != null) {
			view.setImageBitmap(bmp);
		}
	}
}
