/*
 * Shows the event timeline of one match as a list, each row a time with that moment's details
 * split into a left and a right column. After the activity is created, the fragment takes the
 * match id from its arguments, registers itself on a new ServerMatch, builds the views and submits
 * a match event request to MyService. OnGetMatchEvent refills mMainData, which EventAdapter reads
 * by reference, and reveals the list; a nonzero code or an empty answer shows a text tip instead.
 * EventAdapter picks a row layout by position and adds one text view per detail, with an icon
 * chosen by setDrawable.
 */
package com.melraria.fight;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasatro.api.MyService;
import com.quasatro.api.ServerMatch;
import com.bean.BallTeam;
import com.bean.Match;
import com.bean.MatchEvent;
import com.bean.MatchEventDetail;
import com.bean.MatchLive;
import com.bean.MatchLocalPlayer;
import com.bean.MatchPlayer;
import com.bean.MatchPlayerData;
import com.bean.MatchSeason;
import com.bean.MatchStage;
import com.bean.MatchStageItem;
import com.zenrovex.football.R;

import java.util.ArrayList;

public class MatchDetialEventFragment extends Fragment implements
		ServerMatch.OnRequestMatchListener {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_fight_match_event, container,
				false);
	}

	/**
	 * Shared with each EventAdapter by reference and kept across view recreation; only
	 * OnGetMatchEvent changes its contents.
	 */
	private ArrayList<MatchEvent> mMainData;
	EventAdapter eventAdapter;
	ServerMatch smApi;
	String mId;
	private ListView lv_match;
	LinearLayout ll_prog;
	ProgressBar progressBar;
	TextView tip;

	public MatchDetialEventFragment(String id) {
		this.mId = id;
		// also kept in the arguments, which a fragment recreated by the system gets back
		Bundle args = new Bundle();
		args.putString("id", id);
		setArguments(args);
	}

	public MatchDetialEventFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getArguments() != null) {
			mId = getArguments().getString("id");
		}
		// Registration comes before initView so the answer to the request it sends reaches
		// OnGetMatchEvent.
		smApi = new ServerMatch();
		smApi.addListener(this);
		initView();
	}

	private void initView() {
		tip = (TextView) getView().findViewById(R.id.tip);
		lv_match = (ListView) getView().findViewById(R.id.lv_match);
		ll_prog = (LinearLayout) getView().findViewById(R.id.ll_prog);
		progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);

		// The list is created only while mMainData is null. Later calls reuse the same list in a
		// new adapter for the new view, and the request is sent every time.
		if (mMainData == null) {
			mMainData = new ArrayList<MatchEvent>();
		}
		eventAdapter = new EventAdapter(getActivity(), mMainData);
		lv_match.setAdapter(eventAdapter);
		smApi.getMatchEvent(mId);
		MyService.getInstance().submit(smApi);

	}

	@Override
	public void OnGetMatch(int code, ArrayList<Match> listData) {

	}

	@Override
	public void OnGetMatchEvent(int code, ArrayList<MatchEvent> listData) {
		// On a nonzero code, a null list or an empty list, mMainData and the list view are left as
		// they were and only the spinner and tip change.
		if (code != 0 || listData == null || listData.size() <= 0) {
			progressBar.setVisibility(View.GONE);
			tip.setText("暂无数据！");
			tip.setVisibility(View.VISIBLE);
		} else {
			// Copied into the existing list because the adapter holds that object; a new list
			// assigned to the field would not be seen by it.
			mMainData.clear();
			for (int i = 0; i < listData.size(); i++) {
				mMainData.add(listData.get(i));
			}
			eventAdapter.notifyDataSetChanged();
			lv_match.setVisibility(View.VISIBLE);
			ll_prog.setVisibility(View.GONE);
		}

	}

	@Override
	public void OnGetGaolList(int code, ArrayList<MatchPlayerData> listData) {

	}

	@Override
	public void OnGetMatchLive(int code, ArrayList<MatchLive> listData) {

	}

	class EventAdapter extends BaseAdapter {
		ArrayList<MatchEvent> mData;
		Context mContext;

		public EventAdapter(Context context, ArrayList<MatchEvent> data) {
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
			View view = null;
			// convertView is never reused, so every call inflates a fresh row. The first position
			// gets the _s layout, the last the _e layout and the rest the plain one: with three
			// events, positions 0, 1, 2 get _s, plain, _e, and a single event gets _s because
			// position 0 is checked first.
			if (position == 0) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.activity_fight_match_event_item_s, parent,
						false);
			} else if (position == (getCount() - 1)) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.activity_fight_match_event_item_e, parent,
						false);
			} else {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.activity_fight_match_event_item, parent, false);
			}

			ViewHolder h = new ViewHolder();
			h.txt_time = (TextView) view.findViewById(R.id.txt_time);
			h.ll_left = (LinearLayout) view.findViewById(R.id.ll_left);
			h.ll_right = (LinearLayout) view.findViewById(R.id.ll_right);
			h.rl_left = (RelativeLayout) view.findViewById(R.id.rl_left);
			h.rl_right = (RelativeLayout) view.findViewById(R.id.rl_right);
			MatchEvent event = (MatchEvent) getItem(position);
			if (event != null) {
				// Whatever type getTime returns, the concatenation yields a String, so setText
				// receives text rather than an int, which it would read as a resource id.
				h.txt_time.setText(event.getTime() + "");
				if (event.getItems() != null) {
					// Clears any children the freshly inflated layout defines before the details
					// are added.
					h.ll_left.removeAllViews();
					h.ll_right.removeAllViews();
					for (int i = 0; i < event.getItems().size(); i++) {
						MatchEventDetail detail = event.getItems().get(i);
						// Mtype 0 puts a detail in the left column and any other value in the
						// right; each side's container is made visible only when at least one
						// detail lands there, otherwise it keeps the layout's own visibility.
						if (detail.getMtype() == 0) {
							h.rl_left.setVisibility(View.VISIBLE);
							// Inflating with a null root drops the layout_ attributes of the item
							// XML's root, so addView gives the text view the LinearLayout's
							// default parameters.
							TextView txt = (TextView) LayoutInflater.from(
									mContext).inflate(
									R.layout.event_content_left, null);
							txt.setText(detail.getName());
							setDrawable(txt, detail.getType(), detail.getMtype());
							h.ll_left.addView(txt);
						} else {
							h.rl_right.setVisibility(View.VISIBLE);
							TextView txt = (TextView) LayoutInflater.from(
									mContext).inflate(
									R.layout.event_content_right, null);
							txt.setText(detail.getName());
							setDrawable(txt, detail.getType(), detail.getMtype());
							h.ll_right.addView(txt);
						}
					}
				}
			}
			return view;
		}

		/**
		 * Type 0 to 4 picks the icon and mtype picks the side: with mtype 1 the icon sits left of
		 * the text, otherwise right. Bounds are set first because setCompoundDrawables draws each
		 * drawable at its own bounds. Any other type sets nothing, so the view keeps the drawables
		 * its layout gave it. getResources is the fragment's, so the fragment must be attached
		 * while rows are built.
		 */
		private void setDrawable(TextView v, int type, int mtype) {
			switch (type) {
			case 0:
				Drawable drawable0 = getResources().getDrawable(
						R.drawable.event_in);
				drawable0.setBounds(0, 0, drawable0.getMinimumWidth(),
						drawable0.getMinimumHeight());
				v.setCompoundDrawables(mtype == 1 ? drawable0 : null, null,
						mtype == 1 ? null : drawable0, null);
				break;
			case 1:
				Drawable drawable1 = getResources().getDrawable(
						R.drawable.event_out);
				drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
						drawable1.getMinimumHeight());
				v.setCompoundDrawables(mtype == 1 ? drawable1 : null, null,
						mtype == 1 ? null : drawable1, null);
				break;
			case 2:
				Drawable drawable2 = getResources().getDrawable(
						R.drawable.event_y);
				drawable2.setBounds(0, 0, drawable2.getMinimumWidth(),
						drawable2.getMinimumHeight());
				v.setCompoundDrawables(mtype == 1 ? drawable2 : null, null,
						mtype == 1 ? null : drawable2, null);
				break;
			case 3:
				Drawable drawable3 = getResources().getDrawable(
						R.drawable.event_r);
				drawable3.setBounds(0, 0, drawable3.getMinimumWidth(),
						drawable3.getMinimumHeight());
				v.setCompoundDrawables(mtype == 1 ? drawable3 : null, null,
						mtype == 1 ? null : drawable3, null);
				break;
			case 4:
				Drawable drawable4 = getResources().getDrawable(
						R.drawable.event_gaol);
				drawable4.setBounds(0, 0, drawable4.getMinimumWidth(),
						drawable4.getMinimumHeight());
				// Here the second argument is the top slot: mtype 1 gives a left icon, and any
				// other value puts the icon above the text.
				v.setCompoundDrawables(mtype == 1 ? drawable4 : null,
						mtype == 1 ? null : drawable4, null, null);
				break;
			}
		}

		class ViewHolder {
			TextView txt_time;
			LinearLayout ll_left;
			LinearLayout ll_right;
			RelativeLayout rl_left;
			RelativeLayout rl_right;
		}
	}

	@Override
	public void OnGetAssistList(int code, ArrayList<MatchPlayerData> listData) {

	}

	@Override
	public void OnGetPlayer(int code, ArrayList<MatchPlayer> listData) {

	}

	@Override
	public void OnGetMatchPlayer(int code, ArrayList<MatchLocalPlayer> listData) {

	}

	@Override
	public void OnGetSeason(int code, ArrayList<MatchSeason> listData) {

	}

	@Override
	public void OnGetPlayerData(int code, ArrayList<MatchPlayerData> listData) {

	}

	@Override
	public void OnGetStageItem(int code, int id,
			ArrayList<MatchStageItem> listData) {

	}

	@Override
	public void OnGetScoreList(int code, int type,
			ArrayList<MatchStage> listData) {

	}

	@Override
	public void OnGetPlayerDetail(int code, MatchPlayer model) {

	}

	@Override
	public void OnGetBallTeam(int code, BallTeam model) {

	}
}
