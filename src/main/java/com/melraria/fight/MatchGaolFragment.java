/*
 * Shows a ranked list of player data for one Pid, one season at a time. When the activity is
 * created it asks ServerMatch for the seasons of Pid, and OnGetSeason stores them, builds the
 * season popup and requests the first season's data. The last/next arrows and the popup grid move
 * currIndex within mSeasonData, and each move resubmits the same smApi object through MyService.
 * OnGetPlayerData refills the shared mData list that MatchGaolAdapter reads. currIndex, currSiId
 * and the text of curr are always changed together so they describe the same season.
 */
package com.melraria.fight;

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
import com.bean.MatchSeason;
import com.bean.MatchStage;
import com.bean.MatchStageItem;
import com.view.NoScrollGridView;
import com.zenrovex.football.R;
import com.zhy.utils.ImageLoader;

import java.util.ArrayList;

public class MatchGaolFragment extends BaseFragment implements ServerMatch.OnRequestMatchListener,View.OnClickListener{

	ListView lv_match;
	TextView last;
	TextView curr;
	TextView next;
	TextView tip;
	ProgressBar progressBar;
	LinearLayout ll_prog;
	
	String Pid;
	ServerMatch smApi;
	/**
	 * The adapter holds this same list object, so results must be cleared and added in place;
	 * assigning a new list would leave the adapter showing the old rows.
	 */
	ArrayList<MatchPlayerData> mData;
	/**
	 * Stays null until the first successful season response, which is why the arrow handlers check
	 * for null before using it; miniAdapter shares this object.
	 */
	ArrayList<MatchSeason> mSeasonData;
	MatchGaolAdapter adapter;
	
	PopupWindow toolsTop;   // season picker popup
	
	String currSiId;
	/**
	 * -1 means no season is selected yet; otherwise it is an index into mSeasonData.
	 */
	int currIndex=-1;
	public MatchGaolFragment(String Pid){
		this.Pid=Pid;
		// also kept in the arguments, which a fragment recreated by the system gets back
		Bundle args = new Bundle();
		args.putString("pid", Pid);
		setArguments(args);
	}
	
