/*
 * Sends folder and image requests for a user or group to a server and hands each result back to
 * one registered listener. Each public request method packs its arguments into a Bundle on
 * tempMsg, tagged with a what code, and submits this object to MyService. run() later reads
 * tempMsg and calls the matching private run method, which issues HttpHelper.httpGet with route
 * folder and an action name. That method turns the JSON reply into a status code and an optional
 * list, and posts them through mHandler, whose handleMessage picks the listener callback by the
 * same what code. tempMsg, code and message are shared instance fields, so tempMsg holds only the
 * latest request issued on this instance.
 */
package com.quasatro.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bean.Folder;
import com.bean.ImagePath;
import com.taldelor.api.TaldelorGroup;
import com.taldelor.api.TaldelorUser;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServerImage implements Runnable {
	/**
	 * Values sent as the type parameter: USER for requests about one user's folders, GROUP for a
	 * group's.
	 */
	public static final String USER = "0";
	public static final String GROUP = "1";

	/**
	 * Request codes stored in tempMsg.what. run() dispatches on them, and each run method reuses
	 * its own code for the result message, so handleMessage routes the result to the matching
	 * callback.
	 */
	private static final int GET_FOLDER = 0;
	private static final int GET_IMAGE = 1;
	private static final int MODIFY = 2;
	private static final int DELETE = 3;
	private static final int DELETE_IMAGE = 4;
	private static final int CREATE = 5;

	OnServerImageListenter mListener;

	/**
	 * Keeps a single listener: a later call replaces the earlier one, and while none is set,
	 * handleMessage drops every result.
	 */
	public void addListener(OnServerImageListenter listener) {
		this.mListener = listener;
	}

	/**
	 * Last error text, taken from the server's errorMsg or from the caught exception's message;
	 * each run method writes it on the worker thread.
	 */
	private String message;

	/**
	 * Status of the latest request, 0 on success and -1 on failure, copied into the result Bundle
	 * under code.
	 */
	private int code;
	/**
	 * Pending request: what selects the operation and the data Bundle holds its string arguments.
	 * Each request method replaces it with a new Message, so a second request issued before run()
	 * reads it supersedes the first.
	 */
	Message tempMsg;

	/**
	 * type is GROUP whenever group is given, else USER. username and gid are added only for
	 * non-null arguments, so an absent key reaches runCreate as null from Bundle.getString.
	 */
	public void CreateFolder(TaldelorUser user, TaldelorGroup group,String name) {
		tempMsg = new Message();
		tempMsg.what = CREATE;
		Bundle b = new Bundle();
		b.putString("type", group == null ? USER : GROUP);
		b.putString("name", name);
		if (user != null)
			b.putString("username", user.getName());
		if (group != null)
			b.putString("gid", String.valueOf(group.getGroupID()));
		tempMsg.setData(b);
		MyService.getInstance().submit(this);
	}

	/**
	 * Server state 0 means failure and is reported as -1 with errorMsg saved; any other state,
	 * e.g. 1, is reported as 0, and each list entry with a non-null id becomes a Folder. The list
	 * starts null and is created on the first kept entry, so a reply whose two entries both have
	 * id null yields ret null rather than an empty list.
	 */
	private void runCreate(String name,String type, String gid,String username) {
		ArrayList<Folder> folder = null;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route", "folder"));
		params.add(new BasicNameValuePair("action","create"));
		params.add(new BasicNameValuePair("gid",gid ) );
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("username", username));

		try {
			JSONObject json = HttpHelper.httpGet(params);
			code = json.getInt("state");
			if (code == 0) {
				code = -1;
				message = json.getString("errorMsg");
			} else {
				code = 0;
				JSONArray jsonArray = json.getJSONArray("list");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
						if (jsonObj == null || jsonObj.isNull("id"))
							continue;

						Folder mFolder = new Folder();
						mFolder.initData(jsonObj.toString());
						if (folder == null)
							folder = new ArrayList<Folder>();
						folder.add(mFolder);
					}
				}
			}
		} catch (Exception e) {
			// Any exception, from the request, a missing key or a list entry that is not a
			// JSONObject, reports -1. Folders parsed before the exception still go out in ret.
			code = -1;
			message = e.getMessage();
		}

		// obtainMessage targets mHandler, so sendToTarget delivers the result on the handler's
		// looper thread, not on the worker thread running this method.
		Message msg = mHandler.obtainMessage(CREATE);
		Bundle b = new Bundle();
		b.putInt("code", code);
		b.putSerializable("ret", folder);
		msg.setData(b);
		msg.sendToTarget();
	}

	/**
	 * Requests a user's folders by name. No top key is set, so runGetFolder sends top as null.
	 */
	public void GetImageFolder(TaldelorUser user) {
		tempMsg = new Message();
		tempMsg.what = GET_FOLDER;
		Bundle data = new Bundle();
		data.putString("name", String.valueOf(user.getName()));
		data.putString("type", USER);
		tempMsg.setData(data);
		
		MyService.getInstance().submit(this);
		
	}
	
	/**
	 * Same as GetImageFolder for a user, but adds top set to the string 5.
	 */
	public void GetImageFolderTop5(TaldelorUser user) {
		tempMsg = new Message();
		tempMsg.what = GET_FOLDER;
		Bundle data = new Bundle();
		data.putString("name", String.valueOf(user.getName()));
		data.putString("type", USER);
		data.putString("top", "5");
		tempMsg.setData(data);
		
		MyService.getInstance().submit(this);
		
	}

	/**
	 * Group variant: the group id goes under id, which runGetFolder sends as the gid parameter. No
	 * name key is set, so name is sent as null.
	 */
	public void GetImageFolder(TaldelorGroup group) {
		tempMsg = new Message();
		tempMsg.what = GET_FOLDER;
		Bundle data = new Bundle();
		data.putString("id", String.valueOf(group.getGroupID()));
		data.putString("type", GROUP);
		tempMsg.setData(data);
		
		MyService.getInstance().submit(this);
		
	}
	public void GetImageFolderTop5(TaldelorGroup group) {
		tempMsg = new Message();
		tempMsg.what = GET_FOLDER;
		Bundle data = new Bundle();
		data.putString("id", String.valueOf(group.getGroupID()));
		data.putString("type", GROUP);
		data.putString("top", "5");
		tempMsg.setData(data);
		
		MyService.getInstance().submit(this);
		
	}

	/**
	 * Parses the reply the same way runCreate does: state 0 becomes -1, and any other state
	 * becomes 0 with a Folder built from each list entry that has an id.
	 */
	private void runGetFolder(String id,String name, String type,String top) {
		ArrayList<Folder> folder = null;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route", "folder"));
		params.add(new BasicNameValuePair("action","get"));
		// id carries a group id for group requests and is null for user requests, since only the
		// group methods set it.
		params.add(new BasicNameValuePair("gid",id ) );
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("top", top));

		try {
			JSONObject json = HttpHelper.httpGet(params);
			code = json.getInt("state");
			if (code == 0) {
				code = -1;
				message = json.getString("errorMsg");
			} else {
				code = 0;
				JSONArray jsonArray = json.getJSONArray("list");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
						if (jsonObj == null || jsonObj.isNull("id"))
							continue;

						Folder mFolder = new Folder();
						mFolder.initData(jsonObj.toString());
						if (folder == null)
							folder = new ArrayList<Folder>();
						folder.add(mFolder);
					}
				}
			}
		} catch (Exception e) {
			code = -1;
			message = e.getMessage();
		}

		Message msg = mHandler.obtainMessage(GET_FOLDER);
		Bundle b = new Bundle();
		b.putInt("code", code);
		b.putSerializable("ret", folder);
		msg.setData(b);
		msg.sendToTarget();
	}

	public void CreateImage(TaldelorUser user, TaldelorGroup group, ArrayList<String> imagePath) {

	}

	/**
	 * Requests the images of a folder. type is passed through unchanged, and name is unset, so
	 * runGetImage sends it as null.
	 */
	public void GetImages(String folderId,String type) {
		tempMsg = new Message();
		tempMsg.what = GET_IMAGE;
		Bundle data = new Bundle();
		data.putString("id", folderId);
		data.putString("type", type);
		tempMsg.setData(data);	
		MyService.getInstance().submit(this);
		
	}
	/**
	 * Same as GetImages, but also sends the user name.
	 */
	public void GetMyImages(String name,String folderId,String type) {
		tempMsg = new Message();
		tempMsg.what = GET_IMAGE;
		Bundle data = new Bundle();
		data.putString("id", folderId);
		data.putString("type", type);
		data.putString("name", name);
		tempMsg.setData(data);	
		MyService.getInstance().submit(this);
		
	}

	/**
	 * Unlike the folder replies, list here is an object whose items array holds the image entries.
	 * Each entry with a non-null id becomes an ImagePath, and images stays null until the first
	 * such entry.
	 */
	private void runGetImage(String id,String name, String type) {
		ArrayList<ImagePath> images = null;
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route", "folder"));
		params.add(new BasicNameValuePair("action","getimg"));
		params.add(new BasicNameValuePair("id",id ) );
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("type", type));

		try {
			JSONObject json = HttpHelper.httpGet(params);
			code = json.getInt("state");
			if (code == 0) {
				code = -1;
				message = json.getString("errorMsg");
			} else {
				code = 0;
				// Throws if list is not an object or has no items array, and the catch below turns
				// that into -1.
				JSONObject item =json.getJSONObject("list");
				JSONArray jsonArray =item.getJSONArray("items");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
						if (jsonObj == null || jsonObj.isNull("id"))
							continue;

						ImagePath mImage = new ImagePath();
						mImage.initData(jsonObj.toString());
						if (images == null)
							images = new ArrayList<ImagePath>();
						images.add(mImage);
					}
				}
			}
		} catch (Exception e) {
			code = -1;
			message = e.getMessage();
		}

		Message msg = mHandler.obtainMessage(GET_IMAGE);
		Bundle b = new Bundle();
		b.putInt("code", code);
		b.putSerializable("ret", images);
		msg.setData(b);
		msg.sendToTarget();
	}

	/**
	 * Deletes a folder by id; the reply carries only a status code.
	 */
	public void DeleteFolder(String folderId) {
		tempMsg = new Message();
		tempMsg.what = DELETE;
		Bundle data = new Bundle();
		data.putString("id", folderId);
		tempMsg.setData(data);	
		MyService.getInstance().submit(this);
	}

	/**
	 * Success carries no payload, so the result Bundle holds just code.
	 */
	private void runDeleteFolder(String id) {
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route", "folder"));
		params.add(new BasicNameValuePair("action","delfolder"));
		params.add(new BasicNameValuePair("id", id ) );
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

		Message msg = mHandler.obtainMessage(DELETE);
		Bundle b = new Bundle();
		b.putInt("code", code);
		msg.setData(b);
		msg.sendToTarget();
	}

	public void DeleteImage(String imageId) {
		tempMsg = new Message();
		tempMsg.what = DELETE_IMAGE;
		Bundle data = new Bundle();
		data.putString("id", imageId);
		tempMsg.setData(data);	
		MyService.getInstance().submit(this);
	}

	/**
	 * Same status handling as runDeleteFolder, with action delimg and the image id.
	 */
	private void runDeleteImage(String id) {
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route", "folder"));
		params.add(new BasicNameValuePair("action","delimg"));
		params.add(new BasicNameValuePair("id", id ) );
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

		Message msg = mHandler.obtainMessage(DELETE_IMAGE);
		Bundle b = new Bundle();
		b.putInt("code", code);
		msg.setData(b);
		msg.sendToTarget();
	}

	/**
	 * Renames item id. The int id is turned into a string for the Bundle and parsed back in
	 * runModify.
	 */
	public void Modify(int id, String name) {
		tempMsg = new Message();
		tempMsg.what = MODIFY;
		Bundle data = new Bundle();
		data.putString("id", String.valueOf(id));
		data.putString("name", name);
		tempMsg.setData(data);	
		MyService.getInstance().submit(this);
	}

	private void runModify(String id, String name) {
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("route", "folder"));
		params.add(new BasicNameValuePair("action","modify"));
		params.add(new BasicNameValuePair("id", id ) );
		params.add(new BasicNameValuePair("name",name ) );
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

		Message msg = mHandler.obtainMessage(MODIFY);
		Bundle b = new Bundle();
		b.putInt("code", code);
		// id was produced by String.valueOf in Modify, so parsing round-trips, e.g. 42 back to 42.
		// This lets the listener match the status to the item it belongs to.
		b.putInt("id", Integer.parseInt(id));
		msg.setData(b);
		msg.sendToTarget();
	}

	/**
	 * Built with the no-argument constructor while this object is constructed, so it binds to that
	 * thread's Looper and callbacks run there. Each case reads code and ret and casts ret back to
	 * its list type, which may be null.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_FOLDER:
				if (mListener != null)
					mListener.OnGetImageFolder(msg.getData().getInt("code"),
							(ArrayList<Folder>) msg.getData().getSerializable("ret"));
				break;
			case GET_IMAGE:
				if (mListener != null)
					mListener.OnGetImages(msg.getData().getInt("code"),
							(ArrayList<ImagePath>) msg.getData().getSerializable("ret"));
				break;
			case MODIFY:
				if (mListener != null)
					mListener.OnModify(msg.getData().getInt("code"), msg.getData().getInt("id"));
				break;
			case DELETE:
				if (mListener != null)
					mListener.OnDeleteFolder(msg.getData().getInt("code"));
				break;
			case DELETE_IMAGE:
				if (mListener != null)
					mListener.OnDeleteImage(msg.getData().getInt("code"));
				break;
			case CREATE:
				if (mListener != null)
					mListener.OnCreateFolder(msg.getData().getInt("code"),(ArrayList<Folder>) msg.getData().getSerializable("ret"));
				break;
			default:
				break;
			}
		

		};
	};
	/**
	 * Runs on whatever thread MyService uses and reads tempMsg at that moment, so it acts on the
	 * request that was set most recently.
	 */
	@Override
	public void run() {
		switch (tempMsg.what) {
		case GET_FOLDER:		
				runGetFolder(tempMsg.getData().getString("id"),tempMsg.getData().getString("name"),tempMsg.getData().getString("type"),
						tempMsg.getData().getString("top"));
				break;
			case GET_IMAGE:			
				runGetImage(tempMsg.getData().getString("id"), tempMsg.getData().getString("name"),
						tempMsg.getData().getString("type"));
				break;
			case MODIFY:			
				runModify(tempMsg.getData().getString("id"), tempMsg.getData().getString("name"));
				break;
			case DELETE:			
				runDeleteFolder(tempMsg.getData().getString("id"));
				break;
			case DELETE_IMAGE:
				runDeleteImage(tempMsg.getData().getString("id"));
				break;
			case CREATE:
				runCreate(tempMsg.getData().getString("name"),
				tempMsg.getData().getString("type"),
				tempMsg.getData().getString("gid"),
				tempMsg.getData().getString("username"));
				break;
			default:
				break;
			}	
	}

	/**
	 * Callbacks invoked from mHandler. code is 0 on success and -1 on failure, and list arguments
	 * are null when nothing was parsed.
	 */
	public interface OnServerImageListenter {
		public void OnGetImageFolder(int code, ArrayList<Folder> folder);

		public void OnGetImages(int code, ArrayList<ImagePath> images);

		public void OnCreateImage(int code, int id);

		public void OnDeleteFolder(int code);
		
		public void OnDeleteImage(int code);

		public void OnModify(int code, int id);
		
		public void OnCreateFolder(int code,ArrayList<Folder> list);
	}
}
