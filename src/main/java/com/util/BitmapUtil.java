/*
 * Decodes a local image file at full size, giving null instead of a Bitmap when the path is null
 * or no file exists there.
 */
package com.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class BitmapUtil {

	//从本地文件读取图片，文件不存在或无法解码时返回null
	public static Bitmap getBitmap(String path) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}
}
