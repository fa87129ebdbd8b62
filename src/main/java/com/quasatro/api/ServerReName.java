/*
 * Sends rename requests for a user and fetches that user's rename list through the user server
 * route. Rename and GetList store the request in tempMsg and submit this Runnable to MyService.
 * run() dispatches to runReName or runGetList, which post the result to mHandler for the listener.
 * When a Context was given, a successfully fetched list is first passed to ReNameHelper.Update,
 * then to the listener.
 */
package com.quasatro.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bean.Rename;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServerReName implements Runnable {
	public interface OnRequestListener {
		void OnGetRenameList(int code, ArrayList<Rename> names);

		void OnRename(int code);
	}

	/**
	 * Shared by both request kinds and overwritten by each; message holds the last error text.
	 */
	int code;
	String message;
	OnRequestListener mListener;

	public void addListener(OnRequestListener listener) {
		this.mListener = listener;
	}

	/**
	 * Optional; only when it is set is a fetched list passed to ReNameHelper.
	 */
	private Context mContext;
	public ServerReName(){
		
	}
	public ServerReName(Context context){
		mContext=context;
	}
	/**
	 * Sends the user name, the current name and the new name; the outcome arrives through
	 * OnRename.
	 */
	public void Rename(String username, String name, String rename) {
		tempMsg = new Message();
		Bundle b = new Bundle();
		b.putString("username", username);
		b.putString("name", name);
		b.putString("rename", rename);
		tempMsg.setData(b);
		tempMsg.what = RENAME;
		MyService.getInstance().submit(this);
	}

	public void GetList(String u) {
		tempMsg = new Message();
		Bundle data = new Bundle();
		data.putString("username", u);
		tempMsg.setData(data);
		tempMsg.what = GETLIST;
		MyService.getInstance().submit(this);
	}

	Message tempMsg;
	private final static int RENAME = 1, GETLIST = 2;
	Handler mHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RENAME:
				if (mListener != null)
					mListener.OnRename(msg.getData().getInt("code"));
				break;
			case GETLIST:
				int mycode = msg.getData().getInt("code");
				ArrayList<Rename> data = (ArrayList<Rename>) msg.getData()
						.getSerializable("data");
				// The update runs only for a successful fetch with a Context present, and always
				// before the listener is called.
				if (mycode == 0 && mContext != null) {
					ReNameHelper helper = new ReNameHelper();
					helper.Update(mContext, data);
				}
				if (mListener != null)
					mListener.OnGetRenameList(mycode, data);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void run() {
		switch (tempMsg.what) {
		case RENAME:
			runReName(tempMsg.getData().getString("username"), tempMsg.getData()
					.getString("name"), tempMsg.getData()
					.getString("rename"));
			break;
		case GETLIST:
			runGetList(tempMsg.getData().getString("username"));
			break;
		default:
			break;
		}
	}

	/**
	 * Unlike runGetList, this passes the server's state on unchanged: a server failure reaches
	 * OnRename as 0 with errorMsg stored in message, a success arrives as the server's non-zero
	 * state, and only an exception gives -1.
	 */
	private void runReName(String username, String name, String rename) {
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route", "user"));
		params.add(new BasicNameValuePair("action", "rename"));
		params.add(new BasicNameValuePair("username", username));
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("rename", rename));
		try {
			JSONObject json = HttpHelper.httpGet(params);
			code = json.getInt("state");
			if (code == 0) {
				message = json.getString("errorMsg");
			}
		} catch (Exception e) {
			code = -1;
			message = e.getMessage();
		}
		Message msg = mHandler.obtainMessage();
		Bundle data = new Bundle();
		data.putInt("code", code);
		msg.setData(data);
		msg.what = RENAME;
		msg.sendToTarget();
	}

	private void runGetList(String u) {
		// ret starts as an empty list, so a failed request hands the listener an empty list rather
		// than null, unless an exception interrupts the loop and leaves the items parsed so far.
		ArrayList<Rename> ret = new ArrayList<Rename>();
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route", "user"));
		params.add(new BasicNameValuePair("action", "get_rename"));
		params.add(new BasicNameValuePair("username", u));
		try {
			JSONObject json = HttpHelper.httpGet(params);
			code = json.getInt("state");
			if (code == 0) {
				code = -1;
				message = json.getString("errorMsg");
			} else {
				code = 0;
				JSONArray jsonList = json.getJSONArray("list");
				if (jsonList != null) {
					for (int i = 0; i < jsonList.length(); i++) {
						JSONObject itemJson = (JSONObject) jsonList.opt(i);
						// Items with a missing or null id are skipped.
						if (itemJson != null && !itemJson.isNull("id")) {
							Rename item = new Rename();
							item.initData(itemJson.toString());
							if (ret == null)
								ret = new ArrayList<Rename>();
							ret.add(item);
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
		data.putSerializable("data", ret);
		msg.setData(data);
		msg.what = GETLIST;
		msg.sendToTarget();
	}
}
