/*
 * Subclass screens get a public api field, set from TaldelorAPI.getInstance when the activity
 * object is built, and an empty onClick to override once they register themselves as a click
 * listener.
 */
package com.base;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.taldelor.api.TaldelorAPI;

/**
 * Parent of the app's screens: a support FragmentActivity that is its own click listener, with
 * the single TaldelorAPI instance in api. Screens that register themselves override onClick.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {
	public TaldelorAPI api = TaldelorAPI.getInstance();

	@Override
	public void onClick(View v) {
	}
}
