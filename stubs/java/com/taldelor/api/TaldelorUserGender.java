// Stand-in of the Taldelor IM SDK (in memory, in this process).
package com.taldelor.api;

public enum TaldelorUserGender {
	Male, Femal
}
