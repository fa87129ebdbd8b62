/*
 * Shows the posts of one discussion circle, whose id comes from the launching intent, with
 * category tabs, pull-to-refresh, load-more and a switch between all posts and the logged-in
 * user's own. Loading starts as a chain: initView asks ServerDiscuss for the circle title,
 * OnGetDiscussTitle rebuilds the tabs and checks the first one, the tab listener resets paging and
 * posts message 1, and mHandler turns each message into a list request whose answer arrives in
 * OnGetDiscussList. MIN_ID, MAX_ID, isOver, typeId and ismy are paging state shared by the
 * listeners, the handler and that callback, and mData is the one list both the activity and its
 * adapter read.
 */
package com.melraria.quanzi;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasatro.api.ReNameHelper;
import com.quasatro.api.ServerDiscuss;
import com.base.BaseActivity;
import com.base.CommentForDiscussActivity;
import com.bean.DiscussGroup;
import com.bean.DiscussList;
import com.bean.DiscussTitle;
import com.melraria.login.LoginGuideActivity;
import com.melraria.team.FriendInfoActivity;
import com.taldelor.api.TaldelorUser;
import com.util.DateUtil;
import com.util.FileUtil;
import com.util.ToastUtil;
import com.view.MyImageView;
import com.view.RTPullListView;
import com.zenrovex.football.R;
import com.zhy.utils.ImageLoader;

import java.util.ArrayList;

