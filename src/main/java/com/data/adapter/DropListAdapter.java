/*
 * Backs a drop-down of strings: each row shows a key, and a marker image appears on the row whose
 * text equals the default selection. Keys come either straight from a given list or from a
 * HashMap. With a map, values is filled in the same pass, so getValue(position) pairs with
 * getItem(position). The default can be given at construction or later through setDefault.
 */
package com.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrovex.football.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DropListAdapter extends BaseAdapter {

	Context mContext;
	List<String> keys;
	List<Object> values;
	HashMap<String, Object> mData;
	String mDefault;

	public DropListAdapter(Context context, ArrayList<String> data) {
		super();
		this.mContext = context;
		// Keys here are the caller's list itself; values stays null, so getValue returns null.
		this.keys = data;
	}
	
	public DropListAdapter(Context context, ArrayList<String> data,String defaultSelect) {
		super();
		this.mContext = context;
		this.keys = data;
		this.mDefault=defaultSelect;
	}

	public DropListAdapter(Context context, HashMap<String, Object> data) {
		super();
		this.mContext = context;
		this.mData = data;
		this.keys = new ArrayList<String>();
		this.values = new ArrayList<Object>();

		// Order follows HashMap iteration, not insertion, but keys and values stay aligned because
		// both are filled in this single loop.
		Iterator<Map.Entry<String, Object>> iter = data.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = iter.next();
			keys.add(entry.getKey().toString());
			values.add(entry.getValue());
		}
	}

	@Override
	public int getCount() {
		// A null key list gives zero rows.
		return keys != null ? keys.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return keys != null ? keys.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public Object getValue(int position) {
		return values != null ? values.get(position) : null;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHodler hodler = null;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.droplist_item, null);
			hodler = new ViewHodler();
			hodler.text = (TextView) view.findViewById(R.id.txt);
			hodler.img=(ImageView) view.findViewById(R.id.img);
			view.setTag(hodler);
		} else {
			hodler = (ViewHodler) view.getTag();
		}
		String text = getItem(position).toString();
		hodler.text.setText(text);
		// The marker shows only on an exact text match. Other rows are set GONE so a recycled row
		// does not keep it.
		if(mDefault!=null&&mDefault.equals(text)){
			hodler.img.setVisibility(View.VISIBLE);
		}else{
			hodler.img.setVisibility(View.GONE);
		}

		return view;
	}

	class ViewHodler {
		TextView text;
		ImageView img;
	}
	
	public void setDefault(String name){
		// No notifyDataSetChanged is called here, so visible rows change only when the list
		// redraws them.
		mDefault=name;
	}
	
	public String getDefault(){
		return mDefault;
	}
}
