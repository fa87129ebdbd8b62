/*
 * Builds the guide pages in code from the PAGES array, one centred TextView per entry, and
 * switches the button label when the last page is reached. Pressing the button at any time opens
 * IndexActivity and closes the guide.
 */
package com.melraria.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenrovex.football.R;

/**
 * First-run guide that SplashActivity opens on the first launch: a few swipeable pages that
 * introduce the app. The button skips them, or on the last page starts, into IndexActivity.
 */
public class LoginBannerActivity extends Activity {

	/**
	 * The page count comes from this array's length; each entry's line break separates the page
	 * heading from its sentence.
	 */
	private static final String[] PAGES = { "约战\n找到对手，随时约一场球", "球队\n建立球队，和队友保持联系",
			"赛事\n联赛赛程、积分榜和射手榜" };

	ViewPager viewPager;
	Button btnStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login_banner);
		btnStart = (Button) findViewById(R.id.btn_start);
		viewPager = (ViewPager) findViewById(R.id.vp_banner);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// A new TextView is made each time the pager asks for a page, and destroyItem
				// removes it, so no page views are cached here.
				TextView page = new TextView(container.getContext());
				page.setGravity(Gravity.CENTER);
				page.setTextSize(22);
				page.setTextColor(0xffffffff);
				page.setText(PAGES[position]);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// With three pages, only index 2 shows 立即体验. Before the first page change, the
				// label is whatever the layout sets.
				btnStart.setText(position == PAGES.length - 1 ? "立即体验" : "跳过");
			}
		});
		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginBannerActivity.this, IndexActivity.class));
				// finish removes the guide from the back stack, so Back in IndexActivity does not
				// return here.
				finish();
			}
		});
	}
}
