/*
 * Shows a row of league tabs and, for the chosen league, a four-page ViewPager of stage, score,
 * goal and assist fragments kept in step with a second radio group. The league list comes from a
 * file cache or, if the cache has none, from a ServerCompetition request whose result arrives
 * through OnGetLeagueList. Checking a league rebuilds the four pages using that league's tag as
 * the id. The ischecked flag keeps the pager and tab listeners from re-triggering each other. A
 * handler message repeated every 100 ms re-syncs the tab with the pager's current page.
 */
package com.melraria.fight;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quasatro.api.MyService;
import com.quasatro.api.ServerCompetition;
import com.base.BaseFragment;
import com.bean.League;
import com.bean.News;
import com.util.FileCache;
import com.util.FragmentViewPagerAdapter;
import com.zenrovex.football.R;

import java.util.ArrayList;

public class CompetitionFragment extends BaseFragment implements
		ServerCompetition.OnRequestCompetitionListener {
	RadioGroup rg_item, rg_league;
	FragmentViewPagerAdapter adapter;
	ViewPager viewPager;
	ArrayList<Fragment> pageViews;
	ServerCompetition scApi;
	/**
	 * True while code is moving the pager or the tabs itself, so the matching listener skips its
	 * own update instead of echoing it back.
	 */
	boolean ischecked = false;
	/**
	 * Last pager page that the 200 message copied to rg_item; it lets the poll act only when the
	 * page has changed.
	 */
	int selectedIndex = 0;
	String Pid;
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// Message 100 is posted at the end of initView, so by the time it runs viewPager
				// and pageViews exist for the league listener that initRadioGroup triggers.
				ArrayList<League> leagueData = FileCache.getLeagueList(getActivity());
				if(leagueData != null){
					initRadioGroup(leagueData);
				}else{
					// With no cached list, the reply comes later through OnGetLeagueList.
					scApi.getLeagueList();
					MyService.getInstance().submit(scApi);
				}
				break;
			case 200:				
				// Example: if the user swipes from page 0 to page 2, the next poll sets
				// selectedIndex to 2 and checks rbGaol with ischecked set, so the tab listener
				// doesn't move the pager again.
				if(selectedIndex != viewPager.getCurrentItem()){
					selectedIndex = viewPager.getCurrentItem();
					ischecked = true;
					switch (selectedIndex) {
					case 0:						
						rg_item.check(R.id.rbStage);
						break;
					case 1:
						rg_item.check(R.id.rbScore);	
						break;
					case 2:
						rg_item.check(R.id.rbGaol);	
						break;
					case 3:
						rg_item.check(R.id.rbAssist);	
						break;
					default:
						break;
					}
					ischecked = false;
				}	
				// Reposts itself, so the poll repeats every 100 ms until
				// removeCallbacksAndMessages clears it.
				mHandler.sendEmptyMessageDelayed(200, 100);
				break;

			default:
				break;
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_fight_match, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		scApi = new ServerCompetition();
		scApi.addListener(this);
		initView();
	}

	// 此方法可被外部调用 设置viewpager当前页
	public void selectIndex(int index) {

		// Setting ischecked makes onExtraPageSelected skip the tab update; the 100 ms poll then
		// checks the matching tab.
		ischecked = true;
		viewPager.setCurrentItem(index);		
		ischecked = false;

	}

	@Override
	public void onDestroy() {
		// Removes the pending poll so the handler stops rescheduling itself after the fragment is
		// gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initView() {
		rg_item = (RadioGroup) getView().findViewById(R.id.rg_item);
		rg_league = (RadioGroup) getView().findViewById(R.id.rg_league);
		rg_league
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Stops the running poll before the pages are replaced; it is posted again
						// at the end of this method.
						mHandler.removeCallbacksAndMessages(null);
						RadioButton rbtn = (RadioButton) group
								.findViewById(checkedId);
						// The tag holds the league id that initRadioGroup stored on the button.
						Pid = rbtn.getTag().toString();
						pageViews.clear();

						Fragment stageFragment = new MatchStageFragement(Pid);
						Fragment scoreFragment = new MatchScoreFragment(Pid);
						Fragment goalFragment = new MatchGaolFragment(Pid);
						Fragment assistFragment = new MatchAssistFragment(Pid);
						pageViews.add(stageFragment);
						pageViews.add(scoreFragment);
						pageViews.add(goalFragment);
						pageViews.add(assistFragment);
						adapter = new FragmentViewPagerAdapter(
								getActivity().getSupportFragmentManager(),
								viewPager, pageViews);
						// Returns the tabs, and through the tab listener the pager, to the first
						// page for the new league.
						rg_item.check(R.id.rbStage);
						mHandler.sendEmptyMessageDelayed(200, 100);
					}
				});
		viewPager = (ViewPager) getView().findViewById(R.id.fight_matchPages);
		pageViews = new ArrayList<Fragment>();
		adapter = new FragmentViewPagerAdapter(
				getActivity().getSupportFragmentManager(), viewPager, pageViews);
		
		adapter.setOnExtraPageChangeListener(new FragmentViewPagerAdapter.OnExtraPageChangeListener() {

			@Override
			public void onExtraPageSelected(int position) {
				// 联动Radiogroup tab
				if (!ischecked) {
					ischecked = true;
					switch (position) {
					case 0:						
						rg_item.check(R.id.rbStage);
						break;
					case 1:
						rg_item.check(R.id.rbScore);	
						break;
					case 2:
						rg_item.check(R.id.rbGaol);	
						break;
					case 3:
						rg_item.check(R.id.rbAssist);	
						break;
					default:
						break;
					}	
					
				}
				ischecked = false;

			}
		});
		rg_item
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// 联动viewpager
						if (!ischecked) {
							ischecked = true;
							switch (checkedId) {
							case R.id.rbStage:
								viewPager.setCurrentItem(0);
								break;
							case R.id.rbScore:
								viewPager.setCurrentItem(1);
								break;
							case R.id.rbGaol:
								viewPager.setCurrentItem(2);
								break;
							case R.id.rbAssist:
								viewPager.setCurrentItem(3);
								break;

							default:
								break;
							}
						}
						ischecked = false;
					}
				});
		mHandler.sendEmptyMessage(100);
	}

	private void initRadioGroup(ArrayList<League> result) {
		rg_league.removeAllViews();
		for (int i = 0; i < result.size(); i++) {
			RadioButton rb = (RadioButton) LayoutInflater.from(getActivity())
					.inflate(R.layout.tabmenu_radiobutton, null);
			rb.setText(result.get(i).getName());
			rb.setTag(result.get(i).getId());
			// Button ids are list positions 0, 1, 2 and so on; checking the first child below
			// fires the rg_league listener, which builds the pages for that league.
			rb.setId(i);
			rg_league.addView(rb);
		}
		if (result.size() > 0) {
			((RadioButton) rg_league.getChildAt(0)).setChecked(true);
		}
	}

	@Override
	public void OnGetLeagueList(int code, ArrayList<League> result) {
		// Only code 0 with a non-null list rebuilds the league buttons.
		if (code == 0 && result != null) {
			initRadioGroup(result);
		}
	}

	/*
	 * 新闻数据适配器（空实现）
	 */
	class NewsListViewAdapter extends BaseAdapter {
		Context mContext;// 传入参数Context
		ArrayList<News> mData;// 传入新闻数据ArrayList<News>

		public NewsListViewAdapter(Context context, ArrayList<News> data) {
			this.mContext = context;
			this.mData = data;
		}

		@Override
		public int getCount() {
			// Reports no rows and builds no views, so a list using this adapter shows nothing
			// whatever data it is given.
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}
	}

}
