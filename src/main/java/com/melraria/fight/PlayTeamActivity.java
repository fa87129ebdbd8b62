/*
 * Shows one team's details. onCreate reads the team id from the launching intent, registers the
 * activity as a listener on a new ServerMatch, and initView submits a team request through
 * MyService. OnGetBallTeam is the only callback here with a body: it fills the header views and
 * only then builds the two pages, so the pager has no adapter until a successful reply. The radio
 * group and the pager mirror each other's selection, and the shared ischecked flag keeps one from
 * re-driving the other.
 */
package com.melraria.fight;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quasatro.api.MyService;
import com.quasatro.api.ServerMatch;
import com.base.BaseActivity;
import com.bean.BallTeam;
import com.bean.Match;
import com.bean.MatchEvent;
import com.bean.MatchLive;
import com.bean.MatchLocalPlayer;
import com.bean.MatchPlayer;
import com.bean.MatchPlayerData;
import com.bean.MatchSeason;
import com.bean.MatchStage;
import com.bean.MatchStageItem;
import com.util.FragmentViewPagerAdapter;
import com.util.ToastUtil;
import com.zenrovex.football.R;
import com.zhy.utils.ImageLoader;

import java.util.ArrayList;

/**
 * 球队
 */
public class PlayTeamActivity extends BaseActivity implements ServerMatch.OnRequestMatchListener{

	/**
	 * Team id from the intent extra "id". It is passed unchanged to the team request and to both
	 * page fragments, so a missing extra gives null everywhere.
	 */
	String mId;
	ServerMatch smApi;
	ImageView img;
	TextView txt_name;
	TextView txt_country;
	TextView txt_city;
	TextView txt_cc;
	TextView txt_sort;
	ViewPager viewPager;
	RadioGroup rg_item;
	ArrayList<Fragment> pageViews;
	FragmentViewPagerAdapter adapter;
	/**
	 * Re-entry guard shared by the radio listener and the page listener; it is true only while one
	 * of them is running its switch.
	 */
	boolean ischecked=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_team);
		smApi=new ServerMatch();
		smApi.addListener(this);
		mId=getIntent().getStringExtra("id");
		initView();
	}
	private void initView(){
		ToastUtil.back(this,	findViewById(R.id.btn_back));
		img=(ImageView)findViewById(R.id.img);
		txt_name=(TextView)findViewById(R.id.txt_name);
		txt_country=(TextView)findViewById(R.id.txt_country);
		txt_city=(TextView)findViewById(R.id.txt_city);
		txt_cc=(TextView)findViewById(R.id.txt_cc);
		txt_sort=(TextView)findViewById(R.id.txt_sort);
		viewPager = (ViewPager) findViewById(R.id.fight_matchPages);
		rg_item=(RadioGroup)findViewById(R.id.rg_item);
		rg_item.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// If moving the pager calls back into the page listener before this handler ends,
				// the flag is still true, so that nested call skips its rg_item.check and does not
				// fire this listener again. Unknown ids fall to default and leave the page as it
				// is.
				if(!ischecked){
					ischecked=true;
					switch (checkedId) {
					case R.id.rbEvent:
						//0
						viewPager.setCurrentItem(0);
						break;
					
					case R.id.rbPlayer:
						//1
						viewPager.setCurrentItem(1);
						break;
	
					default:
						break;
					}
				}
				// Reset even after a nested call, so the next user action is never blocked.
				ischecked=false;
			}
		});
		// Only the request is sent here; the views are filled later, in OnGetBallTeam.
		smApi.getPlayTeam(mId);
		MyService.getInstance().submit(smApi);
	}
	@Override
	public void OnGetStageItem(int code, int id,
			ArrayList<MatchStageItem> msi) {
		
	}
	@Override
	public void OnGetMatch(int code, ArrayList<Match> matchs) {
		
	}
	@Override
	public void OnGetScoreList(int code, int dp, ArrayList<MatchStage> ms) {
		
	}
	@Override
	public void OnGetGaolList(int code, ArrayList<MatchPlayerData> mpd) {
	
	}
	@Override
	public void OnGetAssistList(int code, ArrayList<MatchPlayerData> mpd) {
		
	}
	@Override
	public void OnGetBallTeam(int code, BallTeam bt) {
		// Any non-zero code leaves the header at its layout defaults and creates no pages.
		if(code==0){
			txt_cc.setText(bt.getBallpark()+" / "+"容量:"+bt.getCpacount());
			// The city is written only when present, so a null or empty value keeps the view's
			// existing text instead of showing "null".
			if(bt.getCity()!=null && !bt.getCity().equals("")){
				txt_city.setText(bt.getCity());
			}
			txt_country.setText(bt.getBuild()+" / "+bt.getCountry());
			txt_name.setText(bt.getSname());
			// For example, rank 3 and score 40 give "<lname> / 排名:3 / 积分:40", where the labels
			// mean ranking and points.
			txt_sort.setText(bt.getLname()+" / "+"排名:"+bt.getRanking()+" / "+"积分:"+bt.getScore());
			ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(bt.getLogo(),img);
			pageViews = new ArrayList<Fragment>();
			Fragment scheduleFragment=new PlayerTeamScheduleFragment(mId);//赛程
			// The team's lid becomes a string by concatenation. The page order here (schedule at
			// 0, players at 1) must match the indices used by both listeners.
			Fragment playerFragment=new PlayTeamPlayerFragment(mId,bt.getLid()+"");//球员
			pageViews.add(scheduleFragment);
			pageViews.add(playerFragment);
			adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), viewPager,
					pageViews);
			adapter.setOnExtraPageChangeListener(new FragmentViewPagerAdapter.OnExtraPageChangeListener() {
				
				@Override
				public void onExtraPageSelected(int position) {
					if(!ischecked){
						ischecked=true;
						switch (position) {
						case 0:
							rg_item.check(R.id.rbEvent);
							break;
						case 1:
							rg_item.check(R.id.rbPlayer);
							break;

						default:
							break;
						}
					}
					ischecked=false;
				}
			});
			((RadioButton)rg_item.getChildAt(0)).setChecked(true);
		
		}
	}
	@Override
	public void OnGetPlayer(int code, ArrayList<MatchPlayer> mp) {
		
	}
	@Override
	public void OnGetPlayerDetail(int code, MatchPlayer mp) {
		
	}
	@Override
	public void OnGetPlayerData(int code, ArrayList<MatchPlayerData> mpd) {
		
	}
	@Override
	public void OnGetMatchEvent(int code, ArrayList<MatchEvent> listME) {
		
	}
	@Override
	public void OnGetMatchPlayer(int code, ArrayList<MatchLocalPlayer> list) {
		
	}
	@Override
	public void OnGetMatchLive(int code, ArrayList<MatchLive> mlList) {
		
	}
	@Override
	public void OnGetSeason(int code, ArrayList<MatchSeason> msList) {
		
	}

}
