/*
 * Shows the live entries for one match as a list and opens a tapped entry's URL in whatever app
 * handles it. Once the activity is created, the fragment takes the match id from its arguments,
 * registers itself on a new ServerMatch, asks for the live list and submits the request to
 * MyService. The answer arrives in OnGetMatchLive, which refills mData, the same list object the
 * inner ListViewAdapter reads, and then swaps the progress area for the list. A nonzero code or an
 * empty answer shows a text tip instead, and the other listener callbacks do nothing.
 */
package com.melraria.fight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

@SuppressLint("NewApi")
public class MatchDetailLiveFragment extends Fragment implements
		ServerMatch.OnRequestMatchListener {
	/**
	 * Reads mData by reference, so rows change only when mData itself is refilled and
	 * notifyDataSetChanged is called.
	 */
	ListViewAdapter adapter;

	private ArrayList<MatchLive> mData;
	ServerMatch smApi;
	String mId;
	ListView lv_match;

	LinearLayout ll_prog;
	ProgressBar progressBar;
	TextView tip;

	/**
	 * The match id reaches this fragment through this constructor and is kept in mId and in the
	 * arguments.
	 */
	public MatchDetailLiveFragment(String id) {
		this.mId = id;
		// also kept in the arguments, which a fragment recreated by the system gets back
		Bundle args = new Bundle();
		args.putString("id", id);
		setArguments(args);
	}

	/**
	 * Used when the system recreates the fragment; mId is then restored from the arguments in
	 * onActivityCreated, and stays null if no arguments were set.
	 */
	public MatchDetailLiveFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_fight_match_live, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getArguments() != null) {
			mId = getArguments().getString("id");
		}
		// The listener is registered before initView sends the request, so the result can reach
		// OnGetMatchLive.
		smApi = new ServerMatch();
		smApi.addListener(this);
		initView();
	}

	private void initView() {
		lv_match = (ListView) getView().findViewById(R.id.lv_match);
		ll_prog = (LinearLayout) getView().findViewById(R.id.ll_prog);
		progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
		tip = (TextView) getView().findViewById(R.id.tip);
		mData = new ArrayList<MatchLive>();
		adapter = new ListViewAdapter(getActivity(), mData);
		lv_match.setAdapter(adapter);
		lv_match.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// The row position indexes mData directly, which holds because the adapter serves
				// mData in order with the position as item id.
				Uri content_url = Uri.parse(mData.get(position).getUrl());
				intent.setData(content_url);
				startActivity(intent);
			}
		});
		smApi.getLive(mId);
		MyService.getInstance().submit(smApi);
	}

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
	public void OnGetGaolList(int code, ArrayList<MatchPlayerData> listData) {

	}

	@Override
	public void OnGetAssistList(int code, ArrayList<MatchPlayerData> listData) {

	}

	@Override
	public void OnGetBallTeam(int code, BallTeam model) {

	}

	@Override
	public void OnGetPlayer(int code, ArrayList<MatchPlayer> listData) {

	}

	@Override
	public void OnGetPlayerDetail(int code, MatchPlayer model) {

	}

	@Override
	public void OnGetPlayerData(int code, ArrayList<MatchPlayerData> listData) {

	}

	@Override
	public void OnGetMatchEvent(int code, ArrayList<MatchEvent> listData) {

	}

	@Override
	public void OnGetMatchPlayer(int code, ArrayList<MatchLocalPlayer> listData) {

	}

	@Override
	public void OnGetMatchLive(int code, ArrayList<MatchLive> listData) {
		// A nonzero code, a null list or an empty list each take this branch; mData is left as it
		// was, the list view is not touched, and only the spinner and tip change.
		if (code != 0 || listData == null || listData.size() <= 0) {
			progressBar.setVisibility(View.GONE);
			tip.setText("暂无数据！");
			tip.setVisibility(View.VISIBLE);
		} else {
			// The adapter holds this exact list object, so entries are copied into it rather than
			// replacing the field; assigning listData to mData would leave the adapter showing the
			// old rows.
			mData.clear();
			for (int i = 0; i < listData.size(); i++) {
				mData.add(listData.get(i));
			}
			adapter.notifyDataSetChanged();
			lv_match.setVisibility(View.VISIBLE);
			ll_prog.setVisibility(View.GONE);
		}
	}

	class ListViewAdapter extends BaseAdapter {
		ArrayList<MatchLive> mData;
		Context mContext;

		public ListViewAdapter(Context context, ArrayList<MatchLive> data) {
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
			ViewHolder h;
			// A recycled row brings its ViewHolder in the tag, so only a new row inflates the
			// layout and looks up txt_address.
			if (convertView == null) {
				h = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.activity_fight_match_live_item, parent, false);
				h.txt_address = (TextView) convertView
						.findViewById(R.id.txt_address);
				convertView.setTag(h);
			} else
				h = (ViewHolder) convertView.getTag();
			MatchLive live = (MatchLive) getItem(position);
			// For a null entry the text is not set, so a recycled row keeps the name it showed
			// before.
			if (live != null) {
				h.txt_address.setText(live.getName());
			}
			return convertView;
		}

		class ViewHolder {
			TextView txt_address;
		}
	}

	@Override
	public void OnGetSeason(int code, ArrayList<MatchSeason> listData) {

	}
}
