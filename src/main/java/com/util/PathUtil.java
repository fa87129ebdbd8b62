package com.util;

import android.os.Environment;

import java.io.File;

public class PathUtil {

	//应用文件目录（以/结尾），不存在时创建
	public static String getAppFIlePath() {
		File dir = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()
				+ "/taldelor.cache/file/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + "/";
	}
}
