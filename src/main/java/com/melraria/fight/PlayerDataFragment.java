/*
 * Fetches one player's statistics and shows them as rows in a list, with a progress area that
 * gives way to the list or to a tip. The arguments provide the id and type. onActivityCreated
 * builds a ServerMatch, registers the fragment as its listener and calls initView. initView binds
 * the views, creates the empty row list that the adapter shares, requests the player data and
 * submits the request object to MyService. The reply arrives in OnGetPlayerData, which refills
 * that shared list and switches the visible views; every other listener callback here is empty.
 */
package com.melraria.fight;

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
import com.quasatro.api.ServerMatch.OnRequestMatchListener;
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

public class PlayerDataFragment extends Fragment implements
		OnRequestMatchListener {
	/**
	 * Both values are passed to getPlayerData and are overwritten from the arguments in
	 * onActivityCreated whenever arguments exist.
	 */
	String mId;
	String mType;

	LinearLayout ll_prog;
	ProgressBar progressBar;
	TextView tip;

	ListView lv_match;
	ServerMatch smApi;
	/**
	 * One list instance is shared with the adapter for the fragment's whole view; callbacks change
	 * it in place so the adapter keeps reading the same object.
	 */
	ArrayList<MatchPlayerData> mData;
	ListViewAdapter adapter;

	public PlayerDataFragment(String id, String type) {
		this.mId = id;
		this.mType = type;
		// also kept in the arguments, which a fragment recreated by the system gets back
		Bundle args = new Bundle();
		args.putString("id", id);
		args.putString("type", type);
		setArguments(args);
	}

	/**
	 * The system uses this constructor when it re-creates the fragment, so mId and mType then come
	 * only from the arguments Bundle.
	 */
	public PlayerDataFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_player_content,
				container, false);
	}

	/**
	 * This runs after onCreateView, so getView() in initView returns the inflated layout; the
	 * arguments are read first so that the request uses the restored id and type.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getArguments() != null) {
			mId = getArguments().getString("id");
			mType = getArguments().getString("type");
		}
		smApi = new ServerMatch();
		// The fragment is registered before initView submits the request, so the reply has a
		// listener to reach.
		smApi.addListener(this);
		initView();
	}

	private void initView() {
		lv_match = (ListView) getView().findViewById(R.id.lv_match);
		ll_prog = (LinearLayout) getView().findViewById(R.id.ll_prog);
		progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
		tip = (TextView) getView().findViewById(R.id.tip);

		mData = new ArrayList<MatchPlayerData>();

		adapter = new ListViewAdapter(getActivity(), mData);
		lv_match.setAdapter(adapter);

		// The request is first set up on smApi, then the same smApi object is handed to MyService
		// to run.
		smApi.getPlayerData(mId, mType);
		MyService.getInstance().submit(smApi);

	}

	class ListViewAdapter extends BaseAdapter {

		ArrayList<MatchPlayerData> mData;
		Context mContext;

		public ListViewAdapter(Context ctx, ArrayList<MatchPlayerData> objs) {

			this.mData = objs;
			this.mContext = ctx;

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
			ViewHolder holder;

			// Child views are looked up only when a row is first inflated; a recycled row gets its
			// ViewHolder back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(
						R.layout.activity_player_content_item, parent, false);

				holder.td1 = (TextView) convertView.findViewById(R.id.td_1);
				holder.td2 = (TextView) convertView.findViewById(R.id.td_2);
				holder.td3 = (TextView) convertView.findViewById(R.id.td_3);
				holder.td4 = (TextView) convertView.findViewById(R.id.td_4);
				holder.td5 = (TextView) convertView.findViewById(R.id.td_5);
				holder.td6 = (TextView) convertView.findViewById(R.id.td_6);
				holder.td7 = (TextView) convertView.findViewById(R.id.td_7);

				holder.txt_leag = (TextView) convertView
						.findViewById(R.id.txt_leag);
				holder.txt_season = (TextView) convertView
						.findViewById(R.id.txt_season);
				holder.txt_team_name = (TextView) convertView
						.findViewById(R.id.txt_team_name);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();

			}

			MatchPlayerData mdata = (MatchPlayerData) this.getItem(position);

			// A null row sets no text, so a recycled view keeps whatever it showed before.
			if (mdata != null) {

				// Concatenating with "" turns the numeric value into a String, so setText shows
				// the number rather than treating an int as a resource id.
				holder.td1.setText(mdata.getSccount() + "");

				holder.td2.setText(mdata.getSfcount() + "");

				holder.td3.setText(mdata.getGaol() + "");

				holder.td4.setText(mdata.getAssist() + "");

				holder.td5.setText(mdata.getY() + "");

				holder.td6.setText(mdata.getR() + "");

				// Java evaluates this left to right, so the subtraction happens before the + "";
				// for example, 5 and 2 give the text "3".
				holder.td7.setText((mdata.getSccount() - mdata.getSfcount()
						+ ""));

				holder.txt_leag.setText(mdata.getLname());

				holder.txt_season.setText(mdata.getSname());

				holder.txt_team_name.setText(mdata.getTname());

			}

			return convertView;
		}

		class ViewHolder {

			TextView td1;
			TextView td2;
			TextView td3;
			TextView td4;
			TextView td5;
			TextView td6;
			TextView td7;

			TextView txt_leag;
			TextView txt_season;
			TextView txt_team_name;

		}

	}

	@Override
	public void OnGetStageItem(int code, int currId, ArrayList<MatchStageItem> data) {

	}

	@Override
	public void OnGetMatch(int code, ArrayList<Match> data) {

	}

	@Override
	public void OnGetScoreList(int code, int dp, ArrayList<MatchStage> data) {

	}

	@Override
	public void OnGetGaolList(int code, ArrayList<MatchPlayerData> data) {

	}

	@Override
	public void OnGetAssistList(int code, ArrayList<MatchPlayerData> data) {

	}

	@Override
	public void OnGetBallTeam(int code, BallTeam data) {

	}

	@Override
	public void OnGetPlayer(int code, ArrayList<MatchPlayer> data) {

	}

	@Override
	public void OnGetPlayerDetail(int code, MatchPlayer data) {

	}

	@Override
	public void OnGetPlayerData(int errorCode,
			ArrayList<MatchPlayerData> playerDatas) {
		// Only code 0 with a non-null, non-empty list counts as success; an empty list takes the
		// tip branch like an error.
		if(errorCode == 0 && playerDatas != null && playerDatas.size() > 0){
			// The list is cleared and refilled rather than replaced, so the adapter's reference
			// stays valid and holds only this reply's rows.
			mData.clear();
			for (int i = 0; i < playerDatas.size(); i++) {
				mData.add(playerDatas.get(i));
			}
			adapter.notifyDataSetChanged();

			lv_match.setVisibility(View.VISIBLE);
			ll_prog.setVisibility(View.GONE);
		}else{
			// Here only the spinner is hidden and ll_prog stays visible to carry the tip, while
			// lv_match is left as it was.
			progressBar.setVisibility(View.GONE);
			tip.setText("暂无数据！");
			tip.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void OnGetMatchEvent(int code, ArrayList<MatchEvent> data) {

	}

	@Override
	public void OnGetMatchPlayer(int code, ArrayList<MatchLocalPlayer> data) {

	}

	@Override
	public void OnGetMatchLive(int code, ArrayList<MatchLive> data) {

	}

	@Override
	public void OnGetSeason(int code, ArrayList<MatchSeason> data) {

	}

}
