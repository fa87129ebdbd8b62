package com.melraria.fight;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import backend.BackendRule;

/** The competition tests' data file, and a plain activity that shows one fragment. */
class CompetitionData {
	static void start() throws Exception {
		BackendRule.start("src/test/resources/competition/league.json");
	}

	static FragmentActivity host(Fragment f) {
		return BackendRule.host(f);
	}

	/** The text of a view with the id in row i of the list (the row is made as the list would make it). */
	static String cell(ListView lv, int i, int id) {
		return ((android.widget.TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString();
	}
}
