/*
 * Shows a competition's standings for one season, picked from a season list that comes from the
 * server. onActivityCreated builds a ServerMatch with this fragment as its listener, and initView
 * asks it for seasons. OnGetSeason stores the seasons, builds the season popup and requests the
 * ranking of the first one. OnGetScoreList then refills the stage list that MatchRankingAdapter
 * shows, and each stage row is a nested list bound by Item1Adapter for type 1 and by Item2Adapter
 * for any other type. The previous and next labels and the popup grid move currIndex through
 * mSeasonData and request that season's ranking again, always with Pid.
 */
package com.melraria.fight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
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
import android.widget.RelativeLayout;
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
import com.bean.MatchRanking;
import com.bean.MatchSeason;
import com.bean.MatchStage;
import com.bean.MatchStageItem;
import com.view.CommentListView;
import com.view.NoScrollGridView;
import com.zenrovex.football.R;
import com.zhy.utils.ImageLoader;

import java.util.ArrayList;

public class MatchScoreFragment extends BaseFragment implements
		ServerMatch.OnRequestMatchListener, View.OnClickListener {
	TextView last, next, curr, tip;
	ProgressBar progressBar;
	/**
	 * Stage list shared by reference with MatchRankingAdapter; it is only cleared and refilled, so
	 * the adapter always sees the current data.
	 */
	ArrayList<MatchStage> mData;
	ArrayList<MatchSeason> mSeasonData;
	PopupWindow toolsTop;
	ListView lv_match;
	MatchRankingAdapter adapter;
	ServerMatch smApi;
	/**
	 * String form of the selected season's id, passed with Pid to each ranking request.
	 */
	String currSiId;
	/**
	 * currIndex stays -1 until seasons arrive, then indexes mSeasonData; mDp keeps the dp value
	 * from the last good score list and controls the stage titles in Item1Adapter.
	 */
	int currIndex = -1, mDp = 0;
	LinearLayout ll_prog;
	protected boolean isCreated = false;
	String Pid;
	CompetitionFragment father;

	/**
	 * The system recreates a fragment through this empty constructor, and Pid is then read back
	 * from the arguments in onActivityCreated.
	 */
	public MatchScoreFragment() {
	}

	/**
	 * Lint rejects non-default fragment constructors, so the check is suppressed here.
	 */
	@SuppressLint("ValidFragment")
	public MatchScoreFragment(String pid) {
		Pid = pid;
		// also kept in the arguments, which a fragment recreated by the system gets back
		Bundle args = new Bundle();
		args.putString("pid", pid);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater mInflater, ViewGroup container,
			Bundle savedInstanceState) {
		isCreated = true;
		return mInflater.inflate(R.layout.activity_fight_match_score,
				container, false);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Pid is read here and not only in the constructor, so a recreated fragment whose field is
		// null still gets the value.
		super.onActivityCreated(savedInstanceState);
		if (getArguments() != null) {
			Pid = getArguments().getString("pid");
		}
		// The listener must be registered before initView submits the first request, or the season
		// callback would have no receiver.
		smApi = new ServerMatch();
		smApi.addListener(this);
		isCreated = false;
		initView();
	}

	private void initView() {
		// getView() is non-null here because onCreateView has already returned the inflated
		// layout.
		lv_match = (ListView) getView().findViewById(R.id.lv_match);
		last = (TextView) getView().findViewById(R.id.txt_last);
		curr = (TextView) getView().findViewById(R.id.txt_curr);
		next = (TextView) getView().findViewById(R.id.txt_next);
		tip = (TextView) getView().findViewById(R.id.tip);
		progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
		ll_prog = (LinearLayout) getView().findViewById(R.id.ll_prog);

		// An existing list is kept so that the adapter built below and any earlier data stay in
		// step.
		if (mData == null) {
			mData = new ArrayList<MatchStage>();
		}

		adapter = new MatchRankingAdapter(getActivity(), mData);
		lv_match.setAdapter(adapter);
		// The season request is configured on smApi and then handed to MyService; the answer
		// arrives in OnGetSeason.
		smApi.getSeason(Pid);
		MyService.getInstance().submit(smApi);
		last.setOnClickListener(this);
		next.setOnClickListener(this);
		curr.setOnClickListener(this);
	}

	@Override
	public void OnGetStageItem(int code, int currId,
			ArrayList<MatchStageItem> data) {
	}

	@Override
	public void OnGetMatch(int code, ArrayList<Match> data) {
	}

	@Override
	public void OnGetScoreList(int code, int dp, ArrayList<MatchStage> data) {

		if (code == 0 && data != null) {
			// mDp is stored before the refresh so that the rows bound by notifyDataSetChanged read
			// the new value.
			mDp = dp;
			mData.clear();
			for (int j = 0; j < data.size(); j++) {
				mData.add(data.get(j));
			}
			ll_prog.setVisibility(View.GONE);
			lv_match.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
			return;
		}
		progressBar.setVisibility(View.GONE);
		tip.setVisibility(View.VISIBLE);
		tip.setText("没有数据.");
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
		if (code == 0 && data != null) {
			if (mSeasonData == null) {
				mSeasonData = new ArrayList<MatchSeason>();
			}
			// The list is refilled, so a recreated view that asks again does not repeat seasons.
			mSeasonData.clear();
			for (MatchSeason model : data) {
				mSeasonData.add(model);
			}
			// The popup is built only after mSeasonData is filled, so its grid adapter holds the
			// loaded seasons.
			initPpw();
			if (mSeasonData.size() > 0) {

				curr.setText(mSeasonData.get(0).getName());
				// The id is turned into a string by concatenating it with an empty string.
				currSiId = "" + mSeasonData.get(0).getId();
				currIndex = 0;
				smApi.getRanking(currSiId, Pid);
				MyService.getInstance().submit(smApi);
			}
			return;
		}
		progressBar.setVisibility(View.GONE);
		tip.setVisibility(View.VISIBLE);
		tip.setText("没有数据.");
	}

	/**
	 * Outer adapter that turns every MatchStage into one nested CommentListView. A fresh nested
	 * list is made on every getView call, and convertView is not reused.
	 */
	class MatchRankingAdapter extends BaseAdapter {
		Context mContext;
		ArrayList<MatchStage> mBaseData;

		public MatchRankingAdapter(Context mContext,
				ArrayList<MatchStage> mBaseData) {
			this.mContext = mContext;
			this.mBaseData = mBaseData;
		}

		@Override
		public int getCount() {
			return mBaseData.size();
		}

		@Override
		public Object getItem(int position) {
			return mBaseData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MatchStage model = (MatchStage) getItem(position);
			int type = model.getType();
			CommentListView listView = new CommentListView(mContext);
			// Type 1 stages get the standings table; every other type gets the paired-match
			// layout.
			if (type == 1) {
				Item1Adapter item1Adapter = new Item1Adapter(mContext, model);
				listView.setAdapter(item1Adapter);
			} else {
				Item2Adapter item2Adapter = new Item2Adapter(mContext, model);
				listView.setAdapter(item2Adapter);
			}
			return listView;
		}
	}

	/**
	 * Binds a standings table for one stage. The rank column comes from rankingIndex, a counter
	 * that is reset at position 0 and at each new group and is raised once per bound row, so the
	 * numbering depends on rows being bound in position order.
	 */
	class Item1Adapter extends BaseAdapter {
		Context mContext;
		MatchStage mBaseData1;
		/**
		 * Last group name seen during binding; a row whose non-empty group differs from it starts
		 * a new group.
		 */
		String group = "";
		int rankingIndex = 1;

		public Item1Adapter(Context mContext, MatchStage baseData1) {
			this.mContext = mContext;
			this.mBaseData1 = baseData1;
			group = "";
		}

		@Override
		public int getCount() {
			return mBaseData1.getItems().size();
		}

		@Override
		public Object getItem(int position) {
			return mBaseData1.getItems().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.activity_fight_match_score_item1, null);
				holder.td_1 = (TextView) convertView.findViewById(R.id.td_1);
				holder.td_2 = (TextView) convertView.findViewById(R.id.td_2);
				holder.td_3 = (TextView) convertView.findViewById(R.id.td_3);
				holder.td_4 = (TextView) convertView.findViewById(R.id.td_4);
				holder.td_5 = (TextView) convertView.findViewById(R.id.td_5);
				holder.td_6 = (TextView) convertView.findViewById(R.id.td_6);
				holder.td_7 = (TextView) convertView.findViewById(R.id.td_7);
				holder.td_8 = (ImageView) convertView.findViewById(R.id.td_8);
				holder.td_9 = (TextView) convertView.findViewById(R.id.td_9);
				holder.txt_title_1 = (TextView) convertView
						.findViewById(R.id.txt_title_1);
				holder.txt_title_2 = (TextView) convertView
						.findViewById(R.id.txt_title_2);
				holder.rl_th = (RelativeLayout) convertView
						.findViewById(R.id.rl_th);
				holder.rl_td = (RelativeLayout) convertView
						.findViewById(R.id.rl_td);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MatchRanking model = (MatchRanking) getItem(position);

			// Position 0 always shows the header row and restarts the group and the counter.
			if (position == 0) {
				this.group = "";
				rankingIndex = 1;
				holder.rl_th.setVisibility(View.VISIBLE);
			} else {
				holder.rl_th.setVisibility(View.GONE);
			}
			// The stage name is shown above the first row only when the score list reported dp
			// above 1; for example dp 2 shows it, and dp 1 or 0 hides it.
			if (mDp > 1) {
				if (position == 0) {
					holder.txt_title_1.setVisibility(View.VISIBLE);
					holder.txt_title_1.setText(mBaseData1.getName());
				} else {
					holder.txt_title_1.setVisibility(View.GONE);
				}
			} else {
				holder.txt_title_1.setVisibility(View.GONE);
			}
			// An empty group shows no group title. With groups A, A, B the rows get: title A and
			// rank 1, no title and rank 2, then title B with the header and rank 1 again.
			if (!model.getBgroup().equals("")) {
				if (model.getBgroup().equals(this.group)) {

					holder.txt_title_2.setVisibility(View.GONE);
				} else {
					holder.txt_title_2.setVisibility(View.VISIBLE);
					holder.txt_title_2.setText(model.getBgroup());
					this.group = model.getBgroup();
					this.rankingIndex = 1;
					holder.rl_th.setVisibility(View.VISIBLE);
				}
			} else {
				holder.txt_title_2.setVisibility(View.GONE);
			}

			// Colour code 1 picks the top highlight and 2 picks the bottom one; no other value
			// sets a background here.
			if (model.getColor() == 1) {
				holder.rl_td.setBackgroundColor(mContext.getResources()
						.getColor(R.color.match_top));
			}

			if (model.getColor() == 2) {
				holder.rl_td.setBackgroundColor(mContext.getResources()
						.getColor(R.color.match_bottom));
			}
			holder.td_1.setText(model.getScore() + "");
			// The two values are joined with a slash, so 12 and 7 give 12/7.
			holder.td_2.setText(model.getGaol() + "/" + model.getFuckgaol());
			holder.td_3.setText(model.getF() + "");
			holder.td_4.setText(model.getP() + "");
			holder.td_5.setText(model.getS() + "");
			holder.td_6.setText(model.getNumber() + "");
			// The displayed rank comes from the counter, not from any field of the model.
			holder.td_7.setText(rankingIndex + "");
			holder.td_9.setText(model.getTname());
			// Logos load through the shared ImageLoader instance with 3 threads and LIFO order, so
			// the most recently requested image is served first.
			ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(
					model.getTlogo(), holder.td_8);
			rankingIndex++;
			return convertView;
		}

		class ViewHolder {
			TextView td_1, td_2, td_3, td_4, td_5, td_6, td_7, td_9,
					txt_title_1, txt_title_2;
			ImageView td_8;
			RelativeLayout rl_th, rl_td;
		}

	}

	/**
	 * Binds a stage made of paired matches. Each MatchRanking row shows its first match, and when
	 * it holds exactly two matches it also shows a header with both team names and the aggregate
	 * score, plus the second match.
	 */
	class Item2Adapter extends BaseAdapter {
		Context mContext;
		MatchStage mBaseData2;

		public Item2Adapter(Context mContext, MatchStage baseData2) {
			this.mContext = mContext;
			this.mBaseData2 = baseData2;
		}

		@Override
		public int getCount() {
			return mBaseData2.getItems().size();
		}

		@Override
		public Object getItem(int position) {
			return mBaseData2.getItems().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.activity_fight_match_score_item2, null);
				holder.th_4 = (TextView) convertView.findViewById(R.id.th_4);
				holder.th_2 = (TextView) convertView.findViewById(R.id.th_2);
				holder.th_3 = (TextView) convertView.findViewById(R.id.th_3);

				holder.td_1 = (TextView) convertView.findViewById(R.id.td_1);
				holder.td_2 = (TextView) convertView.findViewById(R.id.td_2);
				holder.td_3 = (TextView) convertView.findViewById(R.id.td_3);
				holder.td_4 = (TextView) convertView.findViewById(R.id.td_4);

				holder.td2_1 = (TextView) convertView.findViewById(R.id.td2_1);
				holder.td2_2 = (TextView) convertView.findViewById(R.id.td2_2);
				holder.td2_3 = (TextView) convertView.findViewById(R.id.td2_3);
				holder.td2_4 = (TextView) convertView.findViewById(R.id.td2_4);

				holder.txt_title_1 = (TextView) convertView
						.findViewById(R.id.txt_title_1);
				holder.txt_title_2 = (TextView) convertView
						.findViewById(R.id.txt_title_2);
				holder.rl_th = (RelativeLayout) convertView
						.findViewById(R.id.rl_th);
				holder.rl_td = (RelativeLayout) convertView
						.findViewById(R.id.rl_td);
				holder.rl_td2 = (RelativeLayout) convertView
						.findViewById(R.id.rl_td2);

				holder.th_img1 = (ImageView) convertView
						.findViewById(R.id.th_img1);
				holder.th_img2 = (ImageView) convertView
						.findViewById(R.id.th_img2);

				holder.td_img1 = (ImageView) convertView
						.findViewById(R.id.td_img1);
				holder.td_img2 = (ImageView) convertView
						.findViewById(R.id.td_img2);

				holder.td2_img1 = (ImageView) convertView
						.findViewById(R.id.td2_img1);
				holder.td2_img2 = (ImageView) convertView
						.findViewById(R.id.td2_img2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MatchRanking model = (MatchRanking) getItem(position);

			// The group title is never used in this layout, and only the first row carries the
			// stage name.
			holder.txt_title_2.setVisibility(View.GONE);
			if (position == 0) {
				holder.txt_title_1.setText(mBaseData2.getName());
				holder.txt_title_1.setVisibility(View.VISIBLE);
			} else {
				holder.txt_title_1.setVisibility(View.GONE);
			}

			// A row with a null or empty match list sets none of the match fields.
			if (model.getItems() != null && model.getItems().size() > 0) {
				holder.td_1.setText(model.getItems().get(0).getSdate());
				holder.td_2.setText(model.getItems().get(0).getTname1());
				holder.td_3.setText(model.getItems().get(0).getScore());
				holder.td_4.setText(model.getItems().get(0).getTname2());

				ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(
						model.getItems().get(0).getTlogo1(),
						holder.td_img1);
				ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(
						model.getItems().get(0).getTlogo2(),
						holder.td_img2);

				// Exactly two matches turn on the header and second-match rows; a row with one
				// match or with three or more hides them.
				if (model.getItems() != null && model.getItems().size() == 2) {
					holder.th_2.setText(model.getTname());
					holder.th_3.setText(model.getScore2());
					holder.th_4.setText(model.getTname2());

					ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(
							model.getTlogo(), holder.th_img1);
					ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(
							model.getTlogo2(), holder.th_img2);

					holder.rl_th.setVisibility(View.VISIBLE);
					holder.rl_td2.setVisibility(View.VISIBLE);
					holder.td2_1.setText(model.getItems().get(1).getSdate());
					holder.td2_2.setText(model.getItems().get(1).getTname1());
					holder.td2_3.setText(model.getItems().get(1).getScore());
					holder.td2_4.setText(model.getItems().get(1).getTname2());

					ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(
							model.getItems().get(1).getTlogo1(),
							holder.td2_img1);
					ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(
							model.getItems().get(1).getTlogo2(),
							holder.td2_img2);
				} else {
					holder.rl_th.setVisibility(View.GONE);
					holder.rl_td2.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

		class ViewHolder {
			TextView th_2, th_3, th_4, td_1, td_2, td_3, td_4, td2_1, td2_2,
					td2_3, td2_4, txt_title_1, txt_title_2;
			ImageView th_img1, th_img2, td_img1, td_img2, td2_img1, td2_img2;
			RelativeLayout rl_td2, rl_th, rl_td;
		}

	}

	@Override
	public void onClick(View v) {
		// Previous and next step one place through mSeasonData and reload that season's ranking;
		// the middle label opens the season popup.
		switch (v.getId()) {
		case R.id.txt_last:
			if (mSeasonData != null && mSeasonData.size() > 0) {
				// Previous does nothing at index 0; with three seasons at index 2 it moves to
				// index 1.
				if (currIndex > 0) {
					tip.setVisibility(View.GONE);
					// The tip is hidden and the progress area shown before the request, so
					// OnGetScoreList can swap the list back in or show the tip.
					progressBar.setVisibility(View.VISIBLE);
					lv_match.setVisibility(View.GONE);
					ll_prog.setVisibility(View.VISIBLE);
					currIndex--;
					curr.setText(mSeasonData.get(currIndex).getName());
					currSiId = mSeasonData.get(currIndex).getId() + "";
					smApi.getRanking(currSiId, Pid);
					MyService.getInstance().submit(smApi);
				}
			}

			break;
		case R.id.txt_curr:
			// toolsTop is null until the seasons have loaded, so a tap before then does nothing.
			if (toolsTop != null) {
				toolsTop.showAsDropDown(v);
			}
			break;
		case R.id.txt_next:
			if (mSeasonData != null && mSeasonData.size() > 0) {
				// Next stops at the last index; with three seasons it moves from 0 to 1 and from 1
				// to 2, and does nothing at 2.
				if (currIndex < mSeasonData.size() - 1) {
					tip.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					lv_match.setVisibility(View.GONE);
					ll_prog.setVisibility(View.VISIBLE);
					currIndex++;
					currSiId = mSeasonData.get(currIndex).getId() + "";
					curr.setText(mSeasonData.get(currIndex).getName());
					smApi.getRanking(currSiId, Pid);
					MyService.getInstance().submit(smApi);
				}
			}
			break;
		default:
			break;
		}
	}

	private void initPpw() {
		// Builds the season picker: a three-column grid in a full-width, focusable popup on a
		// white background. Picking a different season reloads the same way the previous and next
		// labels do.
		NoScrollGridView gv = new NoScrollGridView(getActivity());
		gv.setNumColumns(3);
		miniAdapter ma = new miniAdapter(getActivity(), mSeasonData);
		gv.setAdapter(ma);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				toolsTop.dismiss();
				// Picking the season already shown only closes the popup and sends no new request.
				if (position != currIndex) {
					tip.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					lv_match.setVisibility(View.GONE);
					ll_prog.setVisibility(View.VISIBLE);
					currIndex = position;
					currSiId = mSeasonData.get(currIndex).getId() + "";
					curr.setText(mSeasonData.get(currIndex).getName());
					smApi.getRanking(currSiId, Pid);
					MyService.getInstance().submit(smApi);
				}
			}
		});
		// The final true makes the popup focusable, so it takes input while it is open.
		toolsTop = new PopupWindow(gv,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		toolsTop.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		toolsTop.setOutsideTouchable(false);
		toolsTop.update();
	}

	/**
	 * Grid adapter for the season popup; it keeps the list passed to it and shows each season's
	 * name.
	 */
	public class miniAdapter extends BaseAdapter {
		Context mContext;
		ArrayList<MatchSeason> mData;

		public miniAdapter(Context mContext, ArrayList<MatchSeason> mData) {
			this.mContext = mContext;
			this.mData = mData;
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
		public View getView(int position, View view, ViewGroup parent) {
			// A new single-line label is made for every call; the padding is in pixels and the
			// text size is in scaled pixels.
			TextView txt = new TextView(mContext);
			txt.setSingleLine(true);
			txt.setPadding(10, 5, 10, 5);
			txt.setTextSize(14);
			txt.setText(((MatchSeason) getItem(position)).getName());
			return txt;
		}
	}
}
