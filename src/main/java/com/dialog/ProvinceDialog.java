/*
 * Shows a three-column area picker built from three JSON arrays read from raw resources:
 * provinces, cities and districts. Picking a province fills the city column with the cities whose
 * ProID matches. Picking a city fills the district column with the districts whose CityID matches.
 * Picking a district passes the three chosen names to the registered listener and closes the
 * dialog. Each column's adapter wraps the same ArrayList the dialog refills, so the lists are
 * changed in place and then the adapter is notified.
 */
package com.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.util.AreaHelper;
import com.zenrovex.football.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 选择地区
 */
public class ProvinceDialog extends AlertDialog implements
		android.content.DialogInterface.OnClickListener {
	/**
	 * Parsed in initdata; a field stays null if its resource can't be read or parsed, since
	 * initdata only logs the exception.
	 */
	JSONArray prov, city, zone;
	private ListView lv_prov, lv_city, lv_zone;
	private TextView txt_tip_prov, txt_tip_city, txt_tip_zone;
	private ArrayList<String> mProvData, mCityData, mZoneData;
	/**
	 * Parallel to mCityData: index i of both lists describes the same city, so initZone can turn a
	 * clicked city row position into that city's CityID.
	 */
	private ArrayList<Integer> mCityIdData;// 存城市的ID
	private SimpleListViewAdapter mProvAdapter, mCityAdapter, mZoneAdapter;
	private Context mContext;
	private OnAreaSelectedListener mSelected;

	private DataType mDataType = DataType.ToZone;

	public enum DataType {
		ToProvince, ToCity, ToZone
	};

	public void setOnAreaSelectedListener(OnAreaSelectedListener selected) {
		mSelected = selected;
	}

	public ProvinceDialog(Context context) {
		super(context);
		mContext = context;
	}

	public ProvinceDialog(Context context, DataType type) {
		super(context);
		mDataType = type;
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_city_override);

		initView();
	}

	private void initView() {
		lv_prov = (ListView) findViewById(R.id.lv_prov);
		lv_city = (ListView) findViewById(R.id.lv_city);
		lv_zone = (ListView) findViewById(R.id.lv_zone);
		txt_tip_prov = (TextView) findViewById(R.id.txt_tip_prov);
		txt_tip_city = (TextView) findViewById(R.id.txt_tip_city);
		txt_tip_zone = (TextView) findViewById(R.id.txt_tip_zone);

		initdata();

		if (mProvData == null)
			mProvData = new ArrayList<String>();

		if (mProvAdapter == null) {
			// The adapter keeps a reference to mProvData rather than a copy of it, so later clear
			// and add calls on that list appear once notifyDataSetChanged is called.
			mProvAdapter = new SimpleListViewAdapter(mContext, mProvData);
		}
		lv_prov.setAdapter(mProvAdapter);
		lv_prov.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				mProvAdapter.setSelected(pos);
				mProvAdapter.notifyDataSetChanged();
				initCity(pos);
			}

		});

		if (mCityData == null) {
			mCityData = new ArrayList<String>();
			mCityIdData = new ArrayList<Integer>();
		}

		if (mCityAdapter == null) {
			mCityAdapter = new SimpleListViewAdapter(mContext, mCityData);
		}
		lv_city.setAdapter(mCityAdapter);
		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				mCityAdapter.setSelected(pos);
				mCityAdapter.notifyDataSetChanged();
				initZone(pos);
			}

		});

		if (mZoneData == null)
			mZoneData = new ArrayList<String>();
		if (mZoneAdapter == null) {
			mZoneAdapter = new SimpleListViewAdapter(mContext, mZoneData);
		}
		lv_zone.setAdapter(mZoneAdapter);
		lv_zone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				mZoneAdapter.setSelected(pos);
				mZoneAdapter.notifyDataSetChanged();

				if (mSelected != null) {
					// Joins the three selected names with a trailing comma, e.g. province A, city
					// B and district C give "A,B,C,"; a column with no selection contributes an
					// empty string. Without a listener the dialog stays open after the click.
					String result = mProvAdapter.getSelectedItem().toString()+","+mCityAdapter.getSelectedItem().toString()+","+mZoneAdapter.getSelectedItem().toString()+",";
					mSelected.OnSelected(result);
					dismiss();
				}

			}

		});

		// Runs last because it notifies mProvAdapter, and the click handlers above rely on all
		// three adapters and lists existing before any column is filled.
		initProvince();
	}

	private void initdata() {
		try {
			prov = new JSONArray(AreaHelper.getString(mContext
					.getResources().openRawResource(R.raw.province)));
			city = new JSONArray(AreaHelper.getString(mContext
					.getResources().openRawResource(R.raw.city)));
			zone = new JSONArray(AreaHelper.getString(mContext
					.getResources().openRawResource(R.raw.zone)));

		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initProvince() {
		// Clearing first keeps a rebuild from duplicating rows; an entry without a "name" field is
		// logged and left out.
		mProvData.clear();
		for (int i = 0; i < prov.length(); i++) {
			try {
				mProvData.add(prov.getJSONObject(i).getString("name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mProvAdapter.notifyDataSetChanged();

	}

	private void initCity(int provIndex) {
		mCityData.clear();
		mCityIdData.clear();

		int provId = 0;
		try {
			// Looks the province up by its position in prov, which matches the clicked row because
			// initProvince added names in the same order; if the entry has no ProID the method
			// stops after clearing the city lists.
			provId = prov.getJSONObject(provIndex).getInt("ProID");
		} catch (JSONException e1) {
			e1.printStackTrace();
			return;
		}
		// Scans every city; e.g. a province with ProID 3 keeps only the cities whose ProID is 3,
		// adding each name and CityID at the same index.
		for (int i = 0; i < city.length(); i++) {
			try {
				if (city.getJSONObject(i).getInt("ProID") == provId) {
					mCityData.add(city.getJSONObject(i).getString("name"));
					mCityIdData.add(city.getJSONObject(i).getInt("CityID"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Resets the city highlight and empties the district column, so a district from the
		// previously chosen province can't stay shown or selected.
		this.mCityAdapter.setSelected(-1);
		mCityAdapter.notifyDataSetChanged();
		mZoneData.clear();
		mZoneAdapter.setSelected(-1);
		mZoneAdapter.notifyDataSetChanged();
	}

	private void initZone(int CityIndex) {
		mZoneData.clear();
		// The clicked row position indexes mCityIdData, which initCity filled in step with
		// mCityData.
		int cid = this.mCityIdData.get(CityIndex);
		for (int i = 0; i < zone.length(); i++) {
			try {
				if (zone.getJSONObject(i).getInt("CityID") == cid) {
					mZoneData.add(zone.getJSONObject(i).getString("DisName"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mZoneAdapter.notifyDataSetChanged();

	}

	/**
	 * 选择地区回调
	 * 
	 */
	public interface OnAreaSelectedListener {
		public void OnSelected(String area);
	}

	class SimpleListViewAdapter extends BaseAdapter {
		Context mContext;
		ArrayList<String> mData;
		private int selected = -1;

		public SimpleListViewAdapter(Context context, ArrayList<String> data) {
			this.mContext = context;
			this.mData = data;
		}

		public Object getSelectedItem() {
			// Returns "" when nothing is selected, so the joined result still has three fields.
			return  -1 == selected ? "" : mData.get(selected).toString();
		}

		public void setSelected(int index) {
			this.selected = index;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.simple_listview_item, null);

				viewHolder = new ViewHolder();
				viewHolder.item_text = (TextView) convertView
						.findViewById(R.id.item_text);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.item_text.setText(getItem(position).toString());

			// Both branches set the background and the text colour because convertView may be a
			// recycled row that was highlighted before.
			if (selected == position) {

				viewHolder.item_text
						.setBackgroundResource(R.color.app_color);
				viewHolder.item_text.setTextColor(Color.WHITE);

			} else {
				viewHolder.item_text
						.setBackgroundResource(R.color.white);
				viewHolder.item_text.setTextColor(Color.BLACK);
			}

			return convertView;
		}

		class ViewHolder {
			TextView item_text;
		}

	}

	// ====================对话框按钮事件监听===========================
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
