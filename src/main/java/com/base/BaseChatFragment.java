package com.base;

import android.support.v4.app.Fragment;

import com.taldelor.api.TaldelorAPI;

/**
 * Chat fragments reach the single TaldelorAPI instance through api.
 */
public class BaseChatFragment extends Fragment{
	public TaldelorAPI api = TaldelorAPI.getInstance();
}
