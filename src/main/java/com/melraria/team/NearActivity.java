/*
 * Lists nearby players or nearby teams around the device's location, and a button switches between
 * the two. initData() clears both lists and attaches the adapter for the current type. It then
 * either asks ServerUser for nearby results or, when there is no usable location, starts a
 * location lookup whose result reaches OnGetLocation(). Results arrive in OnGetNear(), which
 * copies them into the current type's list, sorts it with the matching comparator, and shows
 * either the list or a "no data" tip. Tapping a row opens that user's or group's info screen.
 */
package com.melraria.team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.quasatro.api.MyService;
import com.quasatro.api.ServerUser;
import com.quasatro.api.ServerUserListener;
import com.base.BaseActivity;
import com.bean.TaldelorGroupProxy;
import com.bean.TaldelorUserProxy;
import com.taldelor.MyApplication;
import com.taldelor.api.TaldelorDelegate;
import com.taldelor.api.TaldelorMedia;
import com.util.ImageCache;
import com.util.NearGroupComparator;
import com.util.NearUserComparator;
import com.util.ToastUtil;
import com.zenrovex.football.R;

import java.util.ArrayList;
import java.util.Collections;

public class NearActivity extends BaseActivity implements ServerUserListener,MyApplication.OnRequestLocation {
	ListView lv;
	TextView tip;
	ProgressBar progressBar;
	ServerUser suApi;
	/**
	 * The same list objects are handed to the adapters, so changing uData or gData here changes
	 * what the adapters show after notifyDataSetChanged().
	 */
	ArrayList<TaldelorUserProxy> uData;
	UserListAdapter uAdapter;
	GroupListAdapter gAdapter;
	ArrayList<TaldelorGroupProxy> gData;
	NearUserComparator uComp = new NearUserComparator();
	NearGroupComparator gComp = new NearGroupComparator();
	Button ok;
	TextView txt_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_near);
		// The delegate registered here is removed in onDestroy().
		api.addListener(mDelegate);
		suApi = new ServerUser();
		// This activity receives the ServerUser callbacks, including OnGetNear().
		suApi.addOnServerUserListener(this);
		initView();
	}
	// 0：附近球员，1：附近球队
	int type = 0;
	@Override
	protected void onDestroy() {
		api.removeListener(mDelegate);
		super.onDestroy();
	}
	private void initView() {
		ToastUtil.back(this,findViewById(R.id.back));
		lv = (ListView) findViewById(R.id.lv_match);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				Intent intent = null;
				// Rows are read from the list that matches type. initData() sets the adapter from
				// the same value, so the list shown and the list read agree.
				if (type == 0) {
					intent = new Intent(NearActivity.this,FriendInfoActivity.class);
					intent.putExtra("user", uData.get(pos).taldelorUser);
				} else {
					intent = new Intent(NearActivity.this,TeamInfoActivity.class);
					intent.putExtra("group", gData.get(pos).taldelorGroup);
				}
				startActivity(intent);
			}
		});
		tip = (TextView) findViewById(R.id.tip);
		txt_title = (TextView) findViewById(R.id.txt_title);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		ll_prog = (LinearLayout) findViewById(R.id.ll_prog);
		ok = (Button) findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles between players and teams. The button shows the other choice and the
				// title shows the current one, then initData() reloads.
				if (type == 1) {
					type = 0;
					ok.setText("球队");
					txt_title.setText("附近球员");
				} else {
					type = 1;
					ok.setText("球员");
					txt_title.setText("附近球队");
				}
				initData();
			}
		});
		initData();
	}

	private void initData() {
		if (uData == null)
			uData = new ArrayList<TaldelorUserProxy>();
		if (uAdapter == null)
			uAdapter = new UserListAdapter(this, uData);
		if (gData == null)
			gData = new ArrayList<TaldelorGroupProxy>();
		if (gAdapter == null)
			gAdapter = new GroupListAdapter(this, gData);
		// Both lists are cleared on every call, and setAdapter() below makes the list redraw empty
		// until new results arrive.
		uData.clear();
		gData.clear();
		if (type == 0) {
			lv.setAdapter(uAdapter);
		} else {
			lv.setAdapter(gAdapter);
		}
		// 没有有效位置时先请求定位
		if (MyApplication.location == null || MyApplication.location.getLatitude() <= 1) {
			((MyApplication)getApplication()).addListener(this);
			((MyApplication)getApplication()).start();
		} else {
			// Reached only when a location exists with a latitude above 1. Lower values count as
			// having no position fix and go through the location lookup instead.
			suApi.getNear(MyApplication.location,type);
		}
	}

	@Override
	public void OnServerLogin() {
	}

	@Override
	public void OnRegister(int code) {
	}
	LinearLayout ll_prog;
	@Override
	public void OnGetNear(int code, ArrayList<TaldelorUserProxy> users,ArrayList<TaldelorGroupProxy> groups) {
		// A code of 0 counts as success; any other code shows the "no data" tip.
		if(code == 0){
			// Which list is filled depends on type when the reply arrives, not on the type the
			// request was made for.
			if (type == 0) {
				if(users != null && users.size() > 0){
					if(uData == null)
						uData = new ArrayList<TaldelorUserProxy>();
					// The list is refilled in place rather than replaced, because the adapter
					// holds a reference to this same list object.
					uData.clear();
					for (int i = 0; i < users.size(); i++) {
						uData.add(users.get(i));
					}
					// 排序
					Collections.sort(uData, uComp);
					uAdapter.notifyDataSetChanged();
					// On success the loading area is hidden and the list shown. The empty branch
					// instead hides only the progress bar and shows the tip.
					ll_prog.setVisibility(View.GONE);
					lv.setVisibility(View.VISIBLE);
				}else{
					progressBar.setVisibility(View.GONE);
					tip.setVisibility(View.VISIBLE);
					tip.setText("没有数据.");
				}
			} else {
				if(groups != null && groups.size() > 0){
					if(gData == null)
						gData = new ArrayList<TaldelorGroupProxy>();
					gData.clear();
					for (int i = 0; i < groups.size(); i++) {
						gData.add(groups.get(i));
					}
					// 排序
					Collections.sort(gData, gComp);
					gAdapter.notifyDataSetChanged();
					ll_prog.setVisibility(View.GONE);
					lv.setVisibility(View.VISIBLE);
				}else{
					progressBar.setVisibility(View.GONE);
					tip.setVisibility(View.VISIBLE);
					tip.setText("没有数据.");
				}
			}
		}else{
			progressBar.setVisibility(View.GONE);
			tip.setVisibility(View.VISIBLE);
			tip.setText("没有数据.");
		}
	}

	/**
	 * Displays uData rows; an item's id is simply its position.
	 */
	class UserListAdapter extends BaseAdapter{
		ArrayList<TaldelorUserProxy> mData;
		Context mContext;
		public UserListAdapter(Context context,ArrayList<TaldelorUserProxy> data){
			mData = data;
			mContext = context;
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
			// The holder is kept in the row's tag, so a recycled row skips the findViewById
			// lookups.
			ViewHolder h = null;
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.near_friends_item, null);
				h = new ViewHolder();
				h.icon = (ImageView) convertView.findViewById(R.id.icon);
				h.content_tx = (TextView)convertView.findViewById(R.id.content_tx);
				h.name = (TextView) convertView.findViewById(R.id.name);
				h.near = (TextView) convertView.findViewById(R.id.near);
				convertView.setTag(h);
			}
			else{
				h = (ViewHolder) convertView.getTag();
			}
			TaldelorUserProxy item = (TaldelorUserProxy) getItem(position);
			if(item != null){
				ImageCache.getInstance().setIcom(h.icon,item.taldelorUser);
				String name;
				// Uses the nickname when set; if it is null or empty, the account name is used
				// instead.
				if(item.taldelorUser.getNickname() == null || item.taldelorUser.getNickname().equals("")){
					name = item.taldelorUser.getName();
				} else {
					name = item.taldelorUser.getNickname();
				}
				h.name.setText(name);
				h.content_tx.setText(item.getMotto());
				h.near.setText(item.getNear());
			}
			return convertView;
		}
		
		class ViewHolder{
			ImageView icon;	
			TextView name;
			TextView near;
			TextView content_tx;
		}
	}

	/**
	 * Shows groups with the same row layout as users, using the group name as the title.
	 */
	class GroupListAdapter extends BaseAdapter{
		ArrayList<TaldelorGroupProxy> mData;
		Context mContext;
		public GroupListAdapter(Context context,ArrayList<TaldelorGroupProxy> data){
			mData = data;
			mContext = context;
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
			ViewHolder h = null;
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.near_friends_item, null);
				h = new ViewHolder();
				h.icon = (ImageView) convertView.findViewById(R.id.icon);
				h.content_tx = (TextView)convertView.findViewById(R.id.content_tx);
				h.name = (TextView) convertView.findViewById(R.id.name);
				h.near = (TextView) convertView.findViewById(R.id.near);
				convertView.setTag(h);
			}
			else{
				h = (ViewHolder) convertView.getTag();
			}
			TaldelorGroupProxy item = (TaldelorGroupProxy) getItem(position);
			if(item != null){
				ImageCache.getInstance().setIcom(h.icon,item.taldelorGroup);
				h.name.setText(item.taldelorGroup.getGroupName());
				h.content_tx.setText(item.getMotto());
				h.near.setText(item.getNear());
			}
			return convertView;
		}
		
		class ViewHolder{
			ImageView icon;	
			TextView name;
			TextView near;
			TextView content_tx;
		}
	}
	
	/**
	 * Redraws the visible adapter when a media download finishes, so icons loaded later appear in
	 * their rows.
	 */
	TaldelorDelegate mDelegate = new TaldelorDelegate(){
		//下载媒体回调
		@Override
		public void onDownloadMedia(int code, TaldelorMedia media) {
			if (!isTaskRoot())
				return;
			if (type == 0) {
				if (uAdapter != null)
					uAdapter.notifyDataSetChanged();
			} else {
				if (gAdapter != null)
					gAdapter.notifyDataSetChanged();
			}
		}
	};
	@Override
	public void OnGetLocation(BDLocation info) {
		// A null result or a latitude of 0 or below shows a toast. Otherwise the request is built
		// and handed to MyService.
		if(info != null && !(info.getLatitude() <= 0)){
			suApi.getNear(MyApplication.location,type);
			MyService.getInstance().submit(suApi);
		}else{
			ToastUtil.show(this, "无法获取您的位置.");
		}
	}

	@Override
	public void OnGetCount(int code, int count) {
	}
}
