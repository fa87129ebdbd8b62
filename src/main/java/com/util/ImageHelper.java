package com.util;

import android.widget.ImageView;

import com.taldelor.api.TaldelorUser;

public class ImageHelper {

	//显示用户头像（经由头像缓存）
	public static void setIcon(ImageView view, TaldelorUser user) {
		ImageCache.getInstance().setIcom(view, user);
	}
}
