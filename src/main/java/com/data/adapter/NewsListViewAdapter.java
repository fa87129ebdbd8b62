/*
 * Shows News items as rows with an optional image, a title, a subtitle and a line of view and
 * reply counts. getView reuses rows through a ViewHolder. Each item shows either the data layout
 * or a no-data layout, and image paths are handed to ImageLoader.
 */
package com.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bean.News;
import com.zenrovex.football.R;
import com.zhy.utils.ImageLoader;

import java.util.ArrayList;

public class NewsListViewAdapter extends BaseAdapter {

	/**
	 * Held by reference; getCount and getItem read it directly.
	 */
	ArrayList<News> mData;

	Context mContext;

	public NewsListViewAdapter(Context context, ArrayList<News> data) {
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
		ViewHolder vh;
		// Inflate and look up views only for a fresh row; a recycled row brings its holder in the
		// tag.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_fight_news_item, null);
			vh.img = (ImageView) convertView.findViewById(R.id.img_news);
			vh.count = (TextView) convertView.findViewById(R.id.txt_count);
			vh.title = (TextView) convertView.findViewById(R.id.txt_title);
			vh.subtitle = (TextView) convertView.findViewById(R.id.txt_subtitle);
			vh.rl_hasdata = (RelativeLayout) convertView
					.findViewById(R.id.rl_hasdata);
			vh.rl_nodata = (RelativeLayout) convertView
					.findViewById(R.id.rl_nodata);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

			News news = (News) getItem(position);
			if (news != null) {
				// An item with id -1 is a placeholder that switches the row to the no-data layout.
				// Real items set the data layout back, as the row may have shown a placeholder.
				if (news.getId() == -1) { // 没数据
					vh.rl_hasdata.setVisibility(View.GONE);
					vh.rl_nodata.setVisibility(View.VISIBLE);
				} else {
					vh.rl_hasdata.setVisibility(View.VISIBLE);
					vh.rl_nodata.setVisibility(View.GONE);
					// A null or empty path hides the image view. Otherwise the view is shown
					// again, because an earlier item may have hidden it in this recycled row, and
					// the path goes to ImageLoader.
					if (news.getImgpath()!=null&&!news.getImgpath().equals("")) {
						vh.img.setVisibility(View.VISIBLE);
						ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(
								news.getImgpath(), vh.img);
					}else
						vh.img.setVisibility(View.GONE); 
					vh.subtitle.setText(news.getSubtitle());
					vh.title.setText(news.getTitle());

					// Builds e.g. 浏览(12)  回复(3) from a click count of 12 and a reply count of 3.
					String sp = "浏览(" + news.getClickcount() + ")  " + "回复("
							+ news.getReplaycount() + ")";
					vh.count.setText(sp);
				}

			}
		return convertView;
	}

	class ViewHolder {
		TextView count;
		ImageView img;
		TextView title;
		TextView subtitle;
		RelativeLayout rl_hasdata;
		RelativeLayout rl_nodata;
	}

}
