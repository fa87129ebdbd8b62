/*
 * Sends discussion requests to the HTTP API and hands each result to one registered listener.
 * Every public request method packs its arguments into a Bundle on tempMsg, tags it with an
 * operation constant and submits this object to MyService. run then switches on that constant and
 * calls the matching runX method. That method builds route=discuss parameters, calls
 * HttpHelper.httpGet and maps the JSON state to a result code. Most runX methods post the outcome
 * to mHandler, whose handleMessage calls the listener method for that constant. tempMsg, code and
 * message are shared by all requests on one instance, so run acts on whichever request was stored
 * last.
 */
package com.quasatro.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bean.DiscussGroup;
import com.bean.DiscussList;
import com.bean.DiscussTitle;
import com.taldelor.api.TaldelorUser;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServerDiscuss implements Runnable {
	/**
	 * Only one listener is held and addListener replaces it; results that arrive while it is null
	 * are dropped by the handler.
	 */
	OnRequestDiscussListener mListener;

	/**
	 * Request staged for run; each public request method replaces it before submitting, so a
	 * request is only picked up if no later request call has replaced it first.
	 */
	Message tempMsg;
	/**
	 * Result code of the latest request, written by a runX method and then copied into the posted
	 * bundle.
	 */
	int code;
	/**
	 * Error text from the server's errorMsg or from a caught exception; success paths leave it
	 * unchanged.
	 */
	String message;

	/**
	 * Operation tags select the branch in run and, for requests that post a result, the branch in
	 * mHandler.
	 */
	private static final int GET_GROUP = 0;
	private static final int GET_TITLE = 1;
	private static final int GET = 2;
	private static final int GET_LAST = 3;
	private static final int CREATE = 4;
	private static final int GET_MODEL = 5;
	private static final int CLICK = 6;
	private static final int DELETE = 7;
	
	/**
	 * Callbacks run on the thread whose Looper mHandler was bound to; state is the code computed
	 * in the matching runX method.
	 */
	public interface OnRequestDiscussListener {
		void OnGetDiscussGroup(int state,
				ArrayList<DiscussGroup> mList);

		void OnGetDiscussTitle(int state,
				DiscussTitle tempTitle);

		void OnGetDiscussList(int state, DiscussList mText); 

		/**
		 * Called for list results; maxId and minId are 0 when the request failed, and mList is
		 * null when no entry with an id came back.
		 */
		void OnGetDiscussList(int state, int maxId, int minId,
				ArrayList<DiscussList> mList, ArrayList<DiscussList> listCount);
 
		void OnCreateDiscuss(int state,int replayId);
		
		void OnDelete(int state,int replayId);
	}

	public void addListener(OnRequestDiscussListener l) {
		this.mListener = l;
	}

	public ServerDiscuss() {

	}

	
	public void getDiscussGroup() {
		this.tempMsg = new Message();
		this.tempMsg.what = GET_GROUP;

		MyService.getInstance().submit(this);
	}
	
	/**
	 * idMax is stored as a decimal string; for example getList(10, "3", "5", "bob") ends in
	 * runGetList sending action=getlist, mid=10, mmid=0, id=3, tid=5, user=bob.
	 */
	public void getList(int idMax, String gid, String tid,
			String username) {
		this.tempMsg = new Message();

		Bundle b = new Bundle();
		b.putString("mid", idMax + "");
		b.putString("pid", gid);
		b.putString("tid", tid);
		b.putString("user", username);

		this.tempMsg.setData(b);
		this.tempMsg.what = GET;

		MyService.getInstance().submit(this);
	}

	/**
	 * Same as getList but with action getlast and idMin sent as mmid, so getLastList(10, "3", "5",
	 * "bob", 4) sends mid=10 and mmid=4.
	 */
	public void getLastList(int idMax, String gid, String tid,
			String username, int idMin) {
		this.tempMsg = new Message();

		Bundle b = new Bundle();
		b.putString("mid", idMax + "");
		b.putString("mmid", idMin + "");
		b.putString("pid", gid);
		b.putString("tid", tid);
		b.putString("user", username);

		this.tempMsg.setData(b);
		this.tempMsg.what = GET_LAST;

		MyService.getInstance().submit(this);
	}

	public void getDiscussTitle(String id) {
		this.tempMsg = new Message();

		Bundle b = new Bundle();
		b.putString("id", id);

		this.tempMsg.setData(b);
		this.tempMsg.what = GET_TITLE;

		MyService.getInstance().submit(this);
	}
	
	/**
	 * user must be non-null, since its name and nickname are read here on the calling thread
	 * before the request is submitted.
	 */
	public void Create(String text, String gid, String tid, TaldelorUser user) {
		this.tempMsg = new Message();

		Bundle b = new Bundle();
		b.putString("text", text);
		b.putString("pid", gid);
		b.putString("tid", tid);
		b.putString("user", user.getName());
		b.putString("nick", user.getNickname());

		this.tempMsg.setData(b);
		this.tempMsg.what = CREATE;

		MyService.getInstance().submit(this);
	}
	
	/**
	 * The result comes back through the single-entry OnGetDiscussList overload.
	 */
	public void getDiscussList(int id) {
		this.tempMsg = new Message();

		Bundle b = new Bundle();
		b.putString("id", id+"");

		this.tempMsg.setData(b);
		this.tempMsg.what = GET_MODEL;

		MyService.getInstance().submit(this);
	}
	
	/**
	 * Only id reaches the request.
	 */
	public void setBrowse(ServerReplay.ReplayType type,String id)
	{
	  this.tempMsg = new Message();

	  Bundle b = new Bundle();
	  b.putString("id", id);

	  this.tempMsg.setData(b);
	  this.tempMsg.what = CLICK;

	  MyService.getInstance().submit(this);
	}
	
	/**
	 * Reports a click; the outcome is left in code and message for getMessage, and no handler
	 * message is sent, so no listener callback follows.
	 */
	private void runGetBrowse(String id)
	{
	  List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
	  params.add(new BasicNameValuePair("route", "discuss"));
	  params.add(new BasicNameValuePair("action", "click"));
	  params.add(new BasicNameValuePair("id", id));
	  try {
	    JSONObject json = HttpHelper.httpGet(params);

	    // A state of 0 is the server's failure signal and any other value counts as success; a
	    // missing state key throws and ends in the catch as a failure.
	    code = json.getInt("state");
	    if (code == 0) {
	    	code = ServerSituation.State.FAIL.getValue();
		      message = json.getString("errorMsg");
		      return;
	    } else {
	    	code = ServerSituation.State.SUCCESS.getValue();
		      return;
	    }

	  } catch (Exception e) {
	      code = ServerSituation.State.FAIL.getValue();
	      message = e.getMessage();
	  }
	}
	
	/**
	 * ret stays null on failure or when the response's list is null, so the listener must handle a
	 * null DiscussList.
	 */
	private void runGetModel(String id)
	{
	  DiscussList ret = null;

	  List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
	  params.add(new BasicNameValuePair("route", "discuss"));
	  params.add(new BasicNameValuePair("action", "get_discuss"));
	  params.add(new BasicNameValuePair("id", id));
	  try {
	    JSONObject json = HttpHelper.httpGet(params);

	    code = json.getInt("state");
	    if (code == 0) {
	      code = ServerSituation.State.FAIL.getValue();
	      message = json.getString("errorMsg");
	    } else {
	      code = ServerSituation.State.SUCCESS.getValue();
	      if(!json.isNull("list"))
	      {
	        ret = new DiscussList();
	        // The list value is passed in string form and parsed by DiscussList.initData.
	        ret.initData(json.getString("list"));
	      }
	    }
	  } catch (Exception e) {
	      code = ServerSituation.State.FAIL.getValue();
	      message = e.getMessage();
	  }

	  // obtainMessage targets mHandler, so sendToTarget delivers this result on mHandler's thread
	  // rather than the worker's.
	  Message p = mHandler.obtainMessage();
	  p.what = GET_MODEL;
	  Bundle b = new Bundle();
	  b.putInt("code", code);
	  b.putSerializable("ret", ret);
	  p.setData(b);
	  p.sendToTarget();
	}
	
	private void runCreate(String text, String gid, String tid, String user, String nick)
	  {
	    // -1 is what the listener receives whenever the create did not succeed.
	    int replayId = -1;

	    List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
	    params.add(new BasicNameValuePair("route", "discuss"));
	    params.add(new BasicNameValuePair("action", "create"));
	    params.add(new BasicNameValuePair("pid", gid));
	    params.add(new BasicNameValuePair("tid", tid));
	    params.add(new BasicNameValuePair("text", text));
	    params.add(new BasicNameValuePair("user", user));
	    params.add(new BasicNameValuePair("nick", nick));
	    try {
	      JSONObject json = HttpHelper.httpGet(params);
	      code = json.getInt("state");
	      if (code == 0) {
		    	  code = ServerSituation.State.FAIL.getValue();
		      message = json.getString("errorMsg");
		    } else {
		    	code = ServerSituation.State.SUCCESS.getValue();
			    // If a success response lacks id, getInt throws and the catch overwrites SUCCESS
			    // with FAIL while replayId stays -1.
			    replayId = json.getInt("id");
		    }
	    } catch (Exception e) {
	    	code = ServerSituation.State.FAIL.getValue();
	    	message = e.getMessage();
	    }

	    Message p = mHandler.obtainMessage();
	    p.what = CREATE;
	    Bundle b = new Bundle();
	    b.putInt("code", code);
	    b.putInt("id", replayId);
	    p.setData(b);
	    p.sendToTarget();
	  }

	/**
	 * mList stays null until a list entry with an id is found, while listCount starts empty and is
	 * always posted non-null.
	 */
	private void runGetList(String action,String mid, String gid, String tid, String user, String mmid) {
		int startId = 0,EndId=0;
		ArrayList<DiscussList> mList = null;
		ArrayList<DiscussList> listCount = new ArrayList<DiscussList>();
		
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route", "discuss"));
		params.add(new BasicNameValuePair("action", action));
		// The "pid" from the request bundle is sent as "id". mmid carries getLastList's idMin, and
		// getList always passes "0" for it.
		params.add(new BasicNameValuePair("mid", mid));
		params.add(new BasicNameValuePair("mmid", mmid));
		params.add(new BasicNameValuePair("id", gid));
		params.add(new BasicNameValuePair("tid", tid));
		params.add(new BasicNameValuePair("user", user));
		try {
			JSONObject json = HttpHelper.httpGet(params);
			code = json.getInt("state");
			if (code == 0) {
		    	  code = ServerSituation.State.FAIL.getValue();
		      message = json.getString("errorMsg");
		    } else {
		    	code = ServerSituation.State.SUCCESS.getValue();

				// minId and maxId are required on success; if either is missing, getInt throws,
				// the request counts as failed and both bounds post as 0.
				startId = json.getInt("minId");
				EndId = json.getInt("maxId");
				JSONArray jsonList = json.getJSONArray("list");
				if (jsonList != null) {
					for (int i = 0; i < jsonList.length(); i++) {
						// An entry that is not a JSONObject makes the cast throw, failing the
						// whole request; null slots and objects with a null id are skipped.
						JSONObject tempJson = (JSONObject) jsonList.opt(i);
						if (tempJson == null || tempJson.isNull("id"))
							continue;
						DiscussList temp = new DiscussList();
						temp.initData(tempJson.toString());
						
						if(mList == null)
							mList = new ArrayList<DiscussList>();
						mList.add(temp);
					}
				}
				
				// items is optional; each of its entries with an id is parsed by initDataForCount
				// into listCount.
				if(json.has("items"))
				{
					JSONArray jsonItemList = json.getJSONArray("items");
					if (jsonList != null) {
						for (int i = 0; i < jsonItemList.length(); i++) {
							JSONObject tempJson = (JSONObject) jsonItemList.opt(i);
							if (tempJson == null || tempJson.isNull("id"))
								continue;
							DiscussList temp = new DiscussList();
							temp.initDataForCount(tempJson.toString());
							listCount.add(temp);
						}
					}
				}
			}
		} catch (Exception e) {
			code = ServerSituation.State.FAIL.getValue();
		      message = e.getMessage();

		}

		Message p = mHandler.obtainMessage();
		// Results of both getlist and getlast are posted as GET, so they reach the listener
		// through the GET branch together with retCount.
		p.what = GET;
		Bundle b = new Bundle();
		b.putInt("code", code);
		b.putInt("max", EndId);
		b.putInt("min", startId);
		b.putSerializable("ret", mList);
		b.putSerializable("retCount",listCount);
		p.setData(b);
		p.sendToTarget();

	}

	/**
	 * Maps the server state straight to -1 for failure and 0 for success rather than
	 * ServerSituation values, as runGetDiscussGroup and runDelete also do.
	 */
	private void runGetDiscussTitle(String id) {
		int startId = 0;
		DiscussTitle tempTitle = null;

		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route", "discuss"));
		params.add(new BasicNameValuePair("action", "get_title"));
		params.add(new BasicNameValuePair("id", id));
		try {
			JSONObject json = HttpHelper.httpGet(params);

			code = json.getInt("state");
			if (code == 0) {
				code = -1;
				message = json.getString("errorMsg");
			} else {
				code = 0;

				// getJSONObject throws when list is absent or not an object, which makes the
				// request a failure with a null title.
				JSONObject tempJson = json.getJSONObject("list");

				if (tempJson != null && !tempJson.isNull("id")) {

					// startId is never changed from 0, so a title is created whenever list holds
					// an object with a non-null id.
					if (startId == 0) {
						tempTitle = new DiscussTitle();
					}

					tempTitle.initData(tempJson.toString());
				}
			}

		} catch (Exception e) {
			code = -1;
			message = e.getMessage();
		}

		Message p = mHandler.obtainMessage();
		p.what = GET_TITLE;
		Bundle b = new Bundle();
		b.putInt("code", code);
		b.putSerializable("ret", tempTitle);
		p.setData(b);
		p.sendToTarget();
	}
	
	/**
	 * Collects each group entry with a non-null id; mList is null when none qualify or the request
	 * failed.
	 */
	private void runGetDiscussGroup() {
		ArrayList<DiscussGroup> mList = null;

		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route", "discuss"));
		params.add(new BasicNameValuePair("action", "get_group"));
		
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
						JSONObject tempJson = (JSONObject) jsonList.opt(i);
						if (tempJson == null || tempJson.isNull("id"))
							continue;
						DiscussGroup temp = new DiscussGroup();
						temp.initData(tempJson.toString());
						
						if(mList == null)
							mList = new ArrayList<DiscussGroup>();
						mList.add(temp);
					}
				}
			}
		} catch (Exception e) {
			code = -1;
		      message = e.getMessage();

		}

		Message p = mHandler.obtainMessage();
		p.what = GET_GROUP;
		Bundle b = new Bundle();
		b.putInt("code", code);
		b.putSerializable("ret", mList);
		p.setData(b);
		p.sendToTarget();

	}

	/**
	 * The id is echoed back in the result so the listener can tell which item the outcome belongs
	 * to.
	 */
	private void runDelete(int id) {
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route", "discuss"));
		params.add(new BasicNameValuePair("action", "delete"));
		params.add(new BasicNameValuePair("id", id + ""));
		try {
			JSONObject json = HttpHelper.httpGet(params);
			code = json.getInt("state");
			if (code == 0) {
		    	  code = -1;
		      message = json.getString("errorMsg");
		    } else {
		    	code = 0;
		    }
		} catch (Exception e) {
			code = -1;
		      message = e.getMessage();

		}

		Message p = mHandler.obtainMessage();
		p.what = DELETE;
		Bundle b = new Bundle();
		b.putInt("code", code);
		b.putInt("id", id);
		p.setData(b);
		p.sendToTarget();
	}
	
	/**
	 * Returns the latest error text; it is not reset on success, so it may describe an earlier
	 * failed request.
	 */
	public String getMessage()
	{
		return this.message;
	}
	
	@Override
	public void run() {
		// Each case reads the bundle keys written by its matching public method; DELETE reads an
		// int, all others read strings.
		switch (this.tempMsg.what) {
		case GET_GROUP:
			this.runGetDiscussGroup();
			break;
		case GET_TITLE:
			this.runGetDiscussTitle(this.tempMsg.getData().getString("id"));
			break;
		case GET:
			this.runGetList("getlist",this.tempMsg.getData().getString("mid"), this.tempMsg.getData().getString("pid"),
					this.tempMsg.getData().getString("tid"), this.tempMsg.getData().getString("user"),"0");
			break;
		case GET_LAST:
			this.runGetList("getlast",this.tempMsg.getData().getString("mid"), this.tempMsg.getData().getString("pid"),
					this.tempMsg.getData().getString("tid"), this.tempMsg.getData().getString("user"),this.tempMsg.getData().getString("mmid"));
			break;
		case CREATE:
			this.runCreate(this.tempMsg.getData().getString("text"), this.tempMsg.getData().getString("pid"),
					this.tempMsg.getData().getString("tid"), this.tempMsg.getData().getString("user"), this.tempMsg.getData().getString("nick"));
			break;
		case GET_MODEL:
			this.runGetModel(this.tempMsg.getData().getString("id"));
			break;
		case CLICK:
			this.runGetBrowse(this.tempMsg.getData().getString("id"));
			break;
		case DELETE:
			this.runDelete(this.tempMsg.getData().getInt("id"));
			break;
		}
	}

	/**
	 * Created with the instance, so the no-argument Handler binds to the constructing thread's
	 * Looper and callbacks run there; that thread must have a Looper.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			// Each branch unpacks the bundle keys its runX method wrote; the Serializable casts
			// assume the types put there.
			switch (msg.what) {
			case GET_GROUP:
				if (mListener != null)
					mListener.OnGetDiscussGroup(msg.getData().getInt("code"),
							(ArrayList<DiscussGroup>) msg.getData().getSerializable(
									"ret"));
				break;
			case GET_TITLE:
				if (mListener != null)
					mListener.OnGetDiscussTitle(msg.getData().getInt("code"),
							(DiscussTitle) msg.getData().getSerializable("ret"));
				break;
			// Passes null in place of listCount.
			case GET_LAST:
				if (mListener != null)
					mListener.OnGetDiscussList(msg.getData().getInt("code"),
							msg.getData().getInt("max"), msg.getData().getInt(
									"min"),
							(ArrayList<DiscussList>) msg.getData()
									.getSerializable("ret"),null);
				break;
			case GET:
				if (mListener != null)
					mListener.OnGetDiscussList(msg.getData().getInt("code"),
							msg.getData().getInt("max"), msg.getData().getInt(
									"min"),
							(ArrayList<DiscussList>) msg.getData()
									.getSerializable("ret"), (ArrayList<DiscussList>) msg
									.getData().getSerializable("retCount"));
				break;
			case CREATE:
				if (mListener != null)
					mListener.OnCreateDiscuss(msg.getData().getInt("code"),
							msg.getData().getInt("id"));
				break;
			case DELETE:
				if (mListener != null)
					mListener.OnDelete(msg.getData().getInt("code"),
							msg.getData().getInt("id"));
				break;
			case GET_MODEL:
				if (mListener != null)
					mListener.OnGetDiscussList(msg.getData().getInt("code"),
							(DiscussList) msg.getData().getSerializable("ret"));
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * id is stored as an int, matching the getInt read in run.
	 */
	public void delete(int id) {
		this.tempMsg = new Message();
		Bundle b = new Bundle();
		b.putInt("id", id);
		this.tempMsg.setData(b);
		this.tempMsg.what = DELETE;
		MyService.getInstance().submit(this);
	}

}
