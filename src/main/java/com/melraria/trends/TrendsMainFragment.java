/*
 * Hosts two tabs, the office trends page and the nearby trends page, in a ViewPager that is kept
 * in step with a RadioGroup. initView looks both widgets up in the activity's view hierarchy and
 * builds the pages at indexes 0 and 1. It installs a listener on each side that moves the other
 * side. The shared ischecked flag is set while one listener drives the other, so an echoed
 * callback is skipped.
 */
package com.melraria.trends;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.util.FragmentViewPagerAdapter;
import com.zenrovex.football.R;

import java.util.ArrayList;

public class TrendsMainFragment extends Fragment implements Runnable {
	Activity mActivity;
	RadioGroup trendsMenu;
	ViewPager viewPager;
	ArrayList<Fragment> pageViews;
	// Guards against the pager and the radio group re-triggering each other
	boolean ischecked = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_trends_main, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView() {
		 mActivity = getActivity();
		trendsMenu = (RadioGroup) mActivity.findViewById(R.id.trendsMenu);
		viewPager = (ViewPager) mActivity.findViewById(R.id.trends_guidePages);
		pageViews = new ArrayList<Fragment>();
		Fragment office = new OfficeTrendsFragment();
		Fragment near = new NearTrendsFragment();

		pageViews.add(office);
		pageViews.add(near);
		FragmentViewPagerAdapter fragPageAdapter = new FragmentViewPagerAdapter(
				getActivity().getSupportFragmentManager(), viewPager, pageViews);
		fragPageAdapter
				.setOnExtraPageChangeListener(new FragmentViewPagerAdapter.OnExtraPageChangeListener() {

					@Override
					public void onExtraPageSelected(int position) {
						// Example: checking rbNear calls setCurrentItem(1); if that page change is
						// reported back here while ischecked is still true, the radio check is
						// skipped.
						if (!ischecked) {
							ischecked = true;
							switch (position) {
							case 0:
								trendsMenu.check(R.id.rbOffice);
								break;
							case 1:
								trendsMenu.check(R.id.rbNear);
								break;

							}
						}
						// Reset after every callback, whether or not it acted, so the next user
						// action is handled.
						ischecked = false;
					}
				});

		trendsMenu
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkId) {
						if (!ischecked) {
							ischecked = true;
							switch (checkId) {
							case R.id.rbOffice:
								viewPager.setCurrentItem(0);
								break;
							case R.id.rbNear:
								viewPager.setCurrentItem(1);
								break;
							}
						}
						ischecked = false;
					}
				});

		// Selects the office tab at start. RadioGroup ignores a check of the id that is already
		// checked, so the pager is only moved if rbOffice was not checked yet.
		trendsMenu.check(R.id.rbOffice);
	}
	
	@Override
	public void run() {
	}
}
