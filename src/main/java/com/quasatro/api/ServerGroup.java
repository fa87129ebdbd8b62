/*
 * Sends group requests (fetch, move, delete, edit, create) to the server and reports each result
 * to the listener set by addServerGroupListener. Each public request method packs a route, an
 * action and its arguments into a Message, appends it to pending and submits this object to
 * MyService. run takes one pending request, picks a branch from its what, calls HttpHelper.httpGet
 * and posts the outcome through mHandler with that same what. The fetch branch first looks for a
 * stored response under "g_" plus the account and skips the request when it finds one. Each result
 * carries a State code and, except for a move, a Group built from the response.
 */
package com.quasatro.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bean.Group;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 管理页相关接口
 */
public class ServerGroup implements Runnable {
    /**
     * Only one listener is held, so a second addServerGroupListener call replaces the first.
     * handleMessage reads this field when a result arrives, so a listener set after submitting
     * still gets results delivered later; with no listener the result is dropped.
     */
    ServerGroupListener mListener;
    /**
     * Error text of the latest failure, taken from the server's errorMsg or from the caught
     * exception; every failing run writes it, so a later failure overwrites an earlier one.
     */
    String message;
    int code;
    /**
     * Holds the request most recently built by a request method; run does not read it and takes
     * its own request from pending.
     */
    Message tempMsg;
    // The requests submitted and not yet taken by run(), one per submit.
    Queue<Message> pending = new ConcurrentLinkedQueue<Message>();
    Context mContext;
    /**
     * Name of the SharedPreferences file that run opens to look up and write group responses.
     */
    public static final String CONFIG = "group_config";
    public ServerGroup(Context context){
        this.mContext = context;
    }

    /**
     * 对其进行回调监听
     *
     * @param listener
     */
    public void addServerGroupListener(ServerGroupListener listener) {
        this.mListener = listener;
    }

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs this ServerGroup, and listener calls run there rather than on the thread running
     * run. That thread must have a Looper, or construction throws.
     */
    Handler mHandler = new Handler() {
        @SuppressLint("NewApi")
		@Override
        public void handleMessage(Message msg) {
            // The what here is the one the request method set, passed on by run. Codes 1 and 3
            // both call OnGetServerGroup, 2 calls OnMoveServerGroup, 4 calls OnEditServerGroup and
            // 5 calls OnServerCreateGroup.
            switch (msg.what) {
                case 1:
                    if (mListener != null) {
                        // The code is 0 for success or -1 for failure. The Group is null whenever
                        // the code is -1, because run only builds one on a success path.
                        mListener.OnGetServerGroup(msg.getData().getInt("code"),(Group)msg.getData().getSerializable("ret"));
                    }
                    break;
                case 2:
                    if (mListener != null) {
                        mListener.OnMoveServerGroup(msg.getData().getInt("code"));
                    }
                    break;
                case 3:
                    if (mListener != null){
                        mListener.OnGetServerGroup(msg.getData().getInt("code"),(Group)msg.getData().getSerializable("ret"));
                    }
                    break;
                case 4:
                    if (mListener != null){
                        mListener.OnEditServerGroup(msg.getData().getInt("code"),(Group)msg.getData().getSerializable("ret"));
                    }
                    break;
                case 5:
                    if (mListener != null){
                        mListener.OnServerCreateGroup(msg.getData().getInt("code"),(Group)msg.getData().getSerializable("ret"));
                    }
                    break;
            }
        }
    };