public class DiscussListActivity extends BaseActivity implements
		ServerDiscuss.OnRequestDiscussListener {

	RelativeLayout view_main;
	LinearLayout top_title;
	RelativeLayout rl_top1;
	ImageView img_icon;
	TextView activity_name;
	TextView activity_remark;
	TextView tip;
	
	/**
	 * Circle id sent with every request and image lookup; set to "-1" when the intent gives none
	 * or an empty string.
	 */
	String id = "-1";//圈子Id
	/**
	 * Tag of the checked tab, read in the tab listener; "-1" is the all-posts tab built in
	 * OnGetDiscussTitle.
	 */
	String typeId = "-1";//话题
	/**
	 * Lowest and highest post ids loaded so far, -1 until a non-empty page arrives; refresh passes
	 * both to getLastList, load-more passes MIN_ID to getList, and every tab or mode switch resets
	 * them to -1.
	 */
	int MIN_ID = -1;
	int MAX_ID = -1;
	
	ServerDiscuss sdApi;
    //下拉刷新相关
    RTPullListView lv_list;
	RadioGroup rg_type;
	LinearLayout ll_prog;
	ProgressBar progressBar;
	ImageView img_update;
	Button btn_edit;
	boolean isTop = false;
	/**
	 * Set by load-more and cleared when a page brings rows, then handed to onLoadComplete to say
	 * whether more rows follow.
	 */
	boolean isOver = false;
	/**
	 * Only the all tab (typeId "-1") sends the login user's name when this is true; on other tabs
	 * the name stays empty.
	 */
	boolean ismy = false;//是否刷自己
	DiscussListAdapter adapter;
    /**
     * The adapter holds this same list, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    ArrayList<DiscussList> mData;
  
    private PopupWindow tools;
    /**
     * Message 1 requests the newest page (first load, refresh, tab or mode switch); message 2 is
     * load-more from MIN_ID.
     */
    Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String userName = "";
			// Own-post mode needs a login: when offline the login screen opens and no request goes
			// out, so the list stays as last cleared.
			if (ismy && typeId.equals("-1")) {
				int code = api.isOnline();
				if (code != 1) {
					Intent intent = new Intent(DiscussListActivity.this, LoginGuideActivity.class);
					startActivity(intent);	
					return;
				}
				userName = api.getLoginUser().getName();
			}
			
			switch (msg.what) {
			case 1:
				sdApi.getLastList(MAX_ID, id, typeId + "", userName, MIN_ID);
				break;
			case 2:
				sdApi.getList(MIN_ID, id, typeId + "", userName);
				break;
		
			default:
				break;
			}
		};
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_discuss_content);

		sdApi = new ServerDiscuss();
		// Must be registered before initView, which sends the title request whose answer builds
		// the tabs and starts the first load.
		sdApi.addListener(this);
		id = getIntent().getStringExtra("id");
		if (id == null || id.equals("")) 
			id = "-1";
		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result of type "delete" carries the id of a removed post; the first row with that id
		// is dropped locally without a reload. The local id here hides the circle id field.
		if (resultCode == RESULT_OK && data != null) {
			if (data.hasExtra("type")) {
				String type = data.getStringExtra("type");
				if (type.equals("delete")) {
					int id = data.getIntExtra("id", -1);
					for (int i = 0; i < mData.size(); ++i) {
						if (mData.get(i).getId() == id) {
							mData.remove(i);
							break;
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
		
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_update:
			int code = api.isOnline();
			if (code != 1) {
				Intent intent = new Intent(this, LoginGuideActivity.class);
				startActivity(intent);
			} else {
				// Flips between all and own posts and restarts paging; tab titles and the checked
				// tab are left as they are.
				ismy = !ismy;
				MIN_ID = -1;
				MAX_ID = -1;
				isOver = false;
				isTop = false;
				mData.clear();
				mHandler.sendEmptyMessage(1);
			}
			break;
		case R.id.btn_edit:
			//创建弹出窗口
        	View allshow = LayoutInflater.from(DiscussListActivity.this).inflate(R.layout.menu_quanzi_top, null);
        	//设置窗口 分别用linearLayout中的每个子view的OnClick事件监听
        	allshow.findViewById(R.id.tools_add).setOnClickListener(this);
        	allshow.findViewById(R.id.tools_aboutme).setOnClickListener(this);

        	// Focusable popup with a transparent background shown under the edit button; both its
        	// entries route back into this onClick.
        	tools = new PopupWindow(allshow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        	tools.setBackgroundDrawable(new ColorDrawable(0));
        	tools.setOutsideTouchable(false);
        	// The entry is labelled with the mode it switches to, not the current one.
        	String title = "关于我的";
        	if (ismy)
        		title = "所有帖子";
        	((TextView)allshow.findViewById(R.id.tv_aboutme)).setText(title);
        	//location用来存放自定义视图的坐标点
        	int []location = new int[2];
        	v.getLocationOnScreen(location);
        	tools.showAsDropDown(v, 0, 0);
			tools.update();
			break;
		case R.id.tools_add:
			tools.dismiss();
			code = api.isOnline();
			if (code != 1) {
				Intent intent = new Intent(this, LoginGuideActivity.class);
				startActivity(intent);
			} else {
				// Passes the circle id so the new post is created in this circle.
				Intent intent = new Intent(this, CreateDiscussActivity.class);
				intent.putExtra("id", id);
				startActivityForResult(intent, 200);
			}
			break;
		case R.id.tools_aboutme:
			tools.dismiss();
			code = api.isOnline();
			if (code != 1) {
				Intent intent = new Intent(this, LoginGuideActivity.class);
				startActivity(intent);
			} else {
				// Label tab 0 gets after the switch: "我的" when entering own mode, "所有" when
				// leaving it.
				String title1 = "我的";
				if (ismy) {
					title1 = "所有";
				} 
				ismy = !ismy;
				MIN_ID = -1;
				MAX_ID = -1;
				isOver = false;
				isTop = false;
				mData.clear();
				((RadioButton)rg_type.getChildAt(0)).setText(title1);
				((RadioButton)rg_type.getChildAt(0)).setChecked(true);
				// Checking tab 0 from another tab has already queued a load; one is sent.
				mHandler.removeMessages(1);
				mHandler.sendEmptyMessage(1);
			}
			break;
		default:
			break;
		}
	}
	
	private void initView() {
		view_main = (RelativeLayout)findViewById(R.id.view_main);
		top_title = (LinearLayout)findViewById(R.id.top_title);
		rl_top1 = (RelativeLayout)findViewById(R.id.rl_top1);
		tip = (TextView)findViewById(R.id.tip);
		ToastUtil.back(this, findViewById(R.id.btn_back));
		ll_prog = (LinearLayout)findViewById(R.id.ll_prog);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		
		img_update = (ImageView)findViewById(R.id.img_update);
		img_update.setOnClickListener(this);
		btn_edit = (Button)findViewById(R.id.btn_edit);
		btn_edit.setOnClickListener(this);
		rg_type = (RadioGroup)findViewById(R.id.rg_type);
		
		lv_list = (RTPullListView) findViewById(R.id.lv_list);
		lv_list.setTopAndMainView(top_title, view_main, rl_top1);
		img_icon = (ImageView)findViewById(R.id.img_icon);
		Drawable dr = FileUtil.getDiscussImage(DiscussListActivity.this, id + "");
		if (dr != null)
			img_icon.setImageDrawable(dr);
		activity_remark = (TextView)findViewById(R.id.activity_remark);
		activity_name = (TextView)findViewById(R.id.activity_name);
		
		if (mData == null)
			mData = new ArrayList<DiscussList>();
		if (adapter == null)
			adapter = new DiscussListAdapter(DiscussListActivity.this, mData);
		lv_list.setAdapter(adapter);
		
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// List positions are offset by one from mData indexes (position 1 is mData[0]);
				// rows with negative ids are placeholders and open nothing.
				if (mData.get(position - 1).getId() >= 0) {
					Intent it = new Intent(DiscussListActivity.this, CommentForDiscussActivity.class);
					it.putExtra("type", 1);
					it.putExtra("id", mData.get(position - 1).getId());
					startActivityForResult(it, 100);
				}
			}
		});
		// Nothing is listed until this returns: OnGetDiscussTitle checks the first tab, which
		// fires the listener below.
		sdApi.getDiscussTitle(id);
		//切换类型TAB
		rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group,int checkedId) {
				// Any tab change restarts paging from empty; e.g. checking the all tab reads its
				// tag "-1" into typeId.
				MIN_ID = -1;
				MAX_ID = -1;
				isOver = false;
				isTop = false;
				typeId = ((RadioButton)findViewById(checkedId)).getTag().toString();
				if (mData == null)
					mData = new ArrayList<DiscussList>();
				mData.clear();
				
				mHandler.sendEmptyMessage(1);
			}

		});
		//设置下拉刷新相关监听
        lv_list.setonRefreshListener(new RTPullListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                isTop = true;
                mHandler.sendEmptyMessage(1);
            }
        });
        
        //设置加载更多监听器
        lv_list.setonLoadListener(new RTPullListView.OnLoadListener() {

            @Override
            public void onLoad() {
            	// isOver stays true only if this load returns no rows.
            	isOver = true;
                mHandler.sendEmptyMessage(2);
            }
        });
        
	}
	
	/**
	 * Renders mData rows; an id of -1 shows the no-data layout instead of a post.
	 */
	class DiscussListAdapter extends BaseAdapter
	{
		Context mContext;
		ArrayList<DiscussList> mData;
		public DiscussListAdapter(Context context, ArrayList<DiscussList> data){
			mContext = context;
			mData = data;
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
			// The row position doubles as its id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_discuss_content_item_2, null);
				
				holder.img_icon = (MyImageView)convertView.findViewById(R.id.img_icon);
				holder.img1 = (MyImageView)convertView.findViewById(R.id.img1);
				holder.img2 = (MyImageView)convertView.findViewById(R.id.img2);
				holder.img3 = (MyImageView)convertView.findViewById(R.id.img3);
				holder.txt_istop = (TextView)convertView.findViewById(R.id.txt_istop);
				holder.txt_name = (TextView)convertView.findViewById(R.id.txt_name);
				holder.txt_date = (TextView)convertView.findViewById(R.id.txt_date);
				holder.txt_content = (TextView)convertView.findViewById(R.id.txt_content);
				holder.txt_remark = (TextView)convertView.findViewById(R.id.txt_remark);
				holder.rl_nodata = (RelativeLayout)convertView.findViewById(R.id.rl_nodata);
				holder.rl_main = (RelativeLayout)convertView.findViewById(R.id.rl_main);
				holder.ll_img_list = (LinearLayout)convertView.findViewById(R.id.ll_img_list);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// Recycled rows still show old pictures, so all three thumbnails are blanked before up
			// to three new ones load.
			holder.img1.setImageDrawable(mContext.getResources().getDrawable(R.drawable.nothing));
			holder.img2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.nothing));
			holder.img3.setImageDrawable(mContext.getResources().getDrawable(R.drawable.nothing));
			
			final DiscussList item = (DiscussList)getItem(position);
			if (item != null)
			{
				if (item.getIcon() != null && !item.getIcon().equals(""))
					ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(item.getIcon(), holder.img_icon);
				else 
					holder.img_icon.setImageResource(R.drawable.head_icon_user);
				//设置图标点击监听
				holder.img_icon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int code = api.isOnline();
						if (code != 1) {
							Intent intent = new Intent(DiscussListActivity.this, LoginGuideActivity.class);
							startActivity(intent);	
						} else {
							Intent intent = new Intent(DiscussListActivity.this, FriendInfoActivity.class);
							// Passes the detail that api returns for this row's username to the
							// profile screen.
							intent.putExtra("user", api.getUserDetail(new TaldelorUser(item.getUsername()), false));
							mContext.startActivity(intent);
						}
					}
				});
				
				if (item.getId() == -1) {
					holder.rl_nodata.setVisibility(View.VISIBLE);
					holder.rl_main.setVisibility(View.GONE);
				} else {
					holder.rl_nodata.setVisibility(View.GONE);
					holder.rl_main.setVisibility(View.VISIBLE);
					// One thumbnail per picture, at most three; e.g. two pictures fill img1 and
					// img2 and leave img3 blank, while none hides the whole strip.
					if (item.getItems() != null && item.getItems().size() > 0) {
						if (item.getItems().size() > 0) {
							holder.ll_img_list.setVisibility(View.VISIBLE);	
							ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(item.getItems().get(0).getPath(), holder.img1);
						}
						if (item.getItems().size() > 1) {
							holder.ll_img_list.setVisibility(View.VISIBLE);	
							ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(item.getItems().get(1).getPath(), holder.img2);
						}
						if (item.getItems().size() > 2) {
							holder.ll_img_list.setVisibility(View.VISIBLE);	
							ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(item.getItems().get(2).getPath(), holder.img3);
						}				
					} else {
						holder.ll_img_list.setVisibility(View.GONE);
					}
					// The rename helper's result wins; only when it returns the username unchanged
					// is a non-empty nickname shown instead.
					String name = ReNameHelper.get(item.getUsername());
					if (name.equals(item.getUsername()) && item.getUsernick() != null && !item.getUsernick().equals(""))
						name = item.getUsernick();
					holder.txt_name.setText(name);
					holder.txt_content.setText(item.getText());
					// An istop of -100 marks a pinned post, whose pinned label takes the place of
					// the date.
					if (item.getIstop() == -100) {
						holder.txt_istop.setVisibility(View.VISIBLE);
						holder.txt_date.setVisibility(View.GONE);
					} else {
						holder.txt_istop.setVisibility(View.GONE);
						holder.txt_date.setVisibility(View.VISIBLE);
						holder.txt_date.setText(DateUtil.formatDisplayTime(item.getCreatetime(), "yyyy-MM-dd HH:mm:ss"));
					}
									
					holder.txt_remark.setText(item.getClickcount() + "人浏览," + item.getReplaycount() + "个回复");
				}
			}

			return convertView;
		}
		
		/**
		 * Caches one row's view lookups; stored as the row view's tag so recycled rows skip
		 * findViewById.
		 */
		class ViewHolder
		{
			MyImageView img_icon;
			MyImageView img1;
			MyImageView img2;
			MyImageView img3;
			TextView txt_istop;
			TextView txt_name;
			TextView txt_date;
			TextView txt_content;
			TextView txt_remark;
			RelativeLayout rl_nodata;
			RelativeLayout rl_main;
			LinearLayout ll_img_list;
			
		}
	}

	
	@Override
	public void OnGetDiscussGroup(int code, ArrayList<DiscussGroup> data) {

	}

	@Override
	public void OnGetDiscussList(int code, DiscussList data) {
		
	}

	@Override
	public void OnGetDiscussTitle(int code, DiscussTitle data) {
		if (code == 0 && data != null) {
			// A stored image for this circle is used first; otherwise the picture is loaded from
			// its address with the circle id as key.
			if (data.getTopimg() != null && !data.getTopimg().equals("")) {
				Drawable dr = FileUtil.getDiscussImage(DiscussListActivity.this, data.getId() + "", data.getTopimg());
				if (dr != null)
					img_icon.setImageDrawable(dr);
				else
					ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(DiscussListActivity.this, data.getTopimg(), img_icon, (data.getId() + ""), true);	
			}
			activity_name.setText(data.getName());
			activity_remark.setText("圈子人数:" + data.getPcount() + " 帖子数:" + data.getFcount());
			
			//初始化分类
			rg_type.removeAllViews();
			RadioButton rb = (RadioButton)LayoutInflater.from(DiscussListActivity.this).inflate(R.layout.tabmenu_radiobutton, null);
			rb.setText("所有");
			rb.setTag("-1");
			rb.setId(0);
			rg_type.addView(rb);
			
			if (data.getItems() != null) {
				for (int i = 0; i < data.getItems().size(); i++) {
					rb = (RadioButton)LayoutInflater.from(DiscussListActivity.this).inflate(R.layout.tabmenu_radiobutton, null);
					rb.setText(data.getItems().get(i).getName());
					rb.setTag(data.getItems().get(i).getId());
					rb.setId(i + 1);
					rg_type.addView(rb);
				}
			}
			
			((RadioButton)rg_type.getChildAt(0)).setChecked(true);
		}
	}
	@Override
	public void OnCreateDiscuss(int code, int id) {
	}

	@Override
	public void OnDelete(int code, int id) {
	
	}

	
	
	/**
	 * Copies view and reply counts from dataCount onto listed rows with the same id, removing each
	 * matched entry so later searches are shorter; the caller's list is emptied of matches. E.g.
	 * mData ids [9, 7], dataCount ids [7, 9]: row 9 takes its entry, leaving [7], then row 7 takes
	 * that. Unmatched rows keep their counts.
	 */
	private void initCount(ArrayList<DiscussList> dataCount) {
		for (int i = 0; i < mData.size(); i++) {
			for (int j = 0; j < dataCount.size(); j++) {
				if (dataCount.get(j).getId() == mData.get(i).getId()) {
					mData.get(i).setClickcount(dataCount.get(j).getClickcount());
					mData.get(i).setReplaycount(dataCount.get(j).getReplaycount());
					dataCount.remove(j);
					break;
				}
			}
		}
	}
	
	@Override
	public void OnGetDiscussList(int code, int maxId, int minId,
			ArrayList<DiscussList> data, ArrayList<DiscussList> dataCount) {
		// Runs before the code check, so a failed request also closes an open refresh.
		if (lv_list.state == 2) {
			lv_list.onRefreshComplete();
		}
		if (code == 0) {
			if (mData == null)
				mData = new ArrayList<DiscussList>();
			if (dataCount != null && dataCount.size() > 0) {
				initCount(dataCount);
			}
			if (data != null && data.size() > 0) {
				// A negative minId leaves MIN_ID alone; otherwise MIN_ID keeps the smallest id
				// seen.
				if (minId >= 0) {
					if (MIN_ID == -1)
						MIN_ID = minId;
					else 
						MIN_ID = (MIN_ID <= minId ? MIN_ID : minId);
				}
				
				// MAX_ID keeps the largest; a page whose maxId equals it afterwards counts as
				// newest and is prepended, others appended. E.g. with MAX_ID 50, a refresh with
				// maxId 55 sets 55 and prepends, and a load-more with maxId 30 keeps 50 and
				// appends. A first page with maxId 20 sets MAX_ID to 20 and goes into the empty
				// list.
				if (maxId > MAX_ID)
					MAX_ID = maxId;
		
				isOver = false;
				if (MAX_ID == maxId)
					mData.addAll(0, data);
				else
					mData.addAll(data);
				
				ll_prog.setVisibility(View.GONE);
				lv_list.setVisibility(View.VISIBLE);
			} else {
				// An empty page shows the tip only when nothing is listed at all. isOver, set by
				// a load-more, then tells the list that no more rows follow.
				if (mData.size() == 0) {
					progressBar.setVisibility(View.GONE);
					tip.setText("暂无数据！");
					tip.setVisibility(View.VISIBLE);
					lv_list.setVisibility(View.GONE);
				}
			}
			// Reached only for code 0: refresh state is cleared, the list learns whether load-more
			// hit the end, and the adapter redraws from mData.
			isTop = false;
			lv_list.onLoadComplete(isOver);
			adapter.notifyDataSetChanged();
		}
	}

}
