package com.util;

import com.bean.TaldelorUserProxy;

import java.util.Comparator;

/**
 * Orders members by their first letter A-Z, with "#" (no letter) last.
 */
public class PinyinComparator implements Comparator<TaldelorUserProxy> {

	@Override
	public int compare(TaldelorUserProxy o1, TaldelorUserProxy o2) {
		if (o1.firstChar.equals(o2.firstChar)) {
			return 0;
		} else if (o1.firstChar.equals("#")) {
			return 1;
		} else if (o2.firstChar.equals("#")) {
			return -1;
		}
		return o1.firstChar.compareTo(o2.firstChar);
	}
}
