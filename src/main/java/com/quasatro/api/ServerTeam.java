/*
 * Sends team requests to a server over HTTP on a worker thread and reports each outcome to one
 * listener on the thread whose Looper owns mHandler. Each public request method packs its
 * arguments into a Message bundle, adds it to pending and submits this object to MyService. run()
 * then polls one queued Message and dispatches on its what code to the matching run method. That
 * method calls HttpHelper.httpGet with route "team" and an action name, maps the JSON reply to
 * code 0 or -1, and posts code and result to mHandler, whose handleMessage picks the listener
 * callback.
 */
package com.quasatro.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bean.Team;
import com.taldelor.api.TaldelorGroup;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServerTeam implements Runnable{

	private static final int GET 				= 0;
	private static final int POSITION_MODIFY 	= 1;
	private static final int MANAGER_MODIFY 	= 2;
	private static final int CREATE 			= 3;
	private static final int GET_COUNT 			= 4;
	private static final int GET_BY_USER 		= 5;
	private static final int UPDATE             = 6;
	
	/**
	 * Result of the latest request: 0 when the reply's state was nonzero, -1 when state was 0 or
	 * an exception was thrown, and -1 before any request. Every run method except runUpdate copies
	 * it into its reply bundle, so each callback gets the value its own request produced.
	 */
	public int code = -1;
	/**
	 * Error text from the reply's errorMsg or from the exception's getMessage(). It is never put
	 * in a reply bundle and keeps its old text after a later success.
	 */
	public String message = "";
	
	/**
	 * Only one listener is kept: addListener replaces it, and every handler case skips the
	 * callback while it is null.
	 */
	OnServerTeamListener mListener;
	
	public void addListener(OnServerTeamListener listener){
		this.mListener = listener;
	}
	
	/**
	 * POSITION_MODIFY and MANAGER_MODIFY both report through OnModifyTeamItemListener, and
	 * OnGetTeamCount receives the count from runGetCount.
	 */
	public  interface OnServerTeamListener{
		public void OnGetTeamListener(int code,Team team);
		public void OnModifyTeamItemListener(int code,Team team);
		public void OnDeleteTeamItemListener(int code,Team team);
		public void OnCreateTeamListener(int code,int id);
		public void OnGetTeamCount(int code, int count);
		public void OnGetTeamList(int code,ArrayList<Team> list);
	}
	
	/**
	 * Queues a GET_BY_USER request; the list arrives later through OnGetTeamList rather than as a
	 * return value.
	 */
	public void getTeamList(String user){
		tempMsg = new Message();
		Bundle b = new Bundle();
		b.putString("user",		user);
		tempMsg.setData(b);
		tempMsg.what = GET_BY_USER;
		
		pending.add(tempMsg);
		MyService.getInstance().submit(this);
	}
	
	/**
	 * ret stays null if httpGet or reading state throws, so OnGetTeamList can receive null. After
	 * a nonzero state it is created before list is read, so a missing list gives code -1 with an
	 * empty list.
	 */
	private void runGetTeamList(String user){
		ArrayList<Team> ret = null;
		
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route", 		"team"));
		params.add(new BasicNameValuePair("action", 	"getteam"));
		params.add(new BasicNameValuePair("user", 		user));

		try{
			JSONObject json = HttpHelper.httpGet(params);
			// A state of 0 means the server refused. Any other value counts as success and is
			// normalized, so state 1 or state 2 both leave code 0; every run method below uses the
			// same mapping.
			this.code = json.getInt("state");
			if(this.code == 0){
				this.code = -1;
	        	this.message = json.getString("errorMsg");
	        }else{
	        	this.code = 0;
	        	
				if(ret==null)
					ret = new ArrayList<Team>();
				
	        	JSONArray jsonList = json.getJSONArray("list");
				if(jsonList != null){
					for(int i=0;i<jsonList.length();i++){
						// opt(i) is cast, so an element that is not a JSON object throws
						// ClassCastException, caught below, and the partly filled list is posted
						// with code -1.
						JSONObject jsonInner = (JSONObject) jsonList.opt(i);
						Team ti = new Team();
						ti.init(jsonInner.toString());
						ret.add(ti);
					}
				}
	        }
		}catch(Exception e){
			this.code = -1;
			this.message = e.getMessage();
		}
		
		// obtainMessage targets mHandler, so sendToTarget hands this bundle to handleMessage on
		// the handler's thread, where GET_BY_USER selects OnGetTeamList.
		Message msg = mHandler.obtainMessage(GET_BY_USER);
		Bundle data = new Bundle();
		data.putInt("code", 			this.code);
		data.putSerializable("ret", 	ret);
		msg.setData(data);
		msg.sendToTarget();		
	}
	
	/**
	 * The group id is sent as the id parameter of action get, and the Team comes back through
	 * OnGetTeamListener.
	 */
	public void getTeam(String taldelorGroupId){
		tempMsg = new Message();
		Bundle b = new Bundle();
		b.putString("id",		taldelorGroupId);
		tempMsg.setData(b);
		tempMsg.what = GET;
		
		pending.add(tempMsg);
		MyService.getInstance().submit(this);
	}
	
	/**
	 * Bundle keys n and u are read back in run() in that order, so runGetCount receives the name
	 * first and the user second.
	 */
	public void getTeamCount(String name,String user){
		tempMsg = new Message();
		Bundle b = new Bundle();
		b.putString("n",		name);
		b.putString("u",		user);
		tempMsg.setData(b);
		tempMsg.what = GET_COUNT;
		
		pending.add(tempMsg);
		MyService.getInstance().submit(this);
	}
	
	
	/**
	 * On success the Team is built by Team.init from the reply's list value as text; on failure
	 * null is posted as the result.
	 */
	private void runGetTeam(String id){
		List<BasicNameValuePair> params=new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route", 		"team"));
		params.add(new BasicNameValuePair("action", 	"get"));
		params.add(new BasicNameValuePair("id", 		id));

		Team team = null;
		try{
			JSONObject json = HttpHelper.httpGet(params);
			this.code = json.getInt("state");
			if(this.code == 0){
				this.code = -1;
	        	this.message = json.getString("errorMsg");
	        }else{
	        	this.code = 0;
	        	team = new Team();
	        	team.init(json.getString("list"));
	        }
		}catch(Exception e){
			this.code = -1;
			this.message = e.getMessage();
		}
		
		Message msg = mHandler.obtainMessage(GET);
		Bundle data = new Bundle();
		data.putInt("code", 			this.code);
		data.putSerializable("ret", 	team);
		msg.setData(data);
		msg.sendToTarget();
	}
	
	/**
	 * The long id travels as a string because every request parameter is sent as text; id 42
	 * becomes "42".
	 */
	public void setPosition(long id,String username,String position){
		tempMsg = new Message();
		Bundle b = new Bundle();
		b.putString("id",		String.valueOf(id));
		b.putString("n",		username);
		b.putString("p",		position);
		tempMsg.setData(b);
		tempMsg.what = POSITION_MODIFY;
		
		pending.add(tempMsg);
		MyService.getInstance().submit(this);
	}
	
	
	/**
	 * Sends the position as p for user u under action setp and, on success, posts the Team read
	 * from list.
	 */
	public void runSetPosition(String id,String username,String position){
		List<BasicNameValuePair> params=new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route", 		"team"));
		params.add(new BasicNameValuePair("action", 	"setp"));
		params.add(new BasicNameValuePair("id", 		id));
		params.add(new BasicNameValuePair("u", 			username));
		params.add(new BasicNameValuePair("p", 			position));

		Team team = null;
		try{
			JSONObject json = HttpHelper.httpGet(params);
			this.code = json.getInt("state");
			if(this.code == 0){
				this.code = -1;
	        	this.message = json.getString("errorMsg");
	        }else{
	        	this.code = 0;
	        	team = new Team();
	        	team.init(json.getString("list"));
	        }
		}catch(Exception e){
			this.code = -1;
			this.message = e.getMessage();
		}
		
		Message msg = mHandler.obtainMessage(POSITION_MODIFY);
		Bundle data = new Bundle();
		data.putInt("code", 			this.code);
		data.putSerializable("ret", 	team);
		msg.setData(data);
		msg.sendToTarget();
	}
	
	/**
	 * Same flow as setPosition, but the manager goes under bundle key m and action setm, and the
	 * result also reaches OnModifyTeamItemListener.
	 */
	public void setManager(long id,String username,String manager){
		tempMsg = new Message();
		Bundle b = new Bundle();
		b.putString("id",		String.valueOf(id));
		b.putString("n",		username);
		b.putString("m",		manager);
		tempMsg.setData(b);
		tempMsg.what = MANAGER_MODIFY;
		
		pending.add(tempMsg);
		MyService.getInstance().submit(this);
		
		
	}
	
	public void runsetManager(String id,String username,String manager){
		
		List<BasicNameValuePair> params=new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route", 		"team"));
		params.add(new BasicNameValuePair("action", 	"setm"));
		params.add(new BasicNameValuePair("id", 		id));
		params.add(new BasicNameValuePair("u", 			username));
		params.add(new BasicNameValuePair("m", 			manager));
		Team team = null;
		try{
			JSONObject json = HttpHelper.httpGet(params);
			this.code = json.getInt("state");
			if(this.code == 0){
				this.code = -1;
	        	this.message = json.getString("errorMsg");
	        }else{
	        	this.code = 0;
	        	team = new Team();
	        	team.init(json.getString("list"));
	        }
		}catch(Exception e){
			this.code = -1;
			this.message = e.getMessage();
		}
		
		Message msg = mHandler.obtainMessage(MANAGER_MODIFY);
		Bundle data = new Bundle();
		data.putInt("code", 			this.code);
		data.putSerializable("ret", 	team);
		msg.setData(data);
		msg.sendToTarget();
	}
	
	/**
	 * The bundle key id is sent to the server as gid, the third argument as username and groupName
	 * as name, by the parameter list in runCreate.
	 */
	public void Create(long id,String groupName,String name){
		tempMsg = new Message();
		Bundle b = new Bundle();
		b.putString("id",			String.valueOf(id));
		b.putString("name",			groupName);
		b.putString("username",		name);
		tempMsg.setData(b);
		tempMsg.what = CREATE;
		
		pending.add(tempMsg);
		MyService.getInstance().submit(this);
	}
	
	
	
	/**
	 * Id keeps -1 unless a nonzero-state reply carries an int id, so OnCreateTeamListener gets -1
	 * on every failure.
	 */
	public void runCreate(String id,String groupName,String manager){
		int Id = -1;
		
		List<BasicNameValuePair> params=new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route", 		"team"));
		params.add(new BasicNameValuePair("action", 	"create"));
		params.add(new BasicNameValuePair("gid", 		id));
		params.add(new BasicNameValuePair("username", 	manager));
		params.add(new BasicNameValuePair("name", 		groupName));
		try{
			JSONObject json = HttpHelper.httpGet(params);
			this.code = json.getInt("state");
			if(this.code == 0){
				this.code = -1;
	        	this.message = json.getString("errorMsg");
	        }else{
	        	this.code = 0;
	        	Id = json.getInt("id");
	        }
		}catch(Exception e){
			this.code = -1;
			this.message = e.getMessage();
		}
		
		Message msg = mHandler.obtainMessage(CREATE);
		Bundle data = new Bundle();
		data.putInt("code", 			this.code);
		data.putInt("id", 				Id);
		msg.setData(data);
		msg.sendToTarget();
	}
	

	/**
	 * new Handler() binds to the Looper of the thread that constructs this object, so an instance
	 * must be created on a Looper thread, and all listener callbacks run there.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case GET:
				if(mListener != null)
					mListener.OnGetTeamListener(msg.getData().getInt("code"),(Team) msg.getData().getSerializable("ret"));
				break;
			case POSITION_MODIFY:
				if(mListener != null)
					mListener.OnModifyTeamItemListener(msg.getData().getInt("code"),(Team) msg.getData().getSerializable("ret"));
				break;
			case MANAGER_MODIFY:
				if(mListener != null)
					mListener.OnModifyTeamItemListener(msg.getData().getInt("code"),(Team) msg.getData().getSerializable("ret"));
				break;
			case CREATE:
				if(mListener != null)
					mListener.OnCreateTeamListener(msg.getData().getInt("code"),msg.getData().getInt("id"));
				break;
			case GET_COUNT:
				if(mListener != null)
					mListener.OnGetTeamCount(msg.getData().getInt("code"),msg.getData().getInt("id"));
				break;
			case GET_BY_USER:
				if(mListener != null)
					mListener.OnGetTeamList(msg.getData().getInt("code"),(ArrayList<Team>) msg.getData().getSerializable("ret"));
				break;
			default:break;
			}
		}
	};
	
	/**
	 * count stays -1 unless the reply has a nonzero state and an int count, so -1 reaches
	 * OnGetTeamCount on failure.
	 */
	public void runGetCount(String name,String user){
		int count = -1;
		
		List<BasicNameValuePair> params=new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route", 		"team"));
		params.add(new BasicNameValuePair("action", 	"get_byname"));
		params.add(new BasicNameValuePair("u", 			user));
		params.add(new BasicNameValuePair("n", 			name));
		try{
			JSONObject json = HttpHelper.httpGet(params);
			this.code = json.getInt("state");
			if(this.code == 0){
				this.code = -1;
	        	this.message = json.getString("errorMsg");
	        }else{
	        	this.code = 0;
	        	count = json.getInt("count");
	        }
		}catch(Exception e){
			this.code = -1;
			this.message = e.getMessage();
		}
		
		Message msg = mHandler.obtainMessage(GET_COUNT);
		Bundle data = new Bundle();
		data.putInt("code", 			this.code);
		data.putInt("id", 				count);
		msg.setData(data);
		msg.sendToTarget();
	}

	/**
	 * Holds the parameters of a request. Each public method builds a new one and queues it in
	 * pending before submitting, and each run() takes one request from pending.
	 */
	Message tempMsg;
	Queue<Message> pending = new ConcurrentLinkedQueue<Message>();
	@Override
	public void run() {
		// Takes the oldest queued request, which need not be the one added by the call that
		// submitted this run. Each public method adds before it submits so that poll finds a
		// message instead of returning null.
		Message tempMsg = pending.poll();
		switch(tempMsg.what){
		case GET_BY_USER:runGetTeamList(tempMsg.getData().getString("user"));break;
		case POSITION_MODIFY:runSetPosition(tempMsg.getData().getString("id"),tempMsg.getData().getString("n"),tempMsg.getData().getString("p"));break;
		case MANAGER_MODIFY:runsetManager(tempMsg.getData().getString("id"),tempMsg.getData().getString("n"),tempMsg.getData().getString("m"));break;		
		case CREATE:runCreate(tempMsg.getData().getString("id"),tempMsg.getData().getString("name"),tempMsg.getData().getString("username"));break;	
		case GET:runGetTeam(tempMsg.getData().getString("id"));break;	
		case GET_COUNT:runGetCount(tempMsg.getData().getString("n"),tempMsg.getData().getString("u"));break;
		// runUpdate posts nothing to mHandler, so no listener callback follows an Update.
		case UPDATE:runUpdate(tempMsg.getData().getString("id"),tempMsg.getData().getString("name"));break;
		default:break;
		}
		
	}
	
	/**
	 * Group id and name are read from the TaldelorGroup when Update is called and queued as
	 * strings.
	 */
	public void Update(TaldelorGroup group){
		tempMsg = new Message();
		Bundle b = new Bundle();
		b.putString("id",			String.valueOf(group.getGroupID()));
		b.putString("name",			group.getGroupName());
		tempMsg.setData(b);
		tempMsg.what = UPDATE;
		
		pending.add(tempMsg);
		MyService.getInstance().submit(this);
	}
	
	/**
	 * The outcome is left only in the public code and message fields.
	 */
	public void runUpdate(String id,String name){
		List<BasicNameValuePair> params=new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route", 		"team"));
		params.add(new BasicNameValuePair("action", 	"update"));
		params.add(new BasicNameValuePair("id", 		id));
		params.add(new BasicNameValuePair("name", 		name));
		try{
			JSONObject json = HttpHelper.httpGet(params);
			this.code = json.getInt("state");
			if(this.code == 0){
				this.code = -1;
	        	this.message = json.getString("errorMsg");
	        }else{
	        	this.code = 0;
	        }
		}catch(Exception e){
			this.code = -1;
			this.message = e.getMessage();
		}
	}
	

}
