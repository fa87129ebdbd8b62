/*
 * Shows one player's profile. onCreate reads the player id from the "id" extra that
 * PlayTeamPlayerFragment puts in its intent, and initView submits a player request through
 * MyService. OnGetPlayerDetail is the only callback with a body: it fills the header and then
 * builds four PlayerDataFragment pages for that player. A four-button radio group and the pager
 * keep each other in step, and the shared ischecked flag stops one handler from triggering the
 * other.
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
 * 球员
 */
public class PlayerActivity extends BaseActivity implements ServerMatch.OnRequestMatchListener{

	/**
	 * Player id string, used only for the request; the pages take their id from the reply instead.
	 */
	String id;
	ServerMatch smApi;
	ViewPager viewPager;
	RadioGroup rg_item;
	ArrayList<Fragment> pageViews;
	FragmentViewPagerAdapter adapter;
	/**
	 * True only while one of the two selection handlers is inside its switch, so a handler called
	 * back from the other one does nothing.
	 */
	boolean ischecked=false;
	ImageView img;
	TextView txt_name;
	TextView txt_team_name;
	TextView txt_country;//国籍
	TextView txt_wh;//高/重
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);
		id=getIntent().getStringExtra("id");
		smApi=new ServerMatch();
		smApi.addListener(this);
		initView();
	}
	private void initView(){
		ToastUtil.back(this,	findViewById(R.id.btn_back));
		viewPager = (ViewPager) findViewById(R.id.fight_matchPages);
		img=(ImageView)findViewById(R.id.img);
		txt_name=(TextView)findViewById(R.id.txt_name);
		txt_team_name=(TextView)findViewById(R.id.txt_team_name);
		txt_country=(TextView)findViewById(R.id.txt_country);
		txt_wh=(TextView)findViewById(R.id.txt_wh);
		rg_item=(RadioGroup)findViewById(R.id.rg_item);
		rg_item.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Buttons rb1 to rb4 map to pages 0 to 3. This mapping and the one in
				// onExtraPageSelected must both match the page list built in OnGetPlayerDetail.
				if(!ischecked){
					ischecked=true;
					switch (checkedId) {
					case R.id.rb1:
						//0
						viewPager.setCurrentItem(0);
						break;
					
					case R.id.rb2:
						//1
						viewPager.setCurrentItem(1);
						break;
						
					case R.id.rb3:
						//2
						viewPager.setCurrentItem(2);
						break;
						
					case R.id.rb4:
						//3
						viewPager.setCurrentItem(3);
						break;
	
					default:
						break;
					}
				}
				// Cleared whether or not the switch ran, so a nested call also releases the guard.
				ischecked=false;
			}
		});
		// The reply is handled in OnGetPlayerDetail, while OnGetPlayer is empty; until that reply
		// arrives the pager has no adapter.
		smApi.getPlayer(id);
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
		
		
	}
	@Override
	public void OnGetPlayer(int code, ArrayList<MatchPlayer> mPlayer) {
		 
	}
	@Override
	public void OnGetPlayerDetail(int code, MatchPlayer mp) {
		// On a non-zero code nothing is shown and no pages are created.
		if(code==0){
			txt_team_name.setText(mp.getTname()+"/"+mp.getPosition()+"/"+mp.getNumber());
			txt_country.setText(mp.getCountry()+"/"+mp.getBirthday());
			txt_name.setText(mp.getSname());
			// Foot 0 reads as left foot (左脚) and any other value as right foot (右脚). For example,
			// foot 1, height 180 and weight 75 give "右脚/180cm/75kg".
			txt_wh.setText((mp.getFoot()==0?"左脚":"右脚")+"/"+mp.getHeight()+"cm/"+mp.getWeight()+"kg");
			ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(mp.getHead(),img);
			pageViews = new ArrayList<Fragment>();
			// The second argument, "0" to "3", gives each page its own value, in the same order as
			// the radio buttons.
			Fragment f1=new PlayerDataFragment(mp.getId()+"","0");
			Fragment f2=new PlayerDataFragment(mp.getId()+"","1");
			Fragment f3=new PlayerDataFragment(mp.getId()+"","2");
			Fragment f4=new PlayerDataFragment(mp.getId()+"","3");
			pageViews.add(f1);
			pageViews.add(f2);
			pageViews.add(f3);
			pageViews.add(f4);
			adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), viewPager,
					pageViews);
			adapter.setOnExtraPageChangeListener(new FragmentViewPagerAdapter.OnExtraPageChangeListener() {
				
				@Override
				public void onExtraPageSelected(int position) {
					// Mirrors onCheckedChanged: if that handler is still running, the flag is set
					// and this call does nothing, so a tap does not bounce back through
					// rg_item.check.
					if(!ischecked){
						ischecked=true;
						switch (position) {
						case 0:
							rg_item.check(R.id.rb1);
							break;
						case 1:
							rg_item.check(R.id.rb2);
							break;
						case 2:
							rg_item.check(R.id.rb3);
							break;
						case 3:
							rg_item.check(R.id.rb4);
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
