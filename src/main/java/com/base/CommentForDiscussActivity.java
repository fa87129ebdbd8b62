/*
 * Shows one news or discussion post, with its images and a paged list of comments, and lets the
 * user reply to it, like comments, report them, or delete their own comments or post. onCreate
 * chooses the reply type, records a browse and calls initView, which requests the post.
 * OnGetDiscussList then fills the header, attaches a CommentAdapter over the shared mData list and
 * requests comments; OnGetList merges each batch into mData. Tapping a comment stores its row in
 * pos and opens a popup whose buttons come back to onClick. Server callbacks change mData and
 * refresh the adapter.
 */
package com.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quasatro.api.ReNameHelper;
import com.quasatro.api.ServerDiscuss;
import com.quasatro.api.ServerReplay;
import com.bean.DiscussGroup;
import com.bean.DiscussList;
import com.bean.DiscussTitle;
import com.bean.Replay;
import com.dialog.CommentDialog;
import com.melraria.login.LoginGuideActivity;
import com.melraria.team.FriendInfoActivity;
import com.melraria.team.ImageBrowseActivity;
import com.taldelor.api.TaldelorUser;
import com.util.AlertDialogUtil;
import com.util.BitmapUtil;
import com.util.ImageCache;
import com.util.ProgressDialogUtil;
import com.util.ToastUtil;
import com.view.MyImageView;
import com.view.RTPullNoScrollListView;
import com.zenrovex.football.R;
import com.zhy.utils.ImageLoader;

import java.util.ArrayList;

