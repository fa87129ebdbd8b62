/*
 * Fetches match, season, ranking, team and player data from a remote JSON endpoint on a worker
 * thread and hands the parsed beans back to one listener on the handler's thread. A caller first
 * calls one of the public get methods, which only records a request code and its string parameters
 * in the msg field. The caller then runs the object. run dispatches on that code to a private
 * worker, which calls HttpHelper.httpGet with route match and an action name. The worker maps the
 * reply's state to code 0 or -1, builds beans from the list entries, and posts code, result and
 * any extra int through mHandler, whose handleMessage calls the listener method for that request
 * type. The msg, code and message fields are shared by every request made on one instance, so each
 * run needs a get call before it.
 */
package com.quasatro.api;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bean.BallTeam;
import com.bean.Match;
import com.bean.MatchEvent;
import com.bean.MatchLive;
import com.bean.MatchLocalPlayer;
import com.bean.MatchPlayer;
import com.bean.MatchPlayerData;
import com.bean.MatchSeason;
import com.bean.MatchStage;
import com.bean.MatchStageItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Runnable so the blocking network call can be given to a thread; one instance holds at
 * most one pending request at a time, and each get call replaces it.
 */
public class ServerMatch implements Runnable {
	/**
	 * Pending request written by the last get call: what holds the request code and the Bundle
	 * holds its string parameters. run reads it. With no prior get call it is null, and the
	 * resulting exception is swallowed in run, so no callback fires.
	 */
	Message msg;
	/**
	 * Text of the latest failure, either the server's errorMsg or an exception message. Only
	 * failure paths assign it, so after a success it still holds an earlier failure or null.
	 */
	String message;
	/**
	 * The single receiver of results; addListener replaces it, and while it is null every reply
	 * reaching handleMessage is dropped.
	 */
	private OnRequestMatchListener mListener;
	/**
	 * Request codes. Each value is both the what set by a get method and the what of the reply
	 * posted to mHandler, so one value selects the worker in run and the callback in
	 * handleMessage. Values must stay distinct.
	 */
	private static final int GET_STAGE_ITEM = 0;
	private static final int GET_MATCH = 1;
	private static final int GET_RANKING = 2;
	private static final int GET_SEASON = 3;
	private static final int GET_GAOL = 4;
	private static final int GET_ASSIST = 5;
	private static final int GET_BALLMATCH = 6;
	private static final int GET_EVENT=7;
	private static final int GET_MATCH_PLAYER=8;
	private static final int GET_MATCH_LIVE=9;
	private static final int GET_PLAY_TEAM=10;
	private static final int GET_ALL_MATCH=11;
	private static final int GET_PLAYER=12;       //获取所及球员
	private static final int GET_PLAYER_INFO=13;  //获取单人信息
	private static final int GET_PLAYER_DATA=14;  //根据条件获取球员信息
	/**
	 * Result of the latest worker, set to 0 when state was nonzero and parsing finished, or -1
	 * when state was 0 or an exception occurred. Workers copy it into the reply Bundle, and
	 * callbacks read that copy rather than this field.
	 */
	int code;

