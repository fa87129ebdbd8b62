/*
 * Hosts three notice pages (friend, team and match) in a ViewPager, with a RadioGroup whose
 * checked button picks the page. initView() builds the pages, binds them to the pager through
 * FragmentViewPagerAdapter, and then selects the friend tab.
 */
package com.melraria.team;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.base.BaseActivity;
import com.util.FragmentViewPagerAdapter;
import com.util.ToastUtil;
import com.zenrovex.football.R;

import java.util.ArrayList;

public class NoticeActivity extends BaseActivity {
	private ViewPager viewPager;
	private ArrayList<Fragment> pageViews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notice_main);
		initView();
	}


	private void initView() {
		ToastUtil.back(this,findViewById(R.id.btn_back));
		TextView atvNotice = (TextView) findViewById(R.id.activity_title);
		atvNotice.setText("通知");
		pageViews = new ArrayList<Fragment>();
		Fragment frgFriend = new NoticeFriendFragment();
		Fragment frgTeam = new NoticeTeamFragment();
		Fragment frgFight = new NoticeFightFragment();
		pageViews.add(frgFriend);
		pageViews.add(frgTeam);
		pageViews.add(frgFight);
		viewPager = (ViewPager) findViewById(R.id.msg_guidePages);
		RadioGroup rGroup = (RadioGroup) findViewById(R.id.rg_main);
		rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The page indexes follow the order the fragments were added: 0 friend, 1 team, 2
				// match. Reordering pageViews means changing these cases too.
				switch (checkedId) {
					case R.id.rb_notice_friend:
						viewPager.setCurrentItem(0);
						break;
					case R.id.rb_notice_team:
						viewPager.setCurrentItem(1);
						break;
					case R.id.rb_notice_fight:
						viewPager.setCurrentItem(2);
						break;
					default:
						break;
				}

			}
		});
		new FragmentViewPagerAdapter(getSupportFragmentManager(), viewPager,
				pageViews);
		// This is checked after the listener is set, so the listener fires and moves the pager to
		// page 0.
		rGroup.check(R.id.rb_notice_friend);
	}

}
