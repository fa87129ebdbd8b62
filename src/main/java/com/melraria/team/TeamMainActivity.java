/*
 * Builds the team home page from a NoScrollViewPager and a RadioGroup taken from the host
 * activity's layout. When the API does not report online status 1, it shows a single login-guide
 * page with the header hidden. Otherwise it shows messages, friends and teams pages at indexes 0,
 * 1 and 2, with the header visible. The pager and the radio buttons drive each other, and the
 * ischecked flag stops each one from echoing the other's change back. A logout callback and
 * onResume switch back to the guide, and a popup menu behind the plus button starts search, manage
 * and create screens whose results refresh the friends or team page.
 */
package com.melraria.team;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.base.BaseChatFragment;
import com.melraria.login.LoginGuideFragment;
import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorDelegate;
import com.util.FragmentViewPagerAdapter;
import com.view.NoScrollViewPager;
import com.zenrovex.football.R;

import java.util.ArrayList;

/**
 * 球队主页
 * 
 * 
 */
public class TeamMainActivity extends BaseChatFragment implements
        View.OnClickListener {
    /**
     * Holds the pages handed to the pager adapter; indexes are fixed by insertion order, and
     * onActivityResult and the page listener cast entries by index.
     */
    private ArrayList<Fragment> pageViews;
    private NoScrollViewPager viewPager;
    RadioGroup radioGroup;
    // 用于标示RadioGroup的OnCheckedChangeListener的OnCheckedChanged
    boolean ischecked = false;
    private TaldelorAPI api = TaldelorAPI.getInstance();
    RelativeLayout chattop, head, split;
    Activity mActivity;
    Button option;
    private PopupWindow tools;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_team_main, container, false);
    }

    /**
     * 响应函数
     */
    TaldelorDelegate mDelegate = new TaldelorDelegate() {
        /**
         * 登出的回调
         * 
         * @param code
         *            状态码
         */
        @Override
        public void onLogout(int code) {
            // The page set is rebuilt on logout only while this fragment is resumed; otherwise
            // onResume rebuilds it.
            if (isResumed()) {
                // Rebuilds the pages as the single login guide and hides the header.
                initLoginViewPage();
            }
        }
    };

    /**
     * 响应 Activity 返回结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // 100 comes from group management and 200 from create team. The size checks make sure
            // the three-page online layout is present before casting index 1 or 2.
            if (requestCode == 100 && pageViews.size() > 2) {
                FriendsFragment ff = (FriendsFragment) pageViews.get(1);
                if (ff != null) {
                    ff.initGroup();
                }
            }
            if (requestCode == 200 && pageViews.size() > 2) {
                TeamFragment tf = (TeamFragment) pageViews.get(2);
                if (tf != null)
                    tf.initTeam();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Removed again in onDestroy; between the two, onLogout may swap in the login guide.
        TaldelorAPI.getInstance().addListener(mDelegate);
        // Kept for the about-me click handler, which builds its intent from it.
        mActivity = getActivity();
        // 获取顶部标题等的组件
        chattop = (RelativeLayout) getActivity().findViewById(R.id.chattop);
        head = (RelativeLayout) getActivity().findViewById(R.id.head);
        split = (RelativeLayout) getActivity().findViewById(R.id.split);
        // 右上角加号按钮
        option = (Button) getActivity().findViewById(R.id.chatoption);
        // 加号按钮的单击事件
        option.setOnClickListener(new View.OnClickListener() {
            View toolsLayout;

            @Override
            public void onClick(View v) {
                // The popup and its five item handlers are built on the first tap only, then
                // reused for every later tap.
                if (tools == null) {
                    // 弹出菜单布局
                    toolsLayout = LayoutInflater.from(getActivity()).inflate(
                            R.layout.menu_team, null);

                    // tools_add; 添加朋友
                    toolsLayout.findViewById(R.id.tools_add)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Each menu item first dismisses the popup, then starts its
                                    // screen.
                                    if (tools != null)
                                        tools.dismiss();
                                    Intent intent = new Intent(getActivity(),
                                            SearchFriendActivity.class);
                                    intent.putExtra("search_type", 0);
                                    // Shares request code 100 with group management, so a
                                    // successful return from this search also refreshes the
                                    // friends page when the online pages are present.
                                    startActivityForResult(intent, 100);
                                }
                            });
                    // tools_search_group; 搜索球队
                    toolsLayout.findViewById(R.id.tools_search_group)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (tools != null)
                                        tools.dismiss();
                                    Intent intent = new Intent(getActivity(),
                                            SearchFriendActivity.class);
                                    intent.putExtra("search_type", 1);
                                    // Started without a result, so returning from the group search
                                    // refreshes nothing.
                                    startActivity(intent);
                                }
                            });
                    // tools_group_manage; 群管理
                    toolsLayout.findViewById(R.id.tools_group_manage)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (tools != null)
                                        tools.dismiss();
                                    Intent intent = new Intent(getActivity(),
                                            GroupManageActivity.class);
                                    startActivityForResult(intent, 100);
                                }
                            });
                    // tools_group_dongtai; 好友动态
                    toolsLayout.findViewById(R.id.tools_group_dongtai)
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (tools != null)
                                        tools.dismiss();
                                    Intent intent = new Intent(getActivity(),
                                            FriendSituationActivity.class);
                                    intent.putExtra("search_type", 0);
                                    startActivity(intent);
                                }
                            });
                    // tools_create_team; 创建球队
                    toolsLayout.findViewById(R.id.tools_create_team)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (tools != null)
                                        tools.dismiss();
                                    Intent intent = new Intent(getActivity(),
                                            CreateTeamActivity.class);
                                    // Request code 200 makes a successful return reload the team
                                    // list through initTeam.
                                    startActivityForResult(intent, 200);
                                }
                            });

                    // Passing true as the last argument makes the popup take focus while it is
                    // shown.
                    tools = new PopupWindow(toolsLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    tools.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    tools.setOutsideTouchable(false);
                }

                int[] location = new int[2];
                getView().getLocationOnScreen(location);
                // 设置X轴坐标位置，负数表示向左移动
                int x = 0;
                int y = 0;
                // Drops the menu straight below the plus button, with zero x and y offsets.
                tools.showAsDropDown(v, x, y);
                tools.update();
            }
        });
        // 初始化事件
        initView();
    }

    /**
     * 设计页面
     */
    public void initView() {
        // 最简单的进行是否在线验证的方法
            if (api.isOnline() != 1) {
            // Any status other than 1, not only 0, counts as offline here.
            initLoginViewPage();
        } else {
            initFragmentViewPage();
        }
    }

    /**
     * 把界面变成登陆时引导的界面
     */
    private void initLoginViewPage() {
        // A non-empty list is cleared and reused; a null or empty one is replaced by a new list.
        if (pageViews != null && pageViews.size() > 0) {
            pageViews.clear();
        } else {
            pageViews = new ArrayList<Fragment>();
        }
        // 设置top区域
        chattop.setVisibility(View.GONE);
        split.setVisibility(View.GONE);
        head.setVisibility(View.GONE);
        // 初始化View
        LoginGuideFragment frgLogin = new LoginGuideFragment();
        // Gives the guide page a reference back to this fragment.
        frgLogin.father = this;
        pageViews.add(frgLogin);
        initFragment();
    }

    /**
     * 初始化pageView
     */
    private void initFragmentViewPage() {
        if (pageViews != null && pageViews.size() > 0) {
            pageViews.clear();
        } else {
            pageViews = new ArrayList<Fragment>();
        }
        // 设置top区域
        chattop.setVisibility(View.VISIBLE);
        // Header views hidden by the login guide are shown again here.
        head.setVisibility(View.VISIBLE);
        split.setVisibility(View.VISIBLE);
        // 添加进行显示
        Fragment frgMsg = new MessageListFragment();
        Fragment frgFriends = new FriendsFragment();
        Fragment frgTeam = new TeamFragment();
        // The order of these adds fixes indexes 0, 1 and 2, which the radio-button cases, the page
        // listener and onActivityResult all rely on.
        pageViews.add(frgMsg);
        pageViews.add(frgFriends);
        pageViews.add(frgTeam);
        initFragment();
    }

    /**
     * 添加到 Fragment 中
     */
    private void initFragment() {
        // Looked up again and given a fresh adapter on every rebuild, built on the host activity's
        // support fragment manager.
        viewPager = (NoScrollViewPager) getActivity().findViewById(R.id.msg_guidePages);
        radioGroup = (RadioGroup) getActivity().findViewById(R.id.chatmenu);
        FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(
                getActivity().getSupportFragmentManager(), viewPager,
                pageViews);

        adapter.setOnExtraPageChangeListener(new FragmentViewPagerAdapter.OnExtraPageChangeListener() {
            @Override
            public void onExtraPageSelected(int i) {
                // The flag is set while this listener pushes a page change into the radio group.
                // If that makes onCheckedChanged run, it sees the flag and skips calling
                // setCurrentItem back. The reverse holds when a tap on a radio button moves the
                // pager.
                if (!ischecked) {
                    ischecked = true;
                    switch (i) {
                    // 第一个（消息）被选择
                    case 0:
                        try {
                            radioGroup.check(R.id.rbMsg);
                        } catch (Exception e) {
                        }
                        break;
                    // 第二个（关系人）被选择
                    case 1:
                        try {
                            radioGroup.check(R.id.rbRelationMan);
                        } catch (Exception e) {
                        }
                        break;
                    // 第三个（球队列表）被选择
                    case 2:
                        try {
                            radioGroup.check(R.id.rbTeamList);
                        } catch (Exception e) {
                        }
                        break;
                    default:
                        break;
                    }
                }
                // Reset even when the switch was skipped, so the flag is clear once this callback
                // returns.
                ischecked = false;
                // The team page loads its data only when it is selected; any exception from the
                // cast or from loadData is swallowed.
                if (i == 2)// 切换到球队列表时进行加载
                    try {
                        ((TeamFragment) pageViews.get(i)).loadData();
                    } catch (Exception e) {
                    }
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (!ischecked) {
                    ischecked = true;
                    switch (checkedId) {
                    case R.id.rbMsg:
                    try {
                        viewPager.setCurrentItem(0);
                    } catch (Exception e) {
                    }
                    break;
                    case R.id.rbRelationMan:
                        try {
                            viewPager.setCurrentItem(1);
                        } catch (Exception e) {
                        }
                        break;
                    case R.id.rbTeamList:
                    try {
                        viewPager.setCurrentItem(2);
                    } catch (Exception e) {
                    }
                    break;
                    }
                }
                ischecked = false;
            }
        });
        // Starts on the messages tab so the radio buttons match the first page.
        radioGroup.check(R.id.rbMsg);

        // The about-me button has no case in the checked listener, so selecting it moves no page;
        // its click opens FriendInfoActivity for the logged-in user instead.
        RadioButton rbAboutme = (RadioButton) getActivity().findViewById(
                R.id.rbAboutme);
        rbAboutme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the cached mActivity rather than getActivity() as the intent's context.
                Intent intent = new Intent(mActivity, FriendInfoActivity.class);
                intent.putExtra("user", api.getLoginUser());
                startActivity(intent);
            }
        });
    }


    /**
     * 唤醒
     */
    @Override
    public void onResume() {
        // The page-count check tells the three-page online layout apart from the one-page guide,
        // so a guide already shown is not rebuilt on every resume.
        super.onResume();
        // A logout while another screen was in front left the online pages in place.
        if (api.isOnline() != 1 && pageViews != null && pageViews.size() > 1)
            initLoginViewPage();
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onActivityCreated.
        TaldelorAPI.getInstance().removeListener(mDelegate);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

}
