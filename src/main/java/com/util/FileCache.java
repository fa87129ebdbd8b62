package com.util;

import android.content.Context;

import com.bean.League;
import com.quasatro.api.HttpHelper;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The league list kept in a private file, so the competition page shows it without a request.
 */
public class FileCache {
	private static final String LEAGUE_FILE = "league_list.json";

	/**
	 * Fetches the league list (the request ServerCompetition.getLeagueList sends) and stores its
	 * "list" array. Runs on the caller's thread; errors are thrown and the old file stays.
	 */
	public static void saveLeagueList(Context context) throws Exception {
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route", "match"));
		params.add(new BasicNameValuePair("action", "get_league"));
		JSONObject json = HttpHelper.httpGet(params);
		if (json.getInt("state") == 0) {
			throw new Exception(json.getString("errorMsg"));
		}
		FileOutputStream out = context.openFileOutput(LEAGUE_FILE, Context.MODE_PRIVATE);
		out.write(json.getJSONArray("list").toString().getBytes("UTF-8"));
		out.close();
	}

	/**
	 * The cached leagues, or null when nothing is cached, the file can't be read, or it holds no
	 * league with an id.
	 */
	public static ArrayList<League> getLeagueList(Context context) {
		ArrayList<League> ret = null;
		try {
			FileInputStream in = context.openFileInput(LEAGUE_FILE);
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				text.write(buf, 0, n);
			}
			in.close();
			JSONArray list = new JSONArray(text.toString("UTF-8"));
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.optJSONObject(i);
				if (item != null && !item.isNull("id")) {
					League league = new League();
					league.initData(item.toString());
					if (ret == null)
						ret = new ArrayList<League>();
					ret.add(league);
				}
			}
		} catch (FileNotFoundException e) {
			// not cached yet
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
