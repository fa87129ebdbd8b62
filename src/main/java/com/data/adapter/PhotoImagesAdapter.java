/*
 * Supplies square grid cells for ImagePath items. Each cell is a SquareLayout with a border that
 * wraps an ImageView, and the image is loaded by path through ImageLoader. setScaleType changes
 * how later cells scale their image.
 */
package com.data.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bean.ImagePath;
import com.view.SquareLayout;
import com.zenrovex.football.R;
import com.zhy.utils.ImageLoader;

import java.util.ArrayList;

public class PhotoImagesAdapter extends BaseAdapter {

	/**
	 * Read in getView, so a change made through setScaleType only affects cells built after it.
	 */
	ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;

	ArrayList<ImagePath> mData;

	Context mContext;

	public PhotoImagesAdapter(Context context, ArrayList<ImagePath> data) {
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

	public void setScaleType(ImageView.ScaleType sType) {
		scaleType = sType;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call builds a fresh bordered cell with one-pixel padding around its image.
		RelativeLayout layout = new SquareLayout(mContext);
		ImageView icon = new ImageView(mContext);
		ImagePath item = (ImagePath) getItem(position);
		layout.setBackgroundResource(R.drawable.border2);
		layout.setPadding(1, 1, 1, 1);
		icon.setScaleType(scaleType);
		// Each image view gets ID position + 1, e.g. position 0 gets ID 1.
		icon.setId(position + 1);
		icon.setBackgroundResource(R.drawable.border2);
		layout.addView(icon);
		ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(item.getPath(), icon);
		return layout;
	}

}
