/*
 * Holds one comment on a situation, filled from a server JSON object by initData and read through
 * getters only.
 */
package com.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comment on a situation: "from action1 to的action2说: content", or a reply from one user to
 * another.
 */
public class Comment implements Serializable {
	private int id;
	private int situationId;// 动态id
	private String fromname;
	private String fromnick;
	private String toname;
	private String tonick;
	private String action1;
	private String action2;
	private String content;
	private int sort;

	public int getId() {
		return id;
	}

	public int getSituationId() {
		return situationId;
	}

	public String getFromname() {
		return fromname;
	}

	public String getFromnick() {
		return fromnick;
	}

	public String getToname() {
		return toname;
	}

	public String getTonick() {
		return tonick;
	}

	public String getAction1() {
		return action1;
	}

	public String getAction2() {
		return action2;
	}

	public String getContent() {
		return content;
	}

	public int getSort() {
		return sort;
	}

	/**
	 * Keys: "id" (guard), "situationid", "fromname", "fromnick", "content", "sort"; "toname",
	 * "tonick", "action1" and "action2" may be absent or null. The other keys are the names that
	 * ServerSituation.AddComment sends.
	 */
	public void initData(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			// Nothing is read unless "id" is present and not null; after that, the fields fill in
			// key order.
			if (!obj.isNull("id")) {
				this.id = obj.getInt("id");
				// The JSON key is the lowercase "situationid", while the field is situationId.
				this.situationId = obj.getInt("situationid");
				this.fromname = obj.getString("fromname");
				this.fromnick = obj.getString("fromnick");
				// The four reply fields stay null when their keys are absent, so display code has
				// to handle null for a plain comment.
				if (!obj.isNull("toname"))
					this.toname = obj.getString("toname");
				if (!obj.isNull("tonick"))
					this.tonick = obj.getString("tonick");
				if (!obj.isNull("action1"))
					this.action1 = obj.getString("action1");
				if (!obj.isNull("action2"))
					this.action2 = obj.getString("action2");
				// content and sort are read after the optional keys. A reply missing "sort" keeps
				// every other field but leaves sort at 0 once the exception is printed.
				this.content = obj.getString("content");
				this.sort = obj.getInt("sort");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
