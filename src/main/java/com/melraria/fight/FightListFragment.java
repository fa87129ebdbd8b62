/*
 * Shows a list of Fight records in one of two modes chosen by the type argument: type 0 shows one
 * week at a time, with buttons to step back and forward, and any other type shows challenges, with
 * buttons to create one or to switch between the user's own and all challenges. onActivityCreated
 * registers the fragment as the ServerFight listener and builds the views. Every reload goes
 * through message 100 on mHandler, which asks ServerFight for the list. ServerFight answers
 * through GetList, which refills the shared mData list and rebinds the adapter for the current
 * mode.
 */
package com.melraria.fight;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quasatro.api.ServerFight;
import com.base.BaseFragment;
import com.bean.Fight;
import com.data.adapter.FightListAdapter;
import com.data.adapter.FightListTZAdapter;
import com.melraria.login.LoginGuideActivity;
import com.melraria.team.ChatActivity;
import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorUser;
import com.util.DateUtil;
import com.zenrovex.football.R;

import java.util.ArrayList;

public class FightListFragment extends BaseFragment implements View.OnClickListener, ServerFight.OnRequestFightListener {
    Activity mActivity;
    LinearLayout ll_prog;
    TextView tip;
    ProgressBar progressBar;
    TextView btn_1;
    TextView btn_2;
    ListView fight_listview;
    /**
     * Start and end of the week being shown, taken as the two comma-separated parts returned by
     * DateUtil; the week buttons always replace both together.
     */
    String weekStartTime;
    String weekEndTime;
    /**
     * True for type 0, the weekly mode. It picks the adapter, the button labels, the "1" or "0"
     * list flag sent to the server, and whether taps on rows do anything.
     */
    boolean isyz = true;
    /**
     * Flipped only by btn_2 in challenge mode while logged in; when true, reloads ask for the
     * logged-in user's own list instead of the shared one.
     */
    boolean ismy = false;
    FightListAdapter adapter;
    FightListTZAdapter adapterTZ;
    ServerFight sfApi;
    /**
     * One list shared by both adapters, so GetList refills it in place and a notify is enough to
     * redraw it.
     */
    ArrayList<Fight> mData;
    TaldelorAPI api = TaldelorAPI.getInstance();
    /**
     * Set only while the API reports online status 1; stays null for a guest until message 100
     * fetches it after a later login.
     */
    TaldelorUser user;

	/**
	 * The no-arg constructor leaves isyz true, so the fragment shows the weekly list, unless the
	 * arguments of a fragment recreated by the system give another type.
	 */
	public FightListFragment() {
		super();
	}

