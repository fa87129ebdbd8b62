/*
 * Dialog for choosing a place in one city, with a left list of districts and a right list of
 * places. On creation it parses city and zone JSON from raw resources, finds the CityID whose name
 * matches the city passed in, and lists the districts with that CityID. Tapping a district
 * highlights it and asks ServerPlace for its places; the answer arrives in OnGetPlace, which
 * refills the place list. Tapping a place reports its id and name to the OnSelectedListener
 * without closing the dialog.
 */
package com.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quasatro.api.ServerPlace;
import com.bean.Place;
import com.util.AreaHelper;
import com.zenrovex.football.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class PlaceDialog extends AlertDialog implements
		android.content.DialogInterface.OnClickListener, DialogInterface,
		ServerPlace.OnRequestPlaceListener {

	private ArrayAdapter<String> mPlaceAdapter;
	private SimpleListViewAdapter mZoneAdapter;
	/**
	 * Runs parallel to mPlaceData: index i of both lists describes the same place.
	 */
	private ArrayList<Integer> mPlaceId;
	private ArrayList<String> mPlaceData;
	private ArrayList<String> mZoneData;
	private ListView lv_place;
	private ListView lv_zone;

	private OnSelectedListener mSelected;

	private Context mContext;
	String mCity;
	JSONArray city, zone;
	ServerPlace spApi;

	public PlaceDialog(Context context, String city) {
		super(context);
		mContext = context;
		mCity = city;
		// Registers this dialog as the listener, so OnGetPlace receives the server answers.
		spApi = new ServerPlace();
		spApi.addListener(this);
	}

	public interface OnSelectedListener {
		public void OnSelected(int id, String place);
	}

	public void setOnSelectedListener(OnSelectedListener m) {
		mSelected = m;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_place);
		initView();
	}

	private void initView() {
		lv_place = (ListView) findViewById(R.id.lv_place);
		lv_zone = (ListView) findViewById(R.id.lv_zone);
		// Parses the JSON before initZone reads city and zone.
		initdata();
		// Lists and adapters are created only if still null. The adapters therefore wrap these
		// same list objects, which later code clears and refills in place.
		if (mZoneData == null) {
			mZoneData = new ArrayList<String>();
		}
		if (mZoneAdapter == null) {
			mZoneAdapter = new SimpleListViewAdapter(mContext, mZoneData);
		}
		lv_zone.setAdapter(mZoneAdapter);
		lv_zone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Highlights the tapped district by index; getView paints it white and the rest
				// gray.
				mZoneAdapter.setSelected(position);
				mZoneAdapter.notifyDataSetChanged();
				initPlace(mZoneData.get(position));
			}
		});

		if (mPlaceData == null) {
			mPlaceData = new ArrayList<String>();
			mPlaceId = new ArrayList<Integer>();
		}
		if (mPlaceAdapter == null) {
			mPlaceAdapter = new ArrayAdapter<String>(mContext,
					android.R.layout.simple_expandable_list_item_1, mPlaceData);
		}
		lv_place.setAdapter(mPlaceAdapter);
		lv_place.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				mPlaceAdapter.notifyDataSetChanged();
				if (mSelected != null) {
					// Reads both parallel lists at the same index, so the id always belongs to the
					// shown name.
					mSelected.OnSelected(mPlaceId.get(position),
							mPlaceData.get(position));
				}
			}
		});
		initZone();
	}

	private void initdata() {
		try {
			// Both files are read whole through AreaHelper; a missing resource or bad JSON is only
			// logged.
			city = new JSONArray(AreaHelper.getString(mContext.getResources()
					.openRawResource(R.raw.city)));
			zone = new JSONArray(AreaHelper.getString(mContext.getResources()
					.openRawResource(R.raw.zone)));
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initPlace(String zone) {
		spApi.getPlace(zone);
	}

	// fills the zone list with the districts of the current city
	private void initZone() {
		mZoneData.clear();
		// Stays 0 when no city entry has a matching name, so only zone entries with CityID 0 would
		// be listed.
		int cityid = 0;
		for (int i = 0; i < city.length(); i++) {
			try {
				if (city.getJSONObject(i).getString("name").equals(mCity)) {
					cityid = city.getJSONObject(i).getInt("CityID");
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		for (int j = 0; j < zone.length(); j++) {
			try {
				if (zone.getJSONObject(j).getInt("CityID") == cityid) {
					mZoneData.add(zone.getJSONObject(j).getString("DisName"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mZoneAdapter.notifyDataSetChanged();
	}

	@Override
	public void OnGetPlace(int code, HashMap<Integer, String> data) {
		// Only code 0 replaces the lists; any other code leaves the previous places shown.
		if (code == 0) {
			mPlaceData.clear();
			mPlaceId.clear();
			// Names and ids are added in the same pass over the keys, which keeps the two lists
			// aligned, though their order follows the HashMap rather than the ids.
			for (Integer key : data.keySet()) {
				mPlaceData.add(data.get(key));
				mPlaceId.add(key);
			}
			mPlaceAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void OnGetTime(int code, HashMap<Integer, String> data) {
	}

	@Override
	public void OnGetCity(int code, HashMap<Integer, String> data) {
	}

	@Override
	public void OnGetZone(int code, HashMap<Integer, String> data) {
	}

	@Override
	public void OnGetPlaceModel(int code, Place ret) {
	}

	/**
	 * Adapter for the district list that remembers one selected position, with -1 meaning none.
	 */
	class SimpleListViewAdapter extends BaseAdapter {

		Context mContext;
		ArrayList<String> mData;
		private int selected = -1;

		public SimpleListViewAdapter(Context context, ArrayList<String> data) {
			mContext = context;
			mData = data;
		}

		public Object getSelectedItem() {
			// Returns an empty string when nothing has been chosen.
			return selected == -1 ? "" : mData.get(selected).toString();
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
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// Inflates a row only when no recycled view is offered; recycled rows carry their
			// ViewHolder in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.simple_listview_item, null);
				holder = new ViewHolder();
				holder.item_text = (TextView) convertView
						.findViewById(R.id.item_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.item_text.setText(getItem(position).toString());
			if (selected == position) {
				holder.item_text.setBackgroundResource(R.color.white);
			} else {
				holder.item_text.setBackgroundResource(R.color.gray);
			}
			return convertView;
		}

		class ViewHolder {
			TextView item_text;
		}

	}
}
