/*
 * Keeps remark names and nicknames in two static maps guarded by the class lock. setRename and
 * setNick fill them, and get resolves a display name from them. init empties both maps. Update
 * swaps the remark names for a server list and mirrors that list into the rename table.
 */
package com.quasatro.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.base.DatabaseHelper;
import com.bean.Rename;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The remark names (备注) the login user gave other accounts, and the nicknames seen so far, kept
 * in memory for the whole process; the list fetched from the server is also kept in the rename
 * table.
 */
public class ReNameHelper {
	private static HashMap<String, String> renames = new HashMap<String, String>();
	private static HashMap<String, String> nicks = new HashMap<String, String>();

	/**
	 * Starts with no remark names; the list comes with the next login.
	 */
	public static synchronized void init() {
		renames.clear();
		nicks.clear();
	}

	public static synchronized void setNick(String name, String nick) {
		if (name != null && nick != null)
			nicks.put(name, nick);
	}

	public static synchronized void setRename(String name, String rename) {
		if (name == null)
			return;
		// A null or empty remark deletes the entry, so get falls back to the account name.
		if (rename == null || rename.equals(""))
			renames.remove(name);
		else
			renames.put(name, rename);
	}

	/**
	 * The remark name of an account, or the name itself when it has none; callers then show the
	 * nickname in its place.
	 */
	public static synchronized String get(String name) {
		String rename = name == null ? null : renames.get(name);
		// Example: with the remark "Cap" for "u1", get("u1") is "Cap" and get("u2") is "u2";
		// get(null) is null.
		return rename != null ? rename : name;
	}

	/**
	 * Replaces the remark names with the list fetched from the server, in memory and in the rename
	 * table.
	 */
	public void Update(Context context, ArrayList<Rename> list) {
		SQLiteDatabase conn = DatabaseHelper.getInstance(context).getWritableDatabase();
		// The table is cleared outside the lock; only the maps are guarded.
		conn.delete("rename", null, null);
		synchronized (ReNameHelper.class) {
			renames.clear();
			if (list != null) {
				for (Rename item : list) {
					// An item with an empty remark is dropped from memory but still written to the
					// table. Its nick column gets the nickname seen for that name, or null if none
					// has been seen.
					setRename(item.getName(), item.getRename());
					ContentValues values = new ContentValues();
					values.put("name", item.getName());
					values.put("rename", item.getRename());
					values.put("nick", nicks.get(item.getName()));
					conn.insert("rename", null, values);
				}
			}
		}
		conn.close();
	}
}
