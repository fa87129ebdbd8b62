package com.base;

import android.app.Activity;

import com.taldelor.api.TaldelorAPI;

/**
 * Chat activities reach the single TaldelorAPI instance through api.
 */
public class BaseChatActivity extends Activity {
	public TaldelorAPI api = TaldelorAPI.getInstance();
}