public class CommentForDiscussActivity extends BaseActivity implements
		ServerReplay.OnRequestReplayListener, ServerDiscuss.OnRequestDiscussListener {

	ServerDiscuss sdApi;
	Activity mAct;
	DiscussList mModel;
	CommentAdapter adapter;
	/**
	 * Largest comment total any list response has reported; it never goes down, and the first
	 * adapter row shows it in its header.
	 */
	int rCount = 0;
	int id = -1;
	/**
	 * List row of the tapped comment. The comment itself is mData.get(pos - 1), and -1 means the
	 * reply targets the post rather than a comment.
	 */
	int pos = -1;
	/**
	 * Id range of the last accepted list response. MAX_ID is sent as the paging cursor, and a
	 * response with the same pair is ignored.
	 */
	int MIN_ID = -1, MAX_ID = -1;
	/**
	 * Height of rl_top1, read the first time a popup is built; 0 means it has not been measured
	 * yet.
	 */
	int topHeight = 0;
	/**
	 * isTop is set by initPopupWindow and picks where the popup is placed; isLoading makes
	 * OnGetList prepend each batch; isOver is handed to onLoadComplete.
	 */
	boolean isTop = false, isLoading = false, isOver = false;
	RTPullNoScrollListView lv_list;
	ServerReplay srApi;
	ServerReplay.ReplayType type;
	/**
	 * Logged-in user, fetched lazily wherever api.isOnline() returns 1.
	 */
	TaldelorUser user;

	/**
	 * The adapter holds this same list object, so changing it and then calling
	 * notifyDataSetChanged redraws the rows.
	 */
	ArrayList<Replay> mData;
	/**
	 * Most recent popups of each placement; onClick dismisses both before it acts.
	 */
	PopupWindow toolsTop, toolsBottom;

	MyImageView img_icon, img1, img2, img3, img4, img5, img6, img7, img8;
	TextView txt_date, txt_name, delete, txt_text, txt_bottom;
	/**
	 * Post image views that were given an image; clearImgMemory releases only these.
	 */
	ArrayList<MyImageView> views;
	ScrollView sv_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_discuss_comment);

		// Both listeners are registered before any request is sent, so every result reaches this
		// activity's callbacks.
		srApi = new ServerReplay();
		srApi.addListener(this);

		sdApi = new ServerDiscuss();
		sdApi.addListener(this);

		// A missing "id" extra leaves -1, which is then sent as the id for the browse call and
		// every list request. The browse call has its own ServerDiscuss, so that the list request
		// that follows does not replace it.
		id = getIntent().getIntExtra("id", -1);

		mAct = this;
		// 0 selects NEWS and any other value selects DISCUSS; onClick maps the type back to 0 or 1
		// for CommentDialog.
		int typeTemp = getIntent().getIntExtra("type", 0);
		if (typeTemp == 0)
			type = ServerReplay.ReplayType.NEWS;
		else
			type = ServerReplay.ReplayType.DISCUSS;

		new ServerDiscuss().setBrowse(type, id + "");

		initView();

	}

	/**
	 * For each post image it recycles the bitmap, clears the view, evicts the ImageLoader entry
	 * keyed by the view's tag and detaches the drawable's callback. Exceptions are swallowed, so
	 * destruction goes on even if one step throws.
	 */
	private void clearImgMemory() {
		try {
			if (views != null) {
				for (int index = 0; index < views.size(); index++) {
					Drawable d = views.get(index).getDrawable();
					// Only a BitmapDrawable exposes a bitmap to recycle; other drawables are just
					// cleared from the view.
					if (d != null && d instanceof BitmapDrawable)
					{
						Bitmap bmp = ((BitmapDrawable) d).getBitmap();
						if (!bmp.isRecycled())
							bmp.recycle();
					}
					views.get(index).setImageBitmap(null);
					Object tag = views.get(index).getTag();
					if (tag != null)
						try {
							ImageLoader.removeLruCache(tag.toString());
						} catch (Exception e) {
						}

					if(d != null)
						d.setCallback(null);
				}
			}
		} catch (Exception e) {
		}
		
		System.gc();
	}
	
	@Override
	protected void onDestroy() {
		// Images are released while the views still exist, before the base class tears the
		// activity down.
		clearImgMemory();
		super.onDestroy();	
	}
	
	private void initView() {
		ToastUtil.back(this, findViewById(R.id.btn_back));

		sv_list = (ScrollView) findViewById(R.id.sv_list);
		// Lifting a finger at the bottom of the scroll view triggers lv_list.load(), which ends in
		// onLoad below.
		sv_list.setOnTouchListener(new TouchListenerImpl());

		views = new ArrayList<MyImageView>();
		img1 = (MyImageView) findViewById(R.id.img1);
		img2 = (MyImageView) findViewById(R.id.img2);
		img3 = (MyImageView) findViewById(R.id.img3);
		img4 = (MyImageView) findViewById(R.id.img4);
		img5 = (MyImageView) findViewById(R.id.img5);
		img6 = (MyImageView) findViewById(R.id.img6);
		img7 = (MyImageView) findViewById(R.id.img7);
		img8 = (MyImageView) findViewById(R.id.img8);
		img_icon = (MyImageView) findViewById(R.id.img_icon);
		txt_date = (TextView) findViewById(R.id.txt_date);
		txt_name = (TextView) findViewById(R.id.txt_name);
		txt_text = (TextView) findViewById(R.id.txt_text);

		lv_list = (RTPullNoScrollListView) findViewById(R.id.lv_list);
		// A right swipe on the list closes the screen.
		lv_list.setOnMoveRightListener(new RTPullNoScrollListView.OnMoveRightListener() {

			@Override
			public void onMoveRight() {
				mAct.finish();
			}
		});
		txt_bottom = (TextView) findViewById(R.id.txt_bottom);
		txt_bottom.setOnClickListener(this);

		// An existing list is kept, because the adapter is built on this same object.
		if (mData == null)
			mData = new ArrayList<Replay>();

		// Only the post is requested here; comments are requested once it arrives, in
		// OnGetDiscussList.
		sdApi.getDiscussList(id);

		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				pos = position;
				// position 0 is the list header; comments start at 1
				if (pos > 0) {
					if (checkState()) {
						PopupWindow tools = initPopupWindow(view);

						int[] location = new int[2];
						view.getLocationOnScreen(location);

						// Measuring with unspecified specs gives the popup's natural height before
						// it is shown, which is needed to place it above the item.
						tools.getContentView().measure(0, 0);
						int height = tools.getContentView().getMeasuredHeight();
						// Subtracting dip2Px(1.0f) lets the popup overlap the item slightly. For a
						// 120 px menu and a 2 px result, the popup top is at the item top minus
						// 118, so its bottom covers the item's top 2 px.
						height -= DensityHelper.dip2Px(CommentForDiscussActivity.this, 1.0f);

						if (isTop)
							tools.showAtLocation(view, Gravity.NO_GRAVITY,
									location[0], location[1] - height);
						else
							tools.showAsDropDown(view);

						tools.update();
					}
				}
			}
		});
		// Requests the comments that follow the last id received.
		lv_list.setonLoadListener(new RTPullNoScrollListView.OnLoadListener() {

			@Override
			public void onLoad() {
				srApi.getLastList(type, id, MAX_ID);
			}
		});

		delete = (TextView) findViewById(R.id.delete);
		delete.setOnClickListener(this);
	}

	/**
	 * Handles txt_bottom, the three popup buttons and the post delete button; all of them require
	 * a login.
	 */
	@Override
	public void onClick(View v) {
		if (toolsTop != null)
			toolsTop.dismiss();
		if (toolsBottom != null)
			toolsBottom.dismiss();

		// Without a login it opens the login screen and does not carry out the tapped action.
		if (api.isOnline() != 1) {
			Intent login = new Intent(this, LoginGuideActivity.class);
			startActivityForResult(login, 900);
		} else {
			switch (v.getId()) {
			case R.id.txt_bottom:
				// Falls through into tools_comment with pos reset, so the reply goes to the post
				// with an empty name and nick.
				pos = -1;
			case R.id.tools_comment:
				Intent cmtIntent = new Intent(this, CommentDialog.class);
				cmtIntent.putExtra("type", type == ServerReplay.ReplayType.NEWS ? 0 : 1);
				cmtIntent.putExtra("id", "" + id);
				if (pos >= 1) {
					cmtIntent.putExtra("name", mData.get(pos - 1)
							.getUsername());
					cmtIntent.putExtra("nick", mData.get(pos - 1).getUsernick());
				} else {
					cmtIntent.putExtra("name", "");
					cmtIntent.putExtra("nick", "");
				}
				// The typed text comes back in onActivityResult under request 100.
				startActivityForResult(cmtIntent, 100);
				break;
			case R.id.tools_good:
				if (pos >= 1) {
					if (user == null && api.isOnline() == 1)
						user = api.getLoginUser();
					// Sends the comment's id; the new count comes back through OnSetGood.
					srApi.good(type, mData.get(pos - 1).getId() + "", user);
				}
				break;
			// This button deletes a comment the user wrote and reports anyone else's; initBtnText
			// labels it using the same author check.
			case R.id.tools_bad:
				if (pos >= 0) {
					if (user == null && api.isOnline() == 1)
						user = api.getLoginUser();
					if (api.isOnline() == 1
							&& user.getName().equals(
									mData.get(pos - 1).getUsername())) {
						final AlertDialogUtil dialog = new AlertDialogUtil(this);
						dialog.setTitle("删除");
						dialog.setContent("确定删除评论吗?");
						dialog.setConfirmClickListener("删除",
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										ProgressDialogUtil.showProgress(
												CommentForDiscussActivity.this,
												null);
										dialog.cancel();

										// The outcome arrives in OnDeleteReplay, which also
										// dismisses the progress dialog.
										srApi.delete(type,
												mData.get(pos - 1).getId());
									}
								});
						dialog.setCancelClickListener("取消", null);
						dialog.show();
					} else {
						final AlertDialogUtil dialog = new AlertDialogUtil(this);
						dialog.setTitle("举报");
						dialog.setEditContent("", "举报的理由什么?", 4);
						dialog.setConfirmClickListener("举报",
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog.cancel();
										ProgressDialogUtil.showProgress(
												CommentForDiscussActivity.this,
												null);
										// Sends the comment id, the reporter's name and the text
										// typed into the dialog; OnComplain handles the result.
										srApi.complain(
												type,
												mData.get(pos - 1).getId(),
												CommentForDiscussActivity.this.user
														.getName(), dialog
														.getEditContent());
									}
								});
						dialog.setCancelClickListener("取消", null);
						dialog.show();
					}
				}
				break;
			case R.id.delete:
				final AlertDialogUtil dialog = new AlertDialogUtil(this);
				dialog.setTitle("删除");
				dialog.setContent("确定删除帖子吗?");
				dialog.setConfirmClickListener("删除", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ProgressDialogUtil.showProgress(
								CommentForDiscussActivity.this, null);
						dialog.cancel();
						// Disabling the confirm button stops a second tap from sending another
						// post delete.
						v.setEnabled(false);
						// Deletes the whole post; OnDelete reports the result to the caller and
						// closes the screen.
						sdApi.delete(mModel.getId());
					}
				});
				dialog.setCancelClickListener("取消", null);
				dialog.show();
				break;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// No break: a login result also runs the 100 branch, which posts only when data is
			// present. The post may not have come yet, and then there is no adapter.
			case 900:
				if (adapter != null)
					adapter.notifyDataSetChanged();
				if (user == null && api.isOnline() == 1)
					user = api.getLoginUser();
				// the post may have come before the login: its author gets the delete button now
				if (mModel != null && user != null
						&& mModel.getUsername().equals(user.getName()))
					delete.setVisibility(View.VISIBLE);
			case 100:
				// The dialog returns the text in a "data" bundle. It is sent as a reply to the
				// tapped comment's id, or to -1 for the post itself, and OnReplay then fetches the
				// new comments.
				if (data != null) {
					if (user == null && api.isOnline() == 1)
						user = api.getLoginUser();
					srApi.replay(
							type,
							data.getBundleExtra("data").getString("text"),
							pos >= 1 ? mData.get(pos - 1).getId() : -1,
							id + "", user);
				}
				break;
			}
		}
	}

	/**
	 * The button shows the report label by default and switches to the delete label when the
	 * logged-in user wrote the tapped comment.
	 */
	private void initBtnText(View v) {
		TextView txt_bad = (TextView) v.findViewById(R.id.txt_bad);
		txt_bad.setText("举报");
		if (user == null && api.isOnline() == 1)
			user = api.getLoginUser();
		if (api.isOnline() == 1 && user != null
				&& user.getName().equals(mData.get(pos - 1).getUsername()))
			txt_bad.setText("删除");
	}
	
	/**
	 * Only comments in state 1 open the popup; OnDeleteReplay sets deleted comments to -1, so they
	 * stop responding.
	 */
	private boolean checkState() {
		if (mData.get(pos - 1).getState() == 1)
			return true;
		else
			return false;
	}

	/**
	 * The menu goes above the item when the space over it exceeds five top-bar heights. With
	 * topHeight 100, an item at y 700 gives 500 < 600, so it is placed above; an item at y 550
	 * gives 500 < 450, false, so it is placed below.
	 */
	private PopupWindow initPopupWindow(View v) {
		PopupWindow tempWindow = null;
		if (topHeight == 0)
			topHeight = ((RelativeLayout) findViewById(R.id.rl_top1))
					.getHeight();

		View toolsLayout = null;
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// show the menu above the item when there is enough room above it
		if ((topHeight * 5) < (location[1] - topHeight)) {
			isTop = true;
			toolsLayout = LayoutInflater.from(this).inflate(
					R.layout.menu_comment_click, null);
			toolsLayout.findViewById(R.id.tools_comment).setOnClickListener(
					this);
			initBtnText(toolsLayout);
			toolsLayout.findViewById(R.id.tools_good).setOnClickListener(this);
			toolsLayout.findViewById(R.id.tools_bad).setOnClickListener(this);
			// A focusable popup takes the touches, and the transparent background drawable lets it
			// be dismissed normally.
			toolsTop = new PopupWindow(toolsLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			toolsTop.setBackgroundDrawable(new ColorDrawable(0));
			toolsTop.setOutsideTouchable(false);
			tempWindow = toolsTop;
		} else {
			isTop = false;
			toolsLayout = LayoutInflater.from(this).inflate(
					R.layout.menu_comment_click_2, null);
			initBtnText(toolsLayout);
			toolsLayout.findViewById(R.id.tools_comment).setOnClickListener(
					this);
			toolsLayout.findViewById(R.id.tools_good).setOnClickListener(this);
			toolsLayout.findViewById(R.id.tools_bad).setOnClickListener(this);
			toolsBottom = new PopupWindow(toolsLayout,
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			toolsBottom.setBackgroundDrawable(new ColorDrawable(0));
			toolsBottom.setOutsideTouchable(false);
			tempWindow = toolsBottom;
		}

		return tempWindow;
	}

	/**
	 * Looks up the icon by name, then by path, then decodes the file at path, and falls back to
	 * the default head icon. A hit by path or a decoded file is cached under name, so the next
	 * lookup succeeds at the first step.
	 */
	private void setIcon(MyImageView iconView, String name, String path) {
		ImageCache cache = ImageCache.getInstance();
		Bitmap bmp = cache.get(name);

		if (bmp != null) {
			iconView.setImageBitmap(bmp);
		} else {
			bmp = cache.get(path);
			if (bmp != null) {
				iconView.setImageBitmap(bmp);
				cache.put(name, bmp);
			} else {
				bmp = BitmapUtil.getBitmap(path);
				if (bmp != null) {
					iconView.setImageBitmap(bmp);
					cache.put(name, bmp);
				} else {
					iconView.setImageResource(R.drawable.head_icon_user);
				}
			}
		}
	}

	/**
	 * Rows are indexed directly into the list it was built with, and getItemId returns the
	 * position itself.
	 */
	class CommentAdapter extends BaseAdapter {

		Context mContext;
		ArrayList<Replay> mData;
		boolean isDisplayFloor = false;

		public CommentAdapter(Context context, ArrayList<Replay> data) {
			mContext = context;
			mData = data;
		}

		/**
		 * Turns on the floor label: position p shows p + 1, so the first row reads "1楼".
		 */
		public void setDisplayFloor() {
			isDisplayFloor = true;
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
			return getReplayView(position, view);
		}

		/**
		 * Reuses a recycled row's ViewHolder from its tag, so the lookups by id happen only when a
		 * row is first inflated.
		 */
		private View getReplayView(int position, View view) {
			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();

				view = LayoutInflater.from(mContext).inflate(
						R.layout.activity_comment_item, null);
				holder.tv_count = (TextView) view.findViewById(R.id.tv_count);
				holder.img_icon = (ImageView) view.findViewById(R.id.img_icon);
				holder.ll_replay = (LinearLayout) view
						.findViewById(R.id.ll_replay);
				holder.txt_date = (TextView) view.findViewById(R.id.txt_date);
				holder.txt_name = (TextView) view.findViewById(R.id.txt_name);
				holder.txt_text = (TextView) view.findViewById(R.id.txt_text);
				holder.txt_re_text = (TextView) view
						.findViewById(R.id.txt_re_text);
				holder.rl_top2 = (RelativeLayout) view.findViewById(R.id.rl_top2);
				holder.txt_re_name = (TextView) view.findViewById(R.id.txt_re_name);
				holder.txt_zan_count = (TextView) view
						.findViewById(R.id.txt_zan_count);
				holder.txt_count = (TextView) view.findViewById(R.id.txt_count);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			final Replay item = (Replay) getItem(position);
			if (item != null) {
				if (isDisplayFloor) {
					holder.tv_count.setVisibility(View.VISIBLE);
					holder.tv_count.setText((position + 1) + "楼");
				}

				ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(
						item.getIcon(), holder.img_icon);

				// Tapping an avatar opens the author's profile, or the login screen with request
				// 900 when the user is not logged in.
				holder.img_icon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (api.isOnline() != 1) {
							Intent login = new Intent(mContext,
									LoginGuideActivity.class);
							startActivityForResult(login, 900);
						} else {
							Intent intent = new Intent(mContext,
									FriendInfoActivity.class);
							intent.putExtra(
									"user",
									api.getUserDetail(
											new TaldelorUser(item.getUsername()),
											false));
							mContext.startActivity(intent);
						}
					}
				});

				// A renamed user keeps the new name; otherwise a non-empty nick replaces the plain
				// username.
				String newName = ReNameHelper.get(item.getUsername());
				if (newName.equals(item.getUsername())
						&& item.getUsernick() != null
						&& !item.getUsernick().equals(""))
					newName = item.getUsernick();
				holder.txt_name.setText(newName);
				holder.txt_text.setText(item.getText());
				holder.txt_date.setText(item.getRdate());
				holder.txt_zan_count.setText(item.getGoodcount() + "");

				// Only the first nested reply is shown, under the comment.
				if (item.getItems() != null && item.getItems().size() > 0) {
					Replay r = item.getItems().get(0);
					holder.ll_replay.setVisibility(View.VISIBLE);
					String newReName = ReNameHelper.get(r.getUsername());
					if (newReName.equals(r.getUsername())
							&& r.getUsernick() != null
							&& !r.getUsernick().equals(""))
						newReName = r.getUsernick();
					holder.txt_re_name.setText(newReName);
					holder.txt_re_text.setText(r.getText());
				} else
					holder.ll_replay.setVisibility(View.GONE);

				// Only the first row shows the header with the comment total.
				if (position == 0) {
					holder.rl_top2.setVisibility(View.VISIBLE);
					holder.txt_count.setText("全部评论 ( " + rCount + " )");
				} else {
					holder.rl_top2.setVisibility(View.GONE);
				}
			}
			return view;
		}

		class ViewHolder {
			ImageView img_icon;
			LinearLayout ll_replay;
			public TextView tv_count;
			TextView txt_name, txt_date, txt_text, txt_zan_count,
					txt_re_name, txt_re_text, txt_count;
			RelativeLayout rl_top2;
		}
	}

	@Override
	public void OnGetList(int code, int max, int min, int rcount,
			ArrayList<Replay> data) {

		// Loading is marked complete before the code is checked, so a failed response also ends
		// the load indicator.
		lv_list.onLoadComplete(isOver);
		if (code == 0 && data != null) {
			if (mData == null)
				mData = new ArrayList<Replay>();

			if (rcount > rCount)
				rCount = rcount;

			// A response with the same range as the previous one adds nothing. For example, a
			// second 41..50 after 41..50 returns early, so rows are not duplicated.
			if (MAX_ID == max && MIN_ID == min) {
				return;
			}

			MIN_ID = min;
			MAX_ID = max;

			// When isLoading is set, each item is inserted at index 0, which reverses the batch:
			// a, b, c end up at the front as c, b, a.
			for (int index = 0; index < data.size(); index++) {
				if (isLoading)
					mData.add(0, data.get(index));
				else
					mData.add(data.get(index));
			}

			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void OnGetModel(int code, Replay data) {

	}

	/**
	 * Updates the count on the first comment with the matching id and redraws; on failure it shows
	 * the server's message.
	 */
	@Override
	public void OnSetGood(int code, int id, int count) {
		if (code == 0) {
			for (int index = 0; index < mData.size(); index++) {
				if (mData.get(index).getId() == id) {
					mData.get(index).setGoodcount(count);
					break;
				}
			}
			adapter.notifyDataSetChanged();
		} else {
			ToastUtil.show(this, srApi.getMessage());
		}
	}

	@Override
	public void OnReplay(int code, ArrayList<Replay> data) {
		// Fetches everything after MAX_ID, so the new reply is appended by OnGetList.
		if (code == 0)
			srApi.getLastList(type, id, MAX_ID);
	}

	@Override
	public void OnGetDiscussGroup(int code, ArrayList<DiscussGroup> data) {

	}

	@Override
	public void OnGetDiscussTitle(int code, DiscussTitle data) {

	}

	@Override
	public void OnGetDiscussList(int code, DiscussList data) {
		// On success the model is stored and the header is filled. The adapter is then rebuilt
		// over mData and comments are requested from MAX_ID, which is -1 on the first call.
		if (code == 0) {
			mModel = data;
			if (data != null) {
				if (data.getIcon() != null && !data.getIcon().equals(""))
					ImageLoader.getInstance(3, ImageLoader.Type.LIFO)
							.loadImage(data.getIcon(), img_icon);
				else
					img_icon.setImageResource(R.drawable.head_icon_user);

				// Only the post's author gets the delete button here; onActivityResult repeats
				// this check after a login.
				if (user == null && api.isOnline() == 1)
					user = api.getLoginUser();
				if (user != null
						&& data.getUsername().equals(
								user.getName()))
					delete.setVisibility(View.VISIBLE);

				// Unlike the adapter, this uses the nick whenever there is no rename, even if the
				// nick is empty.
				String newName = ReNameHelper.get(data.getUsername());
				
				if(newName.equals(data.getUsername()))
					newName = data.getUsernick();

				txt_name.setText(newName);
				txt_date.setText(data.getCreatetime());
				txt_text.setText(data.getText());

				// Image items 0 to 7 go to img1 to img8; higher indexes match no case and are not
				// shown. A load failure shows a toast, and the remaining images still load.
				if (data.getItems() != null) {
					for (int index = 0; index < data.getItems().size(); index++) {
						switch (index) {
						case 0:
							try {
							ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(data.getItems().get(index).getPath(), img1);
							img1.setVisibility(View.VISIBLE);
							img1.setOnClickListener(new MyClick());
							views.add(img1);
							} catch (Exception e) {
								ToastUtil.show(this, "内存不足.");
							}
							break;
						case 1:
							try {
							ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(data.getItems().get(index).getPath(), img2);
							img2.setVisibility(View.VISIBLE);							
							img2.setOnClickListener(new MyClick());
							views.add(img2);
							} catch (Exception e) {
								ToastUtil.show(this, "内存不足.");
							}
							break;
						case 2:
							try {
							ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(data.getItems().get(index).getPath(), img3);
							img3.setVisibility(View.VISIBLE);							
							img3.setOnClickListener(new MyClick());
							views.add(img3);
							} catch (Exception e) {
								ToastUtil.show(this, "内存不足.");
							}
							break;
						case 3:
							try {
							ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(data.getItems().get(index).getPath(), img4);
							img4.setVisibility(View.VISIBLE);							
							img4.setOnClickListener(new MyClick());
							views.add(img4);
							} catch (Exception e) {
								ToastUtil.show(this, "内存不足.");
							}							
							break;
						case 4:
							try {
							ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(data.getItems().get(index).getPath(), img5);
							img5.setVisibility(View.VISIBLE);							
							img5.setOnClickListener(new MyClick());
							views.add(img5);
							} catch (Exception e) {
								ToastUtil.show(this, "内存不足.");
							}							
							break;
						case 5:
							try {
							ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(data.getItems().get(index).getPath(), img6);
							img6.setVisibility(View.VISIBLE);							
							img6.setOnClickListener(new MyClick());
							views.add(img6);
							} catch (Exception e) {
								ToastUtil.show(this, "内存不足.");
							}							
							break;
						case 6:
							try {
							ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(data.getItems().get(index).getPath(), img7);
							img7.setVisibility(View.VISIBLE);							
							img7.setOnClickListener(new MyClick());
							views.add(img7);
							} catch (Exception e) {
								ToastUtil.show(this, "内存不足.");
							}							
							break;
						case 7:
							try {
							ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(data.getItems().get(index).getPath(), img8);
							img8.setVisibility(View.VISIBLE);							
							img8.setOnClickListener(new MyClick());
							views.add(img8);
							} catch (Exception e) {
								ToastUtil.show(this, "内存不足.");
							}							
							break;
						}
					}
				}
			}

			// The adapter is created only once a post response has arrived, so the list callbacks
			// that call notifyDataSetChanged run after it exists.
			adapter = new CommentAdapter(this, mData);
			adapter.setDisplayFloor();
			lv_list.setAdapter(adapter);

			srApi.getLastList(type, id, MAX_ID);

		}
	}

	@Override
	public void OnGetDiscussList(int code, int max, int min,
			ArrayList<DiscussList> data, ArrayList<DiscussList> dataCount) {

	}

	@Override
	public void OnCreateDiscuss(int code, int id) {

	}

	/**
	 * On success the caller receives "type" = "delete" and the post id, so it can drop the post
	 * from its own list.
	 */
	@Override
	public void OnDelete(int code, int id) {
		ProgressDialogUtil.dismiss();
		if (code == 0) {
			ToastUtil.show(this, "删除成功!");
			Intent data = new Intent();
			data.putExtra("type", "delete");
			data.putExtra("id", id);
			setResult(RESULT_OK, data);
			finish();
		} else
			ToastUtil.show(this, "删除失败!");
	}

	@Override
	public void OnComplain(int code) {
		ProgressDialogUtil.dismiss();
		if (code == 0)
			ToastUtil.show(this, "举报成功!");
		else
			ToastUtil.show(this, "举报失败!");
	}

	/**
	 * Any post image opens the browser with the whole post model; which image was tapped is not
	 * passed.
	 */
	class MyClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(CommentForDiscussActivity.this,
					ImageBrowseActivity.class);
			intent.putExtra("type", "discuss");
			intent.putExtra("data", mModel);
			startActivity(intent);
		}
	}

	/**
	 * The scroll view is at the bottom when scrollY + height equals the child's height. For
	 * example, 1200 + 800 = 2000 triggers a load. It returns false, so the scroll view still
	 * handles the touch.
	 */
	private class TouchListenerImpl implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_UP:
				int scrollY = view.getScrollY();
				int height = view.getHeight();
				int scrollViewMeasuredHeight = sv_list.getChildAt(0)
						.getMeasuredHeight();

				// scrolled to the bottom: load more comments
				if (scrollY + height == scrollViewMeasuredHeight) {
					lv_list.load();
				}
				break;
			}
			return false;
		}
	}

	/**
	 * Every top-level comment with the id gets the placeholder text and state -1, which blocks its
	 * popup through checkState. A nested first reply with the id gets only the placeholder text,
	 * and the loop has no break, so every match is updated.
	 */
	@Override
	public void OnDeleteReplay(int code, int id) {
		ProgressDialogUtil.dismiss();
		if (code == 0) {
			for (int index = 0; index < mData.size(); index++) {
				if (mData.get(index).getId() == id) {
					mData.get(index).setText("[用户删除了留言]");
					mData.get(index).setState(-1);
					adapter.notifyDataSetChanged();
				}

				if (mData.get(index).getItems() != null
						&& mData.get(index).getItems().size() > 0
						&& mData.get(index).getItems().get(0).getId() == id) {
					mData.get(index).getItems().get(0)
							.setText("[用户删除了留言]");
				}
			}
			ToastUtil.show(this, "删除成功,其他的用户将看不到你的留言了!");
		} else
			ToastUtil.show(this, "删除失败!");
	}
}
