package com.base;

import android.support.v4.app.Fragment;

import com.taldelor.api.TaldelorAPI;

/**
 * Group fragments reach the single TaldelorAPI instance through api.
 */
public class BaseGroupFragment extends Fragment{
	public TaldelorAPI api = TaldelorAPI.getInstance();
}
