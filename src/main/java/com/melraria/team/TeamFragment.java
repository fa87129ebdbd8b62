/*
 * Shows the logged-in user's groups as a list, and tapping a row opens a chat screen for that
 * group. loadData binds the views and the click handler, then calls initTeam. initTeam posts a
 * delayed message that mHandler turns into api.reqGroupList(), and the answer arrives later on
 * mDelegate. mDelegate is registered in onActivityCreated and removed in onDestroy. Its callbacks
 * share roomsGroups with the adapter: a group-list result sorts and refills it, while modify,
 * dismiss and kick callbacks replace or remove single entries and then notify the adapter.
 */
package com.melraria.team;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.base.BaseGroupFragment;
import com.data.adapter.RoomGroupAdapter;
import com.taldelor.api.TaldelorChatTarget;
import com.taldelor.api.TaldelorDelegate;
import com.taldelor.api.TaldelorGroup;
import com.taldelor.api.TaldelorMedia;
import com.taldelor.api.TaldelorUser;
import com.util.GroupComparator;
import com.util.ImageCache;
import com.util.ToastUtil;
import com.zenrovex.football.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TeamFragment extends BaseGroupFragment implements View.OnClickListener {
    public static final int pageSize = 10;// 列表的每一页数量
    private int pageIndex = 0;// 列表的页码
    private TextView noDataTip;
    private ListView listView;
    private RoomGroupAdapter adapter;
    private List<TaldelorChatTarget> roomsGroups;
    private String currentLoginName;
    private ProgressBar progress;

    /**
     * Bound to the thread that creates the fragment; message 1 is the only one handled and sends
     * the group-list request, which lets initTeam delay that request instead of making it at once.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                api.reqGroupList();
                break;
            default:
                break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        return inflater
                .inflate(R.layout.activity_team_team, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Registered before loadData runs, so group-list and other callbacks may reach the
        // delegate while listView, noDataTip and currentLoginName are still unset; onDestroy
        // removes it again.
        api.addListener(mDelegate);
    }

    /**
     * 初始化界面并请求球队列表
     */
    public void loadData() {
        // Before the view exists, or after it is gone, nothing is bound and no request is sent.
        if (getView() != null) {
            // 初始化UI
            noDataTip = (TextView) getView().findViewById(R.id.no_data);
            // Cached for onUserKickedFromGroup, which compares the kicked user's name against it;
            // until this runs the value is null and that comparison is false.
            currentLoginName = api.getLoginUser().getName();
            progress = (ProgressBar) getView().findViewById(
                    R.id.load_progress);
            listView = (ListView) getView().findViewById(R.id.team_listview);

            // 列表点击事件
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // position indexes roomsGroups directly. Every entry is a TaldelorGroup, because
                    // entries only come from group lists and modify callbacks.
                    TaldelorGroup group = (TaldelorGroup) roomsGroups.get(position);
                    Intent i = new Intent(getActivity(), ChatActivity.class);
                    i.putExtra("group_id", group.getGroupID());
                    i.putExtra("group", group);
                    startActivityForResult(i, 0);// 跳转到群界面
                }
            });
            // 初始化列表
            initTeam();
        }
    }

    /**
     * 初始化列表
     */
    public void initTeam() {
        // The request is only made when the host activity exists and is the root of its task;
        // otherwise the list keeps whatever it already shows.
        if (getActivity() != null && getActivity().isTaskRoot()) {
            // What 1 matches the case handled in mHandler, and the request goes out about 100 ms
            // later.
            mHandler.sendEmptyMessageDelayed(1, 100);
        }
    }

    /**
     * 响应函数
     */
    TaldelorDelegate mDelegate = new TaldelorDelegate() {
        /**
         * 获取群列表
         * 
         * @param code
         *            错误码
         * @param grouplist
         *            群列表
         */
        @Override
        public void onGetGroupList(int code, List<TaldelorGroup> grouplist) {
            try {
                if (grouplist != null && grouplist.size() > 0) {
                    // The list object is created once and afterwards cleared and refilled, so the
                    // adapter built below keeps working on that same list on later results.
                    if (roomsGroups == null) {
                        roomsGroups = new ArrayList<TaldelorChatTarget>();
                    }
                    roomsGroups.clear();
                    GroupComparator comparator = new GroupComparator(api.getLoginUser()
                            .getName());
                    // Sorts the caller's list in place, with the order decided by GroupComparator
                    // for the current login name, before copying it into roomsGroups.
                    Collections.sort(grouplist, comparator);
                    for (TaldelorChatTarget group : grouplist) {
                        roomsGroups.add(group);
                    }
                    // Only the first non-empty result creates the adapter and hides the progress
                    // bar; later results just refresh the rows.
                    if (adapter == null) {
                        adapter = new RoomGroupAdapter(getActivity(),
                                roomsGroups);
                        listView.setAdapter(adapter);
                        dimissProgress();// 去掉progress
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    noDataTip.setVisibility(View.GONE);
                } else {
                    // A null or empty result empties the list, hides the progress bar and shows the
                    // "no team" tip. Any exception in this callback, such as from views that
                    // loadData has not bound yet, is swallowed.
                    if (adapter != null) {
                        roomsGroups.clear();
                        adapter.notifyDataSetChanged();
                    }
                    dimissProgress();// 去掉progress
                    noDataTip.setVisibility(View.VISIBLE);
                    noDataTip.setText("您还没加入任何球队");
                }
            } catch (Exception e) {

            }
        }

        /**
         * 修改群信息的回调
         * 
         * @param code
         *            返回码
         * @param taldelorGroup
         *            群信息
         */
        @Override
        public void onModifyGroupInfo(int code, TaldelorGroup taldelorGroup) {
            // Ignored until a list has been shown; the entry whose group id matches is swapped for
            // the new group object.
            if (adapter != null && roomsGroups != null) {
                for (int i = 0; i < roomsGroups.size(); i++) {
                    TaldelorGroup group = (TaldelorGroup) roomsGroups.get(i);
                    if (group.getGroupID() == taldelorGroup.getGroupID()) {
                        // Drops the cached image stored under the group id as text, e.g. id 42
                        // clears the key "42".
                        ImageCache.getInstance().remove(
                                group.getGroupID() + "");
                        roomsGroups.set(i, taldelorGroup);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onDownloadMedia(int code, TaldelorMedia media) {
            // Redraws the rows after any media download, whatever its code.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * 解散群的回调
         * 
         * @param group
         *            被解散的群
         * @param owner
         *            群拥有者
         */
        @Override
        public void onUserDismissGroup(TaldelorGroup group, TaldelorUser owner) {
            if (roomsGroups != null) {
                TaldelorChatTarget ugroup = null;
                // Rows are matched by getId against the dismissed group's getGroupID, and only the
                // first match is removed.
                for (TaldelorChatTarget taldelorGroup : roomsGroups) {
                    if (taldelorGroup.getId() == group.getGroupID()) {
                        ugroup = taldelorGroup;
                        break;
                    }
                }
                if (ugroup != null)
                    roomsGroups.remove(ugroup);
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * 踢人的回调
         * 
         * @param group
         *            被踢者所在的群
         * @param kickedUser
         *            被踢者
         * @param actor
         *            踢人者
         */
        @Override
        public void onUserKickedFromGroup(TaldelorGroup group,
                TaldelorUser kickedUser, TaldelorUser actor) {
            try {

                TaldelorChatTarget ugroup = null;
                // Only a kick of the current user removes the group; kicks of other members leave
                // the list alone but still redraw it below.
                if (roomsGroups != null && kickedUser.getName()
                        .equals(currentLoginName)) {
                    for (TaldelorChatTarget taldelorGroup : roomsGroups) {
                        if (taldelorGroup.getId() == group.getGroupID()) {
                            ugroup = taldelorGroup;
                            break;
                        }
                    }
                    if (ugroup != null) {
                        roomsGroups.remove(ugroup);
                        // Tells the user which member removed them and from which team.
                        ToastUtil.show(
                                getActivity().getBaseContext(),
                                "您被" + actor.getName() + "请出了"
                                        + group.getGroupName() + "球队");
                    }
                }
            } catch (Exception e) {

            }
            // Outside the try block, so the rows are redrawn even when the removal above threw.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    };

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onActivityCreated.
        api.removeListener(mDelegate);
        super.onDestroy();
    }

    private void dimissProgress() {
        // Falls back to looking the bar up when a callback arrives before loadData has bound it.
        if (progress == null) {
            progress = (ProgressBar) getView().findViewById(
                    R.id.load_progress);
        }
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }

}
