package com.melraria.quanzi;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import backend.BackendRule;

import com.quasatro.api.HttpHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/** Starts the backend with one board group (board 1, types 1 and 2), seeds and reads it through the routes. */
public class QuanziData {
	public static void start() throws Exception {
		BackendRule.start("src/test/resources/quanzi/boards.json");
	}

	public static JSONObject route(String route, String action, Object... kv) throws Exception {
		List<BasicNameValuePair> p = new ArrayList<BasicNameValuePair>();
		p.add(new BasicNameValuePair("route", route));
		p.add(new BasicNameValuePair("action", action));
		for (int i = 0; i < kv.length; i += 2)
			p.add(new BasicNameValuePair((String) kv[i], String.valueOf(kv[i + 1])));
		return HttpHelper.httpGet(p);
	}

	/** An info of user (gid "": players' board, else teams') in the default area. */
	public static int info(String user, String text, Object gid) throws Exception {
		return route("quanzi", "create", "name", user, "text", text, "gid", gid, "prov", "安徽省", "city", "合肥市", "zone", "蜀山区").getInt("id");
	}

	public static JSONArray infos(String user, int type) throws Exception {
		return route("quanzi", "get", "name", user, "type", type, "mid", -1).getJSONArray("list");
	}

	/** A discussion of user on board 1 under type tid; returns its id. */
	public static int discuss(String user, String text, int tid) throws Exception {
		return route("discuss", "create", "pid", 1, "tid", tid, "text", text, "user", user, "nick", user).getInt("id");
	}

	public static <F extends Fragment> F show(F f) {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		return f;
	}

	/** Lets delayed main-thread messages (e.g. a reload one second later) run too. */
	public static void later() {
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
	}
}
