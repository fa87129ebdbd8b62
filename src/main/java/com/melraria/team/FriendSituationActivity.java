/*
 * Shows a pull-to-refresh feed of situation posts for friends, the logged-in user or a group,
 * chosen by intent extras. onCreate registers two callback objects, then posts message 400 or 200
 * to mHandler, which fetches a friend or member list or calls ssApi.Get directly. Results come
 * back through OnGetSituation into initData, which merges each page into mData and keeps MIN_ID
 * and MAX_ID as paging cursors. Pulling down calls GetLast with MAX_ID to prepend newer posts, and
 * scrolling to the end calls Get with MIN_ID to append older ones. Adapter rows post messages 100,
 * 800 and 900 back to mHandler for replying, image browsing and deleting, and a reply returned
 * from CommentDialog arrives as message 1000.
 */
package com.melraria.team;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quasatro.api.ServerSituation;
import com.quasatro.api.ServerSituationListener;
import com.base.BaseChatActivity;
import com.bean.Comment;
import com.bean.Situation;
import com.data.adapter.FriendSituationAdapter;
import com.dialog.CommentDialog;
import com.taldelor.api.TaldelorDelegate;
import com.taldelor.api.TaldelorGroup;
import com.taldelor.api.TaldelorUser;
import com.util.AlertDialogUtil;
import com.util.ProgressDialogUtil;
import com.util.ToastUtil;
import com.view.RTPullListView;
import com.zenrovex.football.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取所有好友的动态
 */
public class FriendSituationActivity extends BaseChatActivity implements ServerSituationListener {
	/**
	 * Popup menu built on the first click of the menu button and reused afterwards.
	 */
	PopupWindow tools;
	ImageView send_action;
	LinearLayout tools_write, comment_action, bottom_layout;
	LinearLayout ll_split;
	PopupWindow imageView;
	EditText text_msg_input;
	InputMethodManager imm;
	Activity activity;
	String nick, name, id, sort, type;
	/**
	 * Index into mData of the post being replied to; set by message 100 and read by
	 * OnCommentSituation.
	 */
	int position = 0;

	// 分页
	int pageSize = 10;
	int pageIndex = 1;

	/**
	 * Paging cursors, with -1 meaning no page loaded yet: MIN_ID is the id of the last item in
	 * mData and is passed to Get for older posts, while MAX_ID is the id of the first item and is
	 * passed to GetLast for newer ones.
	 */
	int MIN_ID = -1;
	int MAX_ID = -1;
	RTPullListView listView;
	/**
	 * Becomes true only when the "my" menu entry is chosen, and is sent with every request.
	 */
	boolean aboutme = false;
	boolean isLoad = false;
	int temp = 0;
	/**
	 * Set when an append returns no items, then passed to onLoadComplete so the list stops
	 * offering more.
	 */
	boolean isOver = false;
	/**
	 * True while a pull-to-refresh request is pending, so initData prepends the result instead of
	 * appending it.
	 */
	boolean isGetLast = false;

	FriendSituationAdapter adapter;
	// 好友列表
	List<TaldelorUser> myFriends;
	/**
	 * User whose posts are requested; null leaves the request to the whole myFriends list.
	 */
	TaldelorUser who;
	TaldelorGroup group;
	// 服务器返回的数据
	List<Situation> mData;

	// 提示view
	TextView tip;
	ProgressBar progressBar;
	LinearLayout ll_prog;

	// 自己的
	TaldelorUser user;

