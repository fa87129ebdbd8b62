package com.melraria.team;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.quasatro.api.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Calls the backend's routes and hosts the fragments of the team tests. */
class TeamData {
	static JSONObject route(String route, String action, Object... kv) throws Exception {
		List<BasicNameValuePair> p = new ArrayList<BasicNameValuePair>();
		p.add(new BasicNameValuePair("route", route));
		p.add(new BasicNameValuePair("action", action));
		for (int i = 0; i < kv.length; i += 2)
			p.add(new BasicNameValuePair((String) kv[i], String.valueOf(kv[i + 1])));
		return HttpHelper.httpGet(p);
	}

	/** The users of owner's friend group name on the backend. */
	static String groupUsers(String owner, String name) {
		try {
			JSONArray l = route("group", "get", "n", owner).getJSONArray("list");
			for (int i = 0; i < l.length(); i++)
				if (l.getJSONObject(i).getString("name").equals(name))
					return l.getJSONObject(i).getJSONArray("users").toString();
			return null;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static <F extends Fragment> F show(F f) {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		return f;
	}
}
