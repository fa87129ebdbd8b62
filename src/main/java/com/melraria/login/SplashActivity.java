/*
 * Shows the splash layout, then decides where the app goes next. It starts a background thread
 * that caches the league list through FileCache and calls ReNameHelper.init. The static isRun flag
 * sends later starts in the same process straight to IndexActivity. On the first start in a
 * process, a flag in shared preferences picks the next screen. A first install goes to
 * LoginBannerActivity after 1.5 s; otherwise IndexActivity opens after 3 s. Both delayed routes
 * reach the screens through mHandler messages.
 */
package com.melraria.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.quasatro.api.ReNameHelper;
import com.util.FileCache;
import com.zenrovex.football.R;

public class SplashActivity extends Activity {

	private static final String SHAREDPREFERENCES_NAME = "my_pref";
	private static final String KEY_GUIDE_ACTIVITY = "guide_activity";
	
	/**
	 * These are message what codes read by mHandler, not delays; the delays are given where the
	 * messages are sent in onCreate.
	 */
	private static final int SWITCH_MAINACTIVITY = 3000;//进入主界面  
	private static final int SWITCH_GUIDACTIVITY = 3001;//启动App第一次进入的界面  
	/**
	 * Static, so it lives as long as the process: once set, every later splash start skips the
	 * delay and the guide check.
	 */
	public static boolean isRun = false;

	/**
	 * Each case starts its target screen and finishes the splash, so pressing back from the target
	 * does not return here.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case SWITCH_MAINACTIVITY:
				Intent mIntent = new Intent();
				mIntent.setClass(SplashActivity.this, IndexActivity.class);
				SplashActivity.this.startActivity(mIntent);
				SplashActivity.this.finish();
				break;

			case SWITCH_GUIDACTIVITY:
				mIntent = new Intent();
				mIntent.setClass(SplashActivity.this, LoginBannerActivity.class);
				SplashActivity.this.startActivity(mIntent);
				SplashActivity.this.finish();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		//将赛事列表缓存在手机
		new Thread() {
			public void run() {
				try {
					FileCache.saveLeagueList(SplashActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
		ReNameHelper.init();
		
		if (isRun) {
			Intent mIntent = new Intent();
			mIntent.setClass(this, IndexActivity.class);
			startActivity(mIntent);
			finish();
		} else {
			isRun = true;
			boolean mFirst = isFirstEnter(SplashActivity.this,
					SplashActivity.this.getClass().getName());
			if (mFirst) {
				// The flag is written before the delayed message is sent, so the guide screen is
				// chosen only once even if this start is cut short; commit writes it
				// synchronously.
				SharedPreferences sp = getSharedPreferences(
						SHAREDPREFERENCES_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString(KEY_GUIDE_ACTIVITY, "false");
				editor.commit();
				mHandler.sendEmptyMessageDelayed(SWITCH_GUIDACTIVITY, 1500);
			} else {
				mHandler.sendEmptyMessageDelayed(SWITCH_MAINACTIVITY, 3000);
			}
		}
	}

	/**
	 * The className argument is only checked for null or empty; the lookup always uses the fixed
	 * KEY_GUIDE_ACTIVITY. A missing key reads as "", which is not "false", so it returns true. A
	 * stored "FALSE" or "false" returns false, and a null context also returns false.
	 */
	private boolean isFirstEnter(Context context, String className) {

		if (context == null || className == null
				|| "".equalsIgnoreCase(className))
			return false;
		String mResultStr = context.getSharedPreferences(SHAREDPREFERENCES_NAME,
				MODE_PRIVATE).getString(KEY_GUIDE_ACTIVITY, "");

		if (mResultStr.equalsIgnoreCase("false"))
			return false;
		else
			return true;
	}

}
