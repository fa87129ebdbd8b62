/*
 * Fetches the league list in the background and returns it on the Handler's thread. A caller adds
 * a listener, calls getLeagueList to store the request kind in msg, then submits this object to
 * MyService. run() dispatches on msg.what, and runGetLeagueList does the HTTP call. It then posts
 * the code and the list to mHandler, whose handleMessage calls the listener.
 */
package com.quasatro.api;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bean.League;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Competition requests, in the style of ServerMatch: a getX method stores the request in msg, the
 * caller submits this object to MyService, and run() performs it and posts the result to mHandler.
 * Listener codes are 0 for success and -1 for failure.
 */
public class ServerCompetition implements Runnable {
	/**
	 * run() reads this, so a getX call must come before the object is submitted.
	 */
	Message msg;
	String message;
	int code;
	private OnRequestCompetitionListener mListener;
	private static final int GET_LEAGUE = 0;

	/**
	 * The Handler is built with no Looper argument, so it binds to the thread that creates this
	 * object. Creating it on the main thread makes the listener run there.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_LEAGUE:
				if (mListener != null) {
					mListener.OnGetLeagueList(msg.getData().getInt("code"),
							(ArrayList<League>) msg.getData().getSerializable("ret"));
				}
				break;
			}
		}
	};

	public void addListener(OnRequestCompetitionListener listener) {
		// Only one listener is kept; a second call replaces the first.
		mListener = listener;
	}

	//获取联赛列表
	public void getLeagueList() {
		msg = new Message();
		msg.what = GET_LEAGUE;
		msg.setData(new Bundle());
	}

	private void runGetLeagueList() {
		ArrayList<League> ret = null;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route", "match"));
		params.add(new BasicNameValuePair("action", "get_league"));
		try {
			JSONObject json = HttpHelper.httpGet(params);
			// The backend's state is mapped in reverse. State 0 means failure: code becomes -1 and
			// errorMsg is kept in message. Any other state means success, with code 0.
			code = json.getInt("state");
			if (code == 0) {
				code = -1;
				message = json.getString("errorMsg");
			} else {
				code = 0;
				JSONArray jsonList = json.getJSONArray("list");
				for (int count = 0; count < jsonList.length(); count++) {
					JSONObject itemJson = (JSONObject) jsonList.opt(count);
					// Entries that are not objects or lack an id are skipped. If none remain, ret
					// stays null, so a successful call can hand the listener null rather than an
					// empty list.
					if (itemJson != null && !itemJson.isNull("id")) {
						League item = new League();
						item.initData(itemJson.toString());
						if (ret == null)
							ret = new ArrayList<League>();
						ret.add(item);
					}
				}
			}
		} catch (Exception e) {
			// Network and parse errors give code -1, and ret keeps any leagues read before the
			// error.
			code = -1;
			message = e.getMessage();
		}
		Message reply = mHandler.obtainMessage(GET_LEAGUE);
		Bundle data = new Bundle();
		data.putInt("code", code);
		data.putSerializable("ret", ret);
		reply.setData(data);
		reply.sendToTarget();
	}

	@Override
	public void run() {
		switch (msg.what) {
		case GET_LEAGUE:
			runGetLeagueList();
			break;
		}
	}

	public interface OnRequestCompetitionListener {
		void OnGetLeagueList(int code, ArrayList<League> result);
	}
}
