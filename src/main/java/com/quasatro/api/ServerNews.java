/*
 * Fetches news lists and single news items from a server, reports clicks, and passes results to
 * one registered listener. Each public method stores its arguments in the Bundle of tempMsg with a
 * what code and submits this object to MyService. run() dispatches on that code to a private run
 * method, which calls HttpHelper.httpGet with route news and an action name. Result methods post a
 * status code, id bounds and parsed News through mHandler, whose handleMessage calls the listener;
 * runClick posts nothing. tempMsg, code and message are shared fields, so only the latest request
 * issued on an instance is kept.
 */
package com.quasatro.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bean.News;
import com.bean.Replay;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServerNews implements Runnable {
	/**
	 * Request codes held in tempMsg.what, and reused by the run methods as result message codes.
	 */
	private static final int GET = 0;
	private static final int GET_LAST = 1;
	private static final int CLICK = 2;
	private static final int GET_MATCH_NEWS = 3;
	private static final int GET_MODEL = 4;

	public interface OnRequestNewsListener {
		public void OnGetReplay(int code, int max, int min, ArrayList<Replay> replay);

		public void OnGetList(int code, int max, int min, ArrayList<News> news, ArrayList<News> update);

		public void OnReplay(int code);

		public void OnGood(int code);
		
		public void OnGetModel(int code, News news);
	}

	OnRequestNewsListener mListener;

	/**
	 * Only one listener is kept; a later call replaces it.
	 */
	public void addListener(OnRequestNewsListener listener) {
		this.mListener = listener;
	}

	/**
	 * Last error text and status, written by the run methods on the worker thread. code holds a
	 * ServerSituation.State value.
	 */
	String message;
	int code;
	Message tempMsg;

	/**
	 * minId goes out as mid and uId as pid. mmid is unset, so runGetList sends it as null; for
	 * example, getList(120, u) sends mid 120 with no mmid.
	 */
	public void getList(int minId,String uId) {
		tempMsg = new Message();
		Bundle data = new Bundle();
		data.putString("mid", minId + "");
		data.putString("pid", uId);
		tempMsg.setData(data);
		tempMsg.what = GET;
		MyService.getInstance().submit(this);
	}

	/**
	 * Sends maxId as mid and minId as mmid; for example, getLastList(300, 120, u) gives mid 300
	 * and mmid 120.
	 */
	public void getLastList(int maxId, int minId,String uId) {
		tempMsg = new Message();
		Bundle data = new Bundle();
		data.putString("mid", maxId + "");
		data.putString("mmid", minId + "");
		data.putString("pid", uId);
		tempMsg.setData(data);
		tempMsg.what = GET_LAST;
		MyService.getInstance().submit(this);
	}

	/**
	 * action is getlist or getlast, chosen in run(). On a nonzero state it reads minId and maxId,
	 * builds ret from list entries that have an id via initData, and builds update from the
	 * optional items array via initDataForCount. Each list stays null until its first kept entry.
	 */
	private void runGetList(String action, String mid, String mmid,String pid) {
		int Min = 0, Max = 0;
		ArrayList<News> ret = null;
		ArrayList<News> update = null;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route", "news"));
		params.add(new BasicNameValuePair("action", action));
		params.add(new BasicNameValuePair("mid", mid));
		params.add(new BasicNameValuePair("mmid", mmid));
		params.add(new BasicNameValuePair("pid", pid));

		try {
			JSONObject json = HttpHelper.httpGet(params);
			code = json.getInt("state");
			if (code == 0) {
				code = ServerSituation.State.FAIL.getValue();
				message = json.getString("errorMsg");
			} else {
				code = ServerSituation.State.SUCCESS.getValue();
				Min = json.getInt("minId");
				Max = json.getInt("maxId");
				JSONArray jsonArray = json.getJSONArray("list");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
						if (jsonObj == null || jsonObj.isNull("id"))
							continue;

						News news = new News();
						news.initData(jsonObj.toString());
						if (ret == null)
							ret = new ArrayList<News>();
						ret.add(news);
					}
				}
				// items may be absent, and then update stays null.
				if (json.has("items")) {
					JSONArray jArray = json.getJSONArray("items");
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jsonObj = (JSONObject) jArray.opt(i);
						if (jsonObj == null || jsonObj.isNull("id"))
							continue;

						News news = new News();
						news.initDataForCount(jsonObj.toString());
						if (update == null)
							update = new ArrayList<News>();
						update.add(news);
					}
				}
			}
		} catch (Exception e) {
			// Max and Min default to 0. Values read before the exception are still sent; for
			// example, minId is kept when maxId is missing.
			code = ServerSituation.State.FAIL.getValue();
			message = e.getMessage();
		}

		// Tagged GET for both getlist and getlast, so both arrive through the GET branch of
		// handleMessage.
		Message msg = mHandler.obtainMessage(GET);
		Bundle b = new Bundle();
		b.putInt("code", code);
		b.putInt("max", Max);
		b.putInt("min", Min);
		b.putSerializable("ret", ret);
		b.putSerializable("update", update);
		msg.setData(b);
		msg.sendToTarget();
	}
	/**
	 * Reports a click on news item id; no result reaches the listener.
	 */
	public void Click(String id ) {
		tempMsg = new Message();
		Bundle data = new Bundle();
		data.putString("id",id);
		tempMsg.setData(data);
		tempMsg.what = CLICK;
		MyService.getInstance().submit(this);
	}
	/**
	 * mId is sent under the mid parameter.
	 */
	public void getMatchNews(String mId) {
		tempMsg = new Message();
		Bundle data = new Bundle();
		data.putString("id",mId);
		tempMsg.setData(data);
		tempMsg.what = GET_MATCH_NEWS;
		MyService.getInstance().submit(this);
	}

	/**
	 * Same parsing as runGetList but without the items array, so the handler passes null for
	 * update.
	 */
	private void runGetMatchNews(String id) {
		int Min = 0, Max = 0;
		ArrayList<News> ret = null;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route", "news"));
		params.add(new BasicNameValuePair("action", "get_match_news"));
		params.add(new BasicNameValuePair("mid", id));

		try {
			JSONObject json = HttpHelper.httpGet(params);
			code = json.getInt("state");
			if (code == 0) {
				code = ServerSituation.State.FAIL.getValue();
				message = json.getString("errorMsg");
			} else {
				code = ServerSituation.State.SUCCESS.getValue();
				Min = json.getInt("minId");
				Max = json.getInt("maxId");
				JSONArray jsonArray = json.getJSONArray("list");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
						if (jsonObj == null || jsonObj.isNull("id"))
							continue;

						News news = new News();
						news.initData(jsonObj.toString());
						if (ret == null)
							ret = new ArrayList<News>();
						ret.add(news);
					}
				}
			}
		} catch (Exception e) {
			code = ServerSituation.State.FAIL.getValue();
			message = e.getMessage();
		}

		Message msg = mHandler.obtainMessage(GET_MATCH_NEWS);
		Bundle b = new Bundle();
		b.putInt("code", code);
		b.putInt("max", Max);
		b.putInt("min", Min);
		b.putSerializable("ret", ret);
		msg.setData(b);
		msg.sendToTarget();
	}
	/**
	 * Only sets code and message. No message is posted, and the CLICK branch of handleMessage does
	 * nothing.
	 */
	private void runClick(String id) {

		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route", "news"));
		params.add(new BasicNameValuePair("action", "click"));
		params.add(new BasicNameValuePair("id", id));
		try {
			JSONObject json = HttpHelper.httpGet(params);
			code = json.getInt("state");
			if (code == 0) {
				code = ServerSituation.State.FAIL.getValue();
				message = json.getString("errorMsg");
			} else {
				code = ServerSituation.State.SUCCESS.getValue();
			}
		} catch (Exception e) {
			code = ServerSituation.State.FAIL.getValue();
			message = e.getMessage();
		}

	}
	
	/**
	 * newsid is sent as a string under id.
	 */
	public void getNews(int newsid){
		tempMsg = new Message();
		Bundle data = new Bundle();

		data.putString("id", newsid + "");
		tempMsg.setData(data);
		tempMsg.what = GET_MODEL;
		MyService.getInstance().submit(this);
	}

	/**
	 * Here list is a single object, parsed into one News; ret stays null on failure.
	 */
	private void runGetModel(String id) {
		
		News ret=null;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route", "news"));
		params.add(new BasicNameValuePair("action", "get_model"));
		params.add(new BasicNameValuePair("id", id));

		try {
			JSONObject json = HttpHelper.httpGet(params);
			code = json.getInt("state");
			if (code == 0) {
				code = ServerSituation.State.FAIL.getValue();
				message = json.getString("errorMsg");
			} else {
				code = ServerSituation.State.SUCCESS.getValue();		
				ret=new News();
				ret.initData(json.getJSONObject("list").toString());
			}
		} catch (Exception e) {
			code = ServerSituation.State.FAIL.getValue();
			message = e.getMessage();
		}

		Message msg = mHandler.obtainMessage(GET_MODEL);
		Bundle b = new Bundle();
		b.putInt("code", code);
		b.putSerializable("ret", ret);
		msg.setData(b);
		msg.sendToTarget();
	}

	/**
	 * Bound to the Looper of the thread that constructs this object, so callbacks run there rather
	 * than on the worker thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET:
				if (mListener != null)
					mListener.OnGetList(msg.getData().getInt("code"), msg.getData().getInt("max"),
							msg.getData().getInt("min"), (ArrayList<News>) msg.getData().getSerializable("ret"),
							(ArrayList<News>) msg.getData().getSerializable("update"));
				break;
			case GET_LAST:
				if (mListener != null)
					mListener.OnGetList(msg.getData().getInt("code"), msg.getData().getInt("max"),
							msg.getData().getInt("min"), (ArrayList<News>) msg.getData().getSerializable("ret"),
							(ArrayList<News>) msg.getData().getSerializable("update"));
				break;
			case CLICK:
				break;
			case GET_MATCH_NEWS:
				if (mListener != null)
					mListener.OnGetList(msg.getData().getInt("code"), msg.getData().getInt("max"),
							msg.getData().getInt("min"), (ArrayList<News>) msg.getData().getSerializable("ret"), null);
				break;
			case GET_MODEL:
				if(mListener!=null)
					mListener.OnGetModel(msg.getData().getInt("code"), (News) msg.getData().getSerializable("ret"));
			default:
				break;
			}
		};
	};

	/**
	 * Reads tempMsg when the executor runs this object, so it serves whatever request was set
	 * last.
	 */
	@Override
	public void run() {
		switch (tempMsg.what) {
		case GET:
			runGetList("getlist", tempMsg.getData().getString("mid"), tempMsg.getData().getString("mmid"),tempMsg.getData().getString("pid"));
			break;
		case GET_LAST:
			runGetList("getlast", tempMsg.getData().getString("mid"), tempMsg.getData().getString("mmid"),tempMsg.getData().getString("pid"));
			break;
		case CLICK:
			runClick(tempMsg.getData().getString("id"));
			break;
		case GET_MATCH_NEWS:
			runGetMatchNews(tempMsg.getData().getString("id"));
			break;
		case GET_MODEL:
			runGetModel(tempMsg.getData().getString("id"));
			break;
		default:
			break;
		}
	}
}
