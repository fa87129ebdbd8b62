/*
 * Gives the competition tests one backend dataset and small helpers that host a fragment, rebuild
 * it from its class and arguments only, rebuild just its view, and read one cell of a list row.
 * Tests call start before host, because the hosted screens begin loading from that backend as soon
 * as they are shown.
 */
package com.melraria.fight;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import backend.BackendRule;

import org.robolectric.RuntimeEnvironment;

/** The competition tests' data file, and a plain activity that shows one fragment. */
class CompetitionData {
	static void start() throws Exception {
		BackendRule.start("src/test/resources/competition/league.json");
	}

	static FragmentActivity host(Fragment f) {
		return BackendRule.host(f);
	}

	/** The fragment as the system makes it again when its activity is recreated: from its class and arguments. */
	static Fragment remade(Fragment f) {
		return Fragment.instantiate(RuntimeEnvironment.getApplication(), f.getClass().getName(), f.getArguments());
	}

	/** Takes the fragment's view down and makes it again (detached and attached), the fragment kept. */
	static void remakeView(FragmentActivity a, Fragment f) {
		a.getSupportFragmentManager().beginTransaction().detach(f).commit();
		// Running the detach now removes the view before the attach is queued, so the attach below
		// builds a fresh view instead of finding the old one still in place.
		a.getSupportFragmentManager().executePendingTransactions();
		a.getSupportFragmentManager().beginTransaction().attach(f).commit();
		a.getSupportFragmentManager().executePendingTransactions();
	}

	/** The text of a view with the id in row i of the list (the row is made as the list would make it). */
	static String cell(ListView lv, int i, int id) {
		// Calling getView with a null convertView makes the adapter build a new row on each call,
		// so reading a cell does not touch the rows the ListView is showing.
		return ((android.widget.TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString();
	}
}
