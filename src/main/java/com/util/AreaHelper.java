/*
 * Reads the bundled area JSON files and returns plain name lists. read opens a raw resource and
 * getString drains it into a string. getProvince and getCity parse the files again on every call.
 * Every failure ends in an empty or partial list rather than an exception.
 */
package com.util;

import android.content.Context;

import com.zenrovex.football.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Area data from res/raw: province.json [{ProID, name}], city.json [{CityID, name, ProID}] and
 * zone.json [{DisName, CityID}].
 */
public class AreaHelper {

	//读出整个输入流（UTF-8），读取失败时返回空串
	public static String getString(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// The stream is closed only when the read succeeds.
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			// An empty string makes new JSONArray throw in read, which the callers catch, so a
			// read error gives an empty list.
			return "";
		}
	}

	//省份名称列表
	public static ArrayList<String> getProvince(Context context) {
		ArrayList<String> ret = new ArrayList<String>();
		try {
			JSONArray prov = read(context, R.raw.province);
			for (int i = 0; i < prov.length(); i++) {
				// A malformed entry stops the loop; names added before it are kept.
				ret.add(prov.getJSONObject(i).getString("name"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	//某省的城市名称列表
	public static ArrayList<String> getCity(Context context, String provName) {
		ArrayList<String> ret = new ArrayList<String>();
		try {
			JSONArray prov = read(context, R.raw.province);
			int proId = -1;
			for (int i = 0; i < prov.length(); i++) {
				if (prov.getJSONObject(i).getString("name").equals(provName)) {
					// With duplicate province names the last match wins. With no match, proId
					// stays -1, so only cities whose ProID is -1 are returned.
					proId = prov.getJSONObject(i).getInt("ProID");
				}
			}
			JSONArray city = read(context, R.raw.city);
			for (int i = 0; i < city.length(); i++) {
				if (city.getJSONObject(i).getInt("ProID") == proId) {
					ret.add(city.getJSONObject(i).getString("name"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	private static JSONArray read(Context context, int rawId) throws JSONException {
		return new JSONArray(getString(context.getResources().openRawResource(rawId)));
	}
}
