package com.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class ToastUtil {

	//显示一条短提示
	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	//返回按钮：点击后关闭当前界面
	public static void back(final Activity activity, View backView) {
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}
}
