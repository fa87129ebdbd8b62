/*
 * Loads and lists the players of one match. onActivityCreated builds a ServerMatch, registers this
 * fragment as its listener, requests the players for the match id and submits the request to
 * MyService. The answer comes back through OnGetMatchPlayer. That callback fills the list shared
 * with the inner adapter and switches from the progress area to the list, or shows a no-data tip.
 * It is the only listener callback that does anything here.
 */
package com.melraria.fight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * The line-up of one match: the players of both teams, as the match players request returns them.
 */
@SuppressLint("NewApi")
public class MatchDetailLiveupFragment extends Fragment implements
		ServerMatch.OnRequestMatchListener {
	Match mMatch;
	ServerMatch smApi;
	ArrayList<MatchLocalPlayer> mData;
	ListViewAdapter adapter;
	ListView lv_match;
	LinearLayout ll_prog;
	ProgressBar progressBar;
	TextView tip;

	public MatchDetailLiveupFragment(Match match) {
		this.mMatch = match;
		// also kept in the arguments, which a fragment recreated by the system gets back
		Bundle args = new Bundle();
		args.putSerializable("match", match);
		setArguments(args);
	}

	/**
	 * The no-argument form leaves mMatch null. It only works when the "match" argument is present
	 * before onActivityCreated, because that method reads mMatch.getId().
	 */
	public MatchDetailLiveupFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_fight_match_lineup, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getArguments() != null) {
			// The argument is read again here so that a recreated fragment gets its match back; it
			// replaces what the constructor set.
			mMatch = (Match) getArguments().getSerializable("match");
		}
		smApi = new ServerMatch();
		// The listener is registered before the request is submitted, so the callback has a target
		// when the answer arrives.
		smApi.addListener(this);
		lv_match = (ListView) getView().findViewById(R.id.lv_match);
		ll_prog = (LinearLayout) getView().findViewById(R.id.ll_prog);
		progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
		tip = (TextView) getView().findViewById(R.id.tip);
		// mData is handed to the adapter by reference, so the callback updates the list by
		// changing mData and calling notifyDataSetChanged rather than making a new adapter.
		mData = new ArrayList<MatchLocalPlayer>();
		adapter = new ListViewAdapter(getActivity(), mData);
		lv_match.setAdapter(adapter);
		// The match id is sent as a decimal string, so id 42 becomes "42".
		smApi.getMatchPlayer(mMatch.getId() + "");
		MyService.getInstance().submit(smApi);
	}

	@Override
	public void OnGetMatchPlayer(int code, ArrayList<MatchLocalPlayer> listData) {
		// A non-zero code, a null list and an empty list are all shown the same way: the spinner
		// hides and the tip appears, while the list is left as it was.
		if (code != 0 || listData == null || listData.size() <= 0) {
			progressBar.setVisibility(View.GONE);
			tip.setText("暂无数据！");
			tip.setVisibility(View.VISIBLE);
		} else {
			// Clearing first keeps a repeated answer from doubling the rows.
			mData.clear();
			mData.addAll(listData);
			adapter.notifyDataSetChanged();
			lv_match.setVisibility(View.VISIBLE);
			ll_prog.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads the same list object as the fragment's mData field; each row only shows the player
	 * name.
	 */
	class ListViewAdapter extends BaseAdapter {
		ArrayList<MatchLocalPlayer> mData;
		Context mContext;

		public ListViewAdapter(Context context, ArrayList<MatchLocalPlayer> data) {
			this.mData = data;
			this.mContext = context;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.activity_fight_match_lineup_item, parent, false);
			}
			((TextView) convertView.findViewById(R.id.txt_name))
					.setText(mData.get(position).getName());
			return convertView;
		}
	}

	/**
	 * The remaining callbacks answer other ServerMatch requests, which this fragment never makes,
	 * so they are empty.
	 */
	@Override
	public void OnGetStageItem(int code, int id,
			ArrayList<MatchStageItem> listData) {

	}

	@Override
	public void OnGetMatch(int code, ArrayList<Match> listData) {

	}

	@Override
	public void OnGetScoreList(int code, int type,
			ArrayList<MatchStage> listData) {

	}

	@Override
	public void OnGetSeason(int code, ArrayList<MatchSeason> listData) {

	}

	@Override
	public void OnGetGaolList(int code, ArrayList<MatchPlayerData> listData) {

	}

	@Override
	public void OnGetAssistList(int code, ArrayList<MatchPlayerData> listData) {

	}

	@Override
	public void OnGetMatchEvent(int code, ArrayList<MatchEvent> listData) {

	}

	@Override
	public void OnGetMatchLive(int code, ArrayList<MatchLive> listData) {

	}

	@Override
	public void OnGetBallTeam(int code, BallTeam model) {

	}

	@Override
	public void OnGetPlayerDetail(int code, MatchPlayer model) {

	}

	@Override
	public void OnGetPlayerData(int code, ArrayList<MatchPlayerData> listData) {

	}

	@Override
	public void OnGetPlayer(int code, ArrayList<MatchPlayer> listData) {

	}
}
