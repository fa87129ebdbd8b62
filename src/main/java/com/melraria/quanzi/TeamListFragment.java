/*
 * Shows a paged, pull-to-refresh list of posts from ServerQuanZi, filtered by province, city and
 * zone. A logged-in user can switch between all posts and their own, pick an area, publish a post
 * for one of their teams, join a post's team or withdraw a post. Requests go out through qzApi and
 * stApi, and results return through OnGetList, OnCreate, OnDelete and OnGetTeamList, which rewrite
 * mData and the visible views. Row actions arrive as messages on mHandler, which records the row
 * in index before OnDelete uses it. initView must run first, since it builds the dialogs, APIs and
 * view references every callback relies on.
 */
package com.melraria.quanzi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quasatro.api.ServerQuanZi;
import com.quasatro.api.ServerTeam;
import com.base.BaseFragment;
import com.bean.Team;
import com.bean.qdata;
import com.data.adapter.QuanziAdapter;
import com.dialog.BottomDialog;
import com.dialog.ProvinceDialog;
import com.melraria.login.LoginGuideActivity;
import com.melraria.team.TeamInfoActivity;
import com.taldelor.MyApplication;
import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorDelegate;
import com.taldelor.api.TaldelorGroup;
import com.taldelor.api.TaldelorNotify;
import com.taldelor.api.TaldelorUser;
import com.util.ProgressDialogUtil;
import com.util.ResourcesUtil;
import com.util.ToastUtil;
import com.util.UploadFileUtil;
import com.view.RTPullListView;
import com.zenrovex.football.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TeamListFragment extends BaseFragment implements ServerQuanZi.ServerQuanZiListener, View.OnClickListener, ServerTeam.OnServerTeamListener {

	ImageView img_search;
	TextView tip, btn_create, btn_my;
	LinearLayout ll_prog;
	RTPullListView lv_list;
	LinearLayout ll_btn_my, ll_btn_create;
	Activity mActivity;
	ServerQuanZi qzApi;
	QuanziAdapter adapter;
	ArrayList<qdata> mData;
	ProgressBar progressBar;
	ProvinceDialog pd;
	/**
	 * True while the list shows only the logged-in user's posts. loadData flips it after each
	 * request, and onLoad uses it to decide whether to send the user's name when paging.
	 */
	boolean isMy = false;

	ArrayList<String> uploadImgs;
	TaldelorAPI api = TaldelorAPI.getInstance();
	/**
	 * Area filter sent with every list request. Refresh and the my-posts button reset it to the
	 * application's current location; the province dialog or result 300 replace it.
	 */
	String Prov, City, Zone;
	/**
	 * Row the list scrolls to after each OnGetList: 0 after a refresh, the last old row after
	 * paging.
	 */
	int selectedIndex = 0;
	TaldelorUser user = null;
	ServerTeam stApi;
	/**
	 * Group id picked in the team dialog and sent with the next create; -1 means none and is sent
	 * as an empty string.
	 */
	long myGroupId = -1;
	ArrayList<String> taldelorGroup;
	ArrayList<Integer> taldelorGroupId;
	/**
	 * Position of the row last acted on through mHandler; OnDelete removes this entry from mData.
	 */
	int index = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.quanzi_user_list, container,
				false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView() {
		pd = new ProvinceDialog(getActivity());
		pd.setOnAreaSelectedListener(new ProvinceDialog.OnAreaSelectedListener() {

			@Override
			public void OnSelected(String data) {
				// Expects three comma-separated parts in province, city, zone order; "A,B,C" sets
				// Prov=A, City=B, Zone=C.
				String[] list = data.split(",");
				Prov = list[0];
				City = list[1];
				Zone = list[2];
				// Set to true so loadData takes its all-posts branch and then leaves isMy false.
				isMy = true;
				loadData();
			}
		});
		Prov = MyApplication.myCurrentProv;
		City = MyApplication.myCurrentCity;
		Zone = MyApplication.myCurrentZone;

		img_search = (ImageView) getView().findViewById(R.id.img_search);
		img_search.setOnClickListener(this);

		uploadImgs = new ArrayList<String>();
		mActivity = getActivity();
		stApi = new ServerTeam();
		stApi.addListener(this);

		progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
		api.addListener(mDelegate);

		tip = (TextView) getView().findViewById(R.id.tip);
		ll_prog = (LinearLayout) getView().findViewById(R.id.ll_prog);
		lv_list = (RTPullListView) getView().findViewById(R.id.lv_match);
		ll_btn_my = (LinearLayout) getView().findViewById(R.id.ll_btn_my);
		ll_btn_create = (LinearLayout) getView().findViewById(
				R.id.ll_btn_create);
		btn_create = (TextView) getView().findViewById(R.id.btn_create);
		btn_my = (TextView) getView().findViewById(R.id.btn_my);
		ll_btn_my.setOnClickListener(this);
		ll_btn_create.setOnClickListener(this);

		if (mData == null) {
			mData = new ArrayList<qdata>();
		}

		if (adapter == null) {
			// The adapter shares the same mData list and posts row actions to mHandler.
			adapter = new QuanziAdapter(mActivity, mData, mHandler, type);
		}
		lv_list.setAdapter(adapter);
		lv_list.setonLoadListener(new RTPullListView.OnLoadListener() {

			@Override
			public void onLoad() {
				// After a page is appended, the list returns to the last row that was already
				// there; with 20 rows loaded it selects 19.
				selectedIndex = mData.size() - 1;
				String name = "";
				// isMy only ends up true after loadData's other branch has set user, so user is
				// non-null here.
				if (isMy) {
					name = user.getName();
				}
				// MIN_ID from the last page is the cursor for the next one.
				qzApi.getList(name, MIN_ID, type, Prov, City, Zone);
			}
		});
		setListListener();
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opening a row requires login; otherwise the login guide opens with request 100.
				if (api.isOnline() != 1) {
					Intent login = new Intent(mActivity,
							LoginGuideActivity.class);
					startActivityForResult(login, 100);
				} else {
					if (user == null) {
						user = api.getLoginUser();
					}
					Intent i = new Intent(getActivity(), TeamInfoActivity.class);
					i.putExtra(
							"group",
							api.getGroupDetail(
									new TaldelorGroup(mData.get(position - 1)
											.getGotyeid()), true));
					startActivity(i);
				}
			}
		});

		// qzApi is created after the listeners that call it are registered; those only fire later.
		// This first request uses an empty name, meaning all posts.
		qzApi = new ServerQuanZi();
		qzApi.addListener(this);
		qzApi.getList("", MIN_ID, type, Prov, City, Zone);
	}

	private void setListListener() {
		lv_list.setonRefreshListener(new RTPullListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Refresh starts over: the cursor goes back to -1, rows are cleared, the area
				// returns to the current location, and the button is reset to the all-posts state
				// with isMy false.
				MIN_ID = -1;
				mData.clear();
				selectedIndex = 0;
				Prov = MyApplication.myCurrentProv;
				City = MyApplication.myCurrentCity;
				Zone = MyApplication.myCurrentZone;
				btn_my.setText("我的信息");
				btn_my.setTextColor(ResourcesUtil.getColor(ll_btn_my,
						R.color.gray));
				isMy = false;
				qzApi.getList("", MIN_ID, type, Prov, City, Zone);
			}
		});
	}

	/**
	 * MIN_ID is the paging cursor sent with each request, -1 for the first page; MAX_ID is
	 * recorded from each non-empty page but is not read in this class.
	 */
	int MAX_ID = -1, MIN_ID = -1;
	/**
	 * Passed unchanged to the adapter and to every list request.
	 */
	int type = 1;

	@Override
	public void OnGetList(int code, int min, int max, ArrayList<qdata> data) {

		// Only a zero code appends rows; a null or empty page leaves MIN_ID and MAX_ID unchanged,
		// so the next load repeats the same cursor.
		if (code == 0) {
			if (mData == null)
				mData = new ArrayList<qdata>();
			if (data != null && data.size() > 0) {
				MIN_ID = min;
				MAX_ID = max;
				for (int index = 0; index < data.size(); index++) {
					mData.add(data.get(index));
				}
			}
			adapter.notifyDataSetChanged();
		}

		// Both pull states are closed whatever the code, and the load footer is told whether this
		// page came back empty.
		lv_list.onRefreshComplete();
		lv_list.onLoadComplete(data == null || data.size() == 0);
		// With no rows at all, the tip replaces the list; otherwise the loading panel is hidden.
		if (mData.size() == 0) {
			progressBar.setVisibility(View.GONE);
			tip.setText("暂无数据！");
			tip.setVisibility(View.VISIBLE);
			lv_list.setVisibility(View.GONE);
		} else {
			ll_prog.setVisibility(View.GONE);
			lv_list.setVisibility(View.VISIBLE);
		}
		lv_list.setSelection(selectedIndex);
	}

	@Override
	public void OnCreate(int code, int id) {
		// Closes the progress dialog opened in onActivityResult case 200.
		ProgressDialogUtil.dismiss();
		if (code == 0) {
			try {
				// Images from the create screen are uploaded under the new post id, and empty
				// paths are skipped, so ["a.jpg", ""] uploads one file.
				if (uploadImgs != null && uploadImgs.size() > 0) {
					ProgressDialogUtil.showProgress(mActivity, "正在上传照片...");
					List<File> fileList = new ArrayList<File>();
					for (int index = 0; index < uploadImgs.size(); index++) {
						if (!uploadImgs.get(index).equals("")) {
							fileList.add(new File(uploadImgs.get(index)));
						}
					}
					UploadFileUtil.sendDataByHttpClientPost(MyApplication.path,
							user.getName(), id + "", -7, fileList);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				ProgressDialogUtil.dismiss();
				ToastUtil.show(mActivity, "发布成功!");
				MIN_ID = -1;
				mData.clear();
				mHandler.sendEmptyMessageDelayed(900, 1000);
			}
		} else {
			ToastUtil.show(mActivity, "发布失败!");
		}
	}

	@Override
	public void OnDelete(int code, int id) {
		// index must still point at the row chosen in the last CACENL message when its delete was
		// confirmed.
		if (code == 0) {
			if (mData == null)
				mData = new ArrayList<qdata>();
			mData.remove(index);
			adapter.notifyDataSetChanged();
		}

		if (mData.size() == 0) {
			progressBar.setVisibility(View.GONE);
			tip.setText("暂无数据！");
			tip.setVisibility(View.VISIBLE);
			lv_list.setVisibility(View.GONE);
		} else {
			ll_prog.setVisibility(View.GONE);
			lv_list.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes: 100 returns from the login guide, 200 from the create screen with the
		// post text and images, and 300 with prov, city and zone extras.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 100:
				adapter.notifyDataSetChanged();
				break;
			case 200:
				if (data != null) {
					if (user == null) {
						user = api.getLoginUser();
					}
					ProgressDialogUtil.showProgress(mActivity, "发布中...");
					uploadImgs = data.getStringArrayListExtra("imgs");
					// The post is tied to the team picked in createTeamInfo; a myGroupId of -1
					// becomes an empty string.
					qzApi.create(user.getName(),
							data.getStringExtra("text"),
							myGroupId == -1 ? "" : myGroupId + "",
							data.getStringExtra("prov"),
							data.getStringExtra("city"),
							data.getStringExtra("zone"));
				}
				break;
			case 300:
				if (data != null) {
					Prov = data.getStringExtra("prov");
					City = data.getStringExtra("city");
					Zone = data.getStringExtra("zone");
					// With isMy false, loadData fetches only the user's posts for the new area and
					// then sets isMy true.
					isMy = false;
					loadData();
				}
				break;

			default:
				break;
			}
		}
	}

	private void createTeamInfo() {
		// Expects taldelorGroup to be filled by OnGetTeamList; an empty list means the user has no
		// team, and only the toast is shown.
		if (taldelorGroup.size() > 0) {
			final BottomDialog dailog = new BottomDialog(mActivity, taldelorGroup);
			dailog.setButtonClickListener(new BottomDialog.OnButtonClickListener() {

				@Override
				public void onClick(View v, int which) {
					// which indexes both parallel lists, so the chosen name's id is stored for the
					// next create.
					myGroupId = taldelorGroupId.get(which);
					Intent intent = new Intent(mActivity,
							CreateInfoActivity.class);
					intent.putExtra("title", "发布内容");
					intent.putExtra("len", 100);
					intent.putExtra("empty", false);
					intent.putExtra("single", false);
					intent.putExtra("text", "");
					// The result is handled in onActivityResult case 200.
					startActivityForResult(intent, 200);
					dailog.dismiss();
				}
			});
			dailog.show();
		} else {
			ToastUtil.show(mActivity, "您还没有自己的球队!");
		}
	}

	TaldelorDelegate mDelegate = new TaldelorDelegate() {

		/**
		 * 加入群回调
		 * 
		 * @param code
		 *            加入结果
		 * @param group
		 *            群
		 */
		@Override
		public void onJoinGroup(int code, TaldelorGroup group) {
			// code=0,加群成功，其他:加群失败
			ProgressDialogUtil.dismiss();
			if (code == 0) {
				ToastUtil.show(mActivity, "成功加入球队");
			} else {
				ToastUtil.show(mActivity, "加入球队失败");
			}
		}

		@Override
		public void onSendNotify(int code, TaldelorNotify notify) {
			// Only a zero code closes the progress dialog here; on other codes this callback
			// leaves it open.
			if (code == 0)
				ProgressDialogUtil.dismiss();
		}

	};

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// Every button requires login; when offline, the login guide opens with request 100
		// instead.
		if (api.isOnline() != 1) {
			Intent login = new Intent(mActivity, LoginGuideActivity.class);
			startActivityForResult(login, 100);
		} else {
			switch (v.getId()) {
			case R.id.ll_btn_create:
				if (user == null) {
					user = api.getLoginUser();
				}
				// The team list is fetched only once. A non-null taldelorGroup counts as already
				// loaded, so later clicks reuse it.
				if (taldelorGroup == null) {
					stApi.getTeamList(user.getName());
				} else {
					createTeamInfo();
				}

				break;
			case R.id.ll_btn_my:
				// The my-posts button resets the area to the current location before toggling
				// between own and all posts.
				Prov = MyApplication.myCurrentProv;
				City = MyApplication.myCurrentCity;
				Zone = MyApplication.myCurrentZone;
				loadData();
				break;
			case R.id.img_search:
				pd.show();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Public entry to the area dialog, with the same login gate as the search icon.
	 */
	public void openSearch() {
		if (api.isOnline() != 1) {
			Intent login = new Intent(mActivity, LoginGuideActivity.class);
			startActivityForResult(login, 100);
		} else {
			pd.show();
		}
	}

	/**
	 * Clears the rows and cursor and shows the loading panel, then toggles. When isMy is true it
	 * fetches all posts and labels the button 我的信息; otherwise it fetches the user's posts and
	 * labels it 所有信息. isMy ends up negated, so it always tells which mode is showing.
	 */
	private void loadData() {
		mData.clear();
		MIN_ID = -1;
		progressBar.setVisibility(View.VISIBLE);
		ll_prog.setVisibility(View.VISIBLE);
		tip.setVisibility(View.GONE);
		lv_list.setVisibility(View.GONE);
		if (isMy) {
			qzApi.getList("", MIN_ID, type, Prov, City, Zone);
			btn_my.setTextColor(ResourcesUtil.getColor(ll_btn_my,
					R.color.gray));
			btn_my.setText("我的信息");
		} else {
			if (user == null) {
				user = api.getLoginUser();
			}
			qzApi.getList(user.getName(), MIN_ID, type, Prov, City, Zone);
			btn_my.setTextColor(ResourcesUtil.getColor(ll_btn_my,
					R.color.red));
			btn_my.setText("所有信息");
		}
		isMy = !isMy;
	}

	// 300: 加入球队, 400: 撤销发布, 900: 重新加载列表
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message, including 900, is replaced by the login guide when offline.
			if (api.isOnline() != 1) {
				Intent login = new Intent(mActivity, LoginGuideActivity.class);
				startActivityForResult(login, 100);
			} else {
				// Messages sent without a bundle, such as 900 from sendEmptyMessageDelayed, get an
				// empty Bundle from getData, so index becomes 0.
				index = msg.getData().getInt("position");
				switch (msg.what) {
				case QuanziAdapter.ADD_T:
					// Group detail is looked up by the row's group id. The progress dialogs opened
					// below are closed in mDelegate's callbacks.
					final TaldelorGroup group = api
							.getGroupDetail(
									new TaldelorGroup(mData.get(index).getGotyeid()),
									true);
					if (group.isNeedAuthentication()) {// 群需要认证
						new AlertDialog.Builder(mActivity)
								.setMessage("是否申请加入球队？")
								.setPositiveButton("申请",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												ProgressDialogUtil
														.showProgress(mActivity,
																"正在发送申请信息...");
												// 发送加群申请
												api.reqJoinGroup(group,
														"队长您好，求加入...");
											}
										}).setNegativeButton("取消", null)
								.create().show();

					} else {// 群不需要认证
						ProgressDialogUtil.showProgress(mActivity,
								"正在加入球队...");
						// 直接加群
						api.joinGroup(group);
					}
					break;
				case QuanziAdapter.CACENL:
					new AlertDialog.Builder(mActivity)
							.setMessage("确定撤销发布的信息吗？")
							.setPositiveButton("撤销",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											// Deletes the post at index; OnDelete then removes the
											// same index from mData.
											qzApi.delete(mData.get(index)
													.getId());
										}
									}).setNegativeButton("取消", null).create()
							.show();
					break;
				case 900:
					// Refetches with the cursor OnCreate reset to -1 and no user name, so it loads
					// the first page of all posts.
					qzApi.getList("", MIN_ID, type, Prov, City, Zone);
					break;

				default:
					break;
				}
			}
		};
	};

	/**
	 * Only OnGetTeamList is used; the other ServerTeam callbacks do nothing here.
	 */
	@Override
	public void OnGetTeamListener(int code, Team team) {

	}

	@Override
	public void OnGetTeamCount(int code, int id) {

	}

	@Override
	public void OnCreateTeamListener(int code, int tId) {

	}

	@Override
	public void OnModifyTeamItemListener(int code, Team team) {

	}

	@Override
	public void OnDeleteTeamItemListener(int code, Team team) {

	}

	@Override
	public void OnGetTeamList(int code, ArrayList<Team> list) {
		// On a non-zero code both lists stay as they were, so a still-null taldelorGroup makes the
		// next create click request the list again.
		if (code == 0) {
			// taldelorGroup and taldelorGroupId are parallel lists: the name at position i belongs to
			// the group id at position i. Both are rebuilt only when code is 0.
			taldelorGroup = new ArrayList<String>();
			taldelorGroupId = new ArrayList<Integer>();
			if (list != null) {
				for (int index = 0; index < list.size(); index++) {
					taldelorGroup.add(list.get(index).getName());
					taldelorGroupId.add(list.get(index).getTaldelorId());
				}
			}
			// Opens the team picker right away, continuing the create click that requested the
			// list.
			createTeamInfo();
		}

	}

	@Override
	public void onDestroy() {
		// Unregisters the delegate added in initView.
		api.removeListener(mDelegate);
		super.onDestroy();
	}
}
