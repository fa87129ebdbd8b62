/*
 * Shows a list of trend entries fetched once from ServerTrends when the hosting activity is
 * created, and opens an entry's URL in IEActivity when a row is tapped. onActivityCreated calls
 * initView, which fetches the list, switches between the empty-state tip and the list, and binds
 * the inner ListAdapter. ListAdapter draws each Trends item in one of two layouts chosen by its
 * type, and shows a time header only where the group name differs from the previous row's. The
 * fragment, the adapter and the click handler all work on the same list object.
 */
package com.melraria.trends;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasatro.api.ServerTrends;
import com.base.IEActivity;
import com.bean.Trends;
import com.zenrovex.football.R;
import com.zhy.utils.ImageLoader;

import java.util.ArrayList;

public class OfficeTrendsFragment extends Fragment {

	ServerTrends stApi;
	ArrayList<Trends> mData;
	ListView lv_trends;
	ListAdapter adapter;
	LinearLayout ll_prog;
	ProgressBar progressBar;
	TextView tip;
	Activity mActivity;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_trends_office, container, false);
	}
	
	 /**
	  * Runs after onCreateView, so getView() inside initView returns the inflated layout rather
	  * than null.
	  */
	 @Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			 initView();
		}

	 private void initView() {
		 mActivity = getActivity();
		 ll_prog = (LinearLayout) getView().findViewById(R.id.ll_prog);
		 tip = (TextView) getView().findViewById(R.id.tip);
		 progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
			lv_trends = (ListView) getView().findViewById(R.id.lv_trends);
			stApi = new ServerTrends(getActivity());
			// The list may come back null or empty; both cases take the empty-state branch below,
			// and the adapter then reports zero rows.
			mData = stApi.get();
			// The fetch above has already returned, so the spinner is hidden in both branches.
			progressBar.setVisibility(View.GONE);
			// The empty case leaves ll_prog visible and shows the tip; otherwise ll_prog is hidden
			// and the list shown.
			if( mData == null || mData.size() == 0){
				tip.setText("没有最新动态");
				tip.setVisibility(View.VISIBLE);
			}else{
				ll_prog.setVisibility(View.GONE);
				lv_trends.setVisibility(View.VISIBLE);
			}
			
			adapter = new ListAdapter(getActivity(), mData);
			lv_trends.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			
			lv_trends.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					Intent i = new Intent(mActivity, IEActivity.class);
					// position indexes mData directly, which matches the adapter's rows because
					// both hold the same list.
					i.putExtra("url", mData.get(position).getUrl());
					i.putExtra("title", "动态");
					startActivity(i);
					
				}});
			
	 }
	class ListAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<Trends> data;
		private String groupname = "";

		public ListAdapter(Context context, ArrayList<Trends> data) {
			super();
			this.data = data;
			this.mContext = context;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows, so the ListView draws nothing instead of failing.
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder h;
			// Recycled rows reuse the ViewHolder stored in the tag and skip the findViewById
			// lookups; every visibility and content field is set again below, so nothing from the
			// previous row carries over.
			if (convertView == null) {
				h = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.activity_trends_item, null);
				h.line = (LinearLayout) convertView.findViewById(R.id.line);
				h.img_center = (ImageView) convertView.findViewById(R.id.img_center);
				h.img_top = (ImageView) convertView.findViewById(R.id.img_top);
				h.rl_top = (RelativeLayout) convertView.findViewById(R.id.rl_top);
				h.rl_center = (RelativeLayout) convertView
						.findViewById(R.id.rl_center);
				
				h.txt_center = (TextView) convertView.findViewById(R.id.txt_center);
				h.txt_timer = (TextView) convertView.findViewById(R.id.txt_timer);
				h.txt_top = (TextView) convertView.findViewById(R.id.txt_top);

				convertView.setTag(h);
			} else {
				h = (ViewHolder) convertView.getTag();
			}

			Trends item = (Trends) getItem(position);
			if (item == null)
				return convertView;

			// The time header is shown only for the first item of each group
			if (position != 0 && item.getGroupname() != null && item.getGroupname().equals(((Trends) getItem(position-1)).getGroupname())) {
				// Example: group names A, A, B give headers at rows 0 and 2 and none at row 1; a
				// null group name always shows its header.
				h.line.setVisibility(View.GONE);
			}else{
				h.line.setVisibility(View.VISIBLE);
				h.txt_timer.setText(item.getCreatetime());
				groupname = item.getGroupname();
			}
			
			// Type 0 uses the top layout and any other type the center layout; the other layout is
			// set GONE because a recycled row may have shown it.
			if (item.getType() == 0) {
				h.rl_center.setVisibility(View.GONE);
				h.rl_top.setVisibility(View.VISIBLE);
				h.txt_top.setText(item.getDesc());
				// A null or empty image URL gets the home_clear drawable, which also replaces any
				// image left on a recycled row.
				if(item.getImgurl() !=null && !item.getImgurl().equals("")){
					ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(item.getImgurl(), h.img_top);
				}else{
					h.img_top.setImageResource(R.drawable.home_clear);
				}

			} else {
				h.rl_top.setVisibility(View.GONE);
				h.rl_center.setVisibility(View.VISIBLE);
				h.txt_center.setText(item.getDesc());
				if(item.getImgurl() !=null && !item.getImgurl().equals("")){
					ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(item.getImgurl(), h.img_center);
				}else{
					h.img_center.setImageResource(R.drawable.home_clear);
				}
			}
			
			return convertView;
		}

		/**
		 * Caches a row's child views so getView looks them up only once per inflated row.
		 */
		class ViewHolder {
			RelativeLayout rl_top;
			RelativeLayout rl_center;
			ImageView img_top;
			ImageView img_center;
			TextView txt_center;
			TextView txt_top;
			TextView txt_timer;
			LinearLayout line;

		}
	}
}
