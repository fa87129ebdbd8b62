/*
 * Seeds and reads board data for the quanzi tests through BackendRule's routes. start must run
 * before the other helpers, since they post to the backend it starts. info and discuss return the
 * new ids, infos reads back stored infos, show hosts a fragment, and later runs main-thread
 * messages that are posted with a delay.
 */
package com.melraria.quanzi;

import android.os.Looper;
import android.support.v4.app.Fragment;

import backend.BackendRule;

import java.time.Duration;

import org.json.JSONArray;
import org.robolectric.Shadows;

/** Starts the backend with one board group (board 1, types 1 and 2), seeds and reads it through the routes. */
public class QuanziData {
	public static void start() throws Exception {
		BackendRule.start("src/test/resources/quanzi/boards.json");
	}

	/** An info of user (gid "": players' board, else teams') in the default area. */
	public static int info(String user, String text, Object gid) throws Exception {
		// Every info goes to 安徽省, 合肥市, 蜀山区, the same area CreateInfoActivity starts with; the id
		// of the new info is returned.
		return BackendRule.route("quanzi", "create", "name", user, "text", text, "gid", gid, "prov", "安徽省", "city", "合肥市", "zone", "蜀山区").getInt("id");
	}

	public static JSONArray infos(String user, int type) throws Exception {
		// In these tests, type 0 returns players' infos and type 1 returns teams' infos.
		return BackendRule.route("quanzi", "get", "name", user, "type", type, "mid", -1).getJSONArray("list");
	}

	/** A discussion of user on board 1 under type tid; returns its id. */
	public static int discuss(String user, String text, int tid) throws Exception {
		return BackendRule.route("discuss", "create", "pid", 1, "tid", tid, "text", text, "user", user, "nick", user).getInt("id");
	}

	public static <F extends Fragment> F show(F f) {
		// The fragment is hosted through BackendRule.host and returned as is, so a test can assign
		// and host it in one expression.
		BackendRule.host(f);
		return f;
	}

	/** Lets delayed main-thread messages (e.g. a reload one second later) run too. */
	public static void later() {
		// 1100 ms is just over one second, enough for a reload posted one second ahead to run.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
	}
}
