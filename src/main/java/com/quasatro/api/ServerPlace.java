/*
 * Fetches place lookup data from the server: place names for a zone, times for a place, cities,
 * zones under a parent id, and one full Place record by id. Each public request method stores its
 * kind and arguments in the shared tempMsg and hands this object to MyService as a Runnable. run()
 * then reads tempMsg and calls the matching runX method, which builds the query parameters, parses
 * the JSON reply and posts a message to mHandler. The handler passes the result to the single
 * registered listener on the thread whose Looper it uses. Because every request overwrites
 * tempMsg, run() acts on whichever request was stored last when it executes.
 */
package com.quasatro.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bean.Place;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServerPlace implements Runnable {
	/**
	 * Result callbacks, one per request kind; code is 0 on success and -1 on any failure.
	 */
	public interface OnRequestPlaceListener {
		void OnGetPlace(int code,HashMap<Integer,String> ret);
		void OnGetPlaceModel(int code,Place ret);
		void OnGetTime(int code,HashMap<Integer,String> ret);
		void OnGetZone(int code,HashMap<Integer,String> ret);
		void OnGetCity(int code,HashMap<Integer,String> ret);
	}
	/**
	 * Outcome of the latest finished request, written from the runX methods and shared by all
	 * request kinds; message keeps the last error text because a success does not clear it.
	 */
	public int code=-1;
	public String message="";
	OnRequestPlaceListener mListener;
	/**
	 * Only one listener is kept: a later call replaces the earlier one, and while none is set the
	 * handler drops results.
	 */
	public void addListener(OnRequestPlaceListener l)
	{
		mListener=l;
	}
	/**
	 * Carries the kind (what) and the arguments (data bundle) of the most recent request; it is
	 * only read by run() and never sent through a Handler.
	 */
	Message tempMsg;
	/**
	 * Asks for the id-to-name map of places in the given zone; the answer arrives through
	 * OnGetPlace.
	 */
	public void getPlace(String zone)
	{
		tempMsg=new Message();
		Bundle b=new Bundle();
		b.putString("id", zone);
		tempMsg.what=GET_PLACE;
		tempMsg.setData(b);
		MyService.getInstance().submit(this);
	}
	/**
	 * Same flow as getPlace(String), but the argument is a place id and the map arrives through
	 * OnGetTime.
	 */
	public void getPlaceTime(String placeid)
	{
		tempMsg=new Message();
		Bundle b=new Bundle();
		b.putString("id", placeid);
		tempMsg.what=GET_TIME;
		tempMsg.setData(b);
		MyService.getInstance().submit(this);
	}
	/**
	 * A server state of 0 means failure with errorMsg; any other state counts as success and
	 * becomes code 0. Entries are keyed by their id, so a repeated id keeps the last name, e.g.
	 * ids 3 "A" then 3 "B" give {3=B}.
	 */
	private void runGetPlace(String zone)
	{
		HashMap<Integer,String> ret=null;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route","place"));
		params.add(new BasicNameValuePair("action","getp"));
		params.add(new BasicNameValuePair("zone",zone));
		try {
			JSONObject json = HttpHelper.httpGet(params);
			code = json.getInt("state");
			if (code == 0) {
				code = -1;
				message = json.getString("errorMsg");
			} else {
				code=0;
				ret=new HashMap<Integer,String>();
				JSONArray jsonList = json.getJSONArray("list");
				for (int i = 0; i < jsonList.length(); i++) {
				    JSONObject ojObject = (JSONObject) jsonList.opt(i);
				    ret.put(ojObject.getInt("id"), ojObject.getString("name"));
				}
			}
		} catch (Exception e) {
			// A missing field or an item that is not a JSON object fails the whole request with
			// code -1, and ret may still hold the entries added before the error.
			code = -1;
			message = e.getMessage();
		}
		// ret is null here when the server reported failure, and the listener receives that null.
		Message msg = mHandler.obtainMessage(GET_PLACE);
		Bundle data = new Bundle();
		data.putInt("code", code);
		data.putSerializable("ret", ret);
		msg.setData(data);
		msg.sendToTarget();
	}
	private void runGetPlaceTime(String placeid)
	{
		HashMap<Integer,String> ret=null;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route","place"));
		params.add(new BasicNameValuePair("action","gett"));
		params.add(new BasicNameValuePair("id",placeid));
		try {
			JSONObject json = HttpHelper.httpGet(params);
			code = json.getInt("state");
			if (code == 0) {
				code = -1;
				message = json.getString("errorMsg");
			} else {
				code=0;
				ret=new HashMap<Integer,String>();
				JSONArray jsonList = json.getJSONArray("list");
				for (int i = 0; i < jsonList.length(); i++) {
				    JSONObject ojObject = (JSONObject) jsonList.opt(i);
				    ret.put(ojObject.getInt("id"), ojObject.getString("name"));
				}
			}
		} catch (Exception e) {
			code = -1;
			message = e.getMessage();
		}
		Message msg = mHandler.obtainMessage(GET_TIME);
		Bundle data = new Bundle();
		data.putInt("code", code);
		data.putSerializable("ret", ret);
		msg.setData(data);
		msg.sendToTarget();
	}
	/**
	 * No arguments are needed, so the bundle stays empty and run() reads nothing from it.
	 */
	public void getCity()
	{
		tempMsg=new Message();
		Bundle b=new Bundle();
		tempMsg.what=GET_CITY;
		tempMsg.setData(b);
		MyService.getInstance().submit(this);
	}
	private void runGetCity()
	{
		HashMap<Integer,String> ret=null;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route","place"));
		params.add(new BasicNameValuePair("action","getcity"));
		try {
			JSONObject json = HttpHelper.httpGet(params);
			code = json.getInt("state");
			if (code == 0) {
				code = -1;
				message = json.getString("errorMsg");
			} else {
				code=0;
				ret=new HashMap<Integer,String>();
				JSONArray jsonList = json.getJSONArray("list");
				for (int i = 0; i < jsonList.length(); i++) {
				    JSONObject ojObject = (JSONObject) jsonList.opt(i);
				    // City and zone entries are keyed by keyid rather than id.
				    ret.put(ojObject.getInt("keyid"), ojObject.getString("name"));
				}
			}
		} catch (Exception e) {
			code = -1;
			message = e.getMessage();
		}
		Message msg = mHandler.obtainMessage(GET_CITY);
		Bundle data = new Bundle();
		data.putInt("code", code);
		data.putSerializable("ret", ret);
		msg.setData(data);
		msg.sendToTarget();
	}
	/**
	 * The parent id is stored under "pid", the key run() reads back for GET_ZONE.
	 */
	public void getZone(String pid)
	{
		tempMsg=new Message();
		Bundle b=new Bundle();
		b.putString("pid",pid);
		tempMsg.what=GET_ZONE;
		tempMsg.setData(b);
		MyService.getInstance().submit(this);
	}
	private void runGetZone(String pid)
	{
		HashMap<Integer,String> ret=null;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route","place"));
		params.add(new BasicNameValuePair("action","getzone"));
		params.add(new BasicNameValuePair("pid",pid));
		try {
			JSONObject json = HttpHelper.httpGet(params);
			code = json.getInt("state");
			if (code == 0) {
				code = -1;
				message = json.getString("errorMsg");
			} else {
				code=0;
				ret=new HashMap<Integer,String>();
				JSONArray jsonList = json.getJSONArray("list");
				for (int i = 0; i < jsonList.length(); i++) {
				    JSONObject ojObject = (JSONObject) jsonList.opt(i);
				    ret.put(ojObject.getInt("keyid"), ojObject.getString("name"));
				}
			}
		} catch (Exception e) {
			code = -1;
			message = e.getMessage();
		}
		Message msg = mHandler.obtainMessage(GET_ZONE);
		Bundle data = new Bundle();
		data.putInt("code", code);
		data.putSerializable("ret", ret);
		msg.setData(data);
		msg.sendToTarget();
	}
	private final static int GET_PLACE=0;
	private final static int GET_TIME=1;
	private final static int GET_CITY=2;
	private final static int GET_ZONE=3;
	private final static int GET_PLACE_MODEL=4;
	/**
	 * Built when this object is constructed, so it uses that thread's Looper; the object must be
	 * created on a thread that has one, normally the UI thread. Each case unpacks code and ret and
	 * calls the listener method for that request kind.
	 */
	@SuppressWarnings("unchecked")
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_PLACE:
				if(mListener!=null)
					mListener.OnGetPlace(msg.getData().getInt("code"),(HashMap<Integer,String>)msg.getData().getSerializable("ret"));
				break;
			case GET_TIME:
				if(mListener!=null)
					mListener.OnGetTime(msg.getData().getInt("code"),(HashMap<Integer,String>)msg.getData().getSerializable("ret"));
				break;
			case GET_CITY:
				if(mListener!=null)
					mListener.OnGetCity(msg.getData().getInt("code"),(HashMap<Integer,String>)msg.getData().getSerializable("ret"));
				break;
			case GET_ZONE:
				if(mListener!=null)
					mListener.OnGetZone(msg.getData().getInt("code"),(HashMap<Integer,String>)msg.getData().getSerializable("ret"));
				break;
			case GET_PLACE_MODEL:
				if(mListener!=null)
					mListener.OnGetPlaceModel(msg.getData().getInt("code"),(Place)msg.getData().getSerializable("ret"));
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Overload of getPlace that returns a full Place instead of a map; the id travels as text,
	 * e.g. 42 becomes "42".
	 */
	public void getPlace(int placeId)
	{
		tempMsg=new Message();
		Bundle b=new Bundle();
		b.putString("id", "" + placeId);
		tempMsg.what=GET_PLACE_MODEL;
		tempMsg.setData(b);
		MyService.getInstance().submit(this);
	}
	private void runGetPlaceById(String id)
	{
		Place ret=null;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route","place"));
		params.add(new BasicNameValuePair("action","getp_d"));
		params.add(new BasicNameValuePair("id", id));
		try {
			JSONObject json = HttpHelper.httpGet(params);
			code = json.getInt("state");
			if (code == 0) {
				code = -1;
				message = json.getString("errorMsg");
			} else {
				code=0;
				ret=new Place();
				// The text of the list field is handed to Place.initData for parsing, and a parse
				// exception falls into the catch below with code -1.
				ret.initData(json.getString("list"));
			}
		} catch (Exception e) {
			code = -1;
			message = e.getMessage();
		}
		Message msg = mHandler.obtainMessage(GET_PLACE_MODEL);
		Bundle data = new Bundle();
		data.putInt("code", code);
		data.putSerializable("ret", ret);
		msg.setData(data);
		msg.sendToTarget();
	}
	@Override
	public void run() {
		switch (this.tempMsg.what) {
		case GET_PLACE:
			this.runGetPlace(this.tempMsg.getData().getString("id"));
			break;
		case GET_ZONE:
			this.runGetZone(this.tempMsg.getData().getString("pid"));
			break;
		case GET_TIME:
			this.runGetPlaceTime(this.tempMsg.getData().getString("id"));
			break;
		case GET_CITY:
			this.runGetCity();
			break;
		case GET_PLACE_MODEL:
			this.runGetPlaceById(this.tempMsg.getData().getString("id"));
			break;
		default:
			break;
		}
	}

}
