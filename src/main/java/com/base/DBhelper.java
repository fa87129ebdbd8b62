/*
 * Loads three JSON tables from raw resources once per instance and answers every menu lookup by
 * scanning them in order. idOf turns a name into an id, and list then keeps the rows that point to
 * that id. getZone therefore needs two lookups: the province first, then the city within that
 * province.
 */
package com.base;

import android.content.Context;

import com.bean.Area;
import com.util.AreaHelper;
import com.zenrovex.football.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the area tables that ship as raw JSON (province: name, ProID; city: name, ProID,
 * CityID; zone: DisName, CityID) and lists provinces, the cities of a province and the zones of
 * a city as Area beans holding province, city and own name.
 */
public class DBhelper {
	/**
	 * Empty by default, so a failed parse leaves the untouched tables empty rather than null. The
	 * tables are read in order: if city fails to parse, prov is already loaded and zone stays
	 * empty.
	 */
	private JSONArray prov = new JSONArray(), city = new JSONArray(), zone = new JSONArray();

	public DBhelper(Context context) {
		try {
			prov = new JSONArray(AreaHelper.getString(context.getResources().openRawResource(R.raw.province)));
			city = new JSONArray(AreaHelper.getString(context.getResources().openRawResource(R.raw.city)));
			zone = new JSONArray(AreaHelper.getString(context.getResources().openRawResource(R.raw.zone)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public ArrayList<Area> getProvince() {
		return list(prov, "name", null, 0, null, null);
	}

	public ArrayList<Area> getCity(String provName) {
		// Example: if the province row named "A" has ProID 5, the result is every city row with
		// ProID 5, each with prov "A" and city set to its own name.
		return list(city, "name", "ProID", idOf(prov, provName, "ProID", null, 0), provName, null);
	}

	public ArrayList<Area> getZone(String provName, String cityName) {
		// The city is searched only among the cities of the given province, so two cities with the
		// same name in different provinces are told apart. An unknown name gives -1, which lists
		// only zone rows whose CityID is -1.
		int cityId = idOf(city, cityName, "CityID", "ProID", idOf(prov, provName, "ProID", null, 0));
		return list(zone, "DisName", "CityID", cityId, provName, cityName);
	}

	/** Id (idKey) of the first row named name whose parentKey equals parentId; -1 if none. */
	private int idOf(JSONArray rows, String name, String idKey, String parentKey, int parentId) {
		for (int i = 0; i < rows.length(); i++) {
			JSONObject o = rows.optJSONObject(i);
			if (o != null && o.optString("name").equals(name)
					&& (parentKey == null || o.optInt(parentKey) == parentId))
				return o.optInt(idKey, -1);
		}
		return -1;
	}

	/**
	 * Rows whose parentKey equals parentId (every row when parentKey is null). A province row
	 * gives prov = its name; a city row gives prov and city; a zone row gives all three.
	 */
	private ArrayList<Area> list(JSONArray rows, String nameKey, String parentKey, int parentId,
			String provName, String cityName) {
		ArrayList<Area> result = new ArrayList<Area>();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject o = rows.optJSONObject(i);
			// Entries that are not JSON objects are skipped; a row without parentKey reads as 0.
			if (o == null || (parentKey != null && o.optInt(parentKey) != parentId))
				continue;
			Area area = new Area();
			area.setName(o.optString(nameKey));
			area.setProv(provName == null ? area.getName() : provName);
			area.setCity(cityName == null && provName != null ? area.getName() : cityName);
			result.add(area);
		}
		return result;
	}
}