    /**
     * 获取群组列表
     *
     * @param phoneNumber 用户帐号
     */
    public void GetServerGroup(String phoneNumber) {
        // Every request method builds its own tempMsg and queues it, and each run takes one
        // queued request. The Bundle keys set here are the ones run reads back.
        tempMsg = new Message();
        // what 1 selects the fetch branch in run and the OnGetServerGroup callback.
        tempMsg.what = 1;
        Bundle b = new Bundle();
        b.putString("route", "group");
        b.putString("action","get");
        // The account is used twice by run: as the request parameter n and as the suffix of the
        // stored-response key.
        b.putString("n", phoneNumber);
        tempMsg.setData(b);
        // submit hands this Runnable to MyService; run then picks the branch from the what of the
        // request it takes.
        pending.add(tempMsg);
        MyService.getInstance().submit(this);
    }
    /**
     * 移动群组
     *
     * @param phoneNumber   用户帐号
     * @param moveToGroup   移动到哪个群组
     * @param currentGroup  当前用户帐号
     */
    public void MoveGroup(String phoneNumber,String moveToGroup,String currentGroup){
        tempMsg = new Message();
        // what 2 selects the move branch, whose callback carries only a code.
        tempMsg.what = 2;
        Bundle b = new Bundle();
        b.putString("route", "group");
        b.putString("action","move");
        b.putString("n", phoneNumber);
        // gn is the target group and user the third value; run sends both unchanged.
        b.putString("gn", moveToGroup);
        b.putString("user", currentGroup);
        tempMsg.setData(b);
        pending.add(tempMsg);
        MyService.getInstance().submit(this);
    }
    /**
     * 删除群组
     *
     * @param groupName     群组名称
     * @param  loginName      用户帐号
     */
    public void DeleteGroup(String groupName,String loginName){
        tempMsg = new Message();
        // what 3 selects the delete branch.
        tempMsg.what = 3;
        Bundle b = new Bundle();
        b.putString("route", "group");
        b.putString("action","del");
        b.putString("gn", groupName);
        // Stored under user, but run sends it to the server as parameter n.
        b.putString("user", loginName);
        tempMsg.setData(b);
        pending.add(tempMsg);
        MyService.getInstance().submit(this);
    }
    /**
     * 修改群组
     *
     * @param oldgroupName     旧的群组名称
     * @param newgroupName     新的群组名称
     * @param  user            用户帐号
     */
    public void EditGroup(String oldgroupName,String newgroupName,String user){
        tempMsg = new Message();
        // what 4 selects the edit branch.
        tempMsg.what = 4;
        Bundle b = new Bundle();
        b.putString("route", "group");
        b.putString("action","edit");
        b.putString("gn", oldgroupName);
        // gn carries the current name and ngn the new one; run sends both.
        b.putString("ngn", newgroupName);
        b.putString("user", user);
        tempMsg.setData(b);
        pending.add(tempMsg);
        MyService.getInstance().submit(this);
    }
    /**
     * 创建群组
     *
     * @param groupName     新的群组名称
     * @param  user            用户帐号
     */
    public void CreateGroup(String groupName,String user){
        tempMsg = new Message();
        // what 5 selects the create branch.
        tempMsg.what = 5;
        Bundle b = new Bundle();
        b.putString("route", "group");
        b.putString("action","create");
        b.putString("gn", groupName);
        // Unlike delete and edit, create puts the account under n, which run sends as n.
        b.putString("n", user);
        tempMsg.setData(b);
        pending.add(tempMsg);
        MyService.getInstance().submit(this);
    }

    /**
     * 返回状态
     */
    public enum State {
        /**
         * These are the codes passed to the listener. They differ from the server's state field,
         * where 0 means failure; run maps server state 0 to FAIL (-1) and any other state to
         * SUCCESS (0).
         */
        SUCCESS(0), FAIL(-1);

        private final int value;
        public int getValue() {
            return value;
        }

