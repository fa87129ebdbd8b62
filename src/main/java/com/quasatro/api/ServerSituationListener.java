/*
 * Callbacks through which ServerSituation reports request results on its handler's thread; code is
 * 0 on success and -1 on failure.
 */
package com.quasatro.api;

import com.bean.Situation;

import java.util.ArrayList;

public interface ServerSituationListener {

	void OnGetSituation(int code,int max,int min,ArrayList<Situation> mList,ArrayList<Situation> mUpdate);

	void OnCommentSituation(int code,Situation mSituation);

	void OnSaveSituation(int code,Situation mSituation);
	
	void OnRequestDelete(int code,int sid);
	
	void OnDeleteSituation(int code,ArrayList<String> mList);
	
	void OnEditSituation(int code,Situation mSituation);
	
}
