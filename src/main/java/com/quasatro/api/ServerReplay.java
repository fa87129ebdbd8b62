/*
 * Sends comment requests for news items or discussions over HTTP and hands the results to a
 * listener on the thread that created the object. Each public request method fills the shared
 * tempMsg field with a Bundle of parameters and a request code, then submits this object to
 * MyService. When run executes, it reads tempMsg and calls the matching run* method, which calls
 * HttpHelper.httpGet and maps the reply to a success or failure code. That method posts a Message
 * to mHandler, whose handleMessage unpacks it and calls the listener callback for that code.
 * Because tempMsg is a single field, run carries out whichever request was set last before it
 * executes.
 */
package com.quasatro.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.quasatro.api.ServerSituation.State;
import com.bean.Replay;
import com.taldelor.api.TaldelorUser;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServerReplay implements Runnable {
	/**
	 * Request kinds. Each value is used twice: as tempMsg.what to pick the work in run, and as the
	 * what of the result message to pick the callback in handleMessage.
	 */
	private static final int GET = 0;
	private static final int GET_LAST = 1;
	private static final int REPLAY = 2;
	private static final int GOOD = 3;
	private static final int DELETE = 4;
	private static final int COMPLAIN = 5;

	/**
	 * Result of the most recent request. It is -1 before any request, then the State.SUCCESS or
	 * State.FAIL value once a run* method finishes, and each request overwrites it.
	 */
	int code = -1;
	/**
	 * Error text from the most recent failure, either the server's errorMsg or the exception's
	 * message; a later success leaves it unchanged.
	 */
	String message;
	/**
	 * Pending request built by a public request method and read by run; each new request replaces
	 * it.
	 */
	Message tempMsg;
	OnRequestReplayListener mListener;

	/**
	 * Created without a Looper argument, so it binds to the Looper of the thread that constructs
	 * this object, and listener callbacks run on that thread rather than on the worker that made
	 * the HTTP call.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ServerReplay.GET:
				// If no listener has been set, the result is dropped without notice.
				if (mListener != null) {
					mListener.OnGetList(msg.getData().getInt("code"),
							msg.getData().getInt("max"),
							msg.getData().getInt("min"),
							msg.getData().getInt("count"),
							(ArrayList<Replay>) msg.getData().getSerializable(
									"ret"));
				}
				break;
			// Older-page results reach the same OnGetList callback as GET, so the callback alone
			// does not tell the listener which request produced them.
			case ServerReplay.GET_LAST:
				if (mListener != null) {
					mListener.OnGetList(msg.getData().getInt("code"),
							msg.getData().getInt("max"),
							msg.getData().getInt("min"),
							msg.getData().getInt("count"),
							(ArrayList<Replay>) msg.getData().getSerializable(
									"ret"));
				}
				break;
			case ServerReplay.REPLAY:
				if (mListener != null) {
					mListener.OnReplay(msg.getData().getInt("code"),
							(ArrayList<Replay>) msg.getData().getSerializable(
									"ret"));
				}
				break;
			case ServerReplay.GOOD:
				if (mListener != null) {
					// count was stored with putSerializable as a boxed Integer, which getInt reads
					// back the same way as a value stored with putInt.
					mListener.OnSetGood(msg.getData().getInt("code"),
							msg.getData().getInt("id"),
							msg.getData().getInt("count"));
				}
				break;
			case ServerReplay.DELETE:
				if (mListener != null) {
					mListener.OnDeleteReplay(msg.getData().getInt("code"), msg
							.getData().getInt("id"));
				}
				break;
			case ServerReplay.COMPLAIN:
				if (mListener != null) {
					mListener.OnComplain(msg.getData().getInt("code"));
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Returns the error text of the latest failed request; it only describes the current result
	 * when a callback reports the FAIL code.
	 */
	public String getMessage() {
		return message;
	}

	public interface OnRequestReplayListener {
		void OnGetList(int code, int max, int min, int count,
				ArrayList<Replay> ret);

		void OnReplay(int code, ArrayList<Replay> ret);

		void OnGetModel(int code, Replay ret);

		void OnSetGood(int code, int id, int count);

		void OnDeleteReplay(int code, int id);

		void OnComplain(int code);
	}

	/**
	 * 添加请求回复信息的事件
	 * 
	 * @param listener
	 *            回复信息回调函数
	 */
	public void addListener(OnRequestReplayListener listener) {
		// Replaces any earlier listener; only one is held at a time.
		mListener = listener;
	}

	/**
	 * 获取评论列表
	 * 
	 * @param type
	 *            评论的类型
	 * @param pid
	 *            挂接资源的编号.资讯编号或讨论编号
	 * @param id
	 *            结果集合的最小编号
	 */
	public void getList(ReplayType type, int pid, int id) {
		tempMsg = new Message();
		Bundle data = new Bundle();
		// id goes out as mid, the page boundary, and pid goes out as nid, the news item or
		// discussion; runGetList sends them under those names. A NEWS type selects the route
		// news_replay, and any other value selects discuss_replay.
		data.putString("mid", String.valueOf(id));
		data.putString("nid", String.valueOf(pid));
		data.putString("route",
				type == ReplayType.NEWS ? "news_replay" : "discuss_replay");
		tempMsg.setData(data);
		tempMsg.what = GET;
		MyService.getInstance().submit(this);
	}

	/**
	 * 获取较早的评论列表
	 * 
	 * @param type
	 *            评论的类型
	 * @param pid
	 *            挂接资源的编号.资讯编号或讨论编号
	 * @param id
	 *            结果集合的最大编号
	 * 
	 */
	public void getLastList(ReplayType type, int pid, int id) {
		tempMsg = new Message();
		Bundle data = new Bundle();
		data.putString("mid", String.valueOf(id));
		data.putString("nid", String.valueOf(pid));
		data.putString("route",
				type == ReplayType.NEWS ? "news_replay" : "discuss_replay");
		tempMsg.setData(data);
		// Only the request code differs from getList; run turns GET_LAST into the action getlast
		// instead of getlist.
		tempMsg.what = GET_LAST;
		MyService.getInstance().submit(this);
	}

	/**
	 * 回复评论
	 * 
	 * @param type
	 *            评论的类型
	 * @param editContent
	 *            回复的内容
	 * @param replayid
	 *            评论回复的评论编号
	 * @param pid
	 *            挂接资源的编号.资讯编号或讨论编号
	 * @param u
	 *            回复人的用戶
	 */
	public void replay(ReplayType type, String editContent, int replayid, String pid, TaldelorUser u) {
		tempMsg = new Message();
		Bundle data = new Bundle();
		data.putString("text", editContent);
		// u is read here on the calling thread, so a null user throws before any request is
		// queued.
		data.putString("name", u.getName());
		data.putString("nick", u.getNickname());
		// A negative replayid means a top-level comment and sends an empty pid; for example, -1
		// gives "" while 12 gives "12".
		data.putString("pid", replayid >= 0?String.valueOf(replayid):"");
		data.putString("nid", pid);
		data.putString("route",
				type == ReplayType.NEWS ? "news_replay" : "discuss_replay");
		tempMsg.setData(data);
		tempMsg.what = REPLAY;
		MyService.getInstance().submit(this);
	}

	/**
	 * 给评论点赞
	 * 
	 * @param type
	 *            评论的类型
	 * @param pid
	 *            被点赞的评论编号
	 * @param u
	 *            点赞的用户
	 */
	public void good(ReplayType type, String pid, TaldelorUser u) {
		tempMsg = new Message();
		Bundle data = new Bundle();
		data.putString("name", u.getName());
		// The comment id travels under the Bundle key nid and leaves as the request parameter rid
		// in runGood.
		data.putString("nid", pid);
		data.putString("route",
				type == ReplayType.NEWS ? "news_replay" : "discuss_replay");
		tempMsg.setData(data);
		tempMsg.what = GOOD;
		MyService.getInstance().submit(this);
	}

	private void runGood(String route, String name, String rid) {
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route", route));
		params.add(new BasicNameValuePair("action", "good"));
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("rid", rid));
		// These stay 0 unless the server reports success, so a failure callback carries id 0 and
		// count 0.
		int retRid = 0;
		int count = 0;
		try {
			JSONObject json = HttpHelper.httpGet(params);

			// A state of 0 is failure, and any other value counts as success. Any exception here,
			// including a missing key, ends in the catch block as FAIL.
			this.code = json.getInt("state");
			if (this.code == 0) {
				this.code = State.FAIL.getValue();
				this.message = json.getString("errorMsg");
			} else {
				this.code = State.SUCCESS.getValue();
				retRid = json.getInt("id");
				count = json.getInt("count");
			}
		} catch (Exception e) {
			this.code = State.FAIL.getValue();
			this.message = e.getMessage();
		}

		// obtainMessage targets mHandler, so sendToTarget hands the result to the handler's
		// thread.
		Message msg = mHandler.obtainMessage(ServerReplay.GOOD);
		Bundle data = new Bundle();
		data.putInt("code", this.code);
		data.putInt("id", retRid);
		data.putSerializable("count", count);
		msg.setData(data);
		msg.sendToTarget();
	}

	private void runReplay(String route, String text, String name, String nick,
			String pid, String newsid) {
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route", route));
		params.add(new BasicNameValuePair("action", "replay"));
		params.add(new BasicNameValuePair("text", text));
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("nick", nick));
		params.add(new BasicNameValuePair("pid", pid));
		params.add(new BasicNameValuePair("nid", newsid));
		ArrayList<Replay> ret = null; 
		try {
			JSONObject json = HttpHelper.httpGet(params);

			this.code = json.getInt("state");
			if (this.code == 0) {
				this.code = State.FAIL.getValue();
				this.message = json.getString("errorMsg");
			} else {
				this.code = State.SUCCESS.getValue();
			}
		} catch (Exception e) {
			this.code = State.FAIL.getValue();
			this.message = e.getMessage();
		}

		Message msg = mHandler.obtainMessage(ServerReplay.REPLAY);
		Bundle data = new Bundle();
		data.putInt("code", this.code);
		data.putSerializable("ret", ret);
		msg.setData(data);
		msg.sendToTarget();
	}

	private void runGetList(String action, String route, String mid, String pid) {
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route", route));
		params.add(new BasicNameValuePair("action", action));
		params.add(new BasicNameValuePair("mid", mid));
		params.add(new BasicNameValuePair("nid", pid));
		ArrayList<Replay> ret = null;
		// Defaults sent on failure are min 0, max 0 and count -1; count also stays -1 when a
		// successful reply has no replaycount.
		int Min = 0;
		int Max = 0;
		int rCount = -1;
		try {
			JSONObject json = HttpHelper.httpGet(params);

			this.code = json.getInt("state");
			if (this.code == 0) {
				this.code = State.FAIL.getValue();
				this.message = json.getString("errorMsg");
			} else {
				this.code = State.SUCCESS.getValue();
				Min = json.getInt("minId");
				Max = json.getInt("maxId");
				if(json.has("replaycount"))
					rCount = json.getInt("replaycount");
				// getJSONArray throws when list is missing, which turns the already-set SUCCESS
				// into FAIL, while the min and max values read above are still sent.
				JSONArray jsonList = json.getJSONArray("list");
				if (jsonList != null) {
					for (int i = 0; i < jsonList.length(); i++) {
						// An entry that is not an object makes the cast throw and fails the whole
						// request. Null entries, and objects whose id is null or absent, are
						// skipped.
						JSONObject itemJson = (JSONObject) jsonList
								.opt(i);
						if (itemJson != null) {
							if (!itemJson.isNull("id")) {
								Replay item = new Replay();
								item.initData(itemJson.toString());
								// The list is created lazily, so when no entry qualifies, ret
								// stays null rather than empty and the callback receives null.
								if (ret == null) {
									ret = new ArrayList<Replay>();
								}
								ret.add(item);
							}
						}
					}

				}
			}
		} catch (Exception e) {
			this.code = State.FAIL.getValue();
			this.message = e.getMessage();
		}
		Message msg = null;
		// Any action other than getlist is reported as GET_LAST.
		if (action.equals("getlist"))
			msg = mHandler.obtainMessage(ServerReplay.GET);
		else
			msg = mHandler.obtainMessage(ServerReplay.GET_LAST);
		Bundle data = new Bundle();
		data.putInt("code", this.code);
		data.putInt("max", Max);
		data.putInt("min", Min);
		data.putInt("count", rCount);
		data.putSerializable("ret", ret);
		msg.setData(data);
		msg.sendToTarget();
	}

	private void runDelete(String route, int id) {
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route", route));
		params.add(new BasicNameValuePair("action", "delete"));
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		try {
			JSONObject json = HttpHelper.httpGet(params);

			this.code = json.getInt("state");
			if (this.code == 0) {
				this.code = State.FAIL.getValue();
				this.message = json.getString("errorMsg");
			} else {
				this.code = State.SUCCESS.getValue();
			}
		} catch (Exception e) {
			this.code = State.FAIL.getValue();
			this.message = e.getMessage();
		}
		Message msg = mHandler.obtainMessage(ServerReplay.DELETE);
		Bundle data = new Bundle();
		data.putInt("code", this.code);
		// The id sent back is the one requested, whether or not the delete succeeded.
		data.putInt("id", id);
		msg.setData(data);
		msg.sendToTarget();
	}

	private void runComplain(String route, int id, String user, String reason) {
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route", route));
		params.add(new BasicNameValuePair("action", "complain"));
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		params.add(new BasicNameValuePair("user", user));
		params.add(new BasicNameValuePair("reason", reason));

		try {
			JSONObject json = HttpHelper.httpGet(params);

			this.code = json.getInt("state");
			if (this.code == 0) {
				this.code = State.FAIL.getValue();
				this.message = json.getString("errorMsg");
			} else {
				this.code = State.SUCCESS.getValue();
			}
		} catch (Exception e) {
			this.code = State.FAIL.getValue();
			this.message = e.getMessage();
		}
		Message msg = mHandler.obtainMessage(ServerReplay.COMPLAIN);
		Bundle data = new Bundle();
		data.putInt("code", this.code);
		msg.setData(data);
		msg.sendToTarget();
	}

	@Override
	public void run() {
		// There is no default branch, so an unknown request code does nothing and no callback
		// fires.
		switch (tempMsg.what) {
		case GET:
			runGetList("getlist", tempMsg.getData().getString("route"),
					tempMsg.getData().getString("mid"), tempMsg.getData()
							.getString("nid"));
			break;
		case GET_LAST:
			runGetList("getlast", tempMsg.getData().getString("route"),
					tempMsg.getData().getString("mid"), tempMsg.getData()
							.getString("nid"));
			break;
		case REPLAY:
			runReplay(tempMsg.getData().getString("route"), tempMsg.getData()
					.getString("text"), tempMsg.getData().getString("name"),
					tempMsg.getData().getString("nick"), tempMsg.getData()
							.getString("pid"), tempMsg.getData()
							.getString("nid"));
			break;
		case GOOD:
			runGood(tempMsg.getData().getString("route"), tempMsg.getData()
					.getString("name"), tempMsg.getData().getString("nid"));
			break;
		case DELETE:
			// delete and complain store id with putInt, so it is read back with getInt, unlike the
			// string ids of the other requests.
			runDelete(tempMsg.getData().getString("route"),
					tempMsg.getData().getInt("id"));
			break;
		case COMPLAIN:
			runComplain(tempMsg.getData().getString("route"), tempMsg.getData()
					.getInt("id"), tempMsg.getData().getString("user"),
					tempMsg.getData().getString("reason"));
			break;
		}
	}

	/**
	 * Selects the server route: in every request method, NEWS maps to news_replay and DISCUSS to
	 * discuss_replay.
	 */
	public enum ReplayType {
		NEWS, DISCUSS
	}

	public void delete(ReplayType type, int id) {
		tempMsg = new Message();
		Bundle data = new Bundle();
		data.putInt("id", id);
		data.putString("route",
				type == ReplayType.NEWS ? "news_replay" : "discuss_replay");

		tempMsg.setData(data);
		tempMsg.what = DELETE;
		MyService.getInstance().submit(this);
	}

	/**
	 * user and reason are forwarded unchanged as request parameters; runComplain reports only the
	 * result code back to the listener.
	 */
	public void complain(ReplayType type, int id, String user, String reason) {
		tempMsg = new Message();
		Bundle data = new Bundle();
		data.putInt("id", id);
		data.putString("user", user);
		data.putString("reason", reason);
		data.putString("route",
				type == ReplayType.NEWS ? "news_replay" : "discuss_replay");

		tempMsg.setData(data);
		tempMsg.what = COMPLAIN;
		MyService.getInstance().submit(this);
	}
}