	/**
	 * Built with the no-argument Handler constructor, so it delivers to the Looper of the thread
	 * that constructs ServerMatch; constructing an instance on a thread without a Looper throws.
	 * The anonymous class keeps a reference to this instance, which is what the lint suppression
	 * silences.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			// Unpacks the reply Bundle. code is always present. ret is an ArrayList or a single
			// bean and can be null. Ranking and stage item replies also carry an extra int.
			switch (msg.what) {
			// Stage item replies also carry id, which is the cid value read from the server, or -1
			// when it was never read.
			case GET_STAGE_ITEM:
				if (mListener != null) {
					mListener.OnGetStageItem(
							msg.getData().getInt("code"),
							msg.getData().getInt("id"),
							(ArrayList<MatchStageItem>) msg.getData()
									.getSerializable("ret"));
				}
				break;
			case GET_MATCH:
				if (mListener != null) {
					mListener.OnGetMatch(
							msg.getData().getInt("code"),
							(ArrayList<Match>) msg.getData().getSerializable(
									"ret"));
				}
				break;
			// Ranking replies carry dp, which is 0 unless the server's reply supplied it.
			case GET_RANKING:
				if (mListener != null) {
					mListener.OnGetScoreList(
							msg.getData().getInt("code"),
							msg.getData().getInt("dp"),
							(ArrayList<MatchStage>) msg.getData().getSerializable(
									"ret"));
				}
				break;
			case GET_SEASON:
				if (mListener != null) {
					mListener.OnGetSeason(
							msg.getData().getInt("code"),
							(ArrayList<MatchSeason>) msg.getData().getSerializable(
									"ret"));
				}
				break;
			// Results for GET_GAOL are delivered through OnGetPlayerData, the same callback as
			// GET_ASSIST, GET_PLAYER and GET_PLAYER_DATA, so a listener that issues several of
			// these must track which request it made.
			case GET_GAOL:
				if (mListener != null) {
					mListener.OnGetPlayerData(
							msg.getData().getInt("code"),
							(ArrayList<MatchPlayerData>) msg.getData().getSerializable(
									"ret"));
				}
				break;
			case GET_ASSIST:
				if (mListener != null) {
					mListener.OnGetPlayerData(
							msg.getData().getInt("code"),
							(ArrayList<MatchPlayerData>) msg.getData().getSerializable(
									"ret"));
				}
				break;
			// Replies for GET_MATCH, GET_BALLMATCH and GET_ALL_MATCH all arrive at OnGetMatch,
			// with no marker of which request produced them.
			case GET_BALLMATCH:
				if (mListener != null) {
					mListener.OnGetMatch(
							msg.getData().getInt("code"),
							(ArrayList<Match>) msg.getData().getSerializable(
									"ret"));
				}
				break;
			case GET_EVENT:
				if (mListener != null) {
					mListener.OnGetMatchEvent(
							msg.getData().getInt("code"),
							(ArrayList<MatchEvent>) msg.getData().getSerializable(
									"ret"));
				}
				break;
			case GET_MATCH_PLAYER:
				if (mListener != null) {
					mListener.OnGetMatchPlayer(
							msg.getData().getInt("code"),
							(ArrayList<MatchLocalPlayer>) msg.getData().getSerializable(
									"ret"));
				}
				break;
			case GET_MATCH_LIVE:
				if (mListener != null) {
					mListener.OnGetMatchLive(
							msg.getData().getInt("code"),
							(ArrayList<MatchLive>) msg.getData().getSerializable(
									"ret"));
				}
				break;
			// Single-object reply: ret is one BallTeam, or null if the list object could not be
			// read.
			case GET_PLAY_TEAM:
				if (mListener != null) {
					mListener.OnGetBallTeam(
							msg.getData().getInt("code"),
							(BallTeam) msg.getData().getSerializable(
									"ret"));
				}
				break;
			case GET_ALL_MATCH:
				if (mListener != null) {
					mListener.OnGetMatch(
							msg.getData().getInt("code"),
							(ArrayList<Match>) msg.getData().getSerializable("ret"));
				}
				break;
			case GET_PLAYER:
				if (mListener != null) {
					mListener.OnGetPlayerData(
							msg.getData().getInt("code"),
							(ArrayList<MatchPlayerData>) msg.getData().getSerializable("ret"));
				}
				break;
			// Single-object reply holding one MatchPlayer rather than a list.
			case GET_PLAYER_INFO:
				if (mListener != null) {
					mListener.OnGetPlayerDetail(
							msg.getData().getInt("code"),
							(MatchPlayer) msg.getData().getSerializable("ret"));
				}
				break;
			case GET_PLAYER_DATA:
				if (mListener != null) {
					mListener.OnGetPlayerData(
							msg.getData().getInt("code"),
							(ArrayList<MatchPlayerData>) msg.getData().getSerializable("ret"));
				}
				break;
			}
		}
	};

	/**
	 * Returns the failure text from the last failed worker. It is not reset at the start of a
	 * request, so read it only when a callback reports code -1.
	 */
	public String getMessage() {
		return message;
	}

	public void addListener(OnRequestMatchListener listener) {
		mListener = listener;
	}

	/**
	 * Like every public get method, this only builds the request Message and sends nothing; run
	 * must be invoked afterwards. It queues GET_PLAYER, which run sends as action get_team_player
	 * with id and lid.
	 */
	public void getPlayTeamPlayer(String mId,String lid) {
		msg = new Message();
		Bundle data=new Bundle();
		data.putString("id", mId);
		data.putString("lid", lid);
		msg.what = GET_PLAYER;
		msg.setData(data);
	}
	
	/**
	 * Stores seasonId under sid and leagueId under lid, the keys run reads for GET_STAGE_ITEM.
	 */
	public void getStageItem(String seasonId, String leagueId) {
		msg = new Message();
		Bundle data = new Bundle();
		data.putString("sid", seasonId);
		data.putString("lid", leagueId);
		msg.what = GET_STAGE_ITEM;
		msg.setData(data);
	}

