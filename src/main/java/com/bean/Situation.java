/*
 * Holds one posted status entry with its nested comments, images and interests, filled from JSON
 * by initData. The method reads the scalar fields first, then walks the Comment, ImgPath and Ints
 * arrays. For each qualifying element it builds one child object, passing that element's JSON text
 * to the child's own initData. The three lists are created lazily, so each stays null rather than
 * empty when its array has no qualifying element.
 */
package com.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Situation implements Serializable {

    private int id;
    private String name;
    private String nick;
    private String date;
    private String content;
    private List<Comment> comment;
    private List<ImagePath> imagePath;
    private List<Interest> ints;
    private String icon;
    private int taldelorId;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public List<ImagePath> getImagePath() {
        return imagePath;
    }

    public void setImagePath(List<ImagePath> imagePath) {
        this.imagePath = imagePath;
    }

    public List<Interest> getInts() {
        return ints;
    }

    public void setInts(List<Interest> ints) {
        this.ints = ints;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }
    
    public void setTaldelorId(int taldelorId){
    	this.taldelorId = taldelorId;
    }
    
    public int getTaldelorId(){
    	return this.taldelorId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<Comment> getComment() {
        return comment;
    }

    public void setComment(List<Comment> comment) {
        this.comment = comment;
    }

    public void initData(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // Without a non-null id the whole entry is skipped, and every field keeps its prior
            // value.
            if (!obj.isNull("id")) {
                this.id = obj.getInt("id");
                // Both name and nick come from the username key, so they hold the same text after
                // parsing.
                this.name = obj.getString("username");
                this.content = obj.getString("content");
                this.nick = obj.getString("username");
                this.date = obj.getString("createdate");
                // The icon key is optional here. The other keys throw JSONException when absent,
                // which ends parsing with the later fields unset.
                if(obj.has("icon")){
                    this.icon = obj.getString("icon");
                }
                // A missing Comment array aborts parsing at this point, so content and date are
                // set but no images or interests are read.
                JSONArray arrayComment = obj.getJSONArray("Comment");

                if (arrayComment != null && arrayComment.length() > 0) {
                    for (int i = 0; i < arrayComment.length(); i++) {
                        // Comment elements without a non-null id are dropped, so an array of three
                        // where one lacks id yields a list of two.
                        if (!((JSONObject) arrayComment.opt(i)).isNull("id")) {
                            Comment item = new Comment();
                            item.initData(((JSONObject) arrayComment.opt(i)).toString());
                            // The list is only ever created, never cleared, so calling initData
                            // twice on one object appends the second set of comments after the
                            // first.
                            if (this.comment == null)
                                this.comment = new ArrayList<Comment>();

                            this.comment.add(item);
                        }
                    }
                }

                JSONArray arrayImagePath = obj.getJSONArray("ImgPath");

                if (arrayImagePath != null && arrayImagePath.length() > 0) {
                    for (int i = 0; i < arrayImagePath.length(); i++) {
                        if (!((JSONObject) arrayImagePath.opt(i)).isNull("id")) {
                            ImagePath item = new ImagePath();
                            item.initData(((JSONObject) arrayImagePath.opt(i)).toString());
                            if (this.imagePath == null)
                                this.imagePath = new ArrayList<ImagePath>();

                            this.imagePath.add(item);
                        }
                    }
                }

                JSONArray arrayInts = obj.getJSONArray("Ints");

                if (arrayInts != null && arrayInts.length() > 0) {
                    for (int i = 0; i < arrayInts.length(); i++) {
                        // Interests are filtered on name rather than id, so an interest with a
                        // name but no id is kept.
                        if (!((JSONObject) arrayInts.opt(i)).isNull("name")) {
                            Interest item = new Interest();
                            item.initData(((JSONObject) arrayInts.opt(i)).toString());
                            if (this.ints == null)
                                this.ints = new ArrayList<Interest>();

                            this.ints.add(item);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
