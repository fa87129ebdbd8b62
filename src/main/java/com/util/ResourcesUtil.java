package com.util;

import android.view.View;

public class ResourcesUtil {

	//取颜色资源的值
	public static int getColor(View view, int colorId) {
		return view.getResources().getColor(colorId);
	}
}
