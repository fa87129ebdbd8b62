/*
 * Shows photo folders as rows with a name, creation time, photo count and cover image. getView
 * reuses rows through a ViewHolder. The cover is the folder's first image handed to ImageLoader,
 * or a fixed drawable when the folder has no images.
 */
package com.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bean.Folder;
import com.zenrovex.football.R;
import com.zhy.utils.ImageLoader;

import java.util.ArrayList;

public class PhotoFolderListAdapter extends BaseAdapter{

	Context mContext;
	ArrayList<Folder> mData;
 
	public PhotoFolderListAdapter(Context context,ArrayList<Folder> data) {
		this.mContext = context;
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
		return position;
	}
 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) { 
		ViewHolder vh = null;
		// Inflate and look up the views only for a fresh row; otherwise take the holder from the
		// tag.
		if (convertView == null) {
			vh =new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_photo_folder_list_item, null); 
			vh.date = (TextView) convertView.findViewById(R.id.txt_date);
			vh.count = (TextView) convertView.findViewById(R.id.txt_count);
			vh.img = (ImageView) convertView.findViewById(R.id.img_folder);
			vh.name = (TextView) convertView.findViewById(R.id.txt_name);
			vh.title = (LinearLayout) convertView.findViewById(R.id.ll_title);
			convertView.setTag(vh);
		}else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		Folder f = (Folder) getItem(position);
		if (f!=null) {
			// The name is set first and then replaced with 相册 when it is null or empty.
			vh.name.setText(f.getName());
			if (f.getName()==null||f.getName().equals(""))
				vh.name.setText("相册");
			vh.date.setText(f.getCreateTime());
			// Shows e.g. 12张 followed by two spaces for a count of 12.
			vh.count.setText(f.getCount()+"张  ");
			// The scale type is set on every bind, crop for a loaded cover and stretch for the
			// placeholder, so a recycled row never keeps the other mode.
			if (f.getImageList()!=null&&f.getImageList().size()>0) {
				vh.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(
						f.getImageList().get(0).getPath(), vh.img);
			}else {
				vh.img.setScaleType(ImageView.ScaleType.FIT_XY);
				vh.img.setImageResource(R.drawable.mr);
			}
				
		}
		return convertView;
	}
	
	class ViewHolder{
		TextView date;
		TextView name;
		TextView count;
		ImageView img;
		LinearLayout title;
	}

}
