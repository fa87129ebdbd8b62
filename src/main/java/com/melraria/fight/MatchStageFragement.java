/*
 * Shows the matches of one stage of a competition whose id is Pid, with buttons to step to the
 * previous or next stage and a popup grid to pick any stage. onActivityCreated creates one
 * ServerMatch, registers this fragment as its listener, then initView binds the views and requests
 * the stage list. The reply arrives in OnGetStageItem, which fills mStageData, finds the current
 * stage's index, builds the popup and requests that stage's matches. OnGetMatch then refills mData
 * and shows the list. Every stage change updates currIndex and currSiId, shows the progress view
 * and submits the same smApi again, so the stage list must arrive before navigation does anything.
 */
package com.melraria.fight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quasatro.api.MyService;
import com.quasatro.api.ServerMatch;
import com.base.BaseFragment;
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
import com.view.NoScrollGridView;
import com.zenrovex.football.R;
import com.zhy.utils.ImageLoader;

import java.util.ArrayList;

public class MatchStageFragement extends BaseFragment implements
		ServerMatch.OnRequestMatchListener, View.OnClickListener {
	Activity mActivity;
	ServerMatch smApi;
	ArrayList<Match> mData;
	ArrayList<MatchStageItem> mStageData;
	MatchListAdapter adapter;
	PopupWindow toolsTop;
	TextView tip, last, curr, next;
	LinearLayout ll_prog;
	ProgressBar progressBar;
	ListView lv_match;
	String currSiId;
	/**
	 * Index into mStageData of the stage being shown; stays -1 until OnGetStageItem finds a stage
	 * whose id equals the server's current id, and with -1 the previous button does nothing while
	 * next moves to index 0.
	 */
	int currIndex = -1;
	protected boolean isCreated = false;
	String Pid;
	CompetitionFragment father;

	/**
	 * Pid is stored both in the field and in the arguments bundle.
	 */
	public MatchStageFragement(String Pid) {
		this.Pid = Pid;
		// also kept in the arguments, which a fragment recreated by the system gets back
		Bundle args = new Bundle();
		args.putString("pid", Pid);
		setArguments(args);
	}

	/**
	 * With this constructor Pid is only set if arguments exist, which onActivityCreated reads
	 * back.
	 */
	public MatchStageFragement() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		isCreated = true; // boolean to check if the view has created
		return inflater.inflate(R.layout.activity_fight_match_stage, container,
				false);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	// Triggered when the activity has created
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Arguments win over the field, so a fragment rebuilt through the no-arg constructor still
		// gets its Pid.
		if (getArguments() != null) {
			Pid = getArguments().getString("pid");
		}
		// A single ServerMatch serves every request of this fragment; the listener is registered
		// before initView submits the first request, so the stage reply reaches OnGetStageItem.
		smApi = new ServerMatch();
		smApi.addListener(this);
		mActivity = getActivity();
		isCreated = false;

		// initView relies on getView(), which exists once onCreateView has returned the inflated
		// layout.
		initView();
	}

	/**
	 * Init the view and request the stage list.
	 */
	private void initView() {
		// Any exception while binding is swallowed, leaving later fields unset; the other handlers
		// wrap their work in their own try blocks.
		try {
			lv_match = (ListView) getView().findViewById(R.id.lv_match);
			last = (TextView) getView().findViewById(R.id.txt_last);
			curr = (TextView) getView().findViewById(R.id.txt_curr);
			next = (TextView) getView().findViewById(R.id.txt_next);
			tip = (TextView) getView().findViewById(R.id.tip);
			progressBar = (ProgressBar) getView()
					.findViewById(R.id.progressBar);
			ll_prog = (LinearLayout) getView().findViewById(R.id.ll_prog);

			mData = new ArrayList<Match>();
			adapter = new MatchListAdapter(getActivity(), mData);
			lv_match.setAdapter(adapter);
			lv_match.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(mActivity, MatchDetailActivity.class);
					// The match id is sent to MatchDetailActivity as a string, built by
					// concatenation with an empty string.
					intent.putExtra("id", mData.get(position).getId() + "");
					startActivity(intent);
				}
			});

			// The reply to this request is delivered to OnGetStageItem.
			smApi.getStageItem("", Pid); // get stage list.
			MyService.getInstance().submit(smApi);

			last.setOnClickListener(this);
			next.setOnClickListener(this);
			curr.setOnClickListener(this);
		} catch (Exception e) {

		}
	}

	@Override
	public void onClick(View v) {
		// Each stage move hides the tip and list, shows the progress view, changes currIndex,
		// updates the title and requests that stage's matches; OnGetMatch hides the progress view
		// again.
		try {
			switch (v.getId()) {
			case R.id.txt_last:
				// Stepping back needs currIndex above 0, so the first stage cannot go further
				// back.
				if (mStageData != null && currIndex > 0) {
					tip.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					lv_match.setVisibility(View.GONE);
					ll_prog.setVisibility(View.VISIBLE);
					currIndex--;
					curr.setText(mStageData.get(currIndex).getName());
					currSiId = mStageData.get(currIndex).getId() + "";
					// The same smApi object is reconfigured and submitted again for each request.
					smApi.getMatch(currSiId);
					MyService.getInstance().submit(smApi);
				}
				break;
			case R.id.txt_curr:
				// The popup exists only after OnGetStageItem has called initStage, so before that
				// a tap on the title does nothing.
				if (toolsTop != null) {
					toolsTop.showAsDropDown(v);
				}
				break;
			case R.id.txt_next:
				// With 5 stages, next is allowed up to index 3 and moves to index 4; at index 4 it
				// is ignored.
				if (mStageData != null && currIndex < mStageData.size() - 1) {
					tip.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					lv_match.setVisibility(View.GONE);
					ll_prog.setVisibility(View.VISIBLE);
					currIndex++;
					currSiId = mStageData.get(currIndex).getId() + "";
					curr.setText(mStageData.get(currIndex).getName());
					smApi.getMatch(currSiId);
					MyService.getInstance().submit(smApi);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Init the popup used to pick a stage.
	 */
	private void initStage() {
		// Called from OnGetStageItem after mStageData is filled; each call builds a new grid and
		// popup over the same mStageData list.
		try {
			NoScrollGridView gv = new NoScrollGridView(getActivity());
			gv.setNumColumns(3);
			miniAdapter adapter = new miniAdapter(getActivity(), mStageData);
			gv.setAdapter(adapter);

			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					toolsTop.dismiss();
					// Grid positions equal indexes in mStageData because miniAdapter reads that
					// same list; picking the stage already shown only closes the popup.
					if (position != currIndex) {
						tip.setVisibility(View.GONE);
						progressBar.setVisibility(View.VISIBLE);
						lv_match.setVisibility(View.GONE);
						ll_prog.setVisibility(View.VISIBLE);
						currIndex = position;
						currSiId = mStageData.get(currIndex).getId() + "";
						curr.setText(mStageData.get(currIndex).getName());
						smApi.getMatch(currSiId);
						MyService.getInstance().submit(smApi);
					}
				}
			});
			// The last argument makes the popup focusable.
			toolsTop = new PopupWindow(gv, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			toolsTop.setBackgroundDrawable(new ColorDrawable(
					android.graphics.Color.WHITE));
			toolsTop.setOutsideTouchable(false);
		} catch (Exception e) {

		}
	}

	/**
	 * Reads the list it was given, which is the fragment's mData; OnGetMatch changes that list in
	 * place and then calls notifyDataSetChanged.
	 */
	class MatchListAdapter extends BaseAdapter {
		Context mContext;
		ArrayList<Match> mData;

		public MatchListAdapter(Context context, ArrayList<Match> data) {
			this.mContext = context;
			this.mData = data;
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
			View ret = null;
			try {
				ViewHolder h = null;
				// Views are inflated once and their children cached in a ViewHolder stored as the
				// tag, so recycled rows skip findViewById.
				if (convertView == null) {
					h = new ViewHolder();

					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.activity_fight_match_stage_item, null);
					h.img1 = (ImageView) convertView.findViewById(R.id.img_team1);
					h.img2 = (ImageView) convertView.findViewById(R.id.img_team2);
					h.name1 = (TextView) convertView
							.findViewById(R.id.txt_team1);
					h.name2 = (TextView) convertView
							.findViewById(R.id.txt_team2);
					h.txt_date = (TextView) convertView
							.findViewById(R.id.txt_date);
					h.txt_score = (TextView) convertView
							.findViewById(R.id.txt_score);
					h.txt_state = (TextView) convertView
							.findViewById(R.id.txt_state);
					convertView.setTag(h);
				} else {
					h = (ViewHolder) convertView.getTag();
				}

				Match item = (Match) getItem(position);
				if (item != null) {
					h.name1.setText(item.getTname1());
					h.name2.setText(item.getTname2());
					// A state above 0 shows the score and hides the state label; state 0 hides the
					// score and shows the label.
					if (item.getState()>0) {
						h.txt_score.setText(item.getScore());
						h.txt_score.setVisibility(View.VISIBLE);
						h.txt_state.setVisibility(View.GONE);
					} else {
						h.txt_score.setText("");
						h.txt_score.setVisibility(View.GONE);
						h.txt_state.setVisibility(View.VISIBLE);
					}
					h.txt_date.setText(item.getSdate());
					// State 0, state 1 and any other value each get their own label.
					h.txt_state.setText(item.getState() == 0 ? "未开始"
							: (item.getState() == 1 ? "正在比赛" : "已结束"));
					ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(
							item.getTlogo1(), h.img1);
					ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(
							item.getTlogo2(), h.img2);
				}
				ret = convertView;
			} catch (Exception e) {

			}
			// Returns null when building the row threw an exception.
			return ret;
		}

		class ViewHolder {
			ImageView img1, img2;
			TextView name1, name2, txt_date, txt_state, txt_score;
		}
	}

	/**
	 * Feeds the stage-picker grid with one single-line TextView per stage name, created fresh on
	 * every call without reusing convertView.
	 */
	class miniAdapter extends BaseAdapter {
		Context mContext;
		ArrayList<MatchStageItem> mData;

		public miniAdapter(Context context, ArrayList<MatchStageItem> data) {
			this.mContext = context;
			this.mData = data;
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
			TextView ret = null;
			try {
				ret = new TextView(mContext);
				ret.setSingleLine(true);
				ret.setPadding(10, 5, 10, 5);
				ret.setTextSize(14);
				
				String txt = ((MatchStageItem) getItem(position)).getName();
				ret.setText(txt);
			} catch (Exception e) {
				// A failure yields no view for that cell.
				ret = null;
			}
			return ret;
		}
	}

	/**
	 * currId marks which stage the server treats as current; it decides both the title and
	 * currIndex.
	 */
	@Override
	public void OnGetStageItem(int code, int currId,
			ArrayList<MatchStageItem> data) {
		try {
			if (code==0 && data!=null) {
				if (data != null) {
					if (mStageData == null) {
						mStageData = new ArrayList<MatchStageItem>();
					}
					// The list is cleared and refilled rather than replaced, so an earlier
					// miniAdapter still reads the current contents.
					mStageData.clear();
					currSiId = "" + currId;

					for (int index = 0; index < data.size(); index++) {
						mStageData.add(data.get(index));
						// Ids are compared as strings: with currId 12, the item whose id is 12
						// gives "12", which matches, so its name becomes the title and its
						// position becomes currIndex.
						if (currSiId.equals(data.get(index).getId() + "")) {
							curr.setText(data.get(index).getName());
							currIndex = index;
						}
					}

					// The popup is built only once the stage list is filled, so its grid shows
					// every stage.
					initStage();

					// Matches are requested for currId even when no stage in the list matched it.
					smApi.getMatch(currSiId);
					MyService.getInstance().submit(smApi);
				}
			} else {
				// On an error code or null data the spinner is hidden and the no-data tip is
				// shown.
				progressBar.setVisibility(View.GONE);
				tip.setVisibility(View.VISIBLE);
				tip.setText("没有数据.");
			}
		} catch (Exception e) {

		}

	}

	@Override
	public void OnGetMatch(int code, ArrayList<Match> data) {
		try {
			if (code==0 && data!=null) {
				if (data != null) {
					// mData is refilled in place because MatchListAdapter holds this same list
					// object.
					mData.clear();
					for (int index = 0; index < data.size(); index++) {
						mData.add(data.get(index));
					}
					adapter.notifyDataSetChanged();

					// The progress container is hidden only on success; on failure the spinner is
					// hidden and the tip shown instead.
					ll_prog.setVisibility(View.GONE);
					lv_match.setVisibility(View.VISIBLE);
				}
			}else {
				progressBar.setVisibility(View.GONE);
				tip.setVisibility(View.VISIBLE);
				tip.setText("没有数据.");
			}
		} catch (Exception e) {

		}
	}

	/**
	 * The remaining listener callbacks are not used by this fragment and do nothing.
	 */
	@Override
	public void OnGetScoreList(int code, int dp, ArrayList<MatchStage> data) {

	}

	@Override
	public void OnGetBallTeam(int code, BallTeam data) {

	}

	@Override
	public void OnGetGaolList(int code, ArrayList<MatchPlayerData> data) {

	}

	@Override
	public void OnGetAssistList(int code, ArrayList<MatchPlayerData> data) {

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
