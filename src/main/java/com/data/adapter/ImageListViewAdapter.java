/*
 * Supplies grid cells that each show one image path. getView builds a square layout holding an
 * ImageView, shows a placeholder drawable, then hands the path to ImageLoader to fill in the
 * image.
 */
package com.data.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.view.SquareLayout;
import com.zenrovex.football.R;
import com.zhy.utils.ImageLoader;

import java.util.List;

public class ImageListViewAdapter extends BaseAdapter {
    List<String> mData ;  
    Context mContext;
    ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    /**
     * Stored as the tag of every ImageView this adapter creates.
     */
    int sid = -1;
    public ImageListViewAdapter(Context context,List<String> data,int sid) {
    	super();
    	this.mData = data;
    	this.mContext = context;
    	this.sid = sid;
    }

    public int getCount() {
        return mData.size();
    }

    public Object getItem(int position) {
        return mData.get(position);
    }
 
    public void setScaleType(ImageView.ScaleType sType){
    	this.scaleType = sType;
    }
    
    @SuppressWarnings("deprecation")
	public long getItemId(int position) {
        return position;
    }  
  
    public View getView(int position, View convertView, ViewGroup parent) {
    	  // convertView is ignored, so every call builds new views and starts a new load.
    	  RelativeLayout layout =new SquareLayout(mContext);
        ImageView icon= new ImageView(mContext);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
 				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
         icon.setLayoutParams(params);
         icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.nothing));
         icon.setTag(sid);
     String path = getItem(position).toString();
     layout.setPadding(1, 1, 1, 1);
     icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
     // View ids run from 1, one above the position.
     icon.setId(position+1);
     layout.addView(icon);
      ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(path,icon);
        return layout;
    }  
}
