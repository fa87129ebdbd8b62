/*
 * Shows the about screen: the title, the installed version name read from the package manager, and
 * a button that runs a version check through VersionUtil.
 */
package com.melraria.home;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.base.BaseActivity;
import com.util.ToastUtil;
import com.util.VersionUtil;
import com.zenrovex.football.R;

/**
 * 关于我们: the app's name and installed version, and a manual check for a newer version.
 */
public class ActivityAbout extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		ToastUtil.back(this, findViewById(R.id.btn_back));
		((TextView) findViewById(R.id.activity_title)).setText("关于我们");
		// If the lookup throws, the version label keeps whatever text the layout gives it.
		try {
			((TextView) findViewById(R.id.txt_version)).setText("版本 "
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		findViewById(R.id.btn_update).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// showTip: "no update" and failures are reported too
				new VersionUtil(ActivityAbout.this, true).checkVersion();
			}
		});
	}
}
