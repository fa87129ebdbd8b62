/*
 * Sends user feedback text to the HTTP API and reports success or failure to one listener. save
 * queues a Message holding the text and user name and submits this object to MyService. Each run
 * takes the oldest queued message and calls runSave, which calls HttpHelper.httpGet and posts the
 * resulting code to mHandler, whose handleMessage calls OnSave.
 */
package com.quasatro.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Each save queues its own msgTemp, so a save started before an earlier run() executes keeps
 * that save's text and user.
 */
public class ServerFeedback implements Runnable {
	OnRequestFeedback mListener;

	/**
	 * Most recent save's message; run reads from pending instead.
	 */
	Message msgTemp;
	// The saves submitted and not yet taken by run(), one per submit.
	Queue<Message> pending = new ConcurrentLinkedQueue<Message>();

	private static final int SAVE = 1;

	public interface OnRequestFeedback {
		void OnSave(int state);
	}

	public void addListener(OnRequestFeedback l) {
		this.mListener = l;
	}

	public void save(String text, String username) {
		this.msgTemp = new Message();

		Bundle b = new Bundle();
		b.putString("text", text);
		b.putString("user", username);
		this.msgTemp.setData(b);
		this.msgTemp.what = SAVE;

		this.pending.add(this.msgTemp);
		MyService.getInstance().submit(this);
	}

	@Override
	public void run() {
		// poll takes the oldest queued save, so each run handles exactly one.
		Message msgTemp = this.pending.poll();
		switch (msgTemp.what) {
		case SAVE:
			this.runSave(msgTemp.getData().getString("text"), msgTemp
					.getData().getString("user"));
			break;
		}
	}

	private void runSave(String text, String username) {
		int code;

		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route", "feedback"));
		params.add(new BasicNameValuePair("action", "save"));
		params.add(new BasicNameValuePair("text", text));
		params.add(new BasicNameValuePair("u", username));

		try {
			JSONObject json = HttpHelper.httpGet(params);

			// State 0 becomes -1 and any other state becomes 0; a missing state key or a failed
			// request also yields -1.
			code = json.getInt("state");
			if (code == 0) {
				code = -1;
			} else {
				code = 0;
			}
		} catch (Exception e) {
			code = -1;
		}

		// The posted message carries no what tag, and handleMessage calls OnSave for every message
		// it receives.
		Message p = mHandler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("code", code);
		p.setData(b);
		p.sendToTarget();
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (mListener != null)
				mListener.OnSave(msg.getData().getInt("code"));
		}
	};
}