	public FightListFragment(int type) {
		super();
		// Example: new FightListFragment(1) sets isyz to false, which gives challenge mode.
		isyz = type == 0;
		// Kept in the arguments, which the system gives back when it recreates the fragment.
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_fight_fight, container, false);
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments win over the constructor, so a recreated fragment keeps its mode.
        if (getArguments() != null)
            isyz = getArguments().getInt("type") == 0;
        // Created and registered before initView, because initView sends message 100, which calls
        // sfApi, and the reply arrives through GetList.
        sfApi = new ServerFight();
        sfApi.addListener(this);
        if (api.isOnline() == 1)
            user = api.getLoginUser();
        initView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The login screen and the edit screen both use request code 100, and an OK result from
        // either reloads the list. When the result also holds an "o_user" extra, a chat with that
        // user is opened.
        if (resultCode == Activity.RESULT_OK) {
            mHandler.sendEmptyMessage(100);
            if (data != null && data.getSerializableExtra("o_user") != null) {
                Intent toChat = new Intent(getActivity(), ChatActivity.class);
                toChat.putExtra("user", data.getSerializableExtra("o_user"));
                startActivity(toChat);
            }
        }
    }

    private void initView() {
        mActivity = getActivity();
        progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
        tip = (TextView) getView().findViewById(R.id.tip);
        ll_prog = (LinearLayout) getView().findViewById(R.id.ll_prog);
        btn_1 = (TextView) getView().findViewById(R.id.btn_1);
        btn_2 = (TextView) getView().findViewById(R.id.btn_2);
        fight_listview = (ListView) getView().findViewById(R.id.fight_listview);
        fight_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps act only in challenge mode. A guest is sent to log in first; otherwise the
                // tapped Fight is opened in FightCreateActivity with from set to 1. position
                // indexes mData directly, since both adapters are built on that list.
                if (!isyz) {
                    if (api.isOnline() != 1) {
                        Intent login = new Intent(mActivity, LoginGuideActivity.class);
                        startActivityForResult(login, 100);
                    } else {
                        Intent intent = new Intent(mActivity, FightCreateActivity.class);
                        intent.putExtra("from", 1);
                        intent.putExtra("fight", mData.get(position));
                        startActivityForResult(intent, 100);
                    }
                }
            }
        });
        btn_1.setOnClickListener(this);
        btn_2.setOnClickListener(this);
        initDate();
        initBtn();
        initData();
        // This is the first load. It is sent after initData, so an adapter is bound before GetList
        // fills mData.
        mHandler.sendEmptyMessage(100);
    }

    private void initDate() {
        // DateUtil.getWeeks must return at least two comma-separated parts, or the read of index 1
        // fails.
        String[] weeks = DateUtil.getWeeks().split(",");
        weekStartTime = weeks[0];
        weekEndTime = weeks[1];
    }

    private void initData() {
        // Adapters are created once and reused; setAdapter switches which one the ListView shows
        // to match isyz.
        if (mData == null)
            mData = new ArrayList<Fight>();
        if (isyz) {
            if (adapter == null)
                adapter = new FightListAdapter(mActivity, mData, mHandler);
            fight_listview.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            if (adapterTZ == null)
                adapterTZ = new FightListTZAdapter(mActivity, mData, mHandler);
            fight_listview.setAdapter(adapterTZ);
            adapterTZ.notifyDataSetChanged();
        }
    }

    private void initBtn() {
        if (isyz) {
            btn_1.setText("上  一  周");
            btn_2.setText("下  一  周");
        } else {
            btn_1.setText("发起挑战");
            btn_2.setText("我的挑战");
        }
    }

    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            // Reload request. The user is fetched again here because a login may have finished
            // after onActivityCreated, and getMyList needs the name. The progress row is shown and
            // the tip hidden until GetList answers.
            case 100:
                if (api.isOnline() == 1 && user == null)
                    user = api.getLoginUser();
                ll_prog.setVisibility(View.VISIBLE);
                tip.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                if (ismy)
                    sfApi.getMyList(weekStartTime, weekEndTime, user.getName());
                else
                    sfApi.getList(weekStartTime, weekEndTime, isyz ? "1" : "0");
                break;
            // Messages 301 and 302 carry the Fight id in their data bundle and send support value
            // "1" or "2" for it; the server's answer comes back through SetSupport.
            case 301:
                adapter.notifyDataSetChanged();
                sfApi.setSupport(msg.getData().getString("id"), "1");
                break;
            case 302:
                adapter.notifyDataSetChanged();
                sfApi.setSupport(msg.getData().getString("id"), "2");
                break;
            }
        };
    };

    @SuppressLint("ResourceAsColor")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_1:
            if (isyz) {
                // Steps the week range back from the current start and reloads; btn_2 does the
                // same forward with getNextWeeks.
                String[] weeks = DateUtil.getLastWeeks(weekStartTime).split(",");
                weekStartTime = weeks[0];
                weekEndTime = weeks[1];
                mHandler.sendEmptyMessage(100);
            } else {
                if (api.isOnline() != 1) {
                    Intent login = new Intent(mActivity, LoginGuideActivity.class);
                    startActivityForResult(login, 100);
                } else {
                    // Started without asking for a result, so returning from this screen does not
                    // trigger the reload in onActivityResult.
                    Intent intent = new Intent(mActivity, FightCreateActivity.class);
                    startActivity(intent);
                }
            }
            break;
        case R.id.btn_2:
            if (isyz) {
                String[] weeks = DateUtil.getNextWeeks(weekStartTime).split(",");
                weekStartTime = weeks[0];
                weekEndTime = weeks[1];
                mHandler.sendEmptyMessage(100);
            } else {
                if (api.isOnline() != 1) {
                    Intent login = new Intent(mActivity, LoginGuideActivity.class);
                    startActivityForResult(login, 100);
                } else {
                    // Each tap switches between own and all challenges, relabels the button, and
                    // reloads with the same week range.
                    ismy = !ismy;
                    if (ismy) {
                        btn_2.setText("所有挑战");
                    } else {
                        btn_2.setText("我的挑战");
                    }
                    mHandler.sendEmptyMessage(100);
                }
            }
            break;
        }
    }

    @Override
    public void Save(int code) {

    }

    @Override
    public void Cancel(int code) {

    }

    @Override
    public void SetFight(int code) {

    }

    @Override
    public void GetList(int code, ArrayList<Fight> data) {
        // Only code 0 changes the list; any other code keeps the old rows and just hides the
        // progress row below.
        if (code == 0) {
            // An empty result returns before ll_prog is hidden, so the tip stays visible inside
            // it. mData is emptied, so no earlier rows stay shown.
            if (data == null || data.size() == 0) {
                tip.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                mData.clear();
                initData();
                return;
            } else {
                if (mData == null)
                    mData = new ArrayList<Fight>();
                mData.clear();
                for (int i = 0; i < data.size(); i++) {
                    mData.add(data.get(i));
                }
                initData();
            }
        }
        ll_prog.setVisibility(View.GONE);
    }

    @Override
    public void SetSupport(int code, Fight data) {
        // On code 0 the weekly adapter is redrawn; the data argument is not read.
        if (code == 0) {
            adapter.notifyDataSetChanged();
        }
    }
}
