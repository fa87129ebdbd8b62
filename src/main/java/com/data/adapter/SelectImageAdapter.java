/*
 * Renders picked image paths as square grid cells, building a new view on every getView call. An
 * empty string entry becomes an "add more" tile; any other path is loaded through ImageLoader,
 * framed with a border and overlaid by a delete flag. The path list is kept by reference, so the
 * caller's changes show after a data-set refresh.
 */
package com.data.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.view.SquareLayout;
import com.zenrovex.football.R;
import com.zhy.utils.ImageLoader;

import java.util.ArrayList;

public class SelectImageAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> paths;
	float density;

	public SelectImageAdapter(Context context, ArrayList<String> paths) {
		super();
		this.context = context;
		this.paths = paths;
		this.density = context.getResources().getDisplayMetrics().density;
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so no state from an earlier cell can leak into this one.
		RelativeLayout layout = new SquareLayout(context);
		ImageView icon = new ImageView(context);
		String path = getItem(position).toString();
		// an empty entry is the "add more" placeholder
		 if (path.equals("")) {
			icon.setImageResource(R.drawable.add_more);
			icon.setScaleType(ImageView.ScaleType.FIT_XY);
			layout.addView(icon);
		} else {
			layout.setBackgroundResource(R.drawable.border2);
			// The 1-pixel padding lets the border2 background show as a frame around the image.
			layout.setPadding(1, 1, 1, 1);
			icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The id is offset by one so the first cell gets 1 rather than 0; e.g. position 3 gets
			// id 4.
			icon.setId(position + 1);
			icon.setBackgroundResource(R.drawable.border2);
			layout.addView(icon);
			ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(path,
					icon);
			
			ImageView deleteIcon = new ImageView(context);
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Pins the delete flag to the top-right corner over the image.
			param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			param.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			deleteIcon.setImageResource(R.drawable.del_flag);
			layout.addView(deleteIcon,param);
		}
		return layout;
	}

}