        State(int value) {
            this.value = value;
        }
    }
    @SuppressLint("NewApi")
    @Override
    public void run() {
        Message msg;
        Bundle data;
        // Each run has its own request and result code, so requests running at once do not mix.
        Message tempMsg = pending.poll();
        // Starts as success, so a fetch answered from stored data reports 0 without any request.
        int code = State.SUCCESS.getValue();
        // A what outside 1 to 5 falls to default and produces no callback.
        switch (tempMsg.what) {
            case 1:
                Group g = null;
                // Stored responses are keyed by "g_" plus the account, for example account u1
                // reads key g_u1.
                SharedPreferences sp = mContext.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
                String jsonStr = sp.getString("g_"+tempMsg.getData().getString("n"), null);
                // A missing value (null) and an empty string both count as nothing stored and lead
                // to a server request.
                if(jsonStr!=null && !jsonStr.isEmpty()) {
                    g = new Group();
                    g.initGroups(jsonStr);
                }else {
                    List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
                    params
                            .add(new BasicNameValuePair("route", tempMsg.getData()
                                    .getString("route")));
                    params.add(new BasicNameValuePair("action",
                            tempMsg.getData().getString("action")));
                    params
                            .add(new BasicNameValuePair("n", tempMsg.getData()
                                    .getString("n")));

                    try {
                        JSONObject json = HttpHelper.httpGet(params);
                        // getInt throws if state is missing or not numeric; the catch then reports
                        // FAIL.
                        code = json.getInt("state");
                        // the server reports failure with state 0
                        if (code == 0) {
                            code = State.FAIL.getValue();
                            message = json.getString("errorMsg");
                        } else {
                            // Any nonzero state, for example 1 or 2, counts as success and becomes
                            // 0, and the Group is built from the full response text.
                            code = State.SUCCESS.getValue();
                            g = new Group();
                            g.initGroups(json.toString());
                            SharedPreferences.Editor shareEdit = sp.edit();
                            shareEdit.putString("g_"+tempMsg.getData().getString("n"), json.toString());
                        }
                    } catch (Exception e) {
                        // Any exception from the request or from parsing ends as code -1 with g
                        // still null, and the exception text goes into message.
                        code = State.FAIL.getValue();
                        message = e.getMessage();
                    }
                }
                // obtainMessage ties the result to mHandler, and the keys code and ret match what
                // handleMessage reads.
                msg = mHandler.obtainMessage(1);
                data = new Bundle();
                data.putInt("code", code);
                data.putSerializable("ret", g);
                msg.setData(data);
                msg.sendToTarget();
                break;
            case 2:
                // A move sends n, gn and user and expects no group data back.
                List<BasicNameValuePair> params1 = new LinkedList<BasicNameValuePair>();
                params1
                        .add(new BasicNameValuePair("route", tempMsg.getData()
                                .getString("route")));
                params1.add(new BasicNameValuePair("action",
                        tempMsg.getData().getString("action")));
                params1.add(new BasicNameValuePair("n", tempMsg.getData()
                        .getString("n")));
                params1
                        .add(new BasicNameValuePair("gn", tempMsg.getData()
                                .getString("gn")));
                params1.add(new BasicNameValuePair("user",tempMsg.getData()
                        .getString("user")));

                // The same state mapping as the fetch branch applies here: state 0 becomes -1 with
                // errorMsg, and any other state becomes 0.
                try {
                    JSONObject json = HttpHelper.httpGet(params1);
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
                // No ret is set, so OnMoveServerGroup receives only the code.
                msg = mHandler.obtainMessage(2);
                data = new Bundle();
                data.putInt("code", code);
                msg.setData(data);
                msg.sendToTarget();
                break;
            case 3:
                Group ge = null;
                List<BasicNameValuePair> params2 = new LinkedList<BasicNameValuePair>();
                params2
                        .add(new BasicNameValuePair("route", tempMsg.getData()
                                .getString("route")));
                params2.add(new BasicNameValuePair("action",
                        tempMsg.getData().getString("action")));
                params2.add(new BasicNameValuePair("gn", tempMsg.getData().
                        getString("gn")));
                // The Bundle's user value goes to the server as n, matching the parameter name the
                // other branches use for the account.
                params2.add(new BasicNameValuePair("n", tempMsg.getData().getString("user")));

                try {
                    JSONObject json = HttpHelper.httpGet(params2);
                    code = json.getInt("state");
                    if (code == 0) {
                        code = State.FAIL.getValue();
                        message = json.getString("errorMsg");
                    } else {
                        code = State.SUCCESS.getValue();
                        ge = new Group();
                        ge.initGroups(json.toString());
                        SharedPreferences sp1 = mContext.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
                        SharedPreferences.Editor shareEdit = sp1.edit();
                        shareEdit.putString("g_"+tempMsg.getData().getString("n"), json.toString());
                    }
                } catch (Exception e) {
                    code = State.FAIL.getValue();
                    message = e.getMessage();
                }
                // Posted with what 3, which handleMessage delivers through OnGetServerGroup.
                msg = mHandler.obtainMessage(3);
                data = new Bundle();
                data.putInt("code", code);
                data.putSerializable("ret", ge);
                msg.setData(data);
                msg.sendToTarget();
                break;
            case 4:
                Group ge0 = null;
                List<BasicNameValuePair> params3 = new LinkedList<BasicNameValuePair>();
                params3
                        .add(new BasicNameValuePair("route", tempMsg.getData()
                                .getString("route")));
                params3.add(new BasicNameValuePair("action",
                        tempMsg.getData().getString("action")));
                params3.add(new BasicNameValuePair("gn", tempMsg.getData().
                        getString("gn")));
                params3.add(new BasicNameValuePair("ngn", tempMsg.getData().
                        getString("ngn")));
                // As in delete, the Bundle's user value is sent as n.
                params3.add(new BasicNameValuePair("n", tempMsg.getData().getString("user")));

                try {
                    JSONObject json = HttpHelper.httpGet(params3);
                    code = json.getInt("state");
                    if (code == 0) {
                        code = State.FAIL.getValue();
                        message = json.getString("errorMsg");
                    } else {
                        code = State.SUCCESS.getValue();
                        ge0 = new Group();
                        ge0.initGroups(json.toString());
                        SharedPreferences sp1 = mContext.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
                        SharedPreferences.Editor shareEdit = sp1.edit();
                        shareEdit.putString("g_"+tempMsg.getData().getString("n"),json.toString());
                    }
                } catch (Exception e) {
                    code = State.FAIL.getValue();
                    message = e.getMessage();
                }
                // ge0 is null on every failure path, so OnEditServerGroup gets null with code -1.
                msg = mHandler.obtainMessage(4);
                data = new Bundle();
                data.putInt("code", code);
                data.putSerializable("ret", ge0);
                msg.setData(data);
                msg.sendToTarget();
                break;
            case 5:
                Group ge1 = null;
                List<BasicNameValuePair> params4 = new LinkedList<BasicNameValuePair>();
                params4
                        .add(new BasicNameValuePair("route", tempMsg.getData()
                                .getString("route")));
                params4.add(new BasicNameValuePair("action",
                        tempMsg.getData().getString("action")));
                params4.add(new BasicNameValuePair("gn", tempMsg.getData().
                        getString("gn")));
                // Create reads the account from n, as CreateGroup stored it.
                params4.add(new BasicNameValuePair("n", tempMsg.getData().getString("n")));

                try {
                    JSONObject json = HttpHelper.httpGet(params4);
                    code = json.getInt("state");
                    if (code == 0) {
                        code = State.FAIL.getValue();
                        message = json.getString("errorMsg");
                    } else {
                        code = State.SUCCESS.getValue();
                        ge1 = new Group();
                        ge1.initGroups(json.toString());
                        SharedPreferences sp1 = mContext.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
                        SharedPreferences.Editor shareEdit = sp1.edit();
                        shareEdit.putString("g_"+tempMsg.getData().getString("n"),  json.toString());
                    }
                } catch (Exception e) {
                    code = State.FAIL.getValue();
                    message = e.getMessage();
                }
                // ge1 is null on every failure path, so OnServerCreateGroup gets null with code
                // -1.
                msg = mHandler.obtainMessage(5);
                data = new Bundle();
                data.putInt("code", code);
                data.putSerializable("ret", ge1);
                msg.setData(data);
                msg.sendToTarget();
                break;
            default:
                break;
        }

    }

}
