/*
 * Hosts the main screen, where a bottom radio group swaps one of five fragments into the content
 * area and a right-hand sliding menu holds RightMenuFragment. onCreate initialises the messaging
 * API, registers the delegate, starts location updates and then calls InitView. InitView builds
 * the menu, wires the tabs and selects the home tab. When a name and password are stored, it also
 * starts an automatic login through a background service. The user field follows the login, logout
 * and profile-change callbacks and is pushed to the side menu on login and on every resume.
 */
package com.melraria.login;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.quasatro.api.ServerTrends;
import com.base.BaseActivity;
import com.bean.TaldelorUserProxy;
import com.melraria.fight.FightMainFragment;
import com.melraria.home.HomeMainFragment;
import com.melraria.home.RightMenuFragment;
import com.melraria.quanzi.QuanZiMainFragment;
import com.melraria.team.TeamMainActivity;
import com.melraria.trends.TrendsMainFragment;
import com.taldelor.TaldelorService;
import com.taldelor.MyApplication;
import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorDelegate;
import com.taldelor.api.TaldelorGroup;
import com.taldelor.api.TaldelorMessage;
import com.taldelor.api.TaldelorNotify;
import com.taldelor.api.TaldelorNotifyType;
import com.taldelor.api.TaldelorUser;
import com.slidingmenu.lib.SlidingMenu;
import com.util.ProgressDialogUtil;
import com.util.ToastUtil;
import com.util.VersionUtil;
import com.zenrovex.football.R;

import java.lang.ref.WeakReference;

public class IndexActivity extends BaseActivity implements ServerTrends.OnRequestTrends {

	/**
	 * Name of the private shared-preferences file that getUser reads the stored name, password and
	 * "reb" value from.
	 */
	public static final String CONFIG = "login_config";
	/**
	 * Static and reassigned by each addMenu call; showMenu and onKeyDown both reach the menu
	 * through it.
	 */
	public static SlidingMenu menu;
	RadioGroup radioGroup;
	RightMenuFragment frgRight;
	TaldelorUserProxy user;
	TaldelorAPI api = TaldelorAPI.getInstance();
	/**
	 * Last selected tab, numbered 1 to 5 in the order of the switch cases; static, so every
	 * instance shares it.
	 */
	private static int fragFlag = 1;

	/**
	 * Set by select before a tab is checked and handed to the fight tab, which then resets it to
	 * -1 so later switches don't carry it over.
	 */
	int nextId;

