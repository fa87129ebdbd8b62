/*
 * Shows three linked lists: picking a province reloads the city list, and picking a city reloads
 * the zone list, with DBhelper answering each lookup. The caller must pass the province list and
 * the starting names through setMenuItems before the view is created, because onCreateView reads
 * them only once. Each click stores the picked name in prov, city or zone. showCities always ends
 * in showZones, so every refresh cascades down to the lowest level. Only a zone click reaches the
 * listener.
 */
package com.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bean.Area;
import com.zenrovex.football.R;

import java.util.ArrayList;

/**
 * Three side-by-side lists: provinces, the cities of the checked province and the zones of the
 * checked city. It opens with the given province, city and zone checked; picking a zone hands
 * that Area (province, city, zone name) to the listener.
 */
public class CascadingMenuFragment extends Fragment {
	/**
	 * provinces comes from the caller; cities and zones are replaced on every DBhelper lookup and
	 * must stay in step with the adapters, since the click handlers index into them by position.
	 */
	private ArrayList<Area> provinces = new ArrayList<Area>(), cities = new ArrayList<Area>(),
			zones = new ArrayList<Area>();
	/**
	 * Names of the checked entries; city null means no city is chosen, and the zone list is then
	 * empty.
	 */
	private String prov, city, zone;
	private CascadingMenuViewOnSelectListener mListener;
	private DBhelper dBhelper;
	private ListView lv_prov, lv_city, lv_zone;

	public static CascadingMenuFragment getInstance() {
		return new CascadingMenuFragment();
	}

	public void setMenuItems(ArrayList<Area> provinceList, String prov, String city, String zone) {
		provinces = provinceList;
		this.prov = prov;
		this.city = city;
		this.zone = zone;
	}

	public void setMenuViewOnSelectListener(CascadingMenuViewOnSelectListener listener) {
		mListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cascading_menu, container, false);
		// A new DBhelper reparses the three raw area files each time the view is created.
		dBhelper = new DBhelper(getActivity());
		lv_prov = (ListView) view.findViewById(R.id.lv_prov);
		lv_city = (ListView) view.findViewById(R.id.lv_city);
		lv_zone = (ListView) view.findViewById(R.id.lv_zone);
		fill(lv_prov, provinces, prov);
		showCities();
		lv_prov.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				prov = provinces.get(position).getName();
				// Clearing city makes showZones show an empty zone list until a city of the new
				// province is clicked.
				city = null;
				showCities();
			}
		});
		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				city = cities.get(position).getName();
				showZones();
			}
		});
		lv_zone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				zone = zones.get(position).getName();
				// The Area passed on comes from DBhelper.getZone, so it carries the province and
				// city names as well as the zone name.
				if (mListener != null)
					mListener.getValue(zones.get(position));
			}
		});
		return view;
	}

	private void showCities() {
		// With prov null or unknown, DBhelper's idOf returns -1, so only city rows whose ProID is
		// -1 are listed.
		cities = dBhelper.getCity(prov);
		fill(lv_city, cities, city);
		showZones();
	}

	private void showZones() {
		// With no city chosen, no zone lookup is made.
		zones = city == null ? new ArrayList<Area>() : dBhelper.getZone(prov, city);
		fill(lv_zone, zones, zone);
	}

	/** Shows the names of data in lv and checks the one equal to selected. */
	private void fill(ListView lv, ArrayList<Area> data, String selected) {
		ArrayList<String> names = new ArrayList<String>();
		for (Area area : data)
			names.add(area.getName());
		lv.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_activated_1, names));
		// indexOf compares with equals and takes the first hit, so with duplicate names only the
		// first row is checked; a name that is not in the list gives -1 and leaves nothing
		// checked.
		int index = names.indexOf(selected);
		// Drops any check left over from the previous data before the new one is marked.
		lv.clearChoices();
		if (index >= 0) {
			lv.setItemChecked(index, true);
			// Also scrolls the list so that the checked row is in view.
			lv.setSelection(index);
		}
	}
}
