/*
 * Polls a server for new trend entries once a minute, stores them in the local SQLite table trends
 * and reports the server's count to one listener. getLast submits this object to MyService; run()
 * loops while the static polling field names this instance. Each pass sends the largest stored id,
 * saves each returned entry and posts the count to mHandler. get() and Delete() read and trim the
 * same table around its ten highest ids.
 */
package com.quasatro.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.base.DatabaseHelper;
import com.bean.Trends;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServerTrends implements Runnable {
	
	private static final int GET = 0;
	private static final int SAVE = 1;
	private static final int UPDATE = 2;
	
	/**
	 * One listener, replaced by addListener; the handler skips the callback while it is null.
	 */
	OnRequestTrends mListener;
	
	public void addListener(OnRequestTrends mListener){
		this.mListener = mListener;
	}
	
	public interface OnRequestTrends{
		public  void OnNewTrends(int count);		
	}
	
	// The instance of the latest getLast; only its loop keeps polling.
	private static volatile ServerTrends polling;
	
	public void getLast(){		
		// A second getLast on the same instance adds no loop; one on another instance ends the
		// earlier loop at its next wake-up.
		if (polling != this) {
			polling = this;
			MyService.getInstance().submit(this);		
		}
	}
	
	
	@Override
	public void run() {
		// Polls once per minute (1 × 60000 ms) for as long as this is the instance of the latest
		// getLast.
		while(polling == this){
			synchronized (this) {
				runGetNewTrends();
			}
			
			try {
				Thread.sleep(1 * 60000);
			} catch (InterruptedException e1) {
				// An interrupt only ends the current sleep early; the loop goes on while polling
				// is this.
				e1.printStackTrace();
			}
		}
	}
	
	Context mContext;
	
	/**
	 * Columns are written by name, but get() reads them by position 0 to 7, so the table's column
	 * order must match this order for get() to read back what Save wrote.
	 */
	private void Save(Trends model){
		SQLiteDatabase conn = DatabaseHelper.getInstance(mContext).getWritableDatabase();
		// Its own reference on the shared database, so that its close() does not close the
		// database under another thread.
		conn.acquireReference();
		ContentValues values = new ContentValues();
		values.put("id",	    model.getId());
		values.put("imgurl",	model.getImgurl());
		values.put("url",	    model.getUrl());
		values.put("desc",		model.getDesc());
		values.put("type",	    model.getType());
		values.put("groupname",	model.getGroupname());
		values.put("flag",	    model.getFlag());
		values.put("createtime",model.getCreatetime());
		conn.insert("trends", null, values);
		conn.close();
	}
	
	/**
	 * Keeps the ten rows with the highest ids. With ids 1 to 15, count is 15, the descending
	 * query's last row is 6, and ids 1 to 5 are deleted; with ten or fewer rows nothing is
	 * deleted.
	 */
	public void Delete(){
		String sql = "select count(id) from trends";
		
		int count = 0;
		SQLiteDatabase conn = DatabaseHelper.getInstance(mContext).getWritableDatabase();
		conn.acquireReference();
		Cursor c = conn.rawQuery(sql, null);
		while (c.moveToNext()) {
			count = c.getInt(0);
		}
		c.close();
		
		if(count > 10){
			String sql2 = "select  id from trends order by id desc limit 0,10";
			int id = 0;
			Cursor c2 = conn.rawQuery(sql2, null);
			while (c2.moveToNext()) {
				id = c2.getInt(0);
			}
			c2.close();
			
			conn.delete("trends", "id<?", new String[]{String.valueOf(id)});
			
		}
		
		conn.close();
	}
	
	/**
	 * max(id) yields one row, so the loop reads once; the value is sent as the mid parameter.
	 */
	private int GetMaxId(){
		int maxid = 0;
		String sql = "select max(id) from trends";
		SQLiteDatabase conn = DatabaseHelper.getInstance(mContext).getWritableDatabase();
		conn.acquireReference();
		Cursor c = conn.rawQuery(sql, null);
		while (c.moveToNext()) {
			maxid = c.getInt(0);
		}
		c.close();
		conn.close();
		return maxid;
		
	}
	
	public void Update(){
		
	}
	
	/**
	 * Bound to the constructing thread's Looper, so OnNewTrends runs there once per poll, with
	 * count 0 when nothing came back or the request failed.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET:
				if(mListener != null)
					mListener.OnNewTrends(msg.getData().getInt("count"));
				break;
			default:break;	
			}
		}
	};
	
	private void runGetNewTrends(){
		int count = 0;
		List<BasicNameValuePair> params=new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route", 	"trend"));
		params.add(new BasicNameValuePair("action", "get"));
		params.add(new BasicNameValuePair("mid", String.valueOf(GetMaxId())));
		
		try{
			JSONObject json = HttpHelper.httpGet(params);
			int state = json.getInt("state");
			if(state != 0){
				// count is read before list, so if reading list then throws, the nonzero count is
				// still posted although no rows were saved.
				count = json.getInt("count");
				JSONArray jsonList = json.getJSONArray("list");
				if(jsonList != null){
					for(int i=0;i<jsonList.length();i++){
						JSONObject jsonInner = (JSONObject) jsonList.opt(i);
						// Null entries or entries with a null id are skipped, yet they stay
						// included in the posted count.
						if(jsonInner == null||jsonInner.isNull("id")){
							continue;
						}
						Trends ti = new Trends();
						ti.initData(jsonInner.toString());
						Save(ti);
					}
				}
			}
		}catch(Exception e)
		{}
		
		Message msg = mHandler.obtainMessage(GET);
		Bundle data = new Bundle();
		data.putInt("count", count);
		msg.setData(data);
		msg.sendToTarget();
	}
	
	/**
	 * The inner query takes the ten highest ids and the outer one sorts them ascending, so ids 1
	 * to 15 yield 6 to 15 with the newest last.
	 */
	public ArrayList<Trends> get(){
		ArrayList<Trends> ret = new ArrayList<Trends>();
		String sql = "select * from (select * from trends order by id desc  limit 0,10) t order by id"; 
		SQLiteDatabase conn = DatabaseHelper.getInstance(mContext).getWritableDatabase();
		conn.acquireReference();
		Cursor c = conn.rawQuery(sql, null);
		while (c.moveToNext()) {
			Trends model = new Trends();
			model.setId(c.getInt(0));
			model.setImgurl(c.getString(1));
			model.setUrl(c.getString(2));
			model.setDesc(c.getString(3));
			model.setType(c.getInt(4));
			model.setGroupname(c.getString(5));
			model.setFlag(c.getInt(6));
			model.setCreatetime(c.getString(7));
			ret.add(model);
		}
		
		c.close();
		
		conn.close();
		
		return ret;
	}
	

	/**
	 * The context is kept for the DatabaseHelper.getInstance call in every database method.
	 */
	public ServerTrends(Context mContext){
		this.mContext = mContext;
	}
}