	TaldelorDelegate mDelegate = new TaldelorDelegate() {
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int code = msg.what;
			}
		};

		@Override
		public void onLogin(int code, TaldelorUser loginUser) {
			// Closes the progress dialog that InitView shows when auto-login starts, then wraps
			// the user and refreshes the side menu once it exists.
			ProgressDialogUtil.dismiss();
			user = new TaldelorUserProxy(loginUser);
			if (frgRight != null) {
				frgRight.initLoginView(user);
			}
		}

		@Override
		public void onLogout(int code) {
			user = null;
		}

		@Override
		public void onModifyUserInfo(int code, TaldelorUser modifiedUser) {
			// Only result code 0 replaces the cached user; the side menu is not refreshed here, so
			// new details appear on the next onResume.
			if (code == 0) {
				user = new TaldelorUserProxy(modifiedUser);
			}
		}

		@Override
		public void onReceiveNotify(TaldelorNotify notify) {
			// Only join-group replies are handled (not notices marked "information_notify:", such as
			// a kick), and their sender is the group. On approval the
			// group is joined and a greeting is sent under the nickname, or under the account name
			// when the nickname is null or empty.
			if (notify.getType() == TaldelorNotifyType.JoinGroupReply && !notify.getText().startsWith("information_notify:")) {
				TaldelorGroup group = (TaldelorGroup) notify.getFrom();
				if (notify.isAgree()) {
					ToastUtil.show(IndexActivity.this, "成功加入球队"+group.getName());
					api.joinGroup(group);
					TaldelorUser my = api.getLoginUser();
					TaldelorMessage message = TaldelorMessage
							.createTextMessage(
									my,
									group,
									"大家好,我是"
											+ (my.getNickname() != null
													&& !"".equals(my
															.getNickname()) ? my
													.getNickname() : my
													.getName())
											+ ",刚刚加入球队,请多多关照!");
					api.sendMessage(message);
				} else {
					ToastUtil.show(IndexActivity.this, "球队" + group.getName()
							+ "没有同意您的入队申请.");
				}
			}
		}
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		// The API is initialised before the listener is added and before isOnline is queried, so
		// both act on the initialised instance.
		api.init(getBaseContext(), "YOUR_TALDELOR_APP_KEY");
		clearNotify();
		api.addListener(mDelegate);
		ServerTrends stApi = new ServerTrends(this);
		stApi.addListener(this);
		stApi.getLast();
		int code = api.isOnline();
		// As elsewhere, 1 means logged in; the user is cached now so the first onResume can show
		// it in the side menu.
		if (code == 1) {
			user = new TaldelorUserProxy(api.getLoginUser());
		}
		// The location client belongs to the application; the options ask for high accuracy with
		// GPS, bd09ll coordinates, addresses and a scan span of 1000.
		mLocationClient = ((MyApplication) getApplication()).mLocationClient;
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		int span = 1000;
		option.setOpenGps(true);
		option.setScanSpan(span);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		InitView();
	}

	/**
	 * Cancels one fixed notification id, so a pending notification of the app is cleared whenever
	 * this screen is created.
	 */
	private void clearNotify() {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(7788);

	}

	/**
	 * Stores sid for the fight tab and then checks button rid, which fires the tab listener; if
	 * rid is already checked, no change fires and sid waits for the next switch to the fight tab.
	 */
	public void select(int rid, int sid) {
		nextId = sid;
		RadioButton btn = (RadioButton) radioGroup.findViewById(rid);
		btn.setChecked(true);
	}

	public MyHandler handler;

	private void InitView() {
		addMenu();
		handler = new MyHandler(this);
		radioGroup = (RadioGroup) findViewById(R.id.menu);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						Fragment frgMain = null;
						FragmentTransaction action;
						FragmentManager manager;
						Bundle args = new Bundle();
						// Built on every switch with the current nextId, but only the fight tab
						// uses these arguments.
						args.putInt("nextId", nextId);
						// Drops any pending handler messages before each tab switch.
						handler.removeCallbacksAndMessages(null);
						switch (checkedId) {
						case R.id.rbQiuDui:
							// Only the home tab leaves the sliding menu draggable from the edge;
							// the other tabs set TOUCHMODE_NONE, so there the menu opens only
							// through showMenu.
							menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
							fragFlag = 1;
							handler.removeCallbacksAndMessages(null);

							manager = getSupportFragmentManager();
							action = manager.beginTransaction();
							TeamMainActivity frgTeam = new TeamMainActivity();
							action.replace(R.id.content, frgTeam, null);
							// commitAllowingStateLoss lets the swap go through even after the
							// state has been saved, at the cost of losing it if the activity is
							// later restored.
							action.commitAllowingStateLoss();
							break;
						case R.id.rbQuanZi:
							menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
							fragFlag = 2;
							handler.removeCallbacksAndMessages(null);
							QuanZiMainFragment frgQuanZi = new QuanZiMainFragment();
							manager = getSupportFragmentManager();
							action = manager.beginTransaction();
							action.replace(R.id.content, frgQuanZi, null);
							action.commitAllowingStateLoss();
							break;
						case R.id.rdbZhuYe:
							fragFlag = 3;
							menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
							frgMain = new HomeMainFragment(IndexActivity.this);
							manager = getSupportFragmentManager();
							action = manager.beginTransaction();
							action.replace(R.id.content, frgMain, null);
							action.commitAllowingStateLoss();
							break;
						case R.id.rbDuiZhan:
							fragFlag = 4;
							menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
							handler.removeCallbacksAndMessages(null);
							// The fight fragment receives nextId both through its constructor and
							// through args.
							FightMainFragment frgFight = new FightMainFragment(
									nextId);
							manager = getSupportFragmentManager();
							action = manager.beginTransaction();
							frgFight.setArguments(args);
							action.replace(R.id.content, frgFight, null);
							action.commitAllowingStateLoss();
							nextId = -1;
							break;
						case R.id.rbDdongTai:
							fragFlag = 5;
							menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
							handler.removeCallbacksAndMessages(null);

							TrendsMainFragment frgTrends = new TrendsMainFragment();
							manager = getSupportFragmentManager();
							action = manager.beginTransaction();
							action.replace(R.id.content, frgTrends, null);
							action.commitAllowingStateLoss();

							break;
						default:
							break;

						}
					}
				});

		((RadioButton) radioGroup.findViewById(R.id.rdbZhuYe)).setChecked(true);
		radioGroup.check(R.id.rdbZhuYe);
		new VersionUtil(this, false).checkVersion();

		// Log in automatically when a user name and a password have been stored
		Intent intent = new Intent(getBaseContext(), TaldelorService.class);
		// Only the name is put on the service intent, and the service starts only when both the
		// stored name and password are non-empty; onLogin closes the dialog shown here.
		intent.setAction("gotyeim.login");

		String[] user = getUser(this);
		String hasUserName = user[0];

		if (hasUserName != null && !hasUserName.equals("") && user[1] != null && !user[1].equals("")) {
			intent.putExtra("name", hasUserName);
			ProgressDialogUtil.show(this);
			startService(intent);
		}
	}

	/**
	 * Returns an array of three: name and password, null when not stored, and "reb", which
	 * defaults to "1".
	 */
	public static String[] getUser(Context context) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(
				CONFIG, Context.MODE_PRIVATE);
		String name = mSharedPreferences.getString("username", null);
		String password = mSharedPreferences.getString("password", null);
		String reb = mSharedPreferences.getString("reb", "1");
		String user[] = { name, password, reb };
		return user;
	}

	private void addMenu() {
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.RIGHT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		// Menu width is the display width in pixels minus 120; a 1080-pixel screen gives a
		// 960-pixel menu and leaves a 120-pixel strip of content visible.
		menu.setBehindWidth(this.getWindowManager().getDefaultDisplay()
				.getWidth() - 120);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

		FrameLayout menu_contenter = (FrameLayout) this.getLayoutInflater()
				.inflate(R.layout.home_right_content, null);
		// The menu layout is set before the fragment transaction, so right_content exists when
		// frgRight is placed into it.
		menu.setMenu(menu_contenter);
		frgRight = new RightMenuFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.right_content, frgRight)
				.commitAllowingStateLoss();

	}

	public void showMenu() {
		IndexActivity.menu.toggle();
	}

	@Override
	public void onResume() {
		if (frgRight != null) {
			// Pushes the cached user on every resume; null shows the not-logged-in name and the
			// default icon.
			frgRight.initLoginView(user);
		}
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes an open menu first; otherwise it asks for confirmation, where the
			// positive button finishes the activity and the negative one only closes the dialog.
			if (menu.isMenuShowing()) {
				menu.toggle();
			} else {
				new AlertDialog.Builder(this)
						.setMessage("\r\n确定退出吗?\r\n")
						.setTitle("提示")
						.setPositiveButton("退出",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										IndexActivity.this.finish();
									}
								})
						.setNegativeButton("还想耍会", null).create().show();
			}
			// Returning without calling super keeps the activity's own back handling from running,
			// so only the branches above react to the back key.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	public static BDLocation location;
	public LocationClient mLocationClient;

	@Override
	public void onDestroy() {
		// Matches the addListener call in onCreate, so the API stops calling this activity's
		// delegate once it is destroyed.
		TaldelorAPI.getInstance().removeListener(mDelegate);
		super.onDestroy();
	}

	/**
	 * Holds the activity only through a WeakReference, so queued messages don't keep a finished
	 * activity reachable.
	 */
	public static class MyHandler extends Handler {
		private WeakReference<IndexActivity> mOuter;

		public MyHandler(IndexActivity mOutActivity) {
			mOuter = new WeakReference<IndexActivity>(mOutActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			IndexActivity mOuterActivity = mOuter.get();
			if (mOuterActivity != null) {
				int what = msg.arg1;
			}

		}
	}

	@Override
	public void OnNewTrends(int newTrendsId) {

	}
}
