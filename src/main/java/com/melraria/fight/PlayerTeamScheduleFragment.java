/*
 * Fetches the match schedule for one id and lists the matches, putting a month header (Ym) above
 * each row that starts a new month. The id comes from the arguments. onActivityCreated creates a
 * ServerMatch, registers the fragment as its listener and calls initView. initView binds the
 * views, gives the adapter the shared match list, requests all matches through getAllMatch and
 * submits the request to MyService. OnGetMatch refills that list and shows either the list or a
 * tip; the other listener callbacks are empty.
 */
package com.melraria.fight;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.zhy.utils.ImageLoader;
import com.zhy.utils.ImageLoader.Type;

import java.util.ArrayList;

public class PlayerTeamScheduleFragment  extends Fragment implements
		OnRequestMatchListener {
	/**
	 * Restored from the arguments in onActivityCreated and used as the only parameter of
	 * getAllMatch.
	 */
	String mId;

	ListView lv_match;
	LinearLayout ll_prog;
	ProgressBar progressBar;
	TextView tip;
	ServerMatch smApi;
	ArrayList<Match> mData;
	ListViewAdapter adapter;

	public PlayerTeamScheduleFragment(String id) {
		this.mId = id;
		// also kept in the arguments, which a fragment recreated by the system gets back
		Bundle args = new Bundle();
		args.putString("id", id);
		setArguments(args);
	}

	public PlayerTeamScheduleFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_play_team_schedule,
				container, false);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getArguments() != null) {
			mId = getArguments().getString("id");
		}
		smApi = new ServerMatch();
		smApi.addListener(this);
		initView();
	}

	private void initView() {

		lv_match = (ListView) getView().findViewById(R.id.lv_match);
		ll_prog = (LinearLayout) getView().findViewById(R.id.ll_prog);
		progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
		tip = (TextView) getView().findViewById(R.id.tip);

		// The list is created only when absent, so a later initView on the same instance reuses
		// it, and the new adapter starts with the rows already loaded.
		if (mData == null) {
			mData = new ArrayList<Match>();
		}

		adapter = new ListViewAdapter(getActivity(), mData);
		lv_match.setAdapter(adapter);

		smApi.getAllMatch(mId);
		// The request is set on smApi before smApi is submitted, and the listener was added
		// earlier in onActivityCreated.
		MyService.getInstance().submit(smApi);

	}

	class ListViewAdapter extends BaseAdapter {
		/**
		 * Holds the Ym of the row above the one being bound, so whether a row shows its header
		 * depends only on its place in the list.
		 */
		String currTime = "";
		ArrayList<Match> mData;
		Context mContext;

		public ListViewAdapter(Context ctx, ArrayList<Match> objs) {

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

			// Views are found once per inflated row and kept in a ViewHolder stored as the view's
			// tag for reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(
						R.layout.activity_play_team_schedule_item, parent,
						false);

				holder.td1 = (TextView) convertView.findViewById(R.id.td_1);
				holder.td2 = (TextView) convertView.findViewById(R.id.td_2);
				holder.td3 = (TextView) convertView.findViewById(R.id.td_3);
				holder.td4 = (TextView) convertView.findViewById(R.id.td_4);
				holder.td5 = (TextView) convertView.findViewById(R.id.td_5);

				holder.txt_time = (TextView) convertView
						.findViewById(R.id.txt_time);

				holder.td_img1 = (ImageView) convertView
						.findViewById(R.id.td_img1);
				holder.td_img2 = (ImageView) convertView
						.findViewById(R.id.td_img2);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();

			}

			Match ball = (Match) this.getItem(position);

			// A null match leaves the recycled row's earlier contents untouched.
			if (ball != null) {

				holder.td1.setText(ball.getSdate());

				holder.td2.setText(ball.getTname1());

				// The score is written only when it is non-null and non-empty. Otherwise td3 gets
				// the layout's "VS" back.
				if (ball.getScore() != null && !ball.getScore().equals("")) {
					holder.td3.setText(ball.getScore());
				} else {
					holder.td3.setText("VS");
				}

				holder.td4.setText(ball.getTname2());
				holder.td5.setText(ball.getLname());

				// Each logo is loaded into its own ImageView through ImageLoader.getInstance with
				// the same arguments, 3 and Type.LIFO, for both teams.
				ImageLoader.getInstance(3, Type.LIFO).loadImage(
						ball.getTlogo1(), holder.td_img1);
				ImageLoader.getInstance(3, Type.LIFO).loadImage(
						ball.getTlogo2(), holder.td_img2);

				// show the month header when it differs from the row above's
				currTime = position > 0 ? ((Match) getItem(position - 1)).getYm() : "";
				// Example: for rows with Ym "A", "A", "B", row 0 is compared with "" and shows
				// "A", row 1 matches row 0 and hides its header, and row 2 differs and shows "B".
				if (!currTime.equals(ball.getYm())) {
					holder.txt_time.setText(ball.getYm());
					// Both branches set visibility because rows are recycled; without the GONE
					// branch, a reused row would keep a header shown for an earlier month.
					holder.txt_time.setVisibility(View.VISIBLE);
				} else {
					holder.txt_time.setVisibility(View.GONE);
				}

			}

			return convertView;
		}

		class ViewHolder {

			TextView td1;
			TextView td2;
			TextView td3;
			TextView td4;
			TextView td5;
			TextView txt_time;
			ImageView td_img1;
			ImageView td_img2;
		}

	}

	/**
	 * This fragment reacts only to OnGetMatch; this callback and the others are left empty.
	 */
	@Override
	public void OnGetStageItem(int code, int currId, ArrayList<MatchStageItem> data) {

	}

	@Override
	public void OnGetMatch(int errorCode, ArrayList<Match> matchs) {
		// Success needs code 0 and at least one match; otherwise the spinner is hidden and the tip
		// is shown while ll_prog stays visible.
		if(errorCode == 0 && matchs != null && matchs.size() > 0){
			// Clearing and copying keeps the list object the adapter holds, so
			// notifyDataSetChanged redraws it with only the new matches.
			mData.clear();
			for (int i = 0; i < matchs.size(); i++) {
				mData.add(matchs.get(i));
			}
			adapter.notifyDataSetChanged();

			lv_match.setVisibility(View.VISIBLE);
			// The list is shown and the whole progress area is hidden once rows exist.
			ll_prog.setVisibility(View.GONE);
		}else{
			progressBar.setVisibility(View.GONE);
			tip.setText("暂无数据！");
			tip.setVisibility(View.VISIBLE);
		}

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
	public void OnGetPlayerData(int code, ArrayList<MatchPlayerData> data) {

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
