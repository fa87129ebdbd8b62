/*
 * Shows a paged feed of nearby Situation posts and lets the signed-in user comment on them. The
 * first page is requested through handler message 200. Pull-to-refresh calls GetLastForNear with
 * MAX_ID, and load-more calls GetForNear with MIN_ID. initData merges every reply and moves both
 * bounds. A comment goes through a dialog activity whose result returns as message 1000, and the
 * server's reply replaces the comments of the post recorded in position.
 */
package com.melraria.trends;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quasatro.api.ServerSituation;
import com.quasatro.api.ServerSituationListener;
import com.base.BaseGroupFragment;
import com.bean.Comment;
import com.bean.Situation;
import com.data.adapter.FriendSituationAdapter;
import com.dialog.CommentDialog;
import com.melraria.login.LoginGuideActivity;
import com.melraria.team.ImageBrowseActivity;
import com.taldelor.MyApplication;
import com.taldelor.api.TaldelorUser;
import com.view.RTPullListView;
import com.zenrovex.football.R;

import java.util.ArrayList;
import java.util.List;

public class NearTrendsFragment extends BaseGroupFragment implements
		ServerSituationListener {
	FriendSituationAdapter adapter;

	PopupWindow imageView;

	LinearLayout comment_action;
	LinearLayout bottom_layout;
	Activity ac;
	/**
	 * Set once an appending request returns no posts, then passed to onLoadComplete to mark the
	 * end of the list.
	 */
	boolean isOver = false;
	/**
	 * True while a refresh reply is pending, so initData prepends instead of appending and does
	 * not treat an empty reply as the end.
	 */
	boolean isGetLast = false;
	InputMethodManager imm;

	LinearLayout ll_split;
	LinearLayout ll_prog;
	/**
	 * Index of the post being commented on; message 100 saves it and OnCommentSituation reads it.
	 */
	int position = 0;
	ProgressBar progressBar;
	List<Situation> mData;
	List<TaldelorUser> myFriends;
	ImageView send_action;
	RTPullListView listView;
	EditText text_msg_input;
	ServerSituation ssApi;

	int pageSize = 10;
	int pageIndex = 1;
	/**
	 * MAX_ID is the first loaded post's id and MIN_ID the last's. Both stay -1 until data arrives,
	 * and the first request sends -1.
	 */
	int MIN_ID = -1;
	int MAX_ID = -1;
	TextView tip;
	boolean aboutme = false;

	boolean isLoad = false;
	LinearLayout tools_write;
	PopupWindow tools;
	int temp = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.friend_situation, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getView().findViewById(R.id.head).setVisibility(View.GONE);
		// user stays null when offline, and message 1000 fetches it again before commenting.
		if (api.isOnline() == 1)
			user = api.getLoginUser();
		ssApi = new ServerSituation(getActivity());
		ssApi.addListener(this);

		ac = getActivity();
		initView();
		mHandler.sendEmptyMessage(200);
	}

	@Override
	public void onDestroy() {
		// Drops queued messages so that none, such as a pending 200 load, runs after the fragment
		// is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initView() {
		tip = (TextView) getView().findViewById(R.id.tip);
		progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
		ll_prog = (LinearLayout) getView().findViewById(R.id.ll_prog);

		ll_split = (LinearLayout) getView().findViewById(R.id.ll_split);
		tools_write = (LinearLayout) getView().findViewById(R.id.tools_write);

		listView = (RTPullListView) getView().findViewById(R.id.listview);
		listView.setonRefreshListener(new RTPullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isGetLast = true;
				ssApi.GetLastForNear(MAX_ID, pageIndex, pageSize);
				listView.onRefreshComplete();
			}
		});
		listView.setonLoadListener(new RTPullListView.OnLoadListener() {
			@Override
			public void onLoad() {
				isLoad = true;
				// Without a location fix, load-more sends no request and reports the end of the list.
				if (MyApplication.location != null) {
					ssApi.GetForNear(MIN_ID, pageIndex, pageSize);
				} else {
					listView.onLoadComplete(true);
				}
			}
		});
		if (mData == null)
			mData = new ArrayList<Situation>();
		// The adapter gets mHandler, which is how row actions reach the messages handled below.
		adapter = new FriendSituationAdapter(getActivity(), mData, mHandler);
		adapter.isNear = true;
		listView.setAdapter(adapter);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case 100:
			// A dialog that returns no intent posts nothing; otherwise its "data" bundle becomes
			// message 1000.
			if (intent != null) {
				Message msg = new Message();
				msg.what = 1000;
				msg.setData(intent.getBundleExtra("data"));
				mHandler.sendMessage(msg);
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	String nick;
	String name;
	String id;
	String type;
	String sort;
	TaldelorUser user;

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(final android.os.Message msg) {
			switch (msg.what) {
			// The target post and author are stored in fields because the comment is sent later,
			// in message 1000, after the dialog returns.
			case 100:
				if (api.isOnline() != 1) {
					Intent intent = new Intent(ac, LoginGuideActivity.class);
					startActivity(intent);

					break;
				}
				Bundle data = msg.getData();
				nick = data.getString("nick");
				name = data.getString("name");
				id = data.getString("id");
				sort = data.getString("sort");
				position = data.getInt("p");

				Intent intent = new Intent(ac, CommentDialog.class);
				intent.putExtra("nick", nick);
				intent.putExtra("name", name);
				intent.putExtra("id", id);
				intent.putExtra("sort", "sort");
				intent.putExtra("position", position);
				startActivityForResult(intent, 100);
				break;

			case 200:
				ssApi.GetForNear(MIN_ID, pageIndex, pageSize);
				break;

			case 1000:
				if (getActivity().getWindow().peekDecorView() != null) {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(
									Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(getActivity().getWindow()
								.getDecorView().getWindowToken(), 0);
					}
				}
				if (api.isOnline() != 1) {
					Intent login = new Intent(ac, LoginGuideActivity.class);
					startActivity(login);

					break;
				}

				Bundle commentData;
				// sort comes from message 100: null or empty sends -1, otherwise its numeric value
				// is sent, so "2" sends 2.
				int sortValue = -1;
				if (sort != null && !sort.equals(""))
					sortValue = Integer.parseInt(sort);
				if (user == null) {
					user = api.getLoginUser();
				}
				commentData = msg.getData();
				ssApi.AddComment(id, user.getName(), user.getNickname(), name,
						nick, commentData.getString("daction"),
						commentData.getString("paction"), commentData.getString("text"),
						sortValue);
				break;

			case 800:
				Intent browse = new Intent(ac, ImageBrowseActivity.class);
				browse.putExtra("id", msg.getData().getString("id"));
				browse.putExtra("type", "situation");
				startActivity(browse);

				break;

			default:
				break;
			}
		};
	};

	/**
	 * A refresh prepends and anything else appends, then both bounds are re-read from the list's
	 * ends: with ids 50..41 loaded, MAX_ID is 50 and MIN_ID 41; a refresh returning 53, 52, 51
	 * gives 53..41 and MAX_ID 53.
	 */
	private void initData(ArrayList<Situation> data,
			ArrayList<Situation> update) {
		if (mData == null)
			mData = new ArrayList<Situation>();
		if (data == null || data.size() == 0) {
			if (!isGetLast)
				isOver = true;
		} else {

			if (MAX_ID == -1) {
				MAX_ID = data.get(0).getId();
			}
			if (isGetLast) {
				mData.addAll(0, data);
			} else {
				mData.addAll(data);
			}
			if (mData.size() > 0) {
				MAX_ID = mData.get(0).getId();
				MIN_ID = mData.get(mData.size() - 1).getId();
			}
		}
		// 更新数据
		if (mData.size() > 0 && update != null) {
			// Each post in update replaces, in place, any loaded post with the same id, so
			// positions do not move.
			for (int i = 0; i < update.size(); i++) {
				for (int j = 0; j < mData.size(); j++) {
					if (mData.get(j).getId() == update.get(i).getId()) {
						mData.set(j, update.get(i));
					}
				}
			}
		}
		adapter.notifyDataSetChanged();
		isLoad = false;
		if (isGetLast) {
			listView.onRefreshComplete();
		}
		isGetLast = false;

		listView.onLoadComplete(isOver);
	}

	@Override
	public void OnGetSituation(final int code, int MaxId, int MinId,
			ArrayList<Situation> situation, ArrayList<Situation> updateList) {
		if (code == 0) {

			// Server bounds only widen the local ones. While MIN_ID is still -1, no positive MinId
			// is below it, so only MAX_ID can change here, and initData then sets both from the
			// list.
			if (MinId > 0 && MinId < MIN_ID)
				MIN_ID = MinId;
			if (MaxId > 0 && MaxId > MAX_ID)
				MAX_ID = MaxId;

			ll_prog.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			initData(situation, updateList);
		} else {
			progressBar.setVisibility(View.GONE);
			tip.setVisibility(View.VISIBLE);
			tip.setText("没有动态.");
		}
	}

	@Override
	public void OnDeleteSituation(int code, ArrayList<String> deletedIDList) {

	}

	@Override
	public void OnEditSituation(int code, Situation situation) {
	}

	// 评论返回值
	@Override
	public void OnCommentSituation(int code, Situation data) {
		// Replaces the comments of the post at position with the returned ones, creating the list
		// first when the post has none; a null or empty reply leaves it empty.
		if (mData.get(position).getComment() == null) {
			List<Comment> list = new ArrayList<Comment>();
			mData.get(position).setComment(list);
		}
		mData.get(position).getComment().clear();
		if (data.getComment() != null && data.getComment().size() != 0) {
			for (int i = 0; i < data.getComment().size(); i++) {
				mData.get(position).getComment().add(data.getComment().get(i));
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void OnRequestDelete(int code, int type) {
	}

	@Override
	public void OnSaveSituation(int code, Situation data) {
	}

}
