/*
 * Shows a ranked table of players' assist counts for one season of the competition identified by
 * Pid, with previous and next buttons and a popup grid for moving between seasons. After the
 * activity is created, the views are wired and a season request is sent. OnGetSeason stores the
 * seasons, builds the popup and requests rows for the first season. Each season change, from a
 * button or the popup, shows the loading state, moves currIndex and currSiId, and submits a new
 * request through the single shared ServerMatch. OnGetPlayerData is the only callback that fills
 * the table.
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

public class MatchAssistFragment extends BaseFragment implements ServerMatch.OnRequestMatchListener, View.OnClickListener {
    /**
     * Identifier sent with every season and assist request; it stays null under the no-argument
     * constructor unless arguments carrying "pid" are set.
     */
    String   Pid;
    TextView tip;

    public MatchAssistFragment(String Pid) {
        this.Pid = Pid;
        // also kept in the arguments, which a fragment recreated by the system gets back
        Bundle args = new Bundle();
        args.putString("pid", Pid);
        setArguments(args);
    }

    /**
     * Leaves Pid unset; onActivityCreated reads it from the arguments when they exist.
     */
    public MatchAssistFragment() {
    }

    ListView lv_match;
    TextView last;
    TextView curr;
    TextView next;
    MatchAssistAdapter adapter;
    /**
     * One request object for every call: each use first sets the request with getSeason or
     * getAssist and then submits it, so the two steps must stay in that order.
     */
    ServerMatch smApi;
    PopupWindow toolsTop;
    /**
     * Seasons in reply order; currIndex points into this list, and the popup adapter reads this
     * same list object.
     */
    ArrayList<MatchSeason> mSeasonData;
    /**
     * The adapter holds this very list, so it is cleared and refilled in place; assigning a new
     * list here would leave the adapter showing the old rows.
     */
    ArrayList<MatchPlayerData> mData;
    ProgressBar progressBar;
    LinearLayout ll_prog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCreated = true;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_fight_match_score,
                container, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments take precedence over the field set by the constructor, so a fragment the
        // system rebuilt still sends the right Pid.
        if (getArguments() != null) {
            Pid = getArguments().getString("pid");
        }
        // The listener is added before initView submits the first request, so the season reply
        // reaches this fragment.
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
        tip=(TextView) getView().findViewById(R.id.tip);
        progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
        ll_prog = (LinearLayout) getView().findViewById(R.id.ll_prog);
        // A list that already exists is kept when the view is recreated, so rows loaded earlier go
        // straight into the new adapter.
        if (mData == null)
        {
            mData = new ArrayList<MatchPlayerData>();
        }
        adapter = new MatchAssistAdapter(getActivity(), mData);
        lv_match.setAdapter(adapter);
        // Only seasons are requested here; assist rows are requested once OnGetSeason has picked a
        // season.
        smApi.getSeason(Pid);
        MyService.getInstance().submit(smApi);
        last.setOnClickListener(this);
        next.setOnClickListener(this);
        curr.setOnClickListener(this);
    }

    /**
     * Season id as text, taken from the season at currIndex and sent with each assist request.
     */
    String currSiId;
    /**
     * Stays -1 until seasons arrive, so the previous button does nothing (-1 > 0 fails), while the
     * next button is blocked by mSeasonData still being null.
     */
    int currIndex = -1;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.txt_last:
            // Example with three seasons: at index 0 nothing happens; at index 2 the index moves
            // to 1 and that season's rows are requested.
            if (mSeasonData != null && mSeasonData.size() > 0 && currIndex > 0) {
                // Loading state: hide the message and the list and show the progress area until
                // OnGetPlayerData answers.
                tip.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                lv_match.setVisibility(View.GONE);
                ll_prog.setVisibility(View.VISIBLE);
                currIndex--;
                curr.setText(mSeasonData.get(currIndex).getName());
                currSiId = mSeasonData.get(currIndex).getId() + "";
                smApi.getAssist(currSiId,Pid);
                MyService.getInstance().submit(smApi);
            }
            break;
        case R.id.txt_curr:
            // The popup exists only after a successful season reply, so a tap before then does
            // nothing.
            if (toolsTop != null) {
                toolsTop.showAsDropDown(v);
            }
            break;
        case R.id.txt_next:
            // With three seasons the button works from index 0 or 1 and stops at 2, because 2 < 2
            // fails.
            if (mSeasonData != null && mSeasonData.size() > 0
                    && currIndex < mSeasonData.size() - 1) {
                tip.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                lv_match.setVisibility(View.GONE);
                ll_prog.setVisibility(View.VISIBLE);
                currIndex++;
                currSiId = mSeasonData.get(currIndex).getId() + "";
                curr.setText(mSeasonData.get(currIndex).getName());
                smApi.getAssist(currSiId,Pid);
                MyService.getInstance().submit(smApi);
            }
            break;
        }
    }

    private void initPpw() {
        // Three-column grid of season names, shown as a drop-down under the current-season label.
        NoScrollGridView gv = new NoScrollGridView(getActivity());
        gv.setNumColumns(3);
        miniAdapter adapter = new miniAdapter(getActivity(), mSeasonData);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                
                // Dismissed first, so the popup also closes when the current season is picked
                // again; no request is sent in that case.
                toolsTop.dismiss();
                if(position!=currIndex){
                    tip.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    lv_match.setVisibility(View.GONE);
                    ll_prog.setVisibility(View.VISIBLE);
                    
                    currIndex=position;
                    currSiId = mSeasonData.get(currIndex).getId() + "";
                    curr.setText(mSeasonData.get(currIndex).getName());
                    smApi.getAssist(currSiId,Pid);
                    MyService.getInstance().submit(smApi);
                }
            }

        });
        // Rebuilt on each season reply and bound to the current list; the true argument makes the
        // popup focusable.
        toolsTop = new PopupWindow(gv, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        toolsTop.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        toolsTop.setOutsideTouchable(false);
        toolsTop.update();
    }

    @Override
    public void OnGetStageItem(int code, int target,
            ArrayList<MatchStageItem> dataList) {

    }

    @Override
    public void OnGetMatch(int code, ArrayList<Match> dataList) {

    }

    @Override
    public void OnGetScoreList(int code, int type, ArrayList<MatchStage> list) {

    }

    @Override
    public void OnGetGaolList(int code, ArrayList<MatchPlayerData> data) {

    }

    @Override
    public void OnGetAssistList(int code, ArrayList<MatchPlayerData> data) {

    }

    @Override
    public void OnGetBallTeam(int code, BallTeam team) {

    }

    @Override
    public void OnGetPlayer(int code, ArrayList<MatchPlayer> data) {

    }

    @Override
    public void OnGetPlayerDetail(int code, MatchPlayer data) {

    }

    @Override
    public void OnGetPlayerData(int code, ArrayList<MatchPlayerData> data) {
        // Success needs code 0 and a non-null list; an empty list still counts and shows a table
        // with no rows.
        if(code==0&&data!=null){
            mData.clear();
            // Copied element by element into mData because the adapter reads mData itself, then
            // notifyDataSetChanged redraws the list.
            for (int i = 0; i < data.size(); i++) {
                mData.add(data.get(i));
            }
            ll_prog.setVisibility(View.GONE);
            lv_match.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }else{
            // On failure the progress bar is hidden and a no-data message is shown, while the list
            // stays hidden.
            progressBar.setVisibility(View.GONE); 
            tip.setVisibility(View.VISIBLE);
            tip.setText("没有数据.");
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

    /**
     * Seasons replace the content of mSeasonData, so a second successful response (a recreated
     * view asks again) does not repeat them. The popup is rebuilt even when the list is empty.
     */
    @Override
    public void OnGetSeason(int code, ArrayList<MatchSeason> data) {
        if (code == 0&&data!=null) {
            if (mSeasonData == null) {
                mSeasonData = new ArrayList<MatchSeason>();
            }
            mSeasonData.clear();
            for (MatchSeason model : data) {
                mSeasonData.add(model);
            }
            initPpw();
            // With no seasons, no assist request is made and currIndex keeps its previous value.
            if (mSeasonData.size() > 0) {
                // The first season in the reply becomes current at index 0, and its rows are
                // requested at once.
                curr.setText(mSeasonData.get(0).getName());
                currSiId = mSeasonData.get(0).getId() + "";
                currIndex = 0;
                smApi.getAssist(currSiId,Pid);
                MyService.getInstance().submit(smApi);
            }
        }else{
            progressBar.setVisibility(View.GONE); 
            tip.setVisibility(View.VISIBLE);
            tip.setText("没有数据.");
        }

    }

    /**
     * Builds the rows of the assist table: rank, assist count, team name, player name and team
     * logo, with looked-up child views kept in a ViewHolder.
     */
    class MatchAssistAdapter extends BaseAdapter {

        Context                        mContext;
        ArrayList<MatchPlayerData> mBaseData;

        public MatchAssistAdapter(Context context, ArrayList<MatchPlayerData> data) {
            mContext = context;
            mBaseData = data;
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
            ViewHolder vh = null;
            // A newly inflated row stores its holder in the tag, so a recycled convertView skips
            // the findViewById lookups.
            if (convertView == null) {
                vh = new ViewHolder();
                // Inflated without a parent, so the layout parameters on the item layout's root
                // are not applied.
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.activity_fight_match_assist_item, null);
                vh.td_1 = (TextView) convertView.findViewById(R.id.td_1);
                vh.td_2 = (TextView) convertView.findViewById(R.id.td_2);
                vh.td_4 = (TextView) convertView.findViewById(R.id.td_4);
                vh.td_5 = (TextView) convertView.findViewById(R.id.td_5);
                vh.td_3 = (ImageView) convertView.findViewById(R.id.td_3);
                vh.th_1 = (TextView) convertView.findViewById(R.id.th_1);
                vh.rl_th = (RelativeLayout) convertView.findViewById(R.id.rl_th);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            MatchPlayerData pData = (MatchPlayerData) getItem(position);

            // only the first row shows the table header
            if (position == 0) {
                vh.th_1.setText("助攻");
                vh.rl_th.setVisibility(View.VISIBLE);
            } else {
                // Hidden explicitly because a recycled row that once sat at position 0 would
                // otherwise keep its header.
                vh.rl_th.setVisibility(View.GONE);
            }
            if (pData != null) {
                // Rank is position plus one, so the first entry shows 1; the order is the order of
                // the reply list.
                vh.td_5.setText((position + 1) + "");
                vh.td_1.setText(pData.getAssist() + "");
                vh.td_2.setText(pData.getTname());
                vh.td_4.setText(pData.getName());
                ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(
                        pData.getTlogo(), vh.td_3);
            }

            return convertView;
        }

        class ViewHolder {
            TextView td_1;
            TextView td_2;
            TextView td_4;
            TextView td_5;
            ImageView td_3;
            TextView  th_1;
            RelativeLayout rl_th;
        }

    }

    /**
     * Season names for the popup grid; it reads the list it is given, which is mSeasonData itself.
     */
    public class miniAdapter extends BaseAdapter {

        ArrayList<MatchSeason> mData;
        Context                              mContext;

        public miniAdapter(Context context, ArrayList<MatchSeason> list) {
            mContext = context;
            mData = list;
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
            // Creates a new single-line TextView on every call and ignores convertView; the
            // padding is in pixels and the size 14 is in scaled pixels.
            TextView txt = new TextView(mContext);
            txt.setSingleLine(true);
            txt.setPadding(10, 5, 10, 5);
            txt.setTextSize(14);
            txt.setText(((MatchSeason) getItem(position)).getName());
            return txt;
        }
    }

    protected boolean isCreated = false;

}
