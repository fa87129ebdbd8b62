/*
 * Shows a paged list of posts fetched through ServerQuanZi for a province/city/zone, either for
 * everyone or only for the logged-in user's name. The fragment receives the server callbacks
 * itself: OnGetList appends each page to mData and advances the MIN_ID cursor, OnCreate uploads
 * the post's images after a new post is made, and OnDelete removes the row that was withdrawn.
 * Adapter row buttons reach the fragment through mHandler messages, and most actions first check
 * api.isOnline() and open the login screen with request code 100 when it is not 1.
 * Pull-to-refresh, the region dialog, the region result (300) and the "my info" button all reset
 * the cursor and the list before asking for a fresh first page.
 */
package com.melraria.quanzi;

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
import android.widget.Toast;

import com.quasatro.api.ServerQuanZi;
import com.base.BaseFragment;
import com.bean.qdata;
import com.data.adapter.QuanziAdapter;
import com.dialog.ProvinceDialog;
import com.melraria.login.LoginGuideActivity;
import com.melraria.team.FriendInfoActivity;
import com.taldelor.MyApplication;
import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorDelegate;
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

public class UserListFragment extends BaseFragment implements
		ServerQuanZi.ServerQuanZiListener, View.OnClickListener {

	ProgressBar progressBar;
	LinearLayout ll_prog;

	RTPullListView lv_list;
	QuanziAdapter adapter;
	ArrayList<qdata> mData;

	ImageView img_search;

	TextView tip;

	Activity mActivity;

	// 选择区域对话框
	ProvinceDialog pd;

	String Prov;
	String City;
	String Zone;

	LinearLayout ll_btn_my, ll_btn_create;
	TextView btn_create, btn_my;

	/**
	 * List position restored after each page arrives; the load-more listener sets it to the last
	 * old row, so with 20 rows the list stays at index 19.
	 */
	int selectedIndex = 0;

	TaldelorAPI api = TaldelorAPI.getInstance();
	TaldelorUser user = null;

	/**
	 * True while the list shows only the logged-in user's posts; loadData reads it to pick the
	 * query and then flips it.
	 */
	boolean isMy = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.quanzi_user_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView() {
		mActivity = getActivity();

		pd = new ProvinceDialog(getActivity());
		pd.setOnAreaSelectedListener(new ProvinceDialog.OnAreaSelectedListener() {

			@Override
			public void OnSelected(String data) {
				// The selected area arrives as "prov,city,zone", so exactly three comma-separated
				// parts are expected.
				String[] list = data.split(",");
				Prov = list[0];
				City = list[1];
				Zone = list[2];

				// Setting this to true makes loadData fetch everyone's posts for the new area and
				// then flip the flag back to false.
				isMy = true;

				loadData();

			}
		});

		Prov = MyApplication.myCurrentProv;
		City = MyApplication.myCurrentCity;
		Zone = MyApplication.myCurrentZone;

		img_search = (ImageView) getView().findViewById(R.id.img_search);
		img_search.setOnClickListener(this);

		progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);

		api.addListener(mDelegate);

		tip = (TextView) getView().findViewById(R.id.tip);
		ll_prog = (LinearLayout) getView().findViewById(R.id.ll_prog);
		lv_list = (RTPullListView) getView().findViewById(R.id.lv_match);

		setListListener();

		lv_list.setonLoadListener(new RTPullListView.OnLoadListener() {

			@Override
			public void onLoad() {

				// Recorded before the request so OnGetList can scroll back to the boundary between
				// old and new rows.
				selectedIndex = mData.size() - 1;

				String name = "";

				if (isMy)
					name = user.getName();

				// MIN_ID is the cursor kept from the previous page, so this asks for the next page
				// with the same name filter and region.
				qzApi.getList(name, MIN_ID, type, Prov, City, Zone);

			}
		});

		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				if (api.isOnline() != 1) {
					Intent login = new Intent(mActivity,
							LoginGuideActivity.class);
					startActivityForResult(login, 100);
				} else {

					if (user == null) {
						user = api.getLoginUser();
					}

					Intent userInfor = new Intent(mActivity,
							FriendInfoActivity.class);
					TaldelorUser data = api.getUserDetail(new TaldelorUser(mData
							.get(position - 1).getUsername()), true);
					userInfor.putExtra("user", data);
					userInfor.putExtra("from", 100);
					startActivity(userInfor);

				}

			}
		});

		ll_btn_my = (LinearLayout) getView().findViewById(R.id.ll_btn_my);
		ll_btn_create = (LinearLayout) getView()
				.findViewById(R.id.ll_btn_create);

		btn_create = (TextView) getView().findViewById(R.id.btn_create);
		btn_my = (TextView) getView().findViewById(R.id.btn_my);

		ll_btn_my.setOnClickListener(this);
		ll_btn_create.setOnClickListener(this);

		if (mData == null) {
			mData = new ArrayList<qdata>();
		}

		if (adapter == null) {
			adapter = new QuanziAdapter(mActivity, mData, mHandler, type);
		}

		lv_list.setAdapter(adapter);

		qzApi = new ServerQuanZi();
		qzApi.addListener(this);
		// The first request uses an empty name and MIN_ID -1, so the first screen shows every
		// user's posts for the current region.
		qzApi.getList("", MIN_ID, type, Prov, City, Zone);

	}

	@Override
	public void OnGetList(int err, int min_id, int max_id, ArrayList<qdata> data) {

		if (err == 0) {

			if (mData == null) {
				mData = new ArrayList<qdata>();
			}

			if (data != null && data.size() > 0) {

				// The cursor moves only when a page has items, so an empty page leaves it on the
				// last page that had data.
				MIN_ID = min_id;

				for (int i = 0; i < data.size(); i++) {
					mData.add(data.get(i));
				}

			}

			adapter.notifyDataSetChanged();

		}

		// Passes true when the page is null or empty, the only signal the list gets that loading
		// more has found nothing.
		lv_list.onLoadComplete(data == null || data.size() == 0);

		lv_list.onRefreshComplete();

		// This runs even when err is non-zero, so a failed first request also ends on the "no
		// data" tip.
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

	private void setListListener() {
		lv_list.setonRefreshListener(new RTPullListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Resetting to -1 and clearing mData makes the next getList start from the first
				// page instead of appending.
				MIN_ID = -1;
				mData.clear();
				adapter.notifyDataSetChanged();

				selectedIndex = 0;

				Prov = MyApplication.myCurrentProv;
				City = MyApplication.myCurrentCity;
				Zone = MyApplication.myCurrentZone;

				btn_my.setText("我的信息");
				btn_my.setTextColor(ResourcesUtil.getColor(ll_btn_my,
						R.color.gray));

				// Refresh always returns to the all-users view for the user's current region,
				// whatever filter was active before.
				isMy = false;
				qzApi.getList("", MIN_ID, type, Prov, City, Zone);

			}
		});

	}

	ServerQuanZi qzApi;

	/**
	 * Filled from the request-200 result before qzApi.create is called, so OnCreate can find the
	 * images once the post has an id.
	 */
	ArrayList<String> uploadImgs;

	@Override
	public void OnCreate(int err, int id) {

		ProgressDialogUtil.dismiss();

		if (err == 0) {
			try {

				if (uploadImgs != null && uploadImgs.size() > 0) {

					ProgressDialogUtil.showProgress(mActivity, "正在上传照片...");

					List<File> fileList = new ArrayList<File>();

					for (int i = 0; i < uploadImgs.size(); i++) {
						// Empty paths are skipped, so only non-empty entries become files in the
						// upload.
						if (!uploadImgs.get(i).equals("")) {
							File file = new File(uploadImgs.get(i));
							fileList.add(file);
						}
					}

					// The new post's id is sent as a string with the user's name, which ties the
					// uploaded files to that post.
					UploadFileUtil
							.sendDataByHttpClientPost(MyApplication.path, user
									.getName(), id + "", -7, fileList);

				}

			} catch (Exception e) {

				e.printStackTrace();

			} finally {
				// The finally block runs even if the upload throws, so the success toast and list
				// reset happen whenever creation succeeded.
				ProgressDialogUtil.dismiss();

				ToastUtil.show(mActivity, "发布成功!");

				MIN_ID = -1;
				mData.clear();
				adapter.notifyDataSetChanged();
				// Message 900 reaches the handler after one second and reloads from MIN_ID -1,
				// which refills the list just cleared.
				mHandler.sendEmptyMessageDelayed(900, 1000);
			}

		} else {

			ToastUtil.show(mActivity, "发布失败!");

		}

	}

	@Override
	public void OnDelete(int err, int id) {

		if (err == 0) {

			if (mData == null) {
				mData = new ArrayList<qdata>();
			}

			// index is the row last chosen through mHandler, which the withdraw message sets
			// before the confirm dialog calls delete.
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

	/**
	 * Row position taken from the "position" value of each handler message; OnDelete uses it to
	 * know which row to remove.
	 */
	int index = -1;

	int type = 0;

	int MAX_ID = -1;
	/**
	 * -1 asks the server for the first page; after a page loads it holds the min_id the server
	 * returned.
	 */
	int MIN_ID = -1;

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (api.isOnline() != 1) {
				Intent login = new Intent(mActivity, LoginGuideActivity.class);
				startActivityForResult(login, 100);
			} else {
				// Bundle.getInt gives 0 when the key is missing, so messages without a position,
				// such as 900, set index to 0.
				index = msg.getData().getInt("position");

				switch (msg.what) {

				case QuanziAdapter.ADD_F:

					TaldelorUser creator = api.getUserDetail(new TaldelorUser(mData
							.get(index).getCreator()), true);

					if (user == null) {
						user = api.getLoginUser();
					}

					// Compares the post's creator with the logged-in name, so users cannot send a
					// friend request to themselves.
					if (user.getName().equals(creator.getName())) {
						Toast.makeText(mActivity, "不能添加自己", Toast.LENGTH_SHORT)
								.show();
						break;
					}

					if (creator.isFriend()) { // 已经是好友

						Toast.makeText(mActivity, "已经是好友了.", Toast.LENGTH_SHORT)
								.show();
						break;
					}

					ProgressDialogUtil.showProgress(mActivity, "正在加为好友...");
					// The progress dialog shown above is closed by mDelegate.onAddFriend when the
					// friend request returns.
					api.reqAddFriend(creator);
					break;
				case QuanziAdapter.CACENL: // 撤销

					new AlertDialog.Builder(mActivity)
							.setMessage("确定撤销发布的信息吗？")
							.setPositiveButton("撤销", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									qzApi.delete(mData.get(index).getId());

								}
							}).setNegativeButton("取消", null).create().show();

					break;

				case 900:
					qzApi.getList("", MIN_ID, type, Prov, City, Zone);
					break;

				default:
					break;
				}
			}
		}
	};

	/**
	 * Registered in initView and removed in onDestroy, so friend-request replies reach only a
	 * fragment that is still alive.
	 */
	TaldelorDelegate mDelegate = new TaldelorDelegate() {

		@Override
		public void onAddFriend(int result, TaldelorUser user) {
			ProgressDialogUtil.dismiss();
		}

		@Override
		public void onAddBlocked(int result, TaldelorUser user) {

		}

	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {

			case 100: // 登录返回

				// After login returns, every item's change counter goes up by one before the
				// adapter is told to redraw.
				for (int i = 0; i < mData.size(); i++) {
					mData.get(i).setChange(mData.get(i).getChange() + 1);
				}

				adapter.notifyDataSetChanged();

				break;
			case 200:
				// 发布
				if (data != null) {

					if (user == null) {
						user = api.getLoginUser();
					}

					ProgressDialogUtil.showProgress(mActivity, "发布中...");

					uploadImgs = data.getStringArrayListExtra("imgs");

					// The post is created with the user's name and the region returned by the
					// create screen; OnCreate gets the server's result.
					qzApi.create(user.getName(), data.getStringExtra("text"),
							"", data.getStringExtra("prov"), data
									.getStringExtra("city"), data
									.getStringExtra("zone"));

				}

				break;
			case 300: // 选择地区

				if (data != null) {

					// A region picked on another screen sets isMy false first, so loadData fetches
					// the user's own posts there.
					Prov = data.getStringExtra("prov");
					City = data.getStringExtra("city");
					Zone = data.getStringExtra("zone");

					isMy = false;

					loadData();

				}

				break;

			}

		}

	}

	@Override
	public void onClick(View v) {

		if (api.isOnline() != 1) {
			Intent login = new Intent(mActivity, LoginGuideActivity.class);
			startActivityForResult(login, 100);
		} else {

			switch (v.getId()) {

			case R.id.ll_btn_my: // 我的信息

				// The button first returns to the user's current region; loadData then switches
				// between own and all posts, whichever is not showing.
				Prov = MyApplication.myCurrentProv;
				City = MyApplication.myCurrentCity;
				Zone = MyApplication.myCurrentZone;

				loadData();

				break;
			case R.id.ll_btn_create: // 我发布

				Intent intent = new Intent(mActivity, CreateInfoActivity.class);
				intent.putExtra("title", "发布内容");
				intent.putExtra("len", 100);
				intent.putExtra("empty", false);
				intent.putExtra("single", false);
				intent.putExtra("text", "");
				startActivityForResult(intent, 200);

				break;

			case R.id.img_search:
				pd.show();
				break;
			}
		}

	}

	/**
	 * Same login check as onClick, for code outside this fragment that wants to open the region
	 * dialog.
	 */
	public void openSearch() {

		if (api.isOnline() != 1) {
			Intent login = new Intent(mActivity, LoginGuideActivity.class);
			startActivityForResult(login, 100);
		} else {
			pd.show();
		}

	}

	private void loadData() {

		// Clears rows and the cursor, then hides the list behind the progress view until OnGetList
		// decides what to show.
		mData.clear();

		MIN_ID = -1;
		progressBar.setVisibility(View.VISIBLE);
		ll_prog.setVisibility(View.VISIBLE);
		tip.setVisibility(View.GONE);
		lv_list.setVisibility(View.GONE);

		if (isMy) {
			// With isMy true the view switches to all posts (empty name); otherwise it fetches by
			// the logged-in name, and the label shows the view the next tap will switch to.
			qzApi.getList("", MIN_ID, type, Prov, City, Zone);
			btn_my.setText("我的信息");
			btn_my.setTextColor(ResourcesUtil.getColor(ll_btn_my, R.color.gray));
		} else {

			if (user == null) {
				user = api.getLoginUser();
			}

			qzApi.getList(user.getName(), MIN_ID, type, Prov, City, Zone);
			btn_my.setText("所有信息");
			btn_my.setTextColor(ResourcesUtil.getColor(ll_btn_my, R.color.red));
		}

		// Flipping the flag here keeps it in step with the request just sent, which the load-more
		// listener reads for later pages.
		isMy = !isMy;

	}

	@Override
	public void onDestroy() {
		// Removes the delegate that initView added to the shared TaldelorAPI instance.
		api.removeListener(mDelegate);
		super.onDestroy();
	}

}