	/**
	 * Intent extra choosing the title: 0 friends, 1 mine, 2 team.
	 */
	int from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friend_situation);
		from = getIntent().getIntExtra("from", 0);
		// mDelegate receives the friend-list and group-member callbacks until onDestroy removes
		// it.
		api.addListener(mDelegate);
		who = (TaldelorUser) getIntent().getSerializableExtra("user");
		group = (TaldelorGroup) getIntent().getSerializableExtra("group");
		type = getIntent().getStringExtra("type");
		user = api.getLoginUser();
		// ssApi must exist before initView, because the list listeners it installs call it.
		ssApi = new ServerSituation(this);
		ssApi.addListener(this);
		activity = this;
		initView();

		// With a group, message 400 loads members and posts; otherwise message 200 decides whose
		// posts to show.
		if (group != null) {
			mHandler.sendEmptyMessage(400);
		} else {
			mHandler.sendEmptyMessage(200);
		}
	}

	@Override
	protected void onDestroy() {
		api.removeListener(mDelegate);
		super.onDestroy();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		ToastUtil.back(this, findViewById(R.id.back));
		tip = (TextView) findViewById(R.id.tip);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		ll_prog = (LinearLayout) findViewById(R.id.ll_prog);
		ll_split = (LinearLayout) findViewById(R.id.ll_split);
		tools_write = (LinearLayout) findViewById(R.id.tools_write);
		TextView title = (TextView) findViewById(R.id.txt_title);
		Button btn_edit = (Button) findViewById(R.id.menu_option);
		switch (from) {
		case 0:
			title.setText("好友动态");// 动态
			break;
		case 1:
			title.setText("我的动态");// 动态
			break;
		case 2:
			title.setText("球队动态");// 动态
			break;

		default:
			break;
		}

		listView = (RTPullListView) findViewById(R.id.listview);
		listView.setonRefreshListener(new RTPullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Set before the request so that initData places the returned page at the top.
				isGetLast = true;
				ssApi.GetLast(myFriends, MAX_ID, pageIndex, pageSize, aboutme, who, group);
				listView.onRefreshComplete();
			}
		});
		listView.setonLoadListener(new RTPullListView.OnLoadListener() {
			@Override
			public void onLoad() {
				isLoad = true;
				// Without a friend list no request is sent, and onLoadComplete(true) marks the
				// list as finished.
				if (myFriends != null)
					ssApi.Get(myFriends, MIN_ID, pageIndex, pageSize, aboutme, who, group);
				else {
					listView.onLoadComplete(true);
				}
			}
		});
		btn_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (tools == null) {
					LayoutInflater inflater = LayoutInflater.from(activity);
					View toolsLayout = inflater.inflate(R.layout.menu_situation_for_friends, null);
					toolsLayout.findViewById(R.id.tools_all).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (tools != null)
								tools.dismiss();

							progressBar.setVisibility(View.VISIBLE);
							tip.setVisibility(View.GONE);
							ll_prog.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);

							// "All" clears the user filter and resets both cursors to -1, so the
							// next Get starts again from the newest page into an emptied mData.
							who = null;
							aboutme = false;
							temp = 0;
							MIN_ID = -1;
							MAX_ID = -1;

							if (mData != null)
								mData.clear();

							ssApi.Get(myFriends, MIN_ID, pageIndex, pageSize, aboutme, who, group);
						}
					});
					toolsLayout.findViewById(R.id.tools_my).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (tools != null)
								tools.dismiss();
							// "My" restricts requests to the logged-in user and sends the request
							// through message 300 with the same reset cursors.
							who = user;
							progressBar.setVisibility(View.VISIBLE);
							tip.setVisibility(View.GONE);
							ll_prog.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);

							aboutme = true;
							temp = 0;
							MIN_ID = -1;
							MAX_ID = -1;

							if (mData != null)
								mData.clear();

							mHandler.sendEmptyMessage(300);
						}
					});
					toolsLayout.findViewById(R.id.tools_write).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (tools != null)
								tools.dismiss();
							Intent intent = new Intent(activity, CreateSituationActivity.class);
							intent.putExtra("type", type);
							intent.putExtra("group", group);
							startActivity(intent);
						}
					});
					tools = new PopupWindow(toolsLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
							true);

					tools.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					tools.setOutsideTouchable(false);
				}
				int[] location = new int[2];
				findViewById(R.id.head).getLocationOnScreen(location);
				// The popup is anchored to the clicked button; the head location computed just
				// above does not affect it.
				tools.showAsDropDown(v, 0, 0);
				tools.update();

			}

		});

		// The adapter is given this same list object, so initData changes it in place and only
		// calls notifyDataSetChanged.
		if (mData == null)
			mData = new ArrayList<Situation>();

		adapter = new FriendSituationAdapter(this, mData, mHandler);

		listView.setAdapter(adapter);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 100 is the CommentDialog started by message 100; its "data" bundle is
		// forwarded as message 1000.
		if (requestCode == 100 && data != null) {
			Message msg = new Message();
			msg.what = 1000;
			msg.setData(data.getBundleExtra("data"));
			mHandler.sendMessage(msg);

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 根据数据初始化View,提示信息的显示
	 */
	private void initData(ArrayList<Situation> data, ArrayList<Situation> update) {
		if (mData == null)
			mData = new ArrayList<Situation>();
		// 判断是否够一页,没就不再请求了条目
		if (data == null || data.size() == 0) {
			if (!isGetLast) {
				isOver = true;
			}
		} else {

			// Example: a first page with ids 50 down to 41 gives MAX_ID 50 and MIN_ID 41, so a
			// later Get with 41 appends older posts and GetLast with 50 prepends newer ones.
			if (MAX_ID == -1)
				MAX_ID = data.get(0).getId();
			if (isGetLast)
				mData.addAll(0, data);
			else
				mData.addAll(data);
			if (mData.size() > 0) {
				MAX_ID = mData.get(0).getId();
				MIN_ID = mData.get(mData.size() - 1).getId();
			}
		}

		// Items in update replace entries of mData with the same id, in place, across nested
		// loops.
		if (mData.size() > 0 && update != null)
			for (int i = 0; i < update.size(); i++) {
				for (int j = 0; j < mData.size(); j++) {
					if (mData.get(j).getId() == update.get(i).getId())
						mData.set(j, update.get(i));
				}
			}
		adapter.notifyDataSetChanged();
		isLoad = false;
		if (isGetLast)
			listView.onRefreshComplete();
		isGetLast = false;
		// Re-enables loading more unless isOver has been set.
		listView.onLoadComplete(isOver);
	}

	ServerSituation ssApi;

	@Override
	public void OnGetSituation(int result, int MaxId, int MinId, ArrayList<Situation> array, ArrayList<Situation> update) {
		if (result == 0) {
			// Server cursors only widen the loaded range; while MIN_ID is still -1, no positive
			// MinId is smaller, so the first page's minimum is set by initData instead.
			if (MinId > 0 && MinId < MIN_ID)
				MIN_ID = MinId;
			if (MaxId > 0 && MaxId > MAX_ID)
				MAX_ID = MaxId;
			ll_prog.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			initData(array, update);
		} else {
			// On failure the spinner is hidden and the tip is shown, while the list stays hidden.
			progressBar.setVisibility(View.GONE);
			tip.setVisibility(View.VISIBLE);
			tip.setText("没有动态.");
		}
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 100:
				// 回复评论
				Bundle bundle = msg.getData();
				// The reply target is kept in fields because message 1000 needs id, name, nick and
				// sort after the dialog returns.
				nick = bundle.getString("nick");
				name = bundle.getString("name");
				id = bundle.getString("id");
				sort = bundle.getString("sort");
				position = bundle.getInt("p");
				Intent intent = new Intent(FriendSituationActivity.this, CommentDialog.class);
				intent.putExtra("nick", nick);
				intent.putExtra("name", name);
				intent.putExtra("id", id);
				intent.putExtra("sort", "sort");
				intent.putExtra("position", position);
				startActivityForResult(intent, 100);
				break;
			case 300:
				ssApi.Get(myFriends, MIN_ID, pageIndex, pageSize, aboutme, who, group);
				break;
			case 200:
				// A user passed in the intent becomes a one-element list and who is cleared, so
				// the request filters by that list alone; otherwise the friend list is requested
				// and loading continues in onGetFriendList.
				if (who != null) {
					myFriends = new ArrayList<TaldelorUser>();
					myFriends.add(who);
					who = null;
					ssApi.Get(myFriends, MIN_ID, pageIndex, pageSize, aboutme, who, group);
				} else {
					api.reqFriendList();
				}
				break;
			case 400:
				// The posts request is sent without waiting for the member list to arrive.
				api.reqGroupMemberList(group, 0);
				ssApi.Get(myFriends, MIN_ID, pageIndex, pageSize, aboutme, who, group);
				break;
			case 800:
				// 浏览动态图片
				Intent i = new Intent(FriendSituationActivity.this, ImageBrowseActivity.class);
				i.putExtra("id", msg.getData().getString("id"));
				i.putExtra("type", "situation");

				startActivity(i);
				break;
			case 900:
				final String sid = msg.getData().getString("id");
				// 删除信息
				final AlertDialogUtil deleteDialog = new AlertDialogUtil(FriendSituationActivity.this);
				deleteDialog.setTitle("删除动态");
				deleteDialog.setContent("确定删除动态吗?\n删除动态后,动态有关的评论将被删除!");
				deleteDialog.setConfirmClickListener("确定", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						deleteDialog.cancel();
						ProgressDialogUtil.showProgress(FriendSituationActivity.this, "正在删除...");
						// The outcome arrives in OnRequestDelete, which also dismisses this
						// progress dialog.
						ssApi.Delete(sid);
					}
				});
				deleteDialog.setCancelClickListener("取消", null);
				deleteDialog.show();
				break;
			case 1000:
				// 评论
				int mSort = -1;
				// A null or empty sort is sent as -1; any other value must parse as an integer, or
				// parseInt throws.
				if (sort != null && !sort.equals(""))
					mSort = Integer.parseInt(sort);

				Bundle data = msg.getData();
				ssApi.AddComment(id, user.getName(), user.getNickname(), name, nick, data.getString("daction"), data.getString("paction"),
						data.getString("text"), mSort);

				break;
			default:
				break;
			}
		};
	};
	TaldelorDelegate mDelegate = new TaldelorDelegate() {

		@Override
		public void onGetFriendList(int code, List<TaldelorUser> friends) {

			if (code == 0) {
				if (myFriends != null)
					myFriends.clear();
				myFriends = friends;
				if (myFriends == null) {
					myFriends = new ArrayList<TaldelorUser>();
				}
				// The logged-in user is added, so the feed also includes their own posts.
				myFriends.add(user);
				ssApi.Get(myFriends, MIN_ID, pageIndex, pageSize, aboutme, who, group);
			}
		}

		@Override
		public void onGetGroupMemberList(int code, TaldelorGroup myGroup, int offset, List<TaldelorUser> memberList,
				List<TaldelorUser> allGroupMembers) {
			// When the logged-in user is not a member of the group, the write entry and its
			// divider in the activity layout are hidden.
			if(group != null && allGroupMembers != null && user != null )
			{
				if(!allGroupMembers.contains(user))
				{
					ll_split.setVisibility(View.GONE);
					tools_write.setVisibility(View.GONE);
					
				}
				
			}
		}
	};

	@Override
	public void OnEditSituation(int code, Situation data) {

	}

	@Override
	public void OnCommentSituation(int code, Situation situation) {
		// Gives the post an empty comment list if it has none, then replaces its comments with
		// those returned by the server.
		if (mData.get(position).getComment() == null) {
			List<Comment> comment = new ArrayList<Comment>();
			mData.get(position).setComment(comment);
		}

		mData.get(position).getComment().clear();
		if (situation.getComment() != null && situation.getComment().size() != 0)
			for (int i = 0; i < situation.getComment().size(); i++) {
				mData.get(position).getComment().add(situation.getComment().get(i));
			}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void OnSaveSituation(int code, Situation data) {

	}

	@Override
	public void OnRequestDelete(int code, int id) {
		ProgressDialogUtil.dismiss();
		if (code == 0) {
			ToastUtil.show(this, "删除成功!");
			for (int i = 0; i < mData.size(); i++) {
				// Entries whose id matches the deleted one are removed from mData, then the list
				// is redrawn.
				if (mData.get(i).getId() == id)
					mData.remove(i);
			}
			adapter.notifyDataSetChanged();
		} else
			ToastUtil.show(this, "删除失败!");
	}

	@Override
	public void OnDeleteSituation(int code, ArrayList<String> deletedIDList) {

	}
}
