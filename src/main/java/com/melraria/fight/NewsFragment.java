/*
 * Shows a news list per league, with a horizontal row of league tabs, pull-to-refresh for newer
 * items and load-more for older ones. League tabs come from FileCache or, if nothing is cached,
 * from a ServerCompetition request answered in OnGetLeagueList. Checking a tab resets the paging
 * state and requests the first page; refresh asks for items newer than MAX_ID and load-more asks
 * for items older than MIN_ID. OnGetList merges each reply into mNewsData, prepending on refresh
 * and appending otherwise, widens the id range and copies click and reply counts from clickList.
 */
package com.melraria.fight;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quasatro.api.MyService;
import com.quasatro.api.ServerCompetition;
import com.quasatro.api.ServerNews;
import com.base.BaseFragment;
import com.base.WebActivity;
import com.bean.League;
import com.bean.News;
import com.bean.Replay;
import com.data.adapter.NewsListViewAdapter;
import com.util.FileCache;
import com.view.RTPullListView;
import com.zenrovex.football.R;

import java.util.ArrayList;

/**
 * 新闻
 */
public class NewsFragment extends BaseFragment implements
ServerCompetition.OnRequestCompetitionListener, ServerNews.OnRequestNewsListener {
	ServerCompetition scApi;
	ServerNews snApi;
	RadioGroup rg_league;
	RTPullListView lv_list;
	ArrayList<News> mNewsData;
	NewsListViewAdapter adapter;
	LinearLayout ll_prog;
	ProgressBar progressBar;
	TextView tip;
 	HorizontalScrollView scrollView;
 	String Pid;
 	/**
 	 * Highest and lowest news ids loaded so far for the selected league; -1 means nothing loaded
 	 * yet.
 	 */
 	int MAX_ID = -1, MIN_ID = -1;
	/**
	 * isLast is true while a pull-to-refresh reply is pending, so OnGetList prepends; isOver is
	 * true while a load-more is pending and is passed to onLoadComplete.
	 */
	boolean isLast = false, isOver = false;
 	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_fight_news, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		scApi = new ServerCompetition();
		scApi.addListener(this);
		snApi = new ServerNews();
		snApi.addListener(this);
		
		initView();
	}

	private void initView() {
		tip = (TextView) getView().findViewById(R.id.tip);
		ll_prog = (LinearLayout) getView().findViewById(R.id.ll_prog);
		progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
		rg_league = (RadioGroup) getView().findViewById(R.id.rg_league);
		lv_list = (RTPullListView) getView().findViewById(R.id.lv_list);
		scrollView = (HorizontalScrollView) getView().findViewById(R.id.scrollview);
		
		// Message 100 builds the league tabs from the cache or requests them.
		mHandler.sendEmptyMessage(100);

		Display d = getActivity().getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();  
		d.getMetrics(dm);  
		// Half the screen width, used to centre the checked tab.
		final int screenHalf=d.getWidth()/2;

		rg_league.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int scrollX = scrollView.getScrollX();
				RadioButton rb = (RadioButton) getView().findViewById(checkedId);
				int left = rb.getLeft();
				int leftScreen=left-scrollX;
				// Scrolls so the tab's left edge lands at mid-screen: with left 600, scrollX 200
				// and screenHalf 360, leftScreen is 400 and the row scrolls by 40.
				scrollView.smoothScrollBy(leftScreen-screenHalf, 0);
				// 重置
				MAX_ID = -1;
				MIN_ID = -1;
				isOver = false;
				lv_list.onLoadComplete(false);
				
				if(mNewsData!=null){
					mNewsData.clear();
				}
				
				// The tag holds the league id set in initRadioGroup.
				Pid = ((RadioButton) group.findViewById(checkedId)).getTag().toString();
				snApi.getList(MIN_ID, Pid);
			}
		});

		if (mNewsData == null) {
			mNewsData = new ArrayList<News>();
		}
		if (adapter == null) {
			adapter = new NewsListViewAdapter(getActivity(), mNewsData);
		}
		lv_list.setAdapter(adapter);
		lv_list.setonRefreshListener(new RTPullListView.OnRefreshListener() {
			public void onRefresh() {
				// Set before the request so OnGetList inserts the newer items at the top.
				isLast = true;
				snApi.getLastList(MAX_ID, MIN_ID, Pid);
			}
		});
		lv_list.setonLoadListener(new RTPullListView.OnLoadListener() {
			public void onLoad() {
				isOver = true;
				snApi.getList(MIN_ID, Pid);
 			}
		});
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				Intent intent = new Intent(getActivity(), WebActivity.class);
				intent.putExtra("type", "news");
				// List positions are one ahead of mNewsData, so position 1 opens the first item.
				intent.putExtra("data", mNewsData.get(index-1));
				startActivityForResult(intent, 100);
			}
		});

		mHandler.sendEmptyMessage(200);
	}
	
	/**
	 * Only message 100 has an action; it uses the cached league list when present, otherwise it
	 * requests it and waits for OnGetLeagueList.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 100: // 显示联赛列表
				ArrayList<League> leagueData = FileCache
						.getLeagueList(getActivity());
				if (leagueData != null) {
					initRadioGroup(leagueData);
				} else {
					scApi.getLeagueList();
					MyService.getInstance().submit(scApi);
				}
				break;
			default:
				break;
			}
		}
	};
	
	private void initRadioGroup(ArrayList<League> list){
		rg_league.removeAllViews();
		for (int index = 0; index < list.size(); index++) {
			RadioButton rb = (RadioButton) LayoutInflater.from(getActivity())
					.inflate(R.layout.tabmenu_radiobutton, null);
			rb.setText(list.get(index).getName());
			rb.setTag(list.get(index).getId());
			// Button ids are 0 to n-1, which the checked-change listener uses to find the button.
			rb.setId(index);
			rg_league.addView(rb);
		}
		if (list.size() > 0) {
			((RadioButton) rg_league.getChildAt(0)).setChecked(true);
		}
	}
	
	@Override
	public void OnGetLeagueList(int code, ArrayList<League> data) {
		if (code==0 && data!=null) {
			initRadioGroup(data);
		}
	}
	
	@Override
	public void OnGetList(int code, int maxId, int minId,
			ArrayList<News> data, ArrayList<News> clickList) {
		
		// 2: list is refreshing
		if (lv_list.state==2) {
			lv_list.onRefreshComplete();
		}
		
		if(code==0){
			if (mNewsData == null) {
				mNewsData = new ArrayList<News>();
			}

			if (data!=null && data.size()>0) {
				// MIN_ID keeps the smallest non-negative minId seen: with MIN_ID 50, a reply with
				// 40 makes it 40, and one with 60 leaves it 50.
				if (minId >=0 ) {
					if(MIN_ID==-1){
						MIN_ID=minId;
					}else{
						MIN_ID=MIN_ID<=minId?MIN_ID:minId;
					}
				}
				
				if (maxId > MAX_ID) {
					MAX_ID = maxId;
				}
				 
				// Any reply with items clears isOver before onLoadComplete is called.
				isOver = false;
				
				for (int index = 0; index < data.size(); index++) {
					if (isLast) {
						// Each item is inserted at index 0 in turn, so a refresh reply a, b, c
						// ends up at the top as c, b, a.
						mNewsData.add(0, data.get(index));
					}else{
						mNewsData.add(data.get(index));
					}
				}
				
				lv_list.setVisibility(View.VISIBLE);
				ll_prog.setVisibility(View.GONE);
			}else{
				// An empty reply shows the tip only when nothing is listed yet.
				if (mNewsData.size()==0) {
					progressBar.setVisibility(View.GONE);
					tip.setText("暂无数据！");
					tip.setVisibility(View.VISIBLE);
				}
			}
			
			// Click and reply counts are copied onto every listed item whose id matches an entry
			// in clickList.
			if (clickList!=null && clickList.size()>0 && mNewsData.size()>0) {
				for (int index = 0; index < mNewsData.size(); index++) {
					for (int count = 0; count < clickList.size(); count++) {
						if (mNewsData.get(index).getId()==clickList.get(count).getId()) {
							mNewsData.get(index).setClickcount(clickList.get(count).getClickcount());
							mNewsData.get(index).setReplaycount(clickList.get(count).getReplaycount());
						}
					}
				}
			}
			
			adapter.notifyDataSetChanged();
		}
		// Cleared on every reply, failed ones too, so a later load-more appends.
		isLast = false;
		lv_list.onLoadComplete(isOver);
	}

	@Override
	public void OnGood(int code) {
		
	}

	@Override
	public void OnGetReplay(int code, int maxId, int minId,
			ArrayList<Replay> data) {
		
	}

	@Override
	public void OnReplay(int code) {
		
	}

	@Override
	public void OnGetModel(int code, News data) {
		
	}
}
