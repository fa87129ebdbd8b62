/*
 * Home screen fragment: it loads banners from ServerHome, shows them in an auto-scrolling
 * ViewPager with dot indicators, and routes taps on the menu tiles. onActivityCreated registers
 * this fragment as the ServerHome listener and submits the request to MyService. OnGetHomeBanner
 * stores the result and posts message 0 to the handler, which builds the pager in initBanner.
 * Message 1 drives auto-scroll: each one advances a page and schedules the next one TIME ms later.
 * onPause drops pending messages and sets isPause, onResume restarts the timer, and any page
 * change restarts it too, so the countdown runs from the latest page.
 */
package com.melraria.home;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quasatro.api.MyService;
import com.quasatro.api.ServerHome;
import com.quasatro.api.ServerHome.OnRequestServerHome;
import com.base.BannerFragment;
import com.base.BaseFragment;
import com.bean.Banner;
import com.melraria.login.IndexActivity;
import com.melraria.login.LoginGuideActivity;
import com.melraria.team.FriendSituationActivity;
import com.melraria.team.NearActivity;
import com.taldelor.api.TaldelorAPI;
import com.util.FragmentViewPagerAdapter;
import com.util.FragmentViewPagerAdapter.OnExtraPageChangeListener;
import com.view.FixedSpeedScroller;
import com.zenrovex.football.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class HomeMainFragment extends BaseFragment implements OnClickListener,OnRequestServerHome {

	/**
	 * Menu tiles, looked up in the hosting activity's layout rather than in this fragment's view.
	 */
	LinearLayout ll_1, ll_2, ll_3, ll_4, ll_6, ll_5;
	public static final String CONFIG = "home_config";
	FragmentActivity activity;
	LinearLayout linearLayout2;
	LinearLayout viewGroup;
	LinearLayout ll_prog;
	TextView tip;

	ProgressDialog dialog;

	ProgressBar progressBar;
	ServerHome shApi;
	
	/**
	 * Used when the system re-creates the fragment. indexAct, which the ll_1 and ll_2 clicks use,
	 * is then taken from the hosting activity in onActivityCreated.
	 */
	public HomeMainFragment() {
	}

	/**
	 * The activity stored here is replaced by the hosting activity in onActivityCreated.
	 */
	public HomeMainFragment(IndexActivity indexAct) {
		this.indexAct = indexAct;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_home_main, container, false);
	}

	/**
	 * Saves nothing, and does not call the base class.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		shApi = new ServerHome();
		shApi.addListener(this);
		activity = getActivity();
		indexAct = (IndexActivity) getActivity();
		ll_1 = (LinearLayout) getActivity().findViewById(R.id.ll_1);
		ll_1.setOnClickListener(this);
		ll_2 = (LinearLayout) getActivity().findViewById(R.id.ll_2);
		ll_2.setOnClickListener(this);
		ll_3 = (LinearLayout) getActivity().findViewById(R.id.ll_3);
		ll_3.setOnClickListener(this);
		ll_4 = (LinearLayout) getActivity().findViewById(R.id.ll_4);
		ll_4.setOnClickListener(this);
		ll_6 = (LinearLayout) getActivity().findViewById(R.id.ll_6);
		ll_6.setOnClickListener(this);
		ll_5 = (LinearLayout) getActivity().findViewById(R.id.ll_5);
		ll_5.setOnClickListener(this);
		linearLayout2 = (LinearLayout) getView().findViewById(R.id.linearLayout2);
		viewGroup = (LinearLayout) getView().findViewById(R.id.viewGroup);
		tip = (TextView) getView().findViewById(R.id.tip);
		ll_prog = (LinearLayout) getView().findViewById(R.id.ll_prog);
		progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
		ImageView option = (ImageView) getActivity().findViewById(R.id.option);
		option.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {
				((IndexActivity) getActivity()).showMenu();
			}
		});
		dialog = new ProgressDialog(getActivity());
		// The request runs through MyService; its result comes back in OnGetHomeBanner.
		MyService.getInstance().submit(shApi);
	}

	@Override
	public void onPause() {

		// isPause makes a message 1 skip both the page change and its own reschedule.
		isPause = true;
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		super.onPause();
	}

	@Override
	public void onResume() {

		// Pending messages are dropped first, so only one timer chain runs after resuming; the
		// first advance waits a full TIME.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler.sendEmptyMessageDelayed(1, TIME);
		}
		isPause = false;
		super.onResume();
	}

	// 对页面的初始化
	private ArrayList<Fragment> pageViews;
	private ImageView[] imageViews;
	private ViewPager viewPager;
	private ViewGroup viewPoints;
	List<Banner> banner = null;
	/**
	 * Delay between automatic page advances, in milliseconds.
	 */
	private int TIME = 5000;
	/**
	 * Page count reported by the server, used to wrap auto-scroll; -1 until a banner response
	 * arrives.
	 */
	int len = -1;
	boolean isPause = false;
	/**
	 * Created with no Looper argument, so messages are handled on the thread that created this
	 * fragment instance. Message 0 builds the banner pager, and message 1 advances one page.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				initBanner();
				break;
			case 1:
				try {
					if (viewPager != null && isPause == false) {
						int currItem = viewPager.getCurrentItem();
						currItem++;
						// Wraps after the last page: with len 3, item 2 becomes 3, which equals
						// len, so it goes back to 0.
						if(currItem ==len ){
							currItem = 0;
						}
						viewPager.setCurrentItem(currItem, true);
						// Rescheduled only while not paused, so pausing ends the chain.
						handler.sendEmptyMessageDelayed(1, TIME);
					}
				} catch (Exception ex) {
					System.out.print(ex.getMessage());
				}
				break;
			default:
				break;
			}
		};
	};

	public TaldelorAPI api = TaldelorAPI.getInstance();

	@SuppressLint("NewApi")
	private void initBanner() {
		try {

			// pageViews is reused across calls; a later banner response rebuilds it from scratch.
			if (pageViews != null && pageViews.size() > 0) {
				pageViews.clear();
			} else {
				pageViews = new ArrayList<Fragment>();
			}
			BannerFragment frag;
			for (Banner b : banner) {
				frag = new BannerFragment();
				frag.SetBanner(b);
				pageViews.add(frag);
			}

			// One dot per banner page.
			imageViews = new ImageView[pageViews.size()];

			viewPoints = (ViewGroup) activity.findViewById(R.id.viewGroup);
			viewPager = (ViewPager) activity.findViewById(R.id.msg_guidePages);

			viewPoints.removeAllViews();
			for (int i = 0; i < pageViews.size(); i++) {
				ImageView imageView = new ImageView(activity);

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						16, 16);
				lp.setMargins(2, 0, 2, 0);
				imageView.setLayoutParams(lp);
				imageView.setPadding(35, 40, 35, 0);
				imageView.setLeft(20);

				imageViews[i] = imageView;

				// The first dot starts as point_nomal and the rest as point_focured;
				// onExtraPageSelected keeps this scheme, with the current page as point_nomal.
				if (i == 0) {
					imageViews[i].setBackgroundResource(R.drawable.point_nomal);
				} else {
					imageViews[i]
							.setBackgroundResource(R.drawable.point_focured);
				}

				viewPoints.addView(imageViews[i]);
			}

			// Replaces ViewPager's private scroller by reflection with a FixedSpeedScroller using
			// a linear interpolator; if the field is missing or cannot be set, the error is
			// ignored and the default scroller stays.
			try {
				Field mScroller = ViewPager.class
						.getDeclaredField("mScroller");
				mScroller.setAccessible(true);

				Interpolator sInterpolator = new LinearInterpolator();
				FixedSpeedScroller scroller = new FixedSpeedScroller(
						viewPager.getContext(), sInterpolator);
				mScroller.set(viewPager, scroller);
			} catch (NoSuchFieldException e) {
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			}

			FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(
					activity.getSupportFragmentManager(), viewPager, pageViews);
			adapter.setOnExtraPageChangeListener(new OnExtraPageChangeListener() {
				@Override
				public void onExtraPageSelected(int position) {
					try { 
						for (int i = 0; i < imageViews.length; i++) {
							// For position 2 of 3 pages, dot 2 becomes point_nomal and dots 0 and
							// 1 become point_focured.
							imageViews[position]
									.setBackgroundResource(R.drawable.point_nomal);
							if (position != i) {
								imageViews[i]
										.setBackgroundResource(R.drawable.point_focured);
							}
						}
					} catch (Exception ex) {
					}

					// Any page change, whether from a swipe or from auto-scroll, restarts the TIME
					// countdown.
					handler.removeCallbacksAndMessages(null);
					handler.sendEmptyMessageDelayed(1, TIME);
				}
			});
			// The first advance comes after 10 ms; each advance then schedules the next.
			handler.sendEmptyMessageDelayed(1, 10);
			// The banner area is shown and the progress bar hidden only after the pager has been
			// set up.
			viewGroup.setVisibility(View.VISIBLE);
			linearLayout2.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		} catch (Exception ex) {
			System.out.print(ex.getMessage());
		}
	}

	IndexActivity indexAct;

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) { 
		case R.id.ll_1:
			// ll_1 and ll_2 both pass rbDuiZhan to IndexActivity.select, with rbCompetition or
			// rbFight as the second id.
			indexAct.select(R.id.rbDuiZhan, R.id.rbCompetition);
			break;
		case R.id.ll_2:
			indexAct.select(R.id.rbDuiZhan, R.id.rbFight);
			break;
		case R.id.ll_3:
			// Any isOnline value other than 1 opens LoginGuideActivity instead of the target
			// screen; ll_4 below uses the same check.
			if (api.isOnline() != 1) {
				Intent login = new Intent(getActivity(),
						LoginGuideActivity.class);
				startActivity(login);
			} else {
				Intent intent = new Intent(getActivity(),
						FriendSituationActivity.class);
				intent.putExtra("search_type", 0);
				startActivity(intent);
			}
			break;
		case R.id.ll_4:// 附近
			if (api.isOnline() != 1) {
				Intent login = new Intent(getActivity(),
						LoginGuideActivity.class);
				startActivity(login);
			} else {
				Intent near = new Intent(getActivity(), NearActivity.class);
				startActivity(near);
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void OnGetHomeBanner(int code, int len, ArrayList<Banner> data) { 
		try {
			// A usable response needs code 0, a non-empty list and a positive len; len sets the
			// auto-scroll wrap point and is not checked against the list size.
			if (code == 0 && data != null && data.size() > 0 && len > 0) {
				this.len = len;
				banner = data;
				// Pager setup is posted to the handler instead of run here, so it happens on the
				// handler's thread.
				handler.sendEmptyMessage(0);
			} else {
				// Otherwise the banner area and the spinner are hidden and a no-data message is
				// shown.
				viewGroup.setVisibility(View.GONE);
				linearLayout2.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				tip.setText("暂无数据！");
				tip.setVisibility(View.VISIBLE);
			}
		} catch (Exception ex) {
			System.out.print(ex.getMessage());
		}
	}
}
