/*
 * Runs the fight-related server requests off the calling thread and reports their results back
 * through a listener. Each public request method packs its arguments into a Message Bundle,
 * appends it to the pending queue and submits this Runnable to MyService. run() then takes one
 * queued message and calls the matching run method, which sends an HTTP GET through HttpHelper
 * with route fight and an action name. The run methods turn the JSON state into a code of 0 or -1,
 * keep any error text in message, and post the code and any parsed Fight data to mHandler, which
 * calls the listener on the handler's thread.
 */
package com.quasatro.api;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bean.Fight;
import com.taldelor.MyApplication;
import com.taldelor.api.TaldelorUser;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServerFight implements Runnable{
	//初始化监听侦
	OnRequestFightListener mListener;
	/**
	 * Holds a single listener: a second call replaces the first, and results that arrive while it
	 * is null are dropped by the handler.
	 */
	public void addListener(OnRequestFightListener listener){
		mListener = listener;
	}
	/**
	 * Each callback gets code 0 when the server's state was nonzero, and -1 when the state was 0
	 * or the request or parsing threw; after a -1, getMessage gives the error text.
	 */
	public interface OnRequestFightListener{
		public void GetList(int code, ArrayList<Fight> ret);
		public void SetSupport(int code, Fight ret);
		public void Save(int code);
		public void Cancel(int code);
		public void SetFight(int code);
	}
	//错误信息
	String message;
	/**
	 * Returns the text of the latest failure, taken from errorMsg or the exception message; a
	 * success does not clear it, so it can be stale when code is 0.
	 */
	public String getMessage(){
		return message;
	}
	//请求结果码
	int code;
	//处理线程消息
	private static final int GET = 0;
	private static final int SUPPORT = 1;
	private static final int SAVE = 2;
	private static final int CANCEL = 3;
	private static final int YZHAN = 4;
	/**
	 * GET5 only tags queued requests for run(); its result is posted under GET, so the handler
	 * needs no GET5 case.
	 */
	private static final int GET5 = 5;
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case GET:
				// ret is null, not an empty list, when no list entry had an id or the request
				// failed.
				if(mListener!=null)mListener.GetList(msg.getData().getInt("code"), (ArrayList<Fight>) msg.getData().getSerializable("ret"));
				break;
			case SUPPORT:
				if(mListener!=null)mListener.SetSupport(msg.getData().getInt("code"), (Fight) msg.getData().getSerializable("ret"));
				break;
			case SAVE:
				if(mListener!=null)mListener.Save(msg.getData().getInt("code"));
				break;
			case CANCEL:
				if(mListener!=null)mListener.Cancel(msg.getData().getInt("code"));
				break;
			case YZHAN: 
				if(mListener!=null)mListener.SetFight(msg.getData().getInt("code"));
				break;
			default:;
			}
		};
	};
	//获取约战列表
	public void getList(String startDate, String endDate, String state){
		// Every request queues its own tempMsg in pending, and each run() serves one of them.
		tempMsg = new Message();
		// No user is stored, so run() reads null for user and passes it on as that parameter's
		// value.
		Bundle data =new Bundle(); 
		data.putString("start", startDate);
		data.putString("end", endDate); 
		data.putString("state", state);
		tempMsg.what = GET;
		tempMsg.setData(data);
		pending.add(tempMsg);
		MyService.getInstance().submit(this);
	}
	//获取个人约战，全部
	public void getMyList(String startDate, String endDate,String username){
		// No state is stored, so run() reads null for it; the GET tag sends this request through
		// the same runGetList as getList.
		tempMsg = new Message();
		Bundle data =new Bundle(); 
		data.putString("start", startDate);
		data.putString("end", endDate); 
		data.putString("user", username); 
		tempMsg.what = GET;
		tempMsg.setData(data);
		pending.add(tempMsg);
		MyService.getInstance().submit(this);
	}
	//获取约战列表
	private void runGetList(String startDate, String endDate, String state,String username){
		// ret is created lazily on the first item that has an id, so an empty or id-less list
		// reaches GetList as null.
		ArrayList<Fight>  ret = null;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route", "fight")); 
		params.add(new BasicNameValuePair("action", "get"));
		params.add(new BasicNameValuePair("start", startDate));
		params.add(new BasicNameValuePair("end", endDate)); 
		params.add(new BasicNameValuePair("user", username));
		params.add(new BasicNameValuePair("state", state));
		// The city is read from the application-wide current city when the request runs, not when
		// it was queued.
		params.add(new BasicNameValuePair("city", MyApplication.myCurrentCity)); 
		try {
			JSONObject json = HttpHelper.httpGet(params);
			// A state of 0 means the server refused and sent errorMsg; any other value is mapped
			// to code 0.
			code = json.getInt("state");
			if(code==0){ 
				code = -1;
				message = json.getString("errorMsg"); 
			}else{
				code = 0;  
				// getJSONArray throws when list is missing, which lands in the catch and reports
				// -1.
				JSONArray jsonList =json.getJSONArray("list");  
				if(jsonList != null)
				for(int count = 0; count < jsonList.length(); count++) {
					// An element that isn't a JSON object makes this cast throw, so the whole
					// request reports -1 and the items parsed so far are discarded.
					JSONObject itemJson = (JSONObject) jsonList.opt(count);    
					// Entries that are JSON null or have a null id are skipped rather than failing
					// the request.
					if (itemJson != null && !itemJson.isNull("id")){
						Fight item = new Fight();
						item.initData(itemJson.toString());
						if (ret == null)
							ret = new ArrayList<Fight>();
						ret.add(item); 
					}					
				}
			}
		} catch (Exception e) {
			code = -1;
			message = e.getMessage();
		}
		// obtainMessage ties the message to mHandler, so sendToTarget delivers it to handleMessage
		// on the handler's thread, not this worker thread.
		Message msg = mHandler.obtainMessage(GET);
		Bundle data = new Bundle();
		data.putInt("code", code);
		data.putSerializable("ret", ret);
		msg.setData(data); 
		msg.sendToTarget();
	}
	//获取约战列表TOP5
	public void getListTop5(long id){
		tempMsg = new Message();
		Bundle data =new Bundle();  
		// The id travels as its decimal text, so 42 becomes "42".
		data.putString("id", ""+id); 
		tempMsg.what = GET5;
		tempMsg.setData(data);
		pending.add(tempMsg);
		MyService.getInstance().submit(this);
	}
	private void runGetListTop5(String id){
		ArrayList<Fight>  ret = null;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route", "fight")); 
		params.add(new BasicNameValuePair("action", "get5")); 
		params.add(new BasicNameValuePair("id", id)); 
		try {
			JSONObject json = HttpHelper.httpGet(params);
			code = json.getInt("state");
			if(code==0){ 
				code = -1;
				message = json.getString("errorMsg"); 
			}else{
				code = 0;  
				JSONArray jsonList =json.getJSONArray("list");  
				if(jsonList != null)
				for(int count = 0; count < jsonList.length(); count++) {
					JSONObject itemJson = (JSONObject) jsonList.opt(count);    
					if (itemJson != null && !itemJson.isNull("id")){
						Fight item = new Fight();
						item.initData(itemJson.toString());
						if (ret == null)
							ret = new ArrayList<Fight>();
						ret.add(item); 
					}					
				}
			}
		} catch (Exception e) {
			code = -1;
			message = e.getMessage();
		}
		// Posted under GET rather than GET5, so top-five results reach the listener through
		// GetList.
		Message msg = mHandler.obtainMessage(GET);
		Bundle data = new Bundle();
		data.putInt("code", code);
		data.putSerializable("ret", ret);
		msg.setData(data); 
		msg.sendToTarget();
	}
	// 设置支持
	public void setSupport(String id, String type){
		tempMsg = new Message();
		Bundle data =new Bundle();  
		data.putString("id", id);
		data.putString("type", type); 
		tempMsg.what = SUPPORT;
		tempMsg.setData(data);
		pending.add(tempMsg);
		MyService.getInstance().submit(this);
	}
	//设置支持
	private void runSetSupport(String id, String type){
		Fight  ret = null;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route", "fight")); 
		params.add(new BasicNameValuePair("action", "support"));
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("type", type));  
		try {
			JSONObject json = HttpHelper.httpGet(params);
			code = json.getInt("state");
			if(code==0){ 
				code = -1;
				message = json.getString("errorMsg"); 
			}else{
				code = 0;  
				JSONArray jsonList =json.getJSONArray("list");  
				if(jsonList != null)
				for(int count = 0; count < jsonList.length(); count++) {
					JSONObject itemJson = (JSONObject) jsonList.opt(count);    
					// Only one Fight is reported: each qualifying item replaces ret, so if three
					// items have ids, the third one is sent.
					if (itemJson != null && !itemJson.isNull("id")){
						ret = new Fight(); 
						ret.initData(itemJson.toString()); 
					}					
				}
			}
		} catch (Exception e) {
			code = -1;
			message = e.getMessage();
		}
		// ret stays null when the list had no item with an id, even though code is 0.
		Message msg = mHandler.obtainMessage(SUPPORT);
		Bundle data = new Bundle();
		data.putInt("code", code);
		data.putSerializable("ret", ret);
		msg.setData(data);
		msg.sendToTarget();
	}
	//保存约战
	public void saveFight(String team, String groupId, String tClass, String place,String placeId, String date,String time, String timeId, String remark,TaldelorUser user){
		tempMsg = new Message();
		Bundle data =new Bundle();  
		data.putString("gid", groupId);
		data.putString("tclass", tClass);
		data.putString("t", time);
		data.putString("tid", timeId);
		data.putString("p", place);
		data.putString("pid", placeId);
		data.putString("date", date);
		data.putString("remark", remark);
		// user must be non-null, because its name is read here on the calling thread before
		// anything is queued.
		data.putString("user", user.getName());
		tempMsg.what = SAVE;
		tempMsg.setData(data);
		pending.add(tempMsg);
		MyService.getInstance().submit(this);
	}
	/**
	 * Only the code is reported; nothing in the response beyond state and errorMsg is read.
	 */
	private void runSave(String groupId, String tClass, String place,String placeId, String date,String time, String timeId, String remark,String user){
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route", "fight")); 
		params.add(new BasicNameValuePair("action", "save"));  
		params.add(new BasicNameValuePair("gid", groupId));
		params.add(new BasicNameValuePair("tclass", tClass));
		params.add(new BasicNameValuePair("t", time));
		params.add(new BasicNameValuePair("tid", timeId));
		params.add(new BasicNameValuePair("p", place));
		params.add(new BasicNameValuePair("pid", placeId));
		params.add(new BasicNameValuePair("date", date));
		params.add(new BasicNameValuePair("remark", remark));
		params.add(new BasicNameValuePair("user", user)); 
		try {
			JSONObject json = HttpHelper.httpGet(params);
			code = json.getInt("state");
			if(code==0){ 
				code = -1;
				message = json.getString("errorMsg"); 
			}else code = 0;   
		} catch (Exception e) {
			code = -1;
			message = e.getMessage();
		}
		Message msg = mHandler.obtainMessage(SAVE);
		Bundle data = new Bundle();
		data.putInt("code", code);
		msg.setData(data); 
		msg.sendToTarget();
	}
	
	//取消约战
	public void cancel(int id){
		tempMsg = new Message();
		Bundle data =new Bundle();  
		// The int id is queued as decimal text, because run() reads every value back with
		// getString.
		data.putString("id", id+"");
		tempMsg.what = CANCEL;
		tempMsg.setData(data);
		pending.add(tempMsg);
		MyService.getInstance().submit(this);
	}
	//取消约战
	private void runCancel(String id){
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route", "fight")); 
		params.add(new BasicNameValuePair("action", "cancel"));  
		params.add(new BasicNameValuePair("id", id));
		try {
			JSONObject json = HttpHelper.httpGet(params);
			code = json.getInt("state");
			if(code==0){ 
				code = -1;
				message = json.getString("errorMsg"); 
			}else code = 0;   
		} catch (Exception e) {
			code = -1;
			message = e.getMessage();
		}
		Message msg = mHandler.obtainMessage(CANCEL);
		Bundle data = new Bundle();
		data.putInt("code", code);
		msg.setData(data); 
		msg.sendToTarget();
	} 
	// 约战
	public void Yz(String id,String name,String gid){
		tempMsg = new Message();
		Bundle data =new Bundle();  
		// Concatenating with "" turns a null argument into the text "null" rather than a null
		// value.
		data.putString("id", id+"");
		data.putString("name", name+"");
		data.putString("gid", gid+"");
		tempMsg.what = YZHAN;
		tempMsg.setData(data);
		pending.add(tempMsg);
		MyService.getInstance().submit(this);
	}
	// 约战
	private void runYz(String id,String name,String gid){
		// gid is added before id and name, but the parameters are named, so their order here does
		// not change the values.
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route", "fight")); 
		params.add(new BasicNameValuePair("action", "yz"));  
		params.add(new BasicNameValuePair("gid", gid));  
		params.add(new BasicNameValuePair("id", id));
		params.add(new BasicNameValuePair("name", name));
		try {
			JSONObject json = HttpHelper.httpGet(params);
			code = json.getInt("state");
			if(code==0){ 
				code = -1;
				message = json.getString("errorMsg"); 
			}else code = 0;   
		} catch (Exception e) {
			code = -1;
			message = e.getMessage();
		}
		// Only the code goes back through SetFight; no Fight data is parsed from the reply.
		Message msg = mHandler.obtainMessage(YZHAN);
		Bundle data = new Bundle();
		data.putInt("code", code);
		msg.setData(data); 
		msg.sendToTarget();
	}

	Message tempMsg;
	// The requests submitted and not yet taken by run(), one per submit.
	Queue<Message> pending = new ConcurrentLinkedQueue<Message>();
	@Override
	public void run() {  
		// Each run takes the oldest queued message, which need not be the one queued by the submit
		// that started it; poll returns null on an empty queue, so a run must never outnumber the
		// queued requests.
		Message tempMsg = pending.poll();
		// A what value with no case falls to default, and then no request is sent and no callback
		// fires.
		switch (tempMsg.what) {
		case GET:
			runGetList(tempMsg.getData().getString("start"), tempMsg.getData().getString("end"),tempMsg.getData().getString("state"),tempMsg.getData().getString("user"));
			break;
		case SUPPORT:
			runSetSupport(tempMsg.getData().getString("id"), tempMsg.getData().getString("type"));
			break;
		case SAVE: 
			// The values are read back in runSave's parameter order, which differs from the order
			// saveFight stored them, so the keys, not positions, must match.
			runSave(tempMsg.getData().getString("gid"),tempMsg.getData().getString("tclass"),tempMsg.getData().getString("p"),tempMsg.getData().getString("pid"),tempMsg.getData().getString("date"),tempMsg.getData().getString("t"),tempMsg.getData().getString("tid"),tempMsg.getData().getString("remark"),tempMsg.getData().getString("user"));
			break;	
		case CANCEL: 
			runCancel(tempMsg.getData().getString("id"));
			break;	
		case YZHAN: 
			runYz(tempMsg.getData().getString("id"),tempMsg.getData().getString("name"),tempMsg.getData().getString("gid"));
			break;	
		case GET5:
			runGetListTop5(tempMsg.getData().getString("id"));
			break;
		default:break;
		}
	}
}
