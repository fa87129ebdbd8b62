package com.util;

import com.bean.TaldelorUserProxy;

import java.util.Comparator;

//附近的人：按距离由近到远
public class NearUserComparator implements Comparator<TaldelorUserProxy> {

	@Override
	public int compare(TaldelorUserProxy o1, TaldelorUserProxy o2) {
		return Double.compare(o1.getNearValue(), o2.getNearValue());
	}
}
