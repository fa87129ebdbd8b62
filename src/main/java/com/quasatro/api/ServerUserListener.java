/*
 * Callbacks that ServerUser delivers on its handler's thread for login, registration, nearby
 * search and count results.
 */
package com.quasatro.api;

import com.bean.TaldelorGroupProxy;
import com.bean.TaldelorUserProxy;

import java.util.ArrayList;

public interface ServerUserListener
{
	public void OnServerLogin();

	public void OnRegister(int code);

	public void OnGetNear(int code,ArrayList<TaldelorUserProxy> users,ArrayList<TaldelorGroupProxy> list);
	
	public void OnGetCount(int code,int count);
}
