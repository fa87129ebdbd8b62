/*
 * Hosts four pages in a ViewPager under a RadioGroup of tabs and keeps the two in step: choosing a
 * tab moves the pager, and a page change checks the tab with the matching index. The ischecked
 * flag stops one listener's programmatic change from driving the other back while it runs. Both
 * views are looked up in the host activity, so initView works only once the activity's layout
 * contains them.
 */
package com.melraria.fight;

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

public class FightMainFragment extends Fragment implements Runnable {
	RadioGroup fightmenu;
	/**
	 * 指导页
	 */
	ViewPager viewPager;
	/**
	 * 页面列表
	 */
	ArrayList<Fragment> pageViews;
	/**
	 * 主页面Activity
	 */
	Activity mActivity;

	/**
	 * RadioButton id to check at start; -1 means rbGet.
	 */
	int select = -1;

	public FightMainFragment() {

	}

	public FightMainFragment(int id) {
		select = id;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 实例化一个根视图
		return inflater.inflate(R.layout.activity_fight_main, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		mActivity = getActivity();
		fightmenu = (RadioGroup) mActivity.findViewById(R.id.fightmenu);
		viewPager = (ViewPager) mActivity.findViewById(R.id.fight_guidePages);
		pageViews = new ArrayList<Fragment>();
		Fragment fightFrg = new FightListFragment(0);
		Fragment getFrg = new FightListFragment(1);
		Fragment compFrg = new CompetitionFragment();
		Fragment newsFrg = new NewsFragment();
		// Page order is the challenge list (type 1), then the weekly list (type 0), then the
		// competition page, then the league news. The tab mappings below depend on this order.
		pageViews.add(getFrg);
		pageViews.add(fightFrg);
		pageViews.add(compFrg);
		pageViews.add(newsFrg);
		FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(
				getActivity().getSupportFragmentManager(), viewPager, pageViews);
		adapter.setOnExtraPageChangeListener(new FragmentViewPagerAdapter.OnExtraPageChangeListener() {
			@Override
			public void onExtraPageSelected(int i) {
				// ischecked is true only while the tab listener is moving the pager, so a page
				// change fired from inside that call leaves the tabs alone.
				if (!ischecked) {
					ischecked = true;
					switch (i) {
					case 0:
						fightmenu.check(R.id.rbGet);
						break;
					case 1:
						fightmenu.check(R.id.rbCompetition);
						break;
					case 2:
						fightmenu.check(R.id.rbFight);
						break;
					case 3:
						fightmenu.check(R.id.rbNews);
						break;
					case 4:
						fightmenu.check(R.id.rbCaip);
						break;
					}
				}
				ischecked = false;
			}
		});
		fightmenu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Mirror of the pager listener: indexes 0 to 4 pair with the same tabs in both
				// directions.
				if (!ischecked) {
					ischecked = true;
					switch (checkedId) {
					case R.id.rbGet:
						viewPager.setCurrentItem(0);
						break;
					case R.id.rbCompetition:
						viewPager.setCurrentItem(1);
						break;
					case R.id.rbFight:
						viewPager.setCurrentItem(2);
						break;
					case R.id.rbNews:
						viewPager.setCurrentItem(3);
						break;
					case R.id.rbCaip:
						viewPager.setCurrentItem(4);
						break;
					}
				}
				ischecked = false;
			}
		});
		// Checking the start tab fires onCheckedChanged, which moves the pager. By default rbGet
		// selects page 0, the challenge list.
		int id = R.id.rbGet;
		if (select != -1) {
			id = select;
		}
		fightmenu.check(id);
	}

	/**
	 * Shared by both listeners and reset to false at the end of every callback, nested ones
	 * included.
	 */
	boolean ischecked = false;

	@Override
	public void run() {

	}

}
