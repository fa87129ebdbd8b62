package com.util;

import com.bean.TaldelorGroupProxy;

import java.util.Comparator;

//附近的球队：按距离由近到远
public class NearGroupComparator implements Comparator<TaldelorGroupProxy> {

	@Override
	public int compare(TaldelorGroupProxy o1, TaldelorGroupProxy o2) {
		return Double.compare(o1.getNearValue(), o2.getNearValue());
	}
}