	/**
	 * Used when the system recreates the fragment; Pid is then read back from the arguments in
	 * onActivityCreated.
	 */
	public MatchGaolFragment(){
		
	}
	protected boolean isCreated = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		isCreated = true;
		return inflater.inflate(R.layout.activity_fight_match_score, container,false);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The arguments take precedence over the field, so a recreated instance still has its Pid.
		if (getArguments() != null) {
			Pid = getArguments().getString("pid");
		}
		smApi = new ServerMatch();
		smApi.addListener(this);
		isCreated = false;
		initView();
	}
	
	private void initView() {
		lv_match = (ListView) getView().findViewById(R.id.lv_match);
		last = (TextView) getView().findViewById(R.id.txt_last);
		curr = (TextView) getView().findViewById(R.id.txt_curr);
		next = (TextView) getView().findViewById(R.id.txt_next);
		tip = (TextView) getView().findViewById(R.id.tip);
		progressBar= (ProgressBar) getView().findViewById(R.id.progressBar);
		ll_prog = (LinearLayout) getView().findViewById(R.id.ll_prog);
		// An existing list is kept, so a recreated view reuses the same data object and the
		// adapter stays bound to it.
		if(mData==null){
			mData = new ArrayList<MatchPlayerData>();
		}
		adapter = new MatchGaolAdapter(getActivity(),mData);
		lv_match.setAdapter(adapter);
		
		// Only seasons are requested here; the first data request waits until OnGetSeason has
		// picked a season.
		smApi.getSeason(Pid);
		MyService.getInstance().submit(smApi);
		
		last.setOnClickListener(this);
		next.setOnClickListener(this);
		curr.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.txt_last:
				if(mSeasonData==null||mSeasonData.size()<=0){
					return;
				}
				// This also stops at -1, before any season is chosen. With three seasons, index 2
				// steps to 1, then to 0, and at 0 the tap does nothing.
				if(currIndex<=0){
					return;
				}
				// Switches to the loading state by hiding the list and tip and showing the
				// progress area; OnGetPlayerData ends this state.
				tip.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				lv_match.setVisibility(View.GONE);
				ll_prog.setVisibility(View.VISIBLE);
				
				currIndex--;
				curr.setText(mSeasonData.get(currIndex).getName());
				currSiId = mSeasonData.get(currIndex).getId()+"";
				// smApi is reused: the call sets up the request on the object, and submit then
				// hands that object to MyService.
				smApi.getGaol(currSiId,Pid);
				MyService.getInstance().submit(smApi);
				break;
	
			case R.id.txt_curr:
				// toolsTop stays null until seasons arrive, so a tap made before then does
				// nothing.
				if(toolsTop!=null){
					toolsTop.showAsDropDown(v);
				}
				break;	
				
			case R.id.txt_next:
				if(mSeasonData==null||mSeasonData.size()<=0){
					return;
				}
				// With three seasons the last index is 2, so the tap is ignored there.
				if(currIndex>=(mSeasonData.size()-1)){
					return;
				}
				tip.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				lv_match.setVisibility(View.GONE);
				ll_prog.setVisibility(View.VISIBLE);
				currIndex++;
				currSiId = mSeasonData.get(currIndex).getId()+"";
				curr.setText(mSeasonData.get(currIndex).getName());
				smApi.getGaol(currSiId,Pid);
				MyService.getInstance().submit(smApi);
				break;
	
			default:
				break;
			}
	}
	
	/**
	 * Runs on each successful season response and replaces any earlier popup; grid positions match
	 * mSeasonData indexes, which the click handler relies on.
	 */
	private void initPpw() {
		NoScrollGridView gv = new NoScrollGridView(getActivity());
		gv.setNumColumns(3);
		
		miniAdapter adapter = new miniAdapter(getActivity(), mSeasonData);
		gv.setAdapter(adapter);
		
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				toolsTop.dismiss();
				// Choosing the season already shown only closes the popup and sends no request.
				if(position==currIndex){
					return;
				}
				
				tip.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				lv_match.setVisibility(View.GONE);
				ll_prog.setVisibility(View.VISIBLE);
				currIndex = position;
				currSiId = mSeasonData.get(currIndex).getId()+"";
				curr.setText(mSeasonData.get(currIndex).getName());
				smApi.getGaol(currSiId,Pid);
				MyService.getInstance().submit(smApi);
			}
		});

		// The last argument makes the popup focusable; a background drawable is set along with it.
		toolsTop = new PopupWindow(gv, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		toolsTop.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		toolsTop.setOutsideTouchable(false);
		toolsTop.update();
	}
	

	/**
	 * OnGetSeason and OnGetPlayerData are the only callbacks that change the screen; this one and
	 * the other empty callbacks leave it as it is.
	 */
	@Override
	public void OnGetStageItem(int code, int currId, ArrayList<MatchStageItem> mStageItemData) {
		
	}

	@Override
	public void OnGetMatch(int code, ArrayList<Match> mData) {
		
	}
	
	@Override
	public void OnGetScoreList(int code, int type,ArrayList<MatchStage> mStage) {
		
	}
	@Override
	public void OnGetGaolList(int code, ArrayList<MatchPlayerData> mGaolData) {
		
	}
	
	@Override
	public void OnGetAssistList(int code, ArrayList<MatchPlayerData> mAssistData) {
		
	}
	

	@Override
	public void OnGetBallTeam(int code, BallTeam mBallTeamData) {
		
	}
	@Override
	public void OnGetPlayer(int code, ArrayList<MatchPlayer> mPlayerData) {
		
	}
	
	@Override
	public void OnGetPlayerDetail(int code, MatchPlayer mPlDetailData) {
		
	}

	@Override
	public void OnGetPlayerData(int code,ArrayList<MatchPlayerData> mData) {
		// Success requires code 0 and a non-null list; the rows are copied into the existing mData
		// rather than replacing it.
		if(code==0&&mData!=null){
			this.mData.clear();
			for(int i=0;i<mData.size();i++){
				this.mData.add(mData.get(i));
			}
			ll_prog.setVisibility(View.GONE);
			lv_match.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}else{
			// ll_prog stays visible here so the tip text shows in place of the spinner.
			progressBar.setVisibility(View.GONE);
			tip.setVisibility(View.VISIBLE);
			tip.setText("\u6ca1\u6709\u6570\u636e.");
		}
	}

	@Override
	public void OnGetMatchEvent(int code, ArrayList<MatchEvent> mData) {
		
	}

	@Override
	public void OnGetMatchPlayer(int code, ArrayList<MatchLocalPlayer> mData) {
		
	}

	@Override
	public void OnGetMatchLive(int code, ArrayList<MatchLive> mQplLiveData) {
		
	}

	@Override
	public void OnGetSeason(int code, ArrayList<MatchSeason> mSeason) {
		if(code==0&&mSeason!=null){
			
			if(mSeasonData==null){
				mSeasonData = new ArrayList<MatchSeason>();
			}
			// Each successful response replaces the list, so a recreated view does not repeat seasons.
			mSeasonData.clear();
			for(MatchSeason model:mSeason){
				mSeasonData.add(model);
			}
			// The popup is rebuilt even for an empty list, but with no seasons nothing is selected
			// and no data request is sent.
			initPpw();
			if(mSeasonData.size()>0){
				curr.setText(mSeasonData.get(0).getName());
				currSiId = mSeasonData.get(0).getId()+"";
				// The first season in the response becomes the starting selection.
				currIndex=0;
				smApi.getGaol(currSiId,Pid);
				MyService.getInstance().submit(smApi);
			}
		}else{
			progressBar.setVisibility(View.GONE);
			tip.setVisibility(View.VISIBLE);
			tip.setText("\u6ca1\u6709\u6570\u636e.");
		}
	}
	
	
	/**
	 * Reads the fragment's mData directly, so notifyDataSetChanged is enough to show new results.
	 */
	class MatchGaolAdapter extends BaseAdapter{
		Context mContext;
		ArrayList<MatchPlayerData> mBaseData;
		public MatchGaolAdapter(Context mContext,ArrayList<MatchPlayerData> mBaseData){
			this.mContext = mContext;
			this.mBaseData= mBaseData;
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
	
			ViewHolder holder = null;
			// The holder is built only when a row view is first inflated; recycled views reuse it
			// through the tag.
			if(convertView==null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_fight_match_gaol_item, null);
				holder.td_1 = (TextView) convertView.findViewById(R.id.td_1);
				holder.td_0 = (TextView) convertView.findViewById(R.id.td_0);
				
				holder.td_2 = (TextView) convertView.findViewById(R.id.td_2);
				holder.td_4 = (TextView) convertView.findViewById(R.id.td_4);
				holder.td_5 = (TextView) convertView.findViewById(R.id.td_5);
				holder.td_3 = (ImageView) convertView.findViewById(R.id.td_3);
				holder.th_1 = (TextView) convertView.findViewById(R.id.th_1);
				holder.rl_th = (RelativeLayout) convertView.findViewById(R.id.rl_th);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			MatchPlayerData model = (MatchPlayerData) getItem(position);
			
			// Only row 0 shows the header block. The visibility is set in both branches because a
			// recycled header row can be reused at a later position.
			if(position==0){
				holder.rl_th.setVisibility(View.VISIBLE);
				holder.th_1.setText("\u8fdb\u7403");
			}else{
				holder.rl_th.setVisibility(View.GONE);
			}
			
			if(model!=null){
				// The row number comes from list order: the item at position 2 shows 3.
				holder.td_5.setText((position+1)+"");
				
				holder.td_1.setText(model.getGaol()+"");
				holder.td_2.setText(model.getTname());
				
				holder.td_4.setText(model.getName());
			
				holder.td_0.setText(model.getPenalty()+"");
				// Each bind requests the team logo for the recycled td_3 image view.
				ImageLoader.getInstance(3,ImageLoader.Type.LIFO).loadImage(model.getTlogo(),holder.td_3);
			}
			return convertView;
		}
		
		class ViewHolder{
			TextView td_1;
			TextView td_2;
			TextView td_4;
			TextView td_0;
			TextView td_5;
			ImageView td_3;
			TextView th_1;
			
			RelativeLayout rl_th;
		}
	}
	
	
	/**
	 * Backs the season grid with the fragment's mSeasonData; each position is the season index
	 * used by the grid's click handler.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh TextView is built on every call and convertView is ignored, so each cell
			// shows only the season name.
			TextView txt = new TextView(mContext);
			txt.setSingleLine(true);
			txt.setPadding(10, 5, 10, 5);
			txt.setTextSize(16);
			txt.setText(((MatchSeason) getItem(position)).getName());
			return txt;
		}
	}

}
