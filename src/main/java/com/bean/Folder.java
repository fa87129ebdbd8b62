/*
 * Models a photo album: id, name, creator, creation time, a declared image count, a default flag
 * and the parsed ImagePath entries. initData reads the album fields from JSON. It turns each
 * element of the "items" array that has an id into an ImagePath through ImagePath.initData.
 */
package com.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Folder implements Serializable {
	/**
	 * 相册模型
	 */
	private int id;// 相册id
	private String name;
	private int isdefault = 0;// 是否默认
	private String creator;// 相册创建者
	/**
	 * Taken from JSON as is, not from imageList, so the two can differ: three items with one
	 * lacking an id give imageList two entries whatever count says.
	 */
	private int count;// 相册里面的总图片数量
	private String createTime;
	private ArrayList<ImagePath> imageList;// 相册的图片List

	public int getIsdefault() {
		return isdefault;
	}

	public void setIsdefault(int isdefault) {
		this.isdefault = isdefault;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public ArrayList<ImagePath> getImageList() {
		return imageList;
	}

	public void setImageList(ArrayList<ImagePath> imageList) {
		this.imageList = imageList;
	}

	public void initData(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// 解析相册对象
			if (!jsonObject.isNull("id")) {
				this.id = jsonObject.getInt("id");
				this.name = jsonObject.getString("name");
				this.creator = jsonObject.getString("creator");
				this.count = jsonObject.getInt("count");
				this.createTime = jsonObject.getString("createtime");
				this.isdefault = jsonObject.getInt("isdefault");

				// 解析相册对象中的图片信息
				JSONArray arrayImagePath = jsonObject.getJSONArray("items");
				if (arrayImagePath != null && arrayImagePath.length() > 0) {

					for (int i = 0; i < arrayImagePath.length(); i++) {
						// Each element must be a JSON object for the cast; elements whose id is
						// missing or null are skipped before an ImagePath is created.
						if (((JSONObject) arrayImagePath.opt(i)).isNull("id"))
							continue;
						ImagePath iPath = new ImagePath();
						iPath.initData(((JSONObject) arrayImagePath.opt(i))
								.toString());
						// imageList stays null if no element passes the check, and repeated
						// initData calls append to it.
						if (imageList == null) {
							this.imageList = new ArrayList<ImagePath>();
						}
						imageList.add(iPath);
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
