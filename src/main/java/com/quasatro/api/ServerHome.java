/*
 * Fetches the home-page banner list from the server and hands it to one listener on the thread
 * that created the object. run sends a banner/get request and turns the response into a code, the
 * server's len and a list of Banner items. It posts these through mHandler, whose handleMessage
 * forwards them to OnGetHomeBanner.
 */
package com.quasatro.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bean.Banner;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页一些接口
 */
public class ServerHome implements Runnable {
	String message;
	int code;
	OnRequestServerHome mListener;

	public void addListener(OnRequestServerHome listener) {
		this.mListener = listener;
	}

	public interface OnRequestServerHome {
			void OnGetHomeBanner( int code,int len,ArrayList<Banner> list);
	}

	/**
	 * Bound to the Looper of the thread that constructs this object, so OnGetHomeBanner runs
	 * there; with no listener set, the result is dropped.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mListener == null) {
				return;
			}

			mListener.OnGetHomeBanner( msg.getData().getInt("code"), msg.getData()
					.getInt("len"), (ArrayList<Banner>) msg.getData()
					.getSerializable("data"));
		}
	};

	@Override
	public void run() {
		ArrayList<Banner> arrayList = null;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route", "banner"));
		params.add(new BasicNameValuePair("action", "get"));
		int len = 0;
		try {
			JSONObject json = HttpHelper.httpGet(params);
			code = json.getInt("state");
			// the server reports failure with state 0
			if (code == 0) {
				// Failure is reported as -1 and success as 0; any nonzero state counts as success.
				code = -1;
				message = json.getString("errorMsg");
			} else {
				code = 0;
				// len is the server's own figure, not a count of the parsed list, so the two can
				// differ.
				len = json.getInt("len");
				JSONArray array = json.getJSONArray("list");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						// An element that is not a JSON object makes this cast throw. The catch
						// then reports -1, and any banners already read are still sent.
						JSONObject object = (JSONObject) array.opt(i);
						// Entries with a missing or null id are skipped.
						if (object != null && !object.isNull("id")) {
							Banner data = new Banner();
							data.initData(object.toString());
							// The list is created on the first kept entry, so the listener gets
							// null rather than an empty list when nothing qualifies.
							if (arrayList == null) {
								arrayList = new ArrayList<>();
							}
							arrayList.add(data);
						}
					}
				}
			}
		} catch (Exception e) {
			code = -1;
			message = e.getMessage();
		}

		Message msg = mHandler.obtainMessage();

		Bundle data = new Bundle();
		data.putInt("code", code);
		data.putInt("len",len);
		data.putSerializable("data",arrayList);
		msg.setData(data);
		msg.sendToTarget();
	}
}
