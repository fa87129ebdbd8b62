/*
 * Shows the discussion front page as a list of groups, each row holding a grid of discussion
 * titles. initView registers this fragment as the ServerDiscuss listener and creates the adapter
 * before sending the group request, so the reply finds both ready. OnGetDiscussGroup then refills
 * the shared mData list and refreshes the adapter. Tapping a grid cell posts a message to
 * mHandler, which opens DiscussListActivity with that title's id.
 */
package com.melraria.quanzi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quasatro.api.ServerDiscuss;
import com.base.BaseFragment;
import com.bean.DiscussGroup;
import com.bean.DiscussList;
import com.bean.DiscussTitle;
import com.zenrovex.football.R;
import com.zhy.utils.ImageLoader;

import java.util.ArrayList;

/**
 * 
 * 讨论区首页
 *
 */
public class DiscussMain extends BaseFragment implements ServerDiscuss.OnRequestDiscussListener {

  
    ListView lv_list ;
    DiscussAdapter adapter;
    /**
     * Shared by reference with DiscussAdapter and only cleared and refilled, never reassigned once
     * created, so the adapter always reads the current groups.
     */
    ArrayList<DiscussGroup> mData ;
    LinearLayout ll_prog;
    ServerDiscuss sdApi ;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		  View view = inflater.inflate(R.layout.activity_discuss_main_list,container, false); 

		  return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Called here rather than in onCreateView because initView reaches its views through
		// getView(), which only returns the layout once onCreateView has returned it.
		initView();
	}
	
	/**
	 * 初始化
	 */
	private void initView() {
		lv_list = (ListView) getView().findViewById(R.id.lv_list) ;
		ll_prog = (LinearLayout) getView().findViewById(R.id.ll_prog) ;
		sdApi =  new ServerDiscuss();
		sdApi.addListener(this); 
		
		// The null checks keep an existing list and adapter if initView runs again on the same
		// fragment instance, so data already loaded is not dropped.
		if(mData == null)
			mData = new ArrayList<DiscussGroup>() ;
		
		if(adapter == null){
			adapter = new DiscussAdapter(getActivity(), mData) ;
		}
		lv_list.setAdapter(adapter);
		
		sdApi.getDiscussGroup() ;
	}


	@Override
	public void OnGetDiscussGroup(int result, ArrayList<DiscussGroup> mData) {
		 
		// The parameter shadows the field: this.mData is the adapter's list and mData is the
		// server's. Nothing changes unless result is 0 and a list arrived; an empty list clears
		// the screen.
		if(result ==0 && mData!=null){
			this.mData.clear();
			//显示
			for (int i = 0; i < mData.size(); i++) {
				this.mData.add(mData.get(i)) ;
			}
			adapter.notifyDataSetChanged();
		}
	}


	@Override
	public void OnGetDiscussTitle(int result, DiscussTitle discussTitle) {
		 
	}

	/**
	 * Builds one row per DiscussGroup: the group name above a GridView of its titles.
	 */
	class DiscussAdapter extends BaseAdapter{
		Context mContext ;
		ArrayList<DiscussGroup> mData ;
		
		public DiscussAdapter(Context context,ArrayList<DiscussGroup> mData){
			this.mContext = context ;
			this.mData = mData ;
		}
		
		@Override
		public int getCount() {
			return mData.size() ;
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position) ;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder ;
			
			// Only a null convertView is inflated and gets its children cached in a ViewHolder
			// tag; a recycled row reuses that holder and skips the lookups.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_discuss_discuss,null); 
				holder.gv_list = (GridView) convertView.findViewById(R.id.gv_list) ;
				holder.txt_group = (TextView) convertView.findViewById(R.id.txt_group);  
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			// Final so the click listener below can still read this group's items when a cell is
			// tapped later.
			final DiscussGroup item = (DiscussGroup) getItem(position);
			
			if(item != null){
				holder.txt_group.setText(item.getName());
				
				// A new grid adapter and click listener are set on every bind, so a recycled row
				// shows and routes taps for the group now at this position.
				if(item.getItems() != null ){
					DiscussItemAdapter adapter = new DiscussItemAdapter(mContext, item.getItems()) ;
					holder.gv_list.setAdapter(adapter);
					
					 
					holder.gv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							
							// The tapped title's id is turned into text (42 becomes "42") and sent
							// under key "id" to mHandler, which starts the list screen.
							Message msg = new Message();
							Bundle data = new Bundle();
						    data.putString("id", item.getItems().get(position).getId()+"");
							msg.setData(data);
							msg.what = DiscussAdapter.Click_What;
							mHandler.sendMessage(msg);
							
						}
					});
				}
				
			}
			
			return convertView;
		}
		//点击
		public final static int Click_What = 500 ;
		

		class ViewHolder{
			GridView gv_list ;  
			TextView txt_group;
		}
	}
	
	//点击
	Handler mHandler = new Handler(){
		// Opens DiscussListActivity, passing on the "id" string from the message; any other
		// message code does nothing.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DiscussAdapter.Click_What:
				Intent intent = new Intent(getActivity(),DiscussListActivity.class);
				Bundle data = msg.getData(); 
				intent.putExtra("id", data.getString("id"));
				startActivity(intent); 
				break;
			default:
				break;
			}
		};
	}; 
	
	/**
	 * Builds one grid cell per DiscussTitle: icon, title, post count and participant count.
	 */
	class DiscussItemAdapter extends BaseAdapter{
		
		Context mContext ;
		ArrayList<DiscussTitle> mData ;
		
		public DiscussItemAdapter(Context context,ArrayList<DiscussTitle> mData){
			this.mContext = context ;
			this.mData = mData ;
		}
		
		@Override
		public int getCount() {
			return mData.size() ;
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position) ;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder ;
			
			if(convertView == null){
				holder  = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_discuss_item,null);
				
				holder.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
				holder.txt_file_count = (TextView) convertView.findViewById(R.id.txt_file_count);
				holder.txt_people_count = (TextView) convertView.findViewById(R.id.txt_people_count) ;
				holder.txt_title = (TextView) convertView.findViewById(R.id.txt_title) ; 
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			
			DiscussTitle item = (DiscussTitle) getItem(position);
			
			if(item != null){
				// Concatenation adds two leading spaces and turns each count into text, so 12
				// shows as "  12".
				holder.txt_file_count.setText("  "+item.getFcount());
				holder.txt_people_count.setText("  "+item.getPcount());
				holder.txt_title.setText(item.getName());
				
				// An icon is requested only for a non-null, non-empty image address.
				if(item.getImg()!= null && !item.getImg().equals("")){
					
					ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(item.getImg(), holder.img_icon);
				}
			}
			
			 
			return convertView;
		}
		
		class ViewHolder{
			ImageView img_icon ;
			TextView txt_title ;
			TextView txt_file_count;// 帖子条数
			TextView txt_people_count ;// 讨论人数
		}
	}
 

	@Override
	public void OnGetDiscussList(int result, int maxId, int minId,
			ArrayList<DiscussList> data,
			ArrayList<DiscussList> listCount) {
		 
		
	}


	@Override
	public void OnGetDiscussList(int result, DiscussList discussList) {
		 
		
	}


	@Override
	public void OnCreateDiscuss(int result, int id) {
		
	}


	@Override
	public void OnDelete(int result, int id) {
		
	}
	
	
	
}
