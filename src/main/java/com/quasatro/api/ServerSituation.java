/*
 * Queues situation requests (feed lists, nearby lists, comment, save, image list, delete,
 * interest) and sends them on a worker through HttpHelper.httpGet with route "situation", then
 * hands results back to listeners through a Handler. Each request method packs its arguments into
 * a Message bundle, adds it to pending and submits this object to MyService. On each call, run()
 * polls one message and dispatches on its what code to a private worker method. Worker methods
 * turn the server's state field into a State value in the shared code field, build a result bundle
 * and send it to mHandler, which unpacks it into ServerSituationListener or ImageListener
 * callbacks. lastUpdate is shared by the list requests and supplies lasttime for the getlast
 * variants.
 */
package com.quasatro.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bean.ImagePath;
import com.bean.Situation;
import com.taldelor.MyApplication;
import com.taldelor.api.TaldelorGroup;
import com.taldelor.api.TaldelorUser;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServerSituation implements Runnable {
	/**
	 * Request kinds, used as Message.what both for requests queued in pending and for results
	 * posted to mHandler; the list workers post every result as GET, including the near and
	 * getlast kinds.
	 */
	private static final int GET = 1;
	private static final int INTEREST = 2;
	private static final int COMMENT = 3;
	private static final int GETLAST = 4;
	private static final int SAVE = 5;
	private static final int GET_IMAGE = 6;
	private static final int DELETE = 7;
	private static final int GET_NEAR = 8;
	private static final int GETLAST_NEAR = 9;
	ServerSituationListener mListener;
	ImageListener imListener;
	/**
	 * Holds the server's errorMsg or the exception text of the most recent failed request; each
	 * worker run overwrites it.
	 */
	String message;
	/**
	 * Outcome of the latest worker run as a State value, written just before the result bundle is
	 * built and copied into it.
	 */
	int code;
	/**
	 * Last request built by a request method; run() reads its own local from pending instead, so
	 * this field only holds a reference.
	 */
	Message tempMsg;
	// The requests submitted and not yet taken by run(), one per submit.
	Queue<Message> pending = new ConcurrentLinkedQueue<Message>();
	Context mContext;
	/**
	 * The server reports state 0 for failure and any other value for success; workers map that to
	 * FAIL (-1) or SUCCESS (0), so listeners see 0 on success.
	 */
	public enum State {
		SUCCESS(0), FAIL(-1);

		private final int value;

		public int getValue() {
			return value;
		}

		private State(int value) {
			this.value = value;
		}
	};

	public ServerSituation(Context context) {
		mContext = context;
		// The first getlast or getlast_near request sends this construction time as lasttime.
		lastUpdate = new Date(System.currentTimeMillis());
	}

	/**
	 * Formats lastUpdate into the lasttime parameter with the pattern yyyy-MM-dd HH:mm:ss.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public Date lastUpdate;

	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * creates this object, and listener callbacks run there; each case reads back the keys the
	 * matching worker put into the bundle.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET:
				// ret and update arrive as null, not as empty lists, when the response held no
				// usable entries or the request failed; max and min are then 0.
				if (mListener != null)
					mListener.OnGetSituation(msg.getData().getInt("code"),
							msg.getData().getInt("max"),
							msg.getData().getInt("min"),
							(ArrayList<Situation>) msg.getData().getSerializable("ret"),
							(ArrayList<Situation>) msg.getData().getSerializable("update"));
				break;
			// sendInerest posts no result, so no message with this code reaches the handler.
			case INTEREST:
				break;
			case COMMENT:
				if (mListener != null)
					mListener.OnCommentSituation(msg.getData().getInt("code"),
							(Situation) msg.getData().getSerializable("ret"));
				break;
			case GETLAST:
				if (mListener != null)
					mListener.OnGetSituation(msg.getData().getInt("code"),
							msg.getData().getInt("max"),
							msg.getData().getInt("min"),
							(ArrayList<Situation>) msg.getData().getSerializable("ret"),
							(ArrayList<Situation>) msg.getData().getSerializable("update"));

				break;

			case SAVE:
				if (mListener != null)
					mListener.OnSaveSituation(msg.getData().getInt("code"),
							(Situation) msg.getData().getSerializable("ret"));
				break;
				
			case GET_IMAGE:
				// Image results go to imListener, which is kept apart from mListener.
				if(imListener != null)
					imListener.OnServerImageList(msg.getData().getInt("code"), 
							(List<ImagePath>) msg.getData().getSerializable("ret"));
				break;
				
			case DELETE:
				if(mListener != null)
					mListener.OnRequestDelete(msg.getData().getInt("code"), msg.getData().getInt("id"));
				break;
			}
		}
	};

	/**
	 * Keeps a single listener: a later call replaces the earlier one, and null stops the
	 * callbacks.
	 */
	public void addListener(ServerSituationListener listener) {
		this.mListener = listener;
	}
	
	public void addServerImageListener(ImageListener listener){
		this.imListener = listener;
	}

	/**
	 * Queues an image-list request for situation sid; the result reaches imListener through the
	 * GET_IMAGE case.
	 */
	public void GetImageList(String sid){
		tempMsg = new Message();
		tempMsg.what = GET_IMAGE;
		Bundle data = new Bundle();
		data.putString("id", sid);
		
		tempMsg.setData(data);
		
		// The message must be in pending before submit, because run() polls the queue for the
		// request to handle.
		pending.add(tempMsg);
		MyService.getInstance().submit(this);
	}
	
	/**
	 * Queues an interest toggle: add true sends "1", false sends "0". user must not be null
	 * because its name and nickname are read here.
	 */
	public void Inerest(int sID, TaldelorUser user, boolean add) {
		
		tempMsg = new Message();
		tempMsg.what = INTEREST;
		Bundle data = new Bundle();
		data.putString("id", String.valueOf(sID));
		data.putString("name", user.getName());
		data.putString("nick", user.getNickname());
		data.putString("add", add ? "1" : "0");
		tempMsg.setData(data);
		
		pending.add(tempMsg);
		MyService.getInstance().submit(this);
	}

	public void Get(List<TaldelorUser> mFriends, int MaxID, int PageIndex,
			int PageSize, boolean atMe, TaldelorUser mUsers, TaldelorGroup mGroups) {
		// Builds a quoted, comma-separated name list that skips null friends; for friends a, null,
		// b the result is 'a','b', and a null or empty list gives "".
		String list = "";
		if (mFriends != null) {
			for (int i = 0; i < mFriends.size(); i++) {
				
				if (mFriends.get(i) != null) {
					if (!list.equals(""))
						list += ",";
					list += "'" + mFriends.get(i).getName() + "'";
				}
			}
		}
		
		tempMsg = new Message();
		Bundle data = new Bundle();
		data.putString("list",list);
		data.putString("type", "0");
		// An empty team means no group filter; otherwise the group id is sent as a decimal string.
		data.putString("team", mGroups == null ? "" : String.valueOf(mGroups.getGroupID()));
		data.putString("size", String.valueOf(PageSize));
		data.putString("mid", String.valueOf(MaxID));
		data.putString("index", String.valueOf(PageIndex));
		// aboutme is "1" when atMe is set and "" otherwise.
		data.putString("aboutme", atMe ? "1" : "");
		// With no user the "who" key is absent, so run() reads null and getList sends a null value
		// for who.
		if(mUsers!=null )
			data.putString("who", mUsers.getName());
		tempMsg.what = GET;
		tempMsg.setData(data);
		pending.add(tempMsg);
		MyService.getInstance().submit(this);
	}
	
	/**
	 * Queues a location-based page request using the current MyApplication.location; its result is
	 * posted as GET and reaches OnGetSituation.
	 */
	public void GetForNear(int MaxID, int PageIndex,
			int PageSize) {
		String list = "";
		tempMsg = new Message();
		Bundle data = new Bundle();
		data.putString("list",list);
		data.putString("size", String.valueOf(PageSize));
		data.putString("mid", String.valueOf(MaxID));
		data.putString("index", String.valueOf(PageIndex));
		// Without a known location nothing is queued or submitted, so the listener receives no
		// callback for this call.
		if(MyApplication.location!=null){
			data.putString("x", MyApplication.location.getLongitude()+"");
			data.putString("y", MyApplication.location.getLatitude()+"");
			tempMsg.what = GET_NEAR;
			tempMsg.setData(data);
			pending.add(tempMsg);
			MyService.getInstance().submit(this);
		}
			
		
	}
	/**
	 * Same request as GetForNear with action getlast_near, which also sends lasttime; it reads
	 * MyApplication.location without checking for null.
	 */
	public void GetLastForNear(int MaxID, int PageIndex,
			int PageSize) {
		String list = "";
		tempMsg = new Message();
		Bundle data = new Bundle();
		data.putString("list",list);
		data.putString("size", String.valueOf(PageSize));
		data.putString("mid", String.valueOf(MaxID));
		data.putString("index", String.valueOf(PageIndex));
		data.putString("x", MyApplication.location.getLongitude()+"");
		data.putString("y", MyApplication.location.getLatitude()+"");
		tempMsg.what = GETLAST_NEAR;
		tempMsg.setData(data);
		pending.add(tempMsg);
		MyService.getInstance().submit(this);
	}

	/**
	 * Builds the same bundle as Get, but with what GETLAST, so run() calls getList with action
	 * "getlast" and lasttime is sent.
	 */
	public void GetLast(List<TaldelorUser> mFriends, int MaxID, int PageIndex,
			int PageSize, boolean atMe, TaldelorUser mUsers, TaldelorGroup mGroups) {

		String list = "";
		if (mFriends != null) {
			for (int i = 0; i < mFriends.size(); i++) {
				if (mFriends.get(i) != null) {
					if (!list.equals(""))
						list += ",";
					list += "'" + mFriends.get(i).getName() + "'";
				}
			}
		}
		tempMsg = new Message();
		Bundle data = new Bundle();
		data.putString("list", list);
		data.putString("type", "0");
		data.putString("team", mGroups == null ? "" : String.valueOf(mGroups.getGroupID()));
		data.putString("size", String.valueOf(PageSize));
		data.putString("mid", String.valueOf(MaxID));
		data.putString("index", String.valueOf(PageIndex));
		data.putString("aboutme", atMe ? "1" : "");
		if(mUsers!=null )
			data.putString("who", mUsers.getName());
		tempMsg.what = GETLAST;
		tempMsg.setData(data);
		pending.add(tempMsg);
		MyService.getInstance().submit(this);
	}

	/**
	 * Sends the interest toggle and ignores the response; exceptions are printed and no result is
	 * posted to the handler.
	 */
	private void sendInerest(String id, String name,String nick,String type) {
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();

		params.add(new BasicNameValuePair("route", "situation"));
		params.add(new BasicNameValuePair("action", "inet"));
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("nick", nick));
		params.add(new BasicNameValuePair("add", type));
		try {
			HttpHelper.httpGet(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Location-based counterpart of getList: it sends x and y instead of the list filters and
	 * parses the response the same way.
	 */
	private void getListForNear(String action, String mid, String index,
			String size, String x, String y) {
		ArrayList<Situation> ret = null;
		ArrayList<Situation> update = null;
		int Min = 0, Max = 0;

		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();

		params.add(new BasicNameValuePair("route", "situation"));
		params.add(new BasicNameValuePair("action", action));
		params.add(new BasicNameValuePair("mid", mid));
		params.add(new BasicNameValuePair("index", index));
		params.add(new BasicNameValuePair("size", size));
		params.add(new BasicNameValuePair("x", x));
		params.add(new BasicNameValuePair("y", y));
		// Only the getlast_near action carries lasttime, formatted from the previous request time.
		if (action.equals("getlast_near")) {
			params.add(new BasicNameValuePair("lasttime", formatter.format(lastUpdate)));
		}
		// lastUpdate moves to now before the request is sent, so a failed request still advances
		// the next lasttime.
		lastUpdate = new Date(System.currentTimeMillis());
		try {

			JSONObject json = HttpHelper.httpGet(params);
			code = json.getInt("state");

			// Maps state: for example, state 0 gives code -1 with errorMsg saved, and state 1
			// gives code 0, after which minId and maxId are read.
			if (code == 0) {
				code = State.FAIL.getValue();
				message = json.getString("errorMsg");
			} else {
				code = State.SUCCESS.getValue();

				Min = json.getInt("minId");
				Max = json.getInt("maxId");

				JSONArray jsonList = json.getJSONArray("list");
				// Entries that are null or have a null id are skipped; a non-object entry fails
				// the cast and the whole request ends as FAIL in the catch.
				if (jsonList != null) {
					for (int i = 0; i < jsonList.length(); i++) {
						JSONObject jso = (JSONObject) jsonList.opt(i);
						if (jso != null && !jso.isNull("id")) {
							Situation temp = new Situation();
							temp.initData(jso.toString());

							// The list is created lazily, so it stays null when no entry
							// qualifies.
							if (ret == null) {
								ret = new ArrayList<Situation>();
							}
							ret.add(temp);
						}
					}
				}

				// The update array is optional; without it, update stays null.
				if (json.has("update")) {
					jsonList = json.getJSONArray("update");
					if (jsonList != null) {
						for (int i = 0; i < jsonList.length(); i++) {
							JSONObject jso = (JSONObject) jsonList.opt(i);
							if (jso != null && !jso.isNull("id")) {
								Situation temp = new Situation();
								temp.initData(jso.toString());

								if (update == null) {
									update = new ArrayList<Situation>();
								}
								update.add(temp);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			code = State.FAIL.getValue();
			message = e.getMessage();
		}

		// The result is posted with GET, so both near actions arrive through the handler's GET
		// case.
		Message msg = mHandler.obtainMessage(GET);
		Bundle data = new Bundle();
		data.putInt("code", code);
		data.putInt("max", Max);
		data.putInt("min", Min);
		data.putSerializable("ret", ret);
		data.putSerializable("update", update);
		msg.setData(data);
		msg.sendToTarget();

	}
	
	@SuppressLint("SimpleDateFormat")
	private void getList(String list, String type, String team, String mid,
			String index, String size, String aboutme, String action, String who) {
		ArrayList<Situation> ret = null;
		ArrayList<Situation> update = null;
		int Min = 0, Max = 0;

		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();

		params.add(new BasicNameValuePair("route", "situation"));
		params.add(new BasicNameValuePair("action", action));
		params.add(new BasicNameValuePair("list", list));
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("team", team));
		params.add(new BasicNameValuePair("mid", mid));
		params.add(new BasicNameValuePair("index", index));
		params.add(new BasicNameValuePair("size", size));
		params.add(new BasicNameValuePair("aboutme", aboutme));
		params.add(new BasicNameValuePair("who", who));
		
		// Only the getlast action carries lasttime.
		if (action.equals("getlast")) {
			params.add(new BasicNameValuePair("lasttime", formatter.format(lastUpdate)));
		}
		lastUpdate = new Date(System.currentTimeMillis());
		try {

			JSONObject json = HttpHelper.httpGet(params);
			code = json.getInt("state");

			if (code == 0) {
				code = State.FAIL.getValue();
				message = json.getString("errorMsg");
			} else {
				code = State.SUCCESS.getValue();

				Min = json.getInt("minId");
				Max = json.getInt("maxId");

				JSONArray jsonList = json.getJSONArray("list");
				if (jsonList != null) {
					for (int i = 0; i < jsonList.length(); i++) {
						JSONObject jso = (JSONObject) jsonList.opt(i);
						if (jso != null && !jso.isNull("id")) {
							Situation temp = new Situation();
							temp.initData(jso.toString());

							if (ret == null) {
								ret = new ArrayList<Situation>();
							}
							ret.add(temp);
						}
					}
				}

				if (json.has("update")) {
					jsonList = json.getJSONArray("update");
					if (jsonList != null) {
						for (int i = 0; i < jsonList.length(); i++) {
							JSONObject jso = (JSONObject) jsonList.opt(i);
							if (jso != null && !jso.isNull("id")) {
								Situation temp = new Situation();
								temp.initData(jso.toString());

								if (update == null) {
									update = new ArrayList<Situation>();
								}
								update.add(temp);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			code = State.FAIL.getValue();
			message = e.getMessage();
		}

		// Posted as GET whichever action ran, so GETLAST results are delivered through the GET
		// case too.
		Message msg = mHandler.obtainMessage(GET);
		Bundle data = new Bundle();
		data.putInt("code", code);
		data.putInt("max", Max);
		data.putInt("min", Min);
		data.putSerializable("ret", ret);
		data.putSerializable("update", update);
		msg.setData(data);
		msg.sendToTarget();
	}
	
	/**
	 * Adds route and action to the list that AddComment built, then parses the single returned
	 * situation from the "list" object.
	 */
	private void runAddComment(List<BasicNameValuePair> params) {
		Situation ret = null;

		try {
			params.add(new BasicNameValuePair("route", "situation"));
			params.add(new BasicNameValuePair("action", "comment"));

			JSONObject json = HttpHelper.httpGet(params);

			code = json.getInt("state");

			if (code == 0) {
				code = State.FAIL.getValue();
				message = json.getString("errorMsg");
			} else {
				code = State.SUCCESS.getValue();
				JSONObject jsonList = json.getJSONObject("list");
				if (jsonList != null) {
					ret = new Situation();
					ret.initData(jsonList.toString());
				}
			}
		} catch (Exception e) {
			code = State.FAIL.getValue();
			message = e.getMessage();
		}

		Message msg = mHandler.obtainMessage(COMMENT);
		Bundle data = new Bundle();
		data.putInt("code", code);
		data.putSerializable("ret", ret);
		msg.setData(data);

		msg.sendToTarget();
	}
	
	/**
	 * Queues a comment request. The parameter pairs are built here on the caller's thread and
	 * passed through the bundle as one serializable list.
	 */
	public void AddComment(String id,
			String fromname,
			String fromnick,
			String toname,
			String tonick,
			String action1,
			String action2,
			String content,
			int mSort
			) {
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("fromname", fromname));
		params.add(new BasicNameValuePair("fromnick", fromnick));
		params.add(new BasicNameValuePair("toname", toname));
		params.add(new BasicNameValuePair("tonick", tonick));
		params.add(new BasicNameValuePair("action1", action1));
		params.add(new BasicNameValuePair("action2", action2));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("sort", String.valueOf(mSort)));

		tempMsg = new Message();
		Bundle data = new Bundle();
		// run() casts this back to a List of pairs, so it must stay a list stored under the key
		// "data".
		data.putSerializable("data", (Serializable) params);
		tempMsg.what = COMMENT;
		tempMsg.setData(data);
		pending.add(tempMsg);
		MyService.getInstance().submit(this);
	}
	
	/**
	 * Queues a new situation. mUsers must not be null; mGroups decides whether the post is to a
	 * group or not.
	 */
	public void Save(TaldelorUser mUsers, TaldelorGroup mGroups, String content) {
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("name", mUsers.getName()));
		params.add(new BasicNameValuePair("nick", mUsers.getNickname()));
		params.add(new BasicNameValuePair("content", content));

		// When the location is unknown, both coordinates are sent as "-1".
		params.add(new BasicNameValuePair("x", MyApplication.location!= null? String.valueOf(MyApplication.location.getLongitude()):"-1"));
		params.add(new BasicNameValuePair("y", MyApplication.location!= null?String.valueOf(MyApplication.location.getLatitude()):"-1"));
		// type is "1" with a group and "0" without one; team holds the group id or "".
		params.add(new BasicNameValuePair("type", mGroups == null ? "0" : "1"));
		params.add(new BasicNameValuePair("team", mGroups == null ? "" : String.valueOf(mGroups.getGroupID())));

		tempMsg = new Message();
		Bundle data = new Bundle();
		data.putSerializable("data", (Serializable) params);

		tempMsg.what = SAVE;
		tempMsg.setData(data);

		pending.add(tempMsg);
		MyService.getInstance().submit(this);
	}

	/**
	 * Same flow as runAddComment but with action "save"; the saved situation comes back to
	 * OnSaveSituation.
	 */
	private void runSave(List<BasicNameValuePair> params) {
		Situation ret = null;

		try {
			params.add(new BasicNameValuePair("route", "situation"));
			params.add(new BasicNameValuePair("action", "save"));

			JSONObject json = HttpHelper.httpGet(params);
			code = json.getInt("state");
			if (code == 0) {
				code = State.FAIL.getValue();
				message = json.getString("errorMsg");
			} else {
				code = State.SUCCESS.getValue();
				JSONObject jsonList = json.getJSONObject("list");
				if (jsonList != null) {
					ret = new Situation();
					ret.initData(jsonList.toString());
				}
			}
		} catch (Exception e) {
			code = State.FAIL.getValue();
			message = e.getMessage();
		}

		Message msg = mHandler.obtainMessage(SAVE);
		Bundle data = new Bundle();
		data.putInt("code", code);
		data.putSerializable("ret", ret);
		msg.setData(data);

		msg.sendToTarget();
	}
	
	/**
	 * Fetches the image paths for one situation. A null array entry throws inside the loop and
	 * ends the request as FAIL.
	 */
	private void runGetImage(String id){
		ArrayList<ImagePath> list = null;
		try {
			List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("id", id));
			params.add(new BasicNameValuePair("route", "situation"));
			params.add(new BasicNameValuePair("action", "getimg"));

			JSONObject json = HttpHelper.httpGet(params);
			code = json.getInt("state");
			if (code == 0) {
				code = State.FAIL.getValue();
				message = json.getString("errorMsg");
			} else {
				code = State.SUCCESS.getValue();
				JSONArray arrayImagePath = json.getJSONArray("list");
				if(arrayImagePath != null && arrayImagePath.length() > 0){
					for(int i=0; i<arrayImagePath.length(); i++){
						if (!((JSONObject)arrayImagePath.opt(i)).isNull("id")) {
							ImagePath temp = new ImagePath();
							temp.initData(((JSONObject)arrayImagePath.opt(i)).toString());
							// The list stays null when no entry has an id.
							if(list == null){
								list = new ArrayList<ImagePath>();
							}
							list.add(temp);
						}
					}
				}
			}
		} catch (Exception e) {
			code = State.FAIL.getValue();
			message = e.getMessage();
		}

		Message msg = mHandler.obtainMessage(GET_IMAGE);
		Bundle data = new Bundle();
		data.putInt("code", code);
		data.putSerializable("ret", list);
		msg.setData(data);

		msg.sendToTarget();
	}
	
	/**
	 * Deletes one situation and reports the id back with the outcome.
	 */
	private void runDelete(String id) {
		try {
			List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("id", id));
			params.add(new BasicNameValuePair("route", "situation"));
			params.add(new BasicNameValuePair("action", "delete"));

			JSONObject json = HttpHelper.httpGet(params);
			code = json.getInt("state");
			if (code == 0) {
				code = State.FAIL.getValue();
				message = json.getString("errorMsg");
			} else {
				code = State.SUCCESS.getValue();
			}
		} catch (Exception e) {
			code = State.FAIL.getValue();
			message = e.getMessage();
		}

		Message msg = mHandler.obtainMessage(DELETE);
		Bundle data = new Bundle();
		data.putInt("code", code);
		// The id is parsed outside the try, so a non-numeric id throws here on the worker thread
		// and no DELETE result is posted.
		data.putInt("id", Integer.valueOf(id));
		msg.setData(data);

		msg.sendToTarget();
	}
	
	// Runs on the service's worker thread; dispatches one request queued in pending.
	@Override
	public void run() {
		// Every public request method queues its own tempMsg, so a second request on this
		// instance before the worker gets here does not replace the first.
		Message tempMsg = pending.poll();
		// Dispatches on the queued what code; GET and GETLAST share getList and differ only in the
		// action string, and the near kinds pass "get_near" or "getlast_near".
		switch (tempMsg.what) {
		case GET:
			getList(
					tempMsg.getData().getString("list"),
					tempMsg.getData().getString("type"),
					tempMsg.getData().getString("team"),
					tempMsg.getData().getString("mid"),
					tempMsg.getData().getString("index"),
					tempMsg.getData().getString("size"),
					tempMsg.getData().getString("aboutme"), "get",tempMsg.getData().getString("who"));

			break;
		case INTEREST:
			sendInerest(
					tempMsg.getData().getString("id"),
					tempMsg.getData().getString("name"),
					tempMsg.getData().getString("nick"),
					tempMsg.getData().getString("add")
					);
			break;
		case COMMENT:
			runAddComment((List<BasicNameValuePair>) tempMsg.getData().getSerializable("data"));
			break;
		case SAVE:
			runSave((List<BasicNameValuePair>) tempMsg.getData().getSerializable("data"));
			break;
		case GETLAST:
			getList(
					tempMsg.getData().getString("list"),
					tempMsg.getData().getString("type"),
					tempMsg.getData().getString("team"),
					tempMsg.getData().getString("mid"),
					tempMsg.getData().getString("index"),
					tempMsg.getData().getString("size"),
					tempMsg.getData().getString("aboutme"), "getlast",tempMsg.getData().getString("who"));
			break;
		case GET_IMAGE:
			runGetImage(tempMsg.getData().getString("id"));
			break;
		case DELETE:
			runDelete(tempMsg.getData().getString("id"));
			break;
		case GET_NEAR:
			getListForNear("get_near",
					tempMsg.getData().getString("mid"),
					tempMsg.getData().getString("index"),
					tempMsg.getData().getString("size"),
					tempMsg.getData().getString("x"),
					tempMsg.getData().getString("y")
					);
			break;
		case GETLAST_NEAR:
			getListForNear("getlast_near",
					tempMsg.getData().getString("mid"),
					tempMsg.getData().getString("index"),
					tempMsg.getData().getString("size"),
					tempMsg.getData().getString("x"),
					tempMsg.getData().getString("y")
					);
		}

	}

	/**
	 * Queues a delete for situation sid; the result reaches OnRequestDelete with sid parsed as an
	 * int.
	 */
	public void Delete(String sid){
		tempMsg = new Message();
		tempMsg.what = DELETE;
		Bundle data = new Bundle();
		data.putString("id", sid);
		tempMsg.setData(data);
		
		pending.add(tempMsg);
		MyService.getInstance().submit(this);
	}

	/**
	 * Separate callback for image-list results, registered through addServerImageListener.
	 */
	public interface ImageListener{
		void OnServerImageList(int code,List<ImagePath> ret);
	}	
	
}
