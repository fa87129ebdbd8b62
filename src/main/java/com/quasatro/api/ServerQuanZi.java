/*
 * Client for the quanzi server route: it lists entries with min and max bounds, creates an entry,
 * and deletes one by id. Each public method records its kind and arguments in tempMsg and submits
 * this Runnable to MyService. run() later unpacks tempMsg and calls the matching runX method,
 * which parses the JSON reply and posts the code and results to mHandler; the handler calls the
 * single listener. Request state lives in one shared field, so run() serves whichever request was
 * stored last.
 */
package com.quasatro.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bean.qdata;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServerQuanZi implements Runnable {
	public interface ServerQuanZiListener{
		/**
		 * For OnGetList, min and max are -1 when the server omits them or sends null, and list is
		 * null when no item with an id came back; OnCreate and OnDelete get -1 as id when creation
		 * fails.
		 */
		void OnGetList(int code,int min,int max,ArrayList<qdata> list);
		void OnDelete(int code,int id);
		void OnCreate(int code,int id);
	}
	/**
	 * Last error text from the server or from an exception; successful requests leave it
	 * unchanged.
	 */
	String message;
	public String getMessage()
	{
		return message;
	}
	/**
	 * 0 after a success and -1 after a failure, overwritten by every request.
	 */
	int code;
	ServerQuanZiListener mListener;
	public void addListener(ServerQuanZiListener l)
	{
		mListener=l;
	}
	private final static int GET=0;
	private final static int CREATE=1;
	private final static int DELETE=2;
	Message tempMsg;
	/**
	 * Numbers are stored as text, e.g. mid 15 and type 2 become "15" and "2", and are sent to the
	 * server in that form.
	 */
	public void getList(String u,int mid,int type,String prov,String city,String zone)
	{
		tempMsg=new Message();
		Bundle b=new Bundle();
		b.putString("u", u);
		b.putString("mid", mid+"");
		b.putString("type", type+"");
		b.putString("city", city);
		b.putString("prov", prov);
		b.putString("zone", zone);
		tempMsg.what=GET;
		tempMsg.setData(b);
		MyService.getInstance().submit(this);
	}
	/**
	 * The id is stored as text and parsed back in runDelete, so the listener gets the same number.
	 */
	public void delete(int id)
	{
		tempMsg=new Message();
		Bundle b=new Bundle();
		b.putString("id", id+"");
		tempMsg.what=DELETE;
		tempMsg.setData(b);
		MyService.getInstance().submit(this);
	}
	public void create(String name,String text,String gid,String prov,String city,String zone)
	{
		tempMsg=new Message();
		Bundle b=new Bundle();
		b.putString("name", name);
		b.putString("text", text);
		b.putString("prov", prov);
		b.putString("zone", zone);
		b.putString("city", city);
		b.putString("gid", gid);
		tempMsg.what=CREATE;
		tempMsg.setData(b);
		MyService.getInstance().submit(this);
	}
	/**
	 * The parameter order (prov, zone, city, gid) differs from create(); run() passes bundle
	 * values in this order, so a change to either signature must be mirrored there. On success the
	 * server's new id is returned, otherwise id stays -1.
	 */
	private void runCreate(String name,String text,String prov,String zone,String city,String gid)
	{
		int id=-1;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route","quanzi"));
		params.add(new BasicNameValuePair("action","create"));
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("text", text));
		params.add(new BasicNameValuePair("city", city));
		params.add(new BasicNameValuePair("prov", prov));
		params.add(new BasicNameValuePair("zone", zone));
		params.add(new BasicNameValuePair("gid", gid));
		try {
			JSONObject json = HttpHelper.httpGet(params);
			code = json.getInt("state");
			if (code == 0) {
				code = -1;
				message = json.getString("errorMsg");
			} else {
				code=0;
				id=json.getInt("id");
			}
		} catch (Exception e) {
			code = -1;
			message = e.getMessage();
		}
		Message msg = mHandler.obtainMessage(CREATE);
		Bundle data = new Bundle();
		data.putInt("code", code);
		data.putInt("id", id);
		msg.setData(data);
		msg.sendToTarget();
	}
	private void runDelete(String id)
	{
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route","quanzi"));
		params.add(new BasicNameValuePair("action","delete"));
		params.add(new BasicNameValuePair("id",id));
		try {
			JSONObject json = HttpHelper.httpGet(params);
			code = json.getInt("state");
			if (code == 0) {
				code = -1;
				message = json.getString("errorMsg");
			} else {
				code=0;
			}
		} catch (Exception e) {
			code = -1;
			message = e.getMessage();
		}
		Message msg = mHandler.obtainMessage(DELETE);
		Bundle data = new Bundle();
		data.putInt("code", code);
		// The id string always comes from delete(int), so parsing it returns the original number.
		data.putInt("id", Integer.valueOf(id));
		msg.setData(data);
		msg.sendToTarget();
	}
	private void runGetList(String u,String mid,String type,String city,String prov,String zone)
	{
		int max=-1,min=-1;
		ArrayList<qdata> ret=null;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route","quanzi"));
		params.add(new BasicNameValuePair("action","get"));
		// The user argument goes to the server under the name parameter.
		params.add(new BasicNameValuePair("name",u));
		params.add(new BasicNameValuePair("mid",mid));
		params.add(new BasicNameValuePair("type",type));
		params.add(new BasicNameValuePair("city",city));
		params.add(new BasicNameValuePair("prov",prov));
		params.add(new BasicNameValuePair("zone",zone));
		try {
			JSONObject json = HttpHelper.httpGet(params);
			code = json.getInt("state");
			if (code == 0) {
				code = -1;
				message = json.getString("errorMsg");
			} else {
				code=0;
				JSONArray jsonList = json.getJSONArray("list");
				// min and max are read only when present and not null, so an absent bound stays
				// -1.
				if(json.has("min")&&!json.isNull("min"))
					min=json.getInt("min");
				if(json.has("max")&&!json.isNull("max"))
					max=json.getInt("max");
				if (jsonList != null) { 
				    for (int i=0;i<jsonList.length();i++){ 
				        JSONObject itemJson=(JSONObject)jsonList.opt(i); 
				        // Items with a missing or null id are skipped, e.g. three items where one
				        // has a null id give a list of two. ret is created on the first kept item,
				        // so an empty result reaches the listener as null.
				        if(itemJson!=null&&!itemJson.isNull("id")){
				        	qdata item=new qdata();
				        	item.initData(itemJson.toString());
				        	if(ret==null)
				        		ret=new ArrayList<qdata>();
				        	ret.add(item);
				        }
				    } 
				}
			}
		} catch (Exception e) {
			// If the error happens partway through the loop, ret keeps the items parsed so far
			// while code is -1.
			code = -1;
			message = e.getMessage();
		}
		Message msg = mHandler.obtainMessage(GET);
		Bundle data = new Bundle();
		data.putInt("code", code);
		data.putInt("max", max);
		data.putInt("min", min);
		data.putSerializable("ret", ret);
		msg.setData(data);
		msg.sendToTarget();
	}
	/**
	 * Bound to the Looper of the constructing thread; each case unpacks the bundle keys written by
	 * the matching runX method.
	 */
	@SuppressWarnings("unchecked")
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET:
				if(mListener!=null)
					mListener.OnGetList(msg.getData().getInt("code"),msg.getData().getInt("min"),msg.getData().getInt("max"),(ArrayList<qdata>)msg.getData().getSerializable("ret"));
				break;
			case DELETE:
				if(mListener!=null)
					mListener.OnDelete(msg.getData().getInt("code"),msg.getData().getInt("id"));
				break;
			case CREATE:
				if(mListener!=null)
					mListener.OnCreate(msg.getData().getInt("code"), msg.getData().getInt("id"));
				break;
			default:
				break;
			}
		}

	};
	@Override
	public void run() {
		switch (tempMsg.what) {
		case GET:
			runGetList(tempMsg.getData().getString("u"),tempMsg.getData().getString("mid"),tempMsg.getData().getString("type"),tempMsg.getData().getString("city"),tempMsg.getData().getString("prov"),tempMsg.getData().getString("zone"));
			break;
		case DELETE:
			runDelete(tempMsg.getData().getString("id"));
			break;
		case CREATE:
			runCreate(tempMsg.getData().getString("name"),tempMsg.getData().getString("text"),
					tempMsg.getData().getString("prov"),tempMsg.getData().getString("zone"),tempMsg.getData().getString("city"),tempMsg.getData().getString("gid"));
			break;
		default:
			break;
		}
	}

}
