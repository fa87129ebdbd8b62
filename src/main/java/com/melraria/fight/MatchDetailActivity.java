/*
 * Shows one match's header (teams, logos, date, state and score) above four paged tabs about it,
 * keyed by the "id" extra of the launching intent. onCreate registers the activity on a
 * ServerMatch, and initView submits the match request. OnGetMatch fills the header, builds the
 * pages and binds the pager adapter, or closes the activity when the code is not 0. The radio
 * group and the pager follow each other, and the ischecked flag stops each from triggering the
 * other again. Tapping a team logo opens that team's screen.
 */
package com.melraria.fight;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.util.FragmentViewPagerAdapter;
import com.util.ToastUtil;
import com.zenrovex.football.R;
import com.zhy.utils.ImageLoader;

import java.util.ArrayList;

public class MatchDetailActivity extends FragmentActivity implements
        View.OnClickListener, ServerMatch.OnRequestMatchListener {
    /**
     * Match id from the intent; it is sent with the match request and passed to three of the
     * pages.
     */
    private String                     id;
    Match                              mMatch;
    // 内容区域
    ViewPager                          viewPager;
    ArrayList<Fragment>                pageViews;
    FragmentViewPagerAdapter           adapter;
    TextView                           txt_team1;
    TextView                           txt_team2;
    TextView                           txt_score;
    TextView                           txt_state;
    TextView                           txt_date;
    ImageView                          img_team1;
    ImageView                          img_team2;
    RadioGroup                         rg_item;
    ServerMatch                        smApi;
    /**
     * Team ids copied from the match. They stay 0 until OnGetMatch runs, which is also where the
     * logo click listeners are attached.
     */
    int                                team1Id;
    int                                team2Id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fight_match_detail);
        // Read before initView, which sends this id right away.
        id = getIntent().getStringExtra("id");
        smApi = new ServerMatch();
        smApi.addListener(this);
        initView();
    }

    private void initView() {

        ToastUtil.back(this, findViewById(R.id.btn_back));
        viewPager = (ViewPager) findViewById(R.id.fight_matchPages);
        img_team1 = (ImageView) findViewById(R.id.img_team1);
        img_team2 = (ImageView) findViewById(R.id.img_team2);
        txt_date = (TextView) findViewById(R.id.txt_date);
        txt_state = (TextView) findViewById(R.id.txt_state);
        txt_score = (TextView) findViewById(R.id.txt_score);
        txt_team1 = (TextView) findViewById(R.id.txt_team1);
        txt_team2 = (TextView) findViewById(R.id.txt_team2);
        rg_item = (RadioGroup) findViewById(R.id.rg_item);
        rg_item.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The flag is raised while the pager moves, so a page-selected callback fired
                // during setCurrentItem does not check a button again; it is cleared afterwards on
                // every path.
                if (ischecked == false) {
                    ischecked = true;
                    switch (checkedId) {
                    // Button to page: news 2, event 0, lineup 1, live 3, matching the order in
                    // which OnGetMatch adds the pages.
                    case R.id.rbNews:
                        viewPager.setCurrentItem(2);

                        break;
                    case R.id.rbEvent:
                        viewPager.setCurrentItem(0);

                        break;
                    case R.id.rbLineup:
                        viewPager.setCurrentItem(1);

                        break;
                    case R.id.rbLive:
                        viewPager.setCurrentItem(3);

                        break;
                    }
                }
                ischecked = false;
            }
        });
        // This is the only request made; everything else waits for OnGetMatch.
        smApi.getBallMatchModel(id);
        MyService.getInstance().submit(smApi);

    }

    // keeps the radio group and the pager from re-triggering each other
    boolean ischecked = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.img_team1:
        case R.id.img_team2:
            // Both logos share one branch: the tapped image picks the team id, which is passed as
            // a string extra named "id".
            Intent intent = new Intent(this, PlayTeamActivity.class);
            intent.putExtra("id", (v.getId() == R.id.img_team1 ? team1Id : team2Id) + "");
            startActivity(intent);
            break;
        }
    }

    @Override
    public void OnGetStageItem(int code, int target,
            ArrayList<MatchStageItem> dataList) {

    }

    @Override
    public void OnGetMatch(int code, ArrayList<Match> list) {
        // With code 0 and an empty list nothing changes and the header stays blank; any other code
        // closes the activity.
        if (code == 0) {
            if (list != null && list.size() > 0) {
                mMatch = list.get(0);
                txt_team1.setText(mMatch.getTname1());
                txt_team2.setText(mMatch.getTname2());
                txt_date.setText(mMatch.getSdate());
                // State 0 reads as not started, 1 as in progress, and any other value as finished.
                txt_state
                        .setText(mMatch.getState() == 0 ? "未开始" : mMatch
                                .getState() == 1 ? "正在比赛" : "已结束");
                // The score shows for any state above 0, so both running and finished matches
                // display it.
                if (mMatch.getState() > 0) {
                    txt_score.setText(mMatch.getScore());
                    txt_score.setVisibility(View.VISIBLE);
                } else {
                    txt_score.setText("");
                    txt_score.setVisibility(View.GONE);
                }
                // Logo taps are enabled only now, once the team ids are known.
                img_team1.setOnClickListener(this);
                img_team2.setOnClickListener(this);
                team1Id = mMatch.getTeam1();
                team2Id = mMatch.getTeam2();
                ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(
                        mMatch.getTlogo1(), img_team1);
                ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(
                        mMatch.getTlogo2(), img_team2);
                // Page order is event, lineup, news, live. The live page is added last even though
                // it is created second, and both radio mappings depend on this order.
                pageViews = new ArrayList<Fragment>();
                Fragment eventFragment = new MatchDetialEventFragment(id);
                Fragment liveFragment = new MatchDetailLiveFragment(id);
                // The lineup page gets the whole match object; the other pages get only the id.
                Fragment lineupFragment = new MatchDetailLiveupFragment(mMatch);
                Fragment newsFragment = new MatchDetailNewsFragment(id);
                pageViews.add(eventFragment);
                pageViews.add(lineupFragment);
                pageViews.add(newsFragment);
                pageViews.add(liveFragment);

                // After this adapter is set up, the first radio button is checked. When that
                // changes the checked button, the radio listener moves the pager to that button's
                // page.
                adapter = new FragmentViewPagerAdapter(
                        getSupportFragmentManager(), viewPager, pageViews);
                adapter.setOnExtraPageChangeListener(new FragmentViewPagerAdapter.OnExtraPageChangeListener() {

                    @Override
                    public void onExtraPageSelected(int i) {
                        // Maps the selected page back to its button with the same numbers the
                        // radio listener uses.
                        if (ischecked == false) {
                            ischecked = true;
                            switch (i) {
                            case 0:
                                rg_item.check(R.id.rbEvent);
                                break;
                            case 1:
                                rg_item.check(R.id.rbLineup);
                                break;
                            case 2:
                                rg_item.check(R.id.rbNews);
                                break;
                            case 3:
                                rg_item.check(R.id.rbLive);
                                break;
                            }
                        }
                        ischecked = false;
                    }
                });
                ((RadioButton) rg_item.getChildAt(0)).setChecked(true);
            }
        } else {
            finish();
        }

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
