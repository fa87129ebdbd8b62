/*
 * Lists the players of one team in a ListView. The id and lid given at construction are kept in
 * the fragment arguments, read back in onActivityCreated, and sent as a player-list request once
 * the views exist. OnGetPlayerData is the only callback that fills the list: it copies the rows
 * into mData, the same list the inner adapter was built on, and then swaps the progress panel for
 * the list. Tapping a row opens PlayerActivity with that player's id, and the inner adapter binds
 * six text cells per row, reusing row views through a tagged holder.
 */
package com.melraria.fight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quasatro.api.MyService;
import com.quasatro.api.ServerMatch;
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
import com.zenrovex.football.R;

import java.util.ArrayList;

public class PlayTeamPlayerFragment extends Fragment implements ServerMatch.OnRequestMatchListener{

	/**
	 * Captured in onActivityCreated and used as the Context of the row-click intent.
	 */
	Activity mActivity;
	ListView lv_match;
	LinearLayout ll_prog;
	ProgressBar progressBar;
	TextView tip;
	ServerMatch smApi;
	/**
	 * Single list instance shared with the adapter. It is cleared and refilled but never replaced,
	 * so the adapter always sees the current rows.
	 */
	ArrayList<MatchPlayerData> mData;
	ListViewAdapter adapter;
	String mId;
	String lId;
	
	/**
	 * Used by PlayTeamActivity with the team id and that team's lid.
	 */
	public PlayTeamPlayerFragment(String id,String lid){
		mId=id;
		lId=lid;
		// also kept in the arguments, which a fragment recreated by the system gets back
		Bundle args = new Bundle();
		args.putString("id", id);
		args.putString("lid", lid);
		setArguments(args);
	}

	/**
	 * Empty constructor the framework calls when it recreates the fragment; the fields are then
	 * restored from the arguments in onActivityCreated.
	 */
	public PlayTeamPlayerFragment(){
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_play_team_player, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Argument values override the constructor values, so both ways of creating the fragment
		// end with the same id and lid.
		if (getArguments() != null) {
			mId = getArguments().getString("id");
			lId = getArguments().getString("lid");
		}
		smApi=new ServerMatch();
		smApi.addListener(this);
		mActivity=getActivity();
		initView();
	}
	/**
	 * Must run after onCreateView, because every lookup goes through getView(). The request is
	 * sent last so that the callback finds the adapter and the views already in place.
	 */
	private void initView(){
		lv_match=(ListView)getView().findViewById(R.id.lv_match);
		ll_prog=(LinearLayout)getView().findViewById(R.id.ll_prog);
		progressBar=(ProgressBar)getView().findViewById(R.id.progressBar);
		tip=(TextView)getView().findViewById(R.id.tip);
		// If mData already holds rows when the view is recreated, the new adapter shows them at
		// once.
		if(mData==null){
			mData=new ArrayList<MatchPlayerData>();
		}
		adapter=new ListViewAdapter(getActivity(), mData);
		lv_match.setAdapter(adapter);
		lv_match.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent(mActivity, PlayerActivity.class);
				// The id is turned into a string because PlayerActivity reads it with
				// getStringExtra("id"). The position indexes mData directly, which matches the
				// adapter's row order.
				intent.putExtra("id", mData.get(position).getId()+"");
				startActivity(intent);
			}
		});
		smApi.getPlayTeamPlayer(mId,lId);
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
	public void OnGetPlayer(int code, ArrayList<MatchPlayer> mp) {
		
	}
	@Override
	public void OnGetPlayerDetail(int code, MatchPlayer mp) {
		
	}
	@Override
	public void OnGetPlayerData(int code, ArrayList<MatchPlayerData> data) {
		// A non-zero code, a null list and an empty list all take the else branch.
		if(code==0 && data!=null && data.size()>0){
			// Rows replace the old ones in place rather than being appended, so a repeated reply
			// does not duplicate players.
			mData.clear();
			for (int i = 0; i < data.size(); i++) {
				mData.add(data.get(i));
			}
			adapter.notifyDataSetChanged();
			lv_match.setVisibility(View.VISIBLE);
			ll_prog.setVisibility(View.GONE);
		}else{
			// Only the spinner is hidden, and ll_prog stays visible to show the "no data yet" tip;
			// the list keeps its current visibility.
			progressBar.setVisibility(View.GONE);
			tip.setText("暂无数据！");
			tip.setVisibility(View.VISIBLE);
		}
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
	
	class ListViewAdapter extends BaseAdapter{
		
		ArrayList<MatchPlayerData> mData;
		String currTime="";
		Context mContext;
		class ViewHolder{
			TextView td1;
			TextView td2;
			TextView td3;
			TextView td4;
			TextView td5;
			TextView td6;
		}
		public ListViewAdapter(Context context,ArrayList<MatchPlayerData> list){
			mData=list;
			this.mContext=context;
		}
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is just the position; the click handler reads the player id from mData
			// instead.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder mh=null;
			// A null view means there is no recycled row, so one is inflated and its six cells are
			// cached in a ViewHolder tag; later calls then skip the findViewById lookups.
			if(view==null){
				mh=new ViewHolder();
				view=LayoutInflater.from(mContext).inflate(R.layout.activity_play_team_player_item, parent,false);
				mh.td1=(TextView)view.findViewById(R.id.td_1);
				mh.td2=(TextView)view.findViewById(R.id.td_2);
				mh.td3=(TextView)view.findViewById(R.id.td_3);
				mh.td4=(TextView)view.findViewById(R.id.td_4);
				mh.td5=(TextView)view.findViewById(R.id.td_5);
				mh.td6=(TextView)view.findViewById(R.id.td_6);
				view.setTag(mh);
			}else{
				mh=(ViewHolder)view.getTag();
			}
			MatchPlayerData mpd=(MatchPlayerData)getItem(position);
			if(mpd!=null){
				// The first three values are concatenated with "" so setText always receives a
				// String, because an int passed to TextView.setText would be looked up as a
				// resource id.
				mh.td1.setText(mpd.getR()+"");
				mh.td2.setText(mpd.getY()+"");
				mh.td3.setText(mpd.getGaol()+"");
				mh.td4.setText(mpd.getPosition());
				mh.td5.setText(mpd.getName());
				mh.td6.setText(mpd.getNumber());
				
			}
			return view;
		}
		
	}

}