	/**
	 * run passes this pid with an empty id to the shared get_match worker.
	 */
	public void getMatch(String stageItemId) {
		msg = new Message();
		Bundle data = new Bundle();
		data.putString("pid", stageItemId);
		msg.what = GET_MATCH;
		msg.setData(data);
	}

	/**
	 * The reply also carries the server's dp value alongside the list.
	 */
	public void getRanking(String sId, String lId) {
		msg = new Message();
		Bundle data = new Bundle();
		data.putString("sid", sId);
		data.putString("lid", lId);
		msg.what = GET_RANKING;
		msg.setData(data);
	}

	public void getSeason(String lId) {
		msg = new Message();
		Bundle data = new Bundle();
		data.putString("lid", lId);
		msg.what = GET_SEASON;
		msg.setData(data);
	}

	/**
	 * Queues GET_GAOL. The worker sends lid and sid, and the reply reaches OnGetPlayerData.
	 */
	public void getGaol(String sid,String lid) {
		msg = new Message();
		Bundle data = new Bundle();
		data.putString("sid", sid);
		data.putString("lid", lid);
		msg.what = GET_GAOL;
		msg.setData(data);
	}

	public void getAssist(String sid,String lid) {
		msg = new Message();
		Bundle data = new Bundle();
		data.putString("sid", sid);
		data.putString("lid", lid);
		msg.what = GET_ASSIST;
		msg.setData(data);
	}

