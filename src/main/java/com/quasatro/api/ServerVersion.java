/*
 * Fetches the latest Android version record from the server and reports it to a single
 * OnRequestServerVersion listener. run does the HTTP GET on whatever thread executes it, then
 * posts the result to mHandler, which calls OnGetLastVersion on the thread that constructed the
 * object.
 */
package com.quasatro.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bean.SysVersion;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ServerVersion implements Runnable
{
	int code;
	String message;
	OnRequestServerVersion mListener;

	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (mListener != null)
				mListener.OnGetLastVersion(msg.getData().getInt("code"), (SysVersion) msg.getData().getSerializable("ret"));
		}
	};

	public ServerVersion()
	{
	}

	public void addListener(OnRequestServerVersion listener)
	{
		this.mListener = listener;
	}
	private void runGetVersion()
	{
		SysVersion ret = null;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route", "version"));
		params.add(new BasicNameValuePair("action", "last"));
		params.add(new BasicNameValuePair("app", "android"));

		try
		{
			JSONObject json = HttpHelper.httpGet(params);
			this.code = json.getInt("state");

			// Server state 0 becomes -1 with errorMsg and any other state becomes 0; a missing
			// list object makes getJSONObject throw into the catch, so version is null whenever
			// code is -1.
			if (this.code == 0)
			{
				this.code = -1;
				this.message = json.getString("errorMsg");
			}
			else
			{
				this.code = 0;
				JSONObject jsonList = json.getJSONObject("list");
				if (jsonList != null)
				{
					ret = new SysVersion();
					ret.initData(jsonList.toString());
				}
			}
		}
		catch (Exception e)
		{
			this.code = -1;
			this.message = e.getMessage();
		}

		Message msg = mHandler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("code", code);
		b.putSerializable("ret", ret);
		msg.setData(b);
		msg.sendToTarget();
	}
	@Override
	public void run()
	{
		runGetVersion();
	}

	public interface OnRequestServerVersion
	{
		public void OnGetLastVersion(int code, SysVersion version);
	}
}
