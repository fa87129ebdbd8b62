package com.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.bean.SysVersion;
import com.quasatro.api.MyService;
import com.quasatro.api.ServerVersion;

/**
 * Asks the backend for the latest Android version and offers the download when its version code
 * is above the installed one. showTip also reports "no update" and failures.
 */
public class VersionUtil implements ServerVersion.OnRequestServerVersion {
	private Context mContext;
	private boolean showTip;

	public VersionUtil(Context context, boolean showTip) {
		mContext = context;
		this.showTip = showTip;
	}

	//检查新版本
	public void checkVersion() {
		ServerVersion svApi = new ServerVersion();
		svApi.addListener(this);
		MyService.getInstance().submit(svApi);
	}

	@Override
	public void OnGetLastVersion(int code, final SysVersion version) {
		if (code != 0 || version == null) {
			if (showTip)
				ToastUtil.show(mContext, "检查更新失败!");
			return;
		}
		int current = 0;
		try {
			current = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (version.getVersionCode() > current) {
			new AlertDialog.Builder(mContext).setTitle("发现新版本 " + version.getVersionName())
					.setMessage(version.getContent())
					.setPositiveButton("更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.getUrl())));
						}
					}).setNegativeButton("以后再说", null).show();
		} else if (showTip) {
			ToastUtil.show(mContext, "已是最新版本.");
		}
	}
}