	/**
	 * Shares the get_match worker with getMatch but sends an empty pid and the given id. The reply
	 * reaches the listener through OnGetMatch.
	 */
	public void getBallMatchModel(String id) {
		msg = new Message();
		Bundle data = new Bundle();
		data.putString("id", id);
		msg.what = GET_BALLMATCH;
		msg.setData(data);
	}
	public void getMatchEvent(String id) {
		msg = new Message();
		Bundle data = new Bundle();
		data.putString("id", id);
		msg.what = GET_EVENT;
		msg.setData(data);
	}
	public void getMatchPlayer(String id) {
		msg = new Message();
		Bundle data = new Bundle();
		data.putString("id", id);
		msg.what = GET_MATCH_PLAYER;
		msg.setData(data);
	}
	public void getLive(String mId) {
		msg = new Message();
		Bundle data = new Bundle();
		data.putString("id", mId);
		msg.what = GET_MATCH_LIVE;
		msg.setData(data);
	}
	public void getPlayTeam(String mId) {
		msg = new Message();
		Bundle data = new Bundle();
		data.putString("id", mId);
		msg.what = GET_PLAY_TEAM;
		msg.setData(data);
	}
	public void getAllMatch(String mId) {
		msg = new Message();
		Bundle data = new Bundle();
		data.putString("id", mId);
		msg.what = GET_ALL_MATCH;
		msg.setData(data);
	}
	/**
	 * Queues GET_PLAYER_INFO, whose reply is a single MatchPlayer rather than a list.
	 */
	public void getPlayer(String id) {
		msg = new Message();
		Bundle data=new Bundle();
		data.putString("id", id);
		msg.what = GET_PLAYER_INFO;
		msg.setData(data);
	}
	/**
	 * Both values are forwarded unchanged as id and type to action get_player_data.
	 */
	public void getPlayerData(String mId,String mType) {
		msg = new Message();
		Bundle data=new Bundle();
		data.putString("id", mId);
		data.putString("type", mType);
		msg.what = GET_PLAYER_DATA;
		msg.setData(data);
	}
	/**
	 * Runs on the worker thread. It builds the query, calls HttpHelper.httpGet and reads state. A
	 * state of 0 gives code -1 with errorMsg, and any other value gives code 0 and parses list.
	 * Example: state 1 with three entries, one of them having a null id, yields a two-item ret. An
	 * empty list, or one whose entries all lack an id, leaves ret null rather than empty.
	 */
	private void runGetPlayerData(String id,String type) {
		try {
			ArrayList<MatchPlayerData> ret = null;

			List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("route", "match"));
			params.add(new BasicNameValuePair("action", "get_player_data"));
			params.add(new BasicNameValuePair("id", id));
			params.add(new BasicNameValuePair("type", type));
			try {
				JSONObject json = HttpHelper.httpGet(params);

				// The raw server state is stored in code first and then normalized below to -1 or
				// 0, so callers never see the server's own value.
				code = json.getInt("state");
				if (code == 0) {
					code = -1;
					// If errorMsg is missing, getString throws and the catch replaces message with
					// the exception text; code stays -1 either way.
					message = json.getString("errorMsg");
				} else {
					code = 0;
					// getJSONArray throws when list is absent or not an array, which sends control
					// to the catch with code -1.
					JSONArray jsonList = json.getJSONArray("list");
					if (jsonList != null) {
						for (int count = 0; count < jsonList.length(); count++) {
							final JSONObject itemJson = (JSONObject) jsonList
									.opt(count);
							// Entries that are null, or whose id is absent or JSON null, are
							// skipped without affecting code.
							if (itemJson != null && !itemJson.isNull("id")) {
								MatchPlayerData item = new MatchPlayerData();
								item.initData(itemJson.toString());
								// The list is created lazily, so the listener receives null rather
								// than an empty list when no entry qualified.
								if (ret == null) {
									ret = new ArrayList<MatchPlayerData>();
								}
								ret.add(item);
							}
						}
					}
				}
			} catch (Exception e) {
				// Any failure ends as code -1, including network and parse errors. Items parsed
				// before an exception inside the loop stay in ret and are still sent with that -1.
				code = -1;
				message = e.getMessage();
			}

			// This local msg shadows the field, so posting the reply leaves the pending request in
			// the field untouched. obtainMessage targets mHandler, so sendToTarget delivers the
			// reply on the handler's thread.
			Message msg = mHandler.obtainMessage();
			Bundle data = new Bundle();
			data.putInt("code", code);
			data.putSerializable("ret", ret);
			msg.what = GET_PLAYER_DATA;
			msg.setData(data);
			msg.sendToTarget();
		} catch (Exception e) {

		}
	}
	/**
	 * Same flow as the list workers, but list is read as one JSON object and turned into a single
	 * MatchPlayer. getJSONObject throws if list is missing or is an array, which leaves ret null
	 * and code -1.
	 */
	private void runGetPlayer(String id) {
		try {
			MatchPlayer ret = null;

			List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("route", "match"));
			params.add(new BasicNameValuePair("action", "get_player_info"));
			params.add(new BasicNameValuePair("id", id));
			try {
				JSONObject json = HttpHelper.httpGet(params);

				code = json.getInt("state");
				if (code == 0) {
					code = -1;
					message = json.getString("errorMsg");
				} else {
					code = 0;
					// Read as an object, not an array; the whole object text is handed to
					// initData.
					JSONObject jsonList = json.getJSONObject("list");
					if (jsonList != null) {
						ret=new MatchPlayer();
						ret.initData(jsonList.toString());
					}
				}
			} catch (Exception e) {
				code = -1;
				message = e.getMessage();
			}

			Message msg = mHandler.obtainMessage();
			Bundle data = new Bundle();
			data.putInt("code", code);
			data.putSerializable("ret", ret);
			msg.what = GET_PLAYER_INFO;
			msg.setData(data);
			msg.sendToTarget();
		} catch (Exception e) {

		}
	}
	/**
	 * Worker for GET_PLAYER: sends action get_team_player with id and lid, builds MatchPlayerData
	 * items and tags the reply GET_PLAYER.
	 */
	private void runGetTeamPlayer(String id,String lid) {
		try {
			ArrayList<MatchPlayerData> ret = null;

			List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("route", "match"));
			params.add(new BasicNameValuePair("action", "get_team_player"));
			params.add(new BasicNameValuePair("id", id));
			params.add(new BasicNameValuePair("lid", lid));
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
						for (int count = 0; count < jsonList.length(); count++) {
							final JSONObject itemJson = (JSONObject) jsonList
									.opt(count);
							if (itemJson != null && !itemJson.isNull("id")) {
								MatchPlayerData item = new MatchPlayerData();
								item.initData(itemJson.toString());
								if (ret == null) {
									ret = new ArrayList<MatchPlayerData>();
								}
								ret.add(item);
							}
						}
					}
				}
			} catch (Exception e) {
				code = -1;
				message = e.getMessage();
			}

			Message msg = mHandler.obtainMessage();
			Bundle data = new Bundle();
			data.putInt("code", code);
			data.putSerializable("ret", ret);
			msg.what = GET_PLAYER;
			msg.setData(data);
			msg.sendToTarget();
		} catch (Exception e) {

		}
	}
	/**
	 * Sends action get_all_match with id. Entries become Match objects, and the reply is tagged
	 * GET_ALL_MATCH.
	 */
	private void runGetAllMatch(String id) {
		try {
			ArrayList<Match> ret = null;

			List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("route", "match"));
			params.add(new BasicNameValuePair("action", "get_all_match"));
			params.add(new BasicNameValuePair("id", id));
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
						for (int count = 0; count < jsonList.length(); count++) {
							final JSONObject itemJson = (JSONObject) jsonList
									.opt(count);
							if (itemJson != null && !itemJson.isNull("id")) {
								Match item = new Match();
								item.initData(itemJson.toString());
								if (ret == null) {
									ret = new ArrayList<Match>();
								}
								ret.add(item);
							}
						}
					}
				}
			} catch (Exception e) {
				code = -1;
				message = e.getMessage();
			}

			Message msg = mHandler.obtainMessage();
			Bundle data = new Bundle();
			data.putInt("code", code);
			data.putSerializable("ret", ret);
			msg.what = GET_ALL_MATCH;
			msg.setData(data);
			msg.sendToTarget();
		} catch (Exception e) {

		}
	}
	/**
	 * Single-object worker for action get_team: list becomes one BallTeam. A nonzero state with an
	 * unreadable list still ends as code -1 through the catch.
	 */
	private void runGetPlayTeam(String id) {
		try {
			BallTeam ret = null;

			List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("route", "match"));
			params.add(new BasicNameValuePair("action", "get_team"));
			params.add(new BasicNameValuePair("id", id));
			try {
				JSONObject json = HttpHelper.httpGet(params);

				code = json.getInt("state");
				if (code == 0) {
					code = -1;
					message = json.getString("errorMsg");
				} else {
					code = 0;
					JSONObject jsonList = json.getJSONObject("list");
					if (jsonList != null) {
						ret=new BallTeam();
						ret.initData(jsonList.toString());
					}
				}
			} catch (Exception e) {
				code = -1;
				message = e.getMessage();
			}

			Message msg = mHandler.obtainMessage();
			Bundle data = new Bundle();
			data.putInt("code", code);
			data.putSerializable("ret", ret);
			msg.what = GET_PLAY_TEAM;
			msg.setData(data);
			msg.sendToTarget();
		} catch (Exception e) {

		}
	}
	/**
	 * Sends action get_m_live with id, and entries with an id become MatchLive items.
	 */
	private void runGetMatchLive(String id) {
		try {
			ArrayList<MatchLive> ret = null;

			List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("route", "match"));
			params.add(new BasicNameValuePair("action", "get_m_live"));
			params.add(new BasicNameValuePair("id", id));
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
						for (int count = 0; count < jsonList.length(); count++) {
							final JSONObject itemJson = (JSONObject) jsonList
									.opt(count);
							if (itemJson != null && !itemJson.isNull("id")) {
								MatchLive item = new MatchLive();
								item.initData(itemJson.toString());
								if (ret == null) {
									ret = new ArrayList<MatchLive>();
								}
								ret.add(item);
							}
						}
					}
				}
			} catch (Exception e) {
				code = -1;
				message = e.getMessage();
			}

			Message msg = mHandler.obtainMessage();
			Bundle data = new Bundle();
			data.putInt("code", code);
			data.putSerializable("ret", ret);
			msg.what = GET_MATCH_LIVE;
			msg.setData(data);
			msg.sendToTarget();
		} catch (Exception e) {

		}
	}
	/**
	 * Sends action get_m_player with id, and entries with an id become MatchLocalPlayer items.
	 */
	private void runGetMatchPlayer(String id) {
		try {
			ArrayList<MatchLocalPlayer> ret = null;

			List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("route", "match"));
			params.add(new BasicNameValuePair("action", "get_m_player"));
			params.add(new BasicNameValuePair("id", id));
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
						for (int count = 0; count < jsonList.length(); count++) {
							final JSONObject itemJson = (JSONObject) jsonList
									.opt(count);
							if (itemJson != null && !itemJson.isNull("id")) {
								MatchLocalPlayer item = new MatchLocalPlayer();
								item.initData(itemJson.toString());
								if (ret == null) {
									ret = new ArrayList<MatchLocalPlayer>();
								}
								ret.add(item);
							}
						}
					}
				}
			} catch (Exception e) {
				code = -1;
				message = e.getMessage();
			}

			Message msg = mHandler.obtainMessage();
			Bundle data = new Bundle();
			data.putInt("code", code);
			data.putSerializable("ret", ret);
			msg.what = GET_MATCH_PLAYER;
			msg.setData(data);
			msg.sendToTarget();
		} catch (Exception e) {

		}
	}
	/**
	 * Sends action get_event with id, and entries with an id become MatchEvent items.
	 */
	private void runGetMatchEvent(String id) {
		try {
			ArrayList<MatchEvent> ret = null;

			List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("route", "match"));
			params.add(new BasicNameValuePair("action", "get_event"));
			params.add(new BasicNameValuePair("id", id));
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
						for (int count = 0; count < jsonList.length(); count++) {
							final JSONObject itemJson = (JSONObject) jsonList
									.opt(count);
							if (itemJson != null && !itemJson.isNull("id")) {
								MatchEvent item = new MatchEvent();
								item.initData(itemJson.toString());
								if (ret == null) {
									ret = new ArrayList<MatchEvent>();
								}
								ret.add(item);
							}
						}
					}
				}
			} catch (Exception e) {
				code = -1;
				message = e.getMessage();
			}

			Message msg = mHandler.obtainMessage();
			Bundle data = new Bundle();
			data.putInt("code", code);
			data.putSerializable("ret", ret);
			msg.what = GET_EVENT;
			msg.setData(data);
			msg.sendToTarget();
		} catch (Exception e) {

		}
	}
	/**
	 * Sends action get_gaol with lid and sid. Entries become MatchPlayerData, and the reply is
	 * tagged GET_GAOL.
	 */
	private void runGetGaol(String sid,String lid) {
		try {
			ArrayList<MatchPlayerData> ret = null;

			List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("route", "match"));
			params.add(new BasicNameValuePair("action", "get_gaol"));
			params.add(new BasicNameValuePair("lid", lid));
			params.add(new BasicNameValuePair("sid", sid));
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
						for (int count = 0; count < jsonList.length(); count++) {
							final JSONObject itemJson = (JSONObject) jsonList
									.opt(count);
							if (itemJson != null && !itemJson.isNull("id")) {
								MatchPlayerData item = new MatchPlayerData();
								item.initData(itemJson.toString());
								if (ret == null) {
									ret = new ArrayList<MatchPlayerData>();
								}
								ret.add(item);
							}
						}
					}
				}
			} catch (Exception e) {
				code = -1;
				message = e.getMessage();
			}

			Message msg = mHandler.obtainMessage();
			Bundle data = new Bundle();
			data.putInt("code", code);
			data.putSerializable("ret", ret);
			msg.what = GET_GAOL;
			msg.setData(data);
			msg.sendToTarget();
		} catch (Exception e) {

		}
	}

	/**
	 * Sends action get_assist with lid and sid. Entries become MatchPlayerData, and the reply is
	 * tagged GET_ASSIST, which handleMessage also routes to OnGetPlayerData.
	 */
	private void runGetAssist(String sid,String lid) {
		try {
			ArrayList<MatchPlayerData> ret = null;

			List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("route", "match"));
			params.add(new BasicNameValuePair("action", "get_assist"));
			params.add(new BasicNameValuePair("lid", lid));
			params.add(new BasicNameValuePair("sid", sid));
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
						for (int count = 0; count < jsonList.length(); count++) {
							final JSONObject itemJson = (JSONObject) jsonList
									.opt(count);
							if (itemJson != null && !itemJson.isNull("id")) {
								MatchPlayerData item = new MatchPlayerData();
								item.initData(itemJson.toString());
								if (ret == null) {
									ret = new ArrayList<MatchPlayerData>();
								}
								ret.add(item);
							}
						}
					}
				}
			} catch (Exception e) {
				code = -1;
				message = e.getMessage();
			}

			Message msg = mHandler.obtainMessage();
			Bundle data = new Bundle();
			data.putInt("code", code);
			data.putSerializable("ret", ret);
			msg.what = GET_ASSIST;
			msg.setData(data);
			msg.sendToTarget();
		} catch (Exception e) {

		}
	}
	/**
	 * Sends action get_season with lid only, and entries with an id become MatchSeason items.
	 */
	private void runGetSeason(String lid) {
		try {
			ArrayList<MatchSeason> ret = null;

			List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("route", "match"));
			params.add(new BasicNameValuePair("action", "get_season"));
			params.add(new BasicNameValuePair("lid", lid));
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
						for (int count = 0; count < jsonList.length(); count++) {
							final JSONObject itemJson = (JSONObject) jsonList
									.opt(count);
							if (itemJson != null && !itemJson.isNull("id")) {
								MatchSeason item = new MatchSeason();
								item.initData(itemJson.toString());
								if (ret == null) {
									ret = new ArrayList<MatchSeason>();
								}
								ret.add(item);
							}
						}
					}
				}
			} catch (Exception e) {
				code = -1;
				message = e.getMessage();
			}

			Message msg = mHandler.obtainMessage();
			Bundle data = new Bundle();
			data.putInt("code", code);
			data.putSerializable("ret", ret);
			msg.what = GET_SEASON;
			msg.setData(data);
			msg.sendToTarget();
		} catch (Exception e) {

		}
	}

	/**
	 * Besides the list, reads an int dp from the reply before parsing list. dp starts at 0 and
	 * stays 0 when state is 0 or the request throws before dp is read.
	 */
	private void runGetRanking(String sid, String lid) {
		try {
			ArrayList<MatchStage> stage = null;
			int dp = 0;
			List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("route", "match"));
			params.add(new BasicNameValuePair("action", "get_ranking"));
			params.add(new BasicNameValuePair("sid", sid));
			params.add(new BasicNameValuePair("lid", lid));
			try {
				JSONObject json = HttpHelper.httpGet(params);

				code = json.getInt("state");
				if (code == 0) {
					code = -1;
					message = json.getString("errorMsg");
				} else {
					code = 0;
					// dp is read before list, so a later failure keeps it. Example: state 1, dp 3
					// and no list gives code -1, dp 3 and a null ret.
					dp = json.getInt("dp");
					JSONArray jsonList = json.getJSONArray("list");
					if (jsonList != null) {
						for (int count = 0; count < jsonList.length(); count++) {
							final JSONObject itemJson = (JSONObject) jsonList
									.opt(count);
							if (itemJson != null && !itemJson.isNull("id")) {
								MatchStage item = new MatchStage();
								item.initData(itemJson.toString());
								if (stage == null) {
									stage = new ArrayList<MatchStage>();
								}
								stage.add(item);
							}
						}
					}
				}
			} catch (Exception e) {
				code = -1;
				message = e.getMessage();
			}

			Message msg = mHandler.obtainMessage();
			Bundle data = new Bundle();
			data.putInt("code", code);
			data.putInt("dp", dp);
			data.putSerializable("ret", stage);
			msg.what = GET_RANKING;
			msg.setData(data);
			msg.sendToTarget();
		} catch (Exception e) {

		}
	}

	/**
	 * Reads cid into currId, which starts at -1 and reaches the listener as id. cid is read before
	 * list, so a missing cid throws first and the reply is code -1, id -1 and a null ret.
	 */
	private void runGetStageItem(String sid, String lid) {
		try {
			ArrayList<MatchStageItem> stage = null;
			int currId = -1;

			List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("route", "match"));
			params.add(new BasicNameValuePair("action", "get_stg_item"));
			params.add(new BasicNameValuePair("sid", sid));
			params.add(new BasicNameValuePair("lid", lid));
			try {
				JSONObject json = HttpHelper.httpGet(params);

				code = json.getInt("state");
				if (code == 0) {
					code = -1;
					message = json.getString("errorMsg");
				} else {
					code = 0;
					// getInt throws when cid is absent or not numeric, which skips the list
					// parsing entirely.
					currId = json.getInt("cid");
					JSONArray jsonList = json.getJSONArray("list");
					if (jsonList != null) {
						for (int count = 0; count < jsonList.length(); count++) {
							final JSONObject itemJson = (JSONObject) jsonList
									.opt(count);
							if (itemJson != null && !itemJson.isNull("id")) {
								MatchStageItem item = new MatchStageItem();
								item.initData(itemJson.toString());
								if (stage == null) {
									stage = new ArrayList<MatchStageItem>();
								}
								stage.add(item);
							}
						}
					}
				}
			} catch (Exception e) {
				code = -1;
				message = e.getMessage();
			}

			Message msg = mHandler.obtainMessage();
			Bundle data = new Bundle();
			data.putInt("code", code);
			data.putInt("id", currId);
			data.putSerializable("ret", stage);
			msg.what = GET_STAGE_ITEM;
			msg.setData(data);
			msg.sendToTarget();
		} catch (Exception e) {

		}
	}

	/**
	 * Shared by GET_MATCH and GET_BALLMATCH. Both pid and id are always sent, and one of them is
	 * empty depending on which case in run called it.
	 */
	private void runGetMatch(String pid, String id) {
		try {
			ArrayList<Match> ret = null;

			List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("route", "match"));
			params.add(new BasicNameValuePair("action", "get_match"));
			params.add(new BasicNameValuePair("pid", pid));
			params.add(new BasicNameValuePair("id", id));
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
						for (int count = 0; count < jsonList.length(); count++) {
							final JSONObject itemJson = (JSONObject) jsonList
									.opt(count);
							if (itemJson != null && !itemJson.isNull("id")) {
								Match item = new Match();
								item.initData(itemJson.toString());
								if (ret == null) {
									ret = new ArrayList<Match>();
								}
								ret.add(item);
							}
						}
					}
				}
			} catch (Exception e) {
				code = -1;
				message = e.getMessage();
			}

			Message msg = mHandler.obtainMessage();
			Bundle data = new Bundle();
			data.putInt("code", code);
			data.putSerializable("ret", ret);
			// Tagged GET_MATCH even when run came from GET_BALLMATCH; both cases call OnGetMatch,
			// so the listener sees the same thing either way.
			msg.what = GET_MATCH;
			msg.setData(data);
			msg.sendToTarget();
		} catch (Exception e) {

		}
	}

	/**
	 * Entry point for the worker thread. It reads the request left by the last get call and calls
	 * the matching worker, which posts its own reply. If msg is null or holds an unlisted code,
	 * nothing is posted and the listener is never called.
	 */
	public void run() {
		try {
			switch (msg.what) {
			case GET_STAGE_ITEM:
				runGetStageItem(msg.getData().getString("sid"), msg.getData()
						.getString("lid"));
				break;
			case GET_MATCH:
				// Empty id, so only pid is filled in for the get_match request.
				runGetMatch(msg.getData().getString("pid"), "");
				break;
			case GET_RANKING:
				runGetRanking(msg.getData().getString("sid"), msg.getData()
						.getString("lid"));
				break;
			case GET_SEASON:
				runGetSeason(msg.getData().getString("lid"));
				break;
			case GET_GAOL:
				runGetGaol(msg.getData().getString("sid"),msg.getData()
						.getString("lid"));
				break;
			case GET_ASSIST:
				runGetAssist(msg.getData().getString("sid"),msg.getData()
						.getString("lid"));
				break;
			case GET_BALLMATCH:
				// Empty pid, so only the given id is filled in.
				runGetMatch("",msg.getData().getString("id"));
				break;
			case GET_EVENT:
				runGetMatchEvent(msg.getData().getString("id"));
				break;
			case GET_MATCH_PLAYER:
				runGetMatchPlayer(msg.getData().getString("id"));
				break;
			case GET_MATCH_LIVE:
				runGetMatchLive(msg.getData().getString("id"));
				break;
			case GET_PLAY_TEAM:
				runGetPlayTeam(msg.getData().getString("id"));
				break;
			case GET_ALL_MATCH:
				runGetAllMatch(msg.getData().getString("id"));
				break;
			// GET_PLAYER maps to the team player worker, which reads both id and lid from the
			// Bundle.
			case GET_PLAYER:
				runGetTeamPlayer(msg.getData().getString("id"),msg.getData().getString("lid"));
				break;
			case GET_PLAYER_INFO:
				runGetPlayer(msg.getData().getString("id"));
				break;
			case GET_PLAYER_DATA:
				runGetPlayerData(msg.getData().getString("id"),msg.getData().getString("type"));
				break;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Callbacks run on mHandler's thread. code is 0 on success and -1 on failure, and list or bean
	 * arguments may be null in either case. Goal, assist and team player results arrive through
	 * OnGetPlayerData.
	 */
	public interface OnRequestMatchListener {

		/**
		 * id is the server's cid, or -1 when it was not read.
		 */
		void OnGetStageItem(int code, int id, ArrayList<MatchStageItem> ret);

		void OnGetMatch(int code, ArrayList<Match> ret);

		/**
		 * dp is passed through from the ranking reply, and is 0 when the request failed before it
		 * was read.
		 */
		void OnGetScoreList(int code,int dp, ArrayList<MatchStage> ret);

		void OnGetSeason(int code, ArrayList<MatchSeason> seasons);

		void OnGetGaolList(int code, ArrayList<MatchPlayerData> list);

		void OnGetAssistList(int code, ArrayList<MatchPlayerData> list);

		void OnGetMatchEvent(int code, ArrayList<MatchEvent> ret);

		void OnGetMatchPlayer(int code, ArrayList<MatchLocalPlayer> ret);

		void OnGetMatchLive(int code, ArrayList<MatchLive> ret);

		/**
		 * ret is null when the team object could not be read.
		 */
		void OnGetBallTeam(int code, BallTeam ret);
		
		/**
		 * ret is null when the player object could not be read.
		 */
		void OnGetPlayerDetail(int code,MatchPlayer ret);
		
		/**
		 * Receives results for GET_GAOL, GET_ASSIST, GET_PLAYER and GET_PLAYER_DATA alike.
		 */
		void OnGetPlayerData(int code,ArrayList<MatchPlayerData> ret);

		void OnGetPlayer(int code, ArrayList<MatchPlayer> members);
	}
}
