/*
 * Lets the user pick a place, filtered by city and zone, and returns it to the caller as an
 * activity result. Loading is a chain of ServerPlace callbacks on this activity: getCity fills the
 * city map, OnGetCity requests zones when the current city is in the list, OnGetZone picks a zone,
 * updates the header and requests places, and OnGetPlace fills the place list. Three HashMaps hold
 * the city, zone and place data. Adapters keep references to these same maps, so each callback
 * clears and refills its map in place and notifies the adapter rather than replacing the map. A
 * popup under the header lets the user run the zone and place steps again by hand.
 */
package com.melraria.fight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.quasatro.api.ServerPlace;
import com.quasatro.api.ServerPlace.OnRequestPlaceListener;
import com.base.BaseActivity;
import com.bean.Place;
import com.taldelor.MyApplication;
import com.util.ToastUtil;
import com.zenrovex.football.R;

import java.util.HashMap;
import java.util.Map.Entry;

/**
 * 选择场地
 * 
 */
public class SelectPlaceActivity extends BaseActivity implements
		OnRequestPlaceListener  , com.taldelor.MyApplication.OnRequestLocation {

	/**
	 * Header text; OnGetZone and the zone list click set it to the city name and the zone name
	 * joined by a space.
	 */
	TextView txt_top_place;
	/**
	 * Popup holding the city and zone lists, built on the first header click and reused after
	 * that, so the lists, adapters and click handlers are set up only once.
	 */
	PopupWindow tools;

	ServerPlace spApi;

	ListView lv_place, lv_City, lv_Zone;
	SelectPlaceAdapter mAdapter;
	MySimpleAdapter adapterCity, adapterZone;
	
	
	/**
	 * Row indexes into the city and zone data in iteration order; -1 means none chosen.
	 * cityPosition is also read whenever the header text is built from mCity.
	 */
	int cityPosition = -1, zonePosition = -1;
	boolean isFirst = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_place);
		spApi = new ServerPlace();
		// Registers before initView, since initView may call getCity at once and the results
		// arrive through this activity's callbacks.
		spApi.addListener(this);
		initView();
	}

	private void initView() {
		ToastUtil.back(SelectPlaceActivity.this, findViewById(R.id.btn_back)); 
		
		txt_top_place = (TextView) findViewById(R.id.txt_top_place);
		lv_place = (ListView) findViewById(R.id.lv_place);

		// mData is null here on a fresh start, so the map and its adapter are created together;
		// OnGetPlace later refills this same map.
		if (mData == null) {
			mData = new HashMap<Integer, String>();
			mAdapter = new SelectPlaceAdapter(this, mData);
		}
		lv_place.setAdapter(mAdapter);
		lv_place.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent data = new Intent();
				// The id and the text are read at the same index from keySet and values; both
				// views iterate the same unchanged HashMap in the same order, so they describe one
				// entry. The id goes back as a string.
				data.putExtra("id", mData.keySet().toArray()[position].toString());
				data.putExtra("text", mData.values().toArray()[position].toString());
				setResult(RESULT_OK, data);
				finish();
			}
		});

		txt_top_place.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (tools == null) {
					View toolsLayout = LayoutInflater.from(
							SelectPlaceActivity.this).inflate(
							R.layout.dialog_select_place, null);

					// The city list is the view with id lv_zone, and the zone list below is the
					// one with id lv_place.
					lv_City = (ListView) toolsLayout.findViewById(R.id.lv_zone);
					if(mCity == null){
						mCity = new HashMap<Integer, String>();
					} 
					if(adapterCity == null){
						adapterCity = new MySimpleAdapter(SelectPlaceActivity.this, mCity);
						// Highlights the city that OnGetCity matched, if it ran before the popup
						// was first opened.
						adapterCity.setSelected(cityPosition);
						
					}
					lv_City.setAdapter(adapterCity); 

					lv_City.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) { 
							cityPosition = position;
							adapterCity.setSelected(position);
							adapterCity.notifyDataSetChanged();
							// Requests the zones of the tapped city by name; OnGetZone then picks
							// a zone and loads its places.
							spApi.getZone(mCity.values().toArray()[position]
									.toString());
						}
					});
					
					lv_Zone = (ListView) toolsLayout.findViewById(R.id.lv_place);

					if(mZone == null){
						mZone = new HashMap<Integer, String>();
					} 
					if(adapterZone == null){
						adapterZone = new MySimpleAdapter(SelectPlaceActivity.this, mZone);
					}
					lv_Zone.setAdapter(adapterZone); 
					 
					lv_Zone.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							String zoneName = mZone.values().toArray()[position].toString();
							spApi.getPlace(zoneName);
							// The header shows the city at cityPosition and the tapped zone; for a
							// city A and a zone B it reads "A B".
							txt_top_place.setText(mCity.values()
									.toArray()[cityPosition].toString()+" "+zoneName); 
							tools.dismiss();
						}
					});

					// Passing true makes the popup focusable, so it takes touches and the back
					// key. The background is fully transparent.
					tools = new PopupWindow(toolsLayout,
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, true);
					tools.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					tools.setOutsideTouchable(false);
				}

				int[] location = new int[2];
				v.getLocationOnScreen(location);

				// Shows the popup directly under the header with no offset.
				tools.showAsDropDown(v, 0, 0);
				tools.update();
			}
		});
		 
		// Without a usable stored location (none, or latitude at most 1), a location fix is
		// requested first and OnGetLocation then starts the city request; otherwise cities are
		// requested at once.
		if(MyApplication.location == null || MyApplication.location.getLatitude() <= 1
				){  
			((MyApplication)getApplication()).addListener(this);  
			((MyApplication)getApplication()).start();
		}else{
			 spApi.getCity();
		} 
	}
	
	HashMap<Integer, String> mZone;
	HashMap<Integer, String> mCity;
	String city;
	String zone;

	@Override
	public void OnGetPlace(int code, HashMap<Integer, String> data) {
		// A non-zero code leaves the current place list unchanged.
		if (code == 0) {
			if (mData == null)
				mData = new HashMap<Integer, String>();
			mData.clear();
			for (Entry<Integer, String> ent : data.entrySet()) {
				// Keys are copied by reparsing their string form, which gives the same integer
				// values.
				mData.put(Integer.parseInt(ent.getKey().toString()), ent
						.getValue().toString());
			}
			if (mAdapter != null)
				mAdapter.notifyDataSetChanged();
		}
	}

	HashMap<Integer, String> mData;

	@Override
	public void OnGetTime(int code, HashMap<Integer, String> data) {

	}

	@Override
	public void OnGetCity(int code, HashMap<Integer, String> data) { 
		if (code == 0) {   
			
			if (mCity == null)
				mCity = new HashMap<Integer, String>();
			mCity.clear();
			if (data != null) {
				// i counts entries in data's iteration order; the entry whose name equals
				// MyApplication.myCurrentCity sets cityPosition, and a later match would overwrite
				// an earlier one.
				int i = 0;
				for (Entry<Integer, String> ent : data.entrySet()) {
					if(ent.getValue().toString().equals(MyApplication.myCurrentCity)){
						cityPosition = i;
					}
					i++; 
					
					mCity.put(Integer.parseInt(ent.getKey().toString()), ent
							.getValue().toString());
				} 
				// Zones are fetched only when the current city was found. cityPosition is not
				// reset in this method, so without a match it keeps any earlier value.
				if (cityPosition >= 0)
				spApi.getZone(MyApplication.myCurrentCity);
			}
			if (adapterCity != null)
				adapterCity.notifyDataSetChanged();
 
		}
	}
	
	@Override
	public void OnGetZone(int code, HashMap<Integer, String> data) {
		// Reset on every response, so a match from an earlier zone list never carries over.
		zonePosition = -1;
		if (code == 0) {
			if (mZone == null)
				mZone = new HashMap<Integer, String>();
			mZone.clear();
			if (data != null && data.size() > 0) {
				
				int i = 0;
				for (Entry<Integer, String> ent : data.entrySet()) {
					if(ent.getValue().toString().equals(MyApplication.myCurrentZone)){
						zonePosition = i;
					}
					
					mZone.put(Integer.parseInt(ent.getKey().toString()), ent
						.getValue().toString());
					
					i++;
				}
				// When the current zone is not in this list, the first zone in iteration order is
				// used.
				if(zonePosition ==  -1){
					zonePosition = 0;
				} 
				txt_top_place.setText(mCity.values()
						.toArray()[cityPosition].toString()+" "+mZone.values().toArray()[zonePosition].toString()); 
				// Places for the chosen zone load automatically, so the place list follows every
				// successful, non-empty zone response.
				spApi.getPlace(mZone.values().toArray()[zonePosition].toString());
			} 
			if (adapterZone != null)
				adapterZone.notifyDataSetChanged();
		}
	}

	@Override
	public void OnGetPlaceModel(int code, Place ret) { 
		
	}
	
	/**
	 * Adapter for the place list; it shares the activity's mData map, so changes to that map show
	 * after notifyDataSetChanged.
	 */
	class SelectPlaceAdapter extends BaseAdapter {

		Context mContext;
		HashMap<Integer, String> mData;

		public SelectPlaceAdapter(Context context,
				HashMap<Integer, String> place) {
			mContext = context;
			mData = place;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			// Copies the entry set into an array on each call and returns the entry at position,
			// in the same order the row click uses.
			return mData.entrySet().toArray()[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup container) {
			ViewHolder holder = null;
			// Rows are recycled; the ViewHolder kept in the tag saves the two findViewById lookups
			// on reused views.
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.select_place_item, null);
				holder = new ViewHolder();

				holder.btn_detail = (TextView) view.findViewById(R.id.btn_detail);
				holder.txt_name  = (TextView) view.findViewById(R.id.txt_name );
			
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			final Entry<Integer, String> ent = (Entry<Integer, String>) getItem(position);
			holder.txt_name.setText(ent.getValue());
			// The entry is stored on the button, so the click reads the entry of the row the
			// button currently shows.
			holder.btn_detail.setTag(ent);
			holder.btn_detail.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							PlaceDetailActivity.class);
					// Passes the key as an Integer extra, while the result Intent sends the id as
					// a string.
					intent.putExtra("id", ((Entry<Integer, String>) v.getTag()).getKey());

					startActivity(intent);
				}
			});
			
			return view;
		}

		class ViewHolder {
			TextView txt_name;
			TextView btn_detail;
		}
	}

	/**
	 * Text-only adapter for the city and zone lists, with one highlighted row.
	 */
	class MySimpleAdapter extends BaseAdapter {

		/**
		 * Index of the highlighted row; -1 highlights nothing.
		 */
		private int selected = -1;
		Context mContext;
		HashMap<Integer, String> mData;

		public MySimpleAdapter(Context context,
				HashMap<Integer, String> place) {
			mContext = context;
			mData = place;
		}

		public void setSelected(int position) {
			selected = position;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.entrySet().toArray()[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "ResourceAsColor", "NewApi" })
		@Override
		public View getView(final int position, View view, ViewGroup container) {

			// A new layout and TextView are built on every call; the recycled view argument is not
			// used.
			RelativeLayout layout = new RelativeLayout(mContext);
			final TextView text = new TextView(mContext);

			Entry<Integer, String> ent = (Entry<Integer, String>) getItem(position);
			text.setText(ent.getValue());
			// Padding is in pixels, while the text size is in dp.
			text.setPadding(5, 15, 5, 15);
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
  
			// Only the selected row gets a white background; all others are transparent.
			if (position == selected) {
				layout.setBackgroundColor(Color.WHITE);
			} else {
				layout.setBackgroundColor(Color.TRANSPARENT);
			}
			layout.addView(text);
			return layout;
		}
	}

	@Override
	public void OnGetLocation(BDLocation location) {
		// A failed fix only shows a message; cities are requested either way.
		if (location == null || location.getLatitude()<=0) {
			ToastUtil.show(this, "无法获取您的位置.");
		} 
		spApi.getCity();
	}
}
