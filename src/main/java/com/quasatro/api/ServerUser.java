/*
 * Sends user requests to the server through HttpHelper and reports the results to a
 * ServerUserListener. Each request method stores its parameters in the shared tempMsg field under
 * a what code: 1 login, 2 register, 3 location, 4 nearby search, 5 profile update, 6 count. run
 * executes on a worker thread, reads tempMsg and makes the HTTP call. For codes 1, 2, 4 and 6 it
 * then posts to mHandler, whose handleMessage calls the listener. saveLocation, getNear and
 * saveInfo submit themselves to MyService, while Login, Register and getCount only prepare
 * tempMsg, so the caller must run the object afterwards; because tempMsg and code are single
 * fields, one instance serves one request at a time.
 */
package com.quasatro.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.bean.TaldelorGroupProxy;
import com.bean.TaldelorUserProxy;
import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorGroup;
import com.taldelor.api.TaldelorUser;
import com.util.LatLonUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServerUser implements Runnable
{
	TaldelorAPI api = TaldelorAPI.getInstance();
	/**
	 * Logged-in user, fetched lazily by the nearby handler only while api.isOnline() returns 1,
	 * then kept for the life of this object.
	 */
	TaldelorUser currUser;
	public ServerUserListener mListener;
	private Context mContext ;
	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * constructs ServerUser; listener callbacks run on that thread, which must have a Looper.
	 */
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Bundle b = msg.getData();
			switch (msg.what)
			{
			case 1:
				if (mListener != null)
				{
					// Reads the code field written by run rather than the bundle's copy; a login
					// state of 1 with a context present also starts ServerReName's GetList for the
					// logged-in name before the listener is told.
					if(code==1&&mContext!=null){
						ServerReName sr=new ServerReName(mContext);
						sr.GetList(b.getString("name"));
					}
					mListener.OnServerLogin();
				}
				break;
			case 2:
				if (mListener != null)
					mListener.OnRegister(b.getInt("code"));
				break;
			case 4:
				if (mListener != null)
				{
					ArrayList<TaldelorUserProxy> users = null;
					ArrayList<TaldelorGroupProxy> list = null;

					// The search type and origin coordinates come from tempMsg, not from this
					// message, so they belong to the latest request made on this instance; any
					// exception ends the loop and the listener gets whatever lists were built so
					// far.
					try
					{
						String string = msg.getData().getString("json");
						JSONObject object = new JSONObject(string);
						JSONArray array = object.getJSONArray("list");
						for (int i = 0; i < array.length(); i++)
						{
							JSONObject item = (JSONObject) array.opt(i);
							// Type 0 builds user proxies and any other type builds group proxies,
							// so at most one of the two lists is non-null.
							if (tempMsg.getData().getInt("type") == 0)
							{
								if (users == null)
									users = new ArrayList<TaldelorUserProxy>();
								if (api.isOnline() == 1)
								{
									if (currUser == null)
										currUser = api.getLoginUser();
								}

								if (item != null && !item.isNull("ID"))
								{
									String x = item.getString("x");
									String y = item.getString("y");
									String name = item.getString("name");
									// notSelf stays false with no current user, and the && below
									// short-circuits, so getName is called only when currUser is
									// set; entries whose name matches it are skipped.
									boolean notSelf = false;
									if (currUser != null)
										notSelf = true;
									// skip the logged-in user
									notSelf = notSelf && !currUser.getName().equals(name);
									if (notSelf)
									{
										TaldelorUser u = api.getUserDetail(new TaldelorUser(name), false);
										if (u != null)
										{
											TaldelorUserProxy proxy = new TaldelorUserProxy(u);
											// getDistance takes latitude then longitude for the
											// origin and then for the item, with y holding
											// latitude and x longitude throughout; malformed item
											// coordinates throw into the catch below.
											double value = LatLonUtil.getDistance(tempMsg.getData().getDouble("y"), tempMsg.getData().getDouble("x"), Double.valueOf(y), Double.valueOf(x));
											proxy.setNearValue(value);
											String nearstr = "";
											// Above 1000 the distance is shown in kilometres to
											// one decimal, e.g. 1534.2 gives changeDouble(1.5342)
											// = 1.5 and "1.5千米"; 1000 or less is truncated to
											// whole metres, e.g. 987.6 gives "987米".
											if (value > 1000)
												nearstr = String.valueOf(changeDouble(value / 1000)) + "千米";
											else
												nearstr = String.valueOf((int) value) + "米";
											proxy.setNear(nearstr);
											users.add(proxy);
										}
									}
								}
							}
							else
							{
								if (list == null)
									list = new ArrayList<TaldelorGroupProxy>();

								// Groups are checked for a lowercase id but looked up by gotyeid,
								// and a row is dropped when getGroupDetail returns null.
								if (item != null && !item.isNull("id"))
								{
									String x = item.getString("x");
									String y = item.getString("y");
									long id = item.getLong("gotyeid");
									TaldelorGroup g = api.getGroupDetail(new TaldelorGroup(id), true);
									if (g != null)
									{
										TaldelorGroupProxy proxy = new TaldelorGroupProxy(g);
										double value = LatLonUtil.getDistance(tempMsg.getData().getDouble("y"), tempMsg.getData().getDouble("x"), Double.valueOf(y), Double.valueOf(x));
										String nearstr = "";
										if (value > 1000)
											nearstr = String.valueOf(changeDouble(value / 1000)) + "千米";
										else
											nearstr = String.valueOf((int) value) + "米";
										proxy.setNearValue(value);
										proxy.setNear(nearstr);
										list.add(proxy);
									}
								}
							}
						}
					}
					catch (Exception e)
					{

					}

					// Called even after an exception, with code as last set by run: 0 after a
					// successful fetch, -1 after a failed one.
					mListener.OnGetNear(code, users, list);
				}
				break;
			case 6:
				if (mListener != null)
					mListener.OnGetCount(b.getInt("code"),b.getInt("count"));
				break;
			}
				
		}
	};
	/**
	 * Pending request, whose what selects the branch in run and whose bundle holds the parameters;
	 * each request method replaces it, and the nearby handler reads it again when results arrive.
	 */
	Message tempMsg;
	TaldelorUserProxy mUser;
	/**
	 * Result of the last request, written by run on the worker thread and read by the handler and
	 * getLoginStateCode.
	 */
	int code;
	/**
	 * Server errorMsg or exception text from the last failed request; a later success leaves it
	 * unchanged.
	 */
	String message;

	public String getMessage()
	{
		return message;
	}

	/**
	 * Keeps a single listener; a second call replaces the first.
	 */
	public void addOnServerUserListener(ServerUserListener listener)
	{
		mListener = listener;
	}

	/**
	 * The context is used only for the ServerReName step after a successful login.
	 */
	public ServerUser(Context context)
	{
		this.mContext=context;		
	}
	
	public ServerUser()
	{
	}

	/**
	 * Stores the user that run reads and prepares request 1 without submitting it.
	 */
	public void Login(TaldelorUserProxy user)
	{
		this.mUser = user;
		tempMsg = new Message();
		Bundle b = new Bundle();
		b.putSerializable("data", user);
		tempMsg.setData(b);
		tempMsg.what = 1;
	}

	public TaldelorUserProxy getTaldelorUserProxy()
	{
		return mUser;
	}

	public int getLoginStateCode()
	{
		return code;
	}

	public String getCodeMessage()
	{
		return message;
	}

	/**
	 * Prepares request 2 from name and password without submitting it.
	 */
	public void Register(String n, String p)
	{
		tempMsg = new Message();
		tempMsg.what = 2;
		Bundle b = new Bundle();
		b.putString("n", n);
		b.putString("p", p);
		tempMsg.setData(b);
	}

	/**
	 * Submits only for a non-null location with longitude above 0, otherwise nothing is sent;
	 * coordinates travel as strings.
	 */
	public void saveLocation(String n,BDLocation location)
	{
		if(location!=null&&location.getLongitude()>0){
			tempMsg = new Message();
			tempMsg.what = 3;
			Bundle b = new Bundle();
			b.putString("n",n);
			b.putString("x", location.getLongitude()+"");
			b.putString("y", location.getLatitude()+"");
			tempMsg.setData(b);
			MyService.getInstance().submit(this);
		}		
	}
	
	
	/**
	 * location must be non-null; type 0 asks for users and other values ask for groups, and the
	 * origin stored here is reused by the handler to compute distances.
	 */
	public void getNear(BDLocation location,int type)
	{
		tempMsg = new Message();
		tempMsg.what = 4;
		Bundle b = new Bundle();
		b.putDouble("x", location.getLongitude());
		b.putDouble("y", location.getLatitude());
		b.putInt("type", type);
		tempMsg.setData(b);
		MyService.getInstance().submit(this);
	}
	
	/**
	 * Rounds to one decimal with a format-and-parse round trip, where parseDouble trims the
	 * pattern's trailing space, e.g. 1.5342 becomes "1.5 " and then 1.5.
	 */
	public double changeDouble(Double dou)
	{  
	    NumberFormat nf = new DecimalFormat( "0.0 " ); 
	    
	    return Double.parseDouble(nf.format(dou));
	}
	
	/**
	 * Same round trip to a whole number, e.g. 3.7 becomes 4.0.
	 */
	public double changeDouble2(Double dou)
	{  
	    NumberFormat nf = new DecimalFormat( "0" ); 
	    
	    return Double.parseDouble(nf.format(dou));
	}
	
	/**
	 * Flattens the profile into the keys a to y plus name, and run case 5 copies each key to a
	 * parameter of the same name, so both sides must change together; user.taldelorUser must be
	 * non-null.
	 */
	public void saveInfo(TaldelorUserProxy user)
	{
		tempMsg = new Message();
		tempMsg.what = 5;
		Bundle b = new Bundle();
		
		b.putString("name", user.taldelorUser.getName());
		b.putString("a", user.getId()+"");
		b.putString("b", user.getGotyeid()+"");
		b.putString("c", user.getNick());
		b.putString("d", user.getMotto());
		b.putString("e", user.getGender());
		b.putString("f", user.getBirthday());
		b.putString("g", user.getAbilitya()+"");
		b.putString("h", user.getAbilityb()+"");
		b.putString("i", user.getAbilityc()+"");
		b.putString("j", user.getAbilityd()+"");
		b.putString("k", user.getAbilitye()+"");
		b.putString("l", user.getSeniorname());
		b.putString("m", user.getCollegename());
		b.putString("n", user.getCityname());
		b.putString("o", user.getProvincename());
		b.putString("p", user.getProfessionname());
		b.putString("q", user.getHeight()+"");
		b.putString("r", user.getWeight()+"");
		b.putString("s", user.getShuxiang());
		b.putString("t", user.getXingzhu());
		b.putString("u", user.getXuexing());
		b.putString("v", user.getAddress());
		b.putString("w", user.getAihao());
		b.putString("x", user.getPlayposition());
		b.putString("y", user.getFootposition());
		
		tempMsg.setData(b);
		MyService.getInstance().submit(this);
	}
	
	/**
	 * Prepares request 6, which needs no parameters, without submitting it.
	 */
	public void getCount()
	{
		tempMsg = new Message();
		tempMsg.what = 6;
	}
	
	@Override
	public void run()
	{
		// tempMsg must be set by a request method first, or this dereference throws
		// NullPointerException.
		switch (tempMsg.what)
		{
		case 1:
			// Login reads mUser from Login, not the bundle; code is the server state, with
			// errorMsg kept when it is 0, or -1 on any exception, and the name is forwarded for
			// ServerReName.
			List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("route", "user"));
			params.add(new BasicNameValuePair("action", "login"));
			params.add(new BasicNameValuePair("n", mUser.getName()));
			params.add(new BasicNameValuePair("p", mUser.getPwd()));

			try
			{
				JSONObject json = HttpHelper.httpPost(params);
				this.code = json.getInt("state");

				if (this.code == 0)
					this.message = json.getString("errorMsg");
			}
			catch (Exception e)
			{
				this.code = -1;
				this.message = e.getMessage();
			}

			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("code",code);
			b.putString("name", mUser.getName());
			msg.setData(b);
			msg.what = 1;
			msg.sendToTarget();
			break;
		case 2:
			List<BasicNameValuePair> reg = new LinkedList<BasicNameValuePair>();
			reg.add(new BasicNameValuePair("route", "user"));
			reg.add(new BasicNameValuePair("action", "reg"));
			reg.add(new BasicNameValuePair("n", tempMsg.getData().getString("n")));
			reg.add(new BasicNameValuePair("p", tempMsg.getData().getString("p")));

			try
			{
				JSONObject json = HttpHelper.httpPost(reg);
				this.code = json.getInt("state");

				// Turns the server state into the listener's convention: state 0 becomes -1 with
				// errorMsg, and any other state becomes 0.
				if (this.code == 0)
				{
					this.code = -1;
					this.message = json.getString("errorMsg");
				}
				else
					this.code = 0;
			}
			catch (Exception e)
			{
				this.code = -1;
				this.message = e.getMessage();
			}

			Message msg2 = mHandler.obtainMessage();
			Bundle b2 = new Bundle();
			b2.putInt("code",code);
			
			msg2.setData(b2);
			msg2.what = 2;
			msg2.sendToTarget();
			break;
		// Location upload sends no handler message, and a failure is only printed.
		case 3:
			List<BasicNameValuePair> location = new LinkedList<BasicNameValuePair>();
			location.add(new BasicNameValuePair("route", "user"));
			location.add(new BasicNameValuePair("action", "location"));
			location.add(new BasicNameValuePair("n", tempMsg.getData().getString("n")));
			location.add(new BasicNameValuePair("x", tempMsg.getData().getString("x")));
			location.add(new BasicNameValuePair("y", tempMsg.getData().getString("y")));

			try
			{
				HttpHelper.httpGet(location);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			break;
		case 4:
			List<BasicNameValuePair> near = new LinkedList<BasicNameValuePair>();
			near.add(new BasicNameValuePair("route", "user"));
			near.add(new BasicNameValuePair("action", "near"));
			// bounding box around the current position
			double[] min_max = LatLonUtil.getAround(tempMsg.getData().getDouble("y"), tempMsg.getData().getDouble("x"), 2000);
			// getAround gets latitude then longitude, and its result is read with latitudes at
			// indices 0 and 2 (y1, y2) and longitudes at 1 and 3 (x1, x2).
			near.add(new BasicNameValuePair("x1", min_max[1] + ""));
			near.add(new BasicNameValuePair("y1", min_max[0] + ""));
			near.add(new BasicNameValuePair("x2", min_max[3] + ""));
			near.add(new BasicNameValuePair("y2", min_max[2] + ""));
			near.add(new BasicNameValuePair("type",tempMsg.getData().getInt("type")+""));

			try
			{
				JSONObject json = HttpHelper.httpGet(near);
				// The JSON goes to the handler as a string and is parsed on the handler's thread.
				this.code = 0;

				Message msg4 = mHandler.obtainMessage();
				Bundle b4 = new Bundle();
				b4.putString("json", json.toString());
				msg4.setData(b4);
				msg4.what = 4;
				msg4.sendToTarget();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// the listener hears of the failure too: no json, so it gets no list
				this.code = -1;
				mHandler.sendEmptyMessage(4);
			}
			break;
		// Profile update, like case 3, sends no handler message; parameter n here carries the city
		// name from saveInfo.
		case 5:
			List<BasicNameValuePair> update = new LinkedList<BasicNameValuePair>();
			update.add(new BasicNameValuePair("route", "user"));
			update.add(new BasicNameValuePair("action", "update"));
			update.add(new BasicNameValuePair("name", tempMsg.getData().getString("name")));
			
			update.add(new BasicNameValuePair("a", tempMsg.getData().getString("a")));
			update.add(new BasicNameValuePair("b", tempMsg.getData().getString("b")));
			update.add(new BasicNameValuePair("c", tempMsg.getData().getString("c")));
			update.add(new BasicNameValuePair("d", tempMsg.getData().getString("d")));
			update.add(new BasicNameValuePair("e", tempMsg.getData().getString("e")));
			update.add(new BasicNameValuePair("f", tempMsg.getData().getString("f")));
			update.add(new BasicNameValuePair("g", tempMsg.getData().getString("g")));
			update.add(new BasicNameValuePair("h", tempMsg.getData().getString("h")));
			update.add(new BasicNameValuePair("i", tempMsg.getData().getString("i")));
			update.add(new BasicNameValuePair("j", tempMsg.getData().getString("j")));
			update.add(new BasicNameValuePair("k", tempMsg.getData().getString("k")));
			update.add(new BasicNameValuePair("l", tempMsg.getData().getString("l")));
			update.add(new BasicNameValuePair("m", tempMsg.getData().getString("m")));
			update.add(new BasicNameValuePair("n", tempMsg.getData().getString("n")));
			update.add(new BasicNameValuePair("o", tempMsg.getData().getString("o")));
			update.add(new BasicNameValuePair("p", tempMsg.getData().getString("p")));
			update.add(new BasicNameValuePair("q", tempMsg.getData().getString("q")));
			update.add(new BasicNameValuePair("r", tempMsg.getData().getString("r")));
			update.add(new BasicNameValuePair("s", tempMsg.getData().getString("s")));
			update.add(new BasicNameValuePair("t", tempMsg.getData().getString("t")));
			update.add(new BasicNameValuePair("u", tempMsg.getData().getString("u")));
			update.add(new BasicNameValuePair("v", tempMsg.getData().getString("v")));
			update.add(new BasicNameValuePair("w", tempMsg.getData().getString("w")));
			update.add(new BasicNameValuePair("x", tempMsg.getData().getString("x")));
			update.add(new BasicNameValuePair("y", tempMsg.getData().getString("y")));

			try
			{
				HttpHelper.httpGet(update);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			break;
		case 6:
			// count keeps this initial value when state is 0 or the request throws, so a listener
			// must check code before using count.
			int count = 1234;
			List<BasicNameValuePair> cont = new LinkedList<BasicNameValuePair>();
			cont.add(new BasicNameValuePair("route", "user"));
			cont.add(new BasicNameValuePair("action", "count"));

			try
			{
				JSONObject json = HttpHelper.httpGet(cont);
				this.code = json.getInt("state");

				if (this.code == 0)
					this.message = json.getString("errorMsg");
				else
					count = json.getInt("count");
					
			}
			catch (Exception e)
			{
				this.code = -1;
				this.message = e.getMessage();
			}

			Message msg6 = mHandler.obtainMessage();
			Bundle b6 = new Bundle();
			b6.putInt("code",code);
			b6.putInt("count", count);
			msg6.setData(b6);
			msg6.what = 6;
			msg6.sendToTarget();
			break;
		}
	}
}
