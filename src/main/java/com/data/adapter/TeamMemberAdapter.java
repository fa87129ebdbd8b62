/*
 * Shows group members as square rounded avatar tiles, one new view per getView call. Each tile
 * starts with the default head icon; setMemberIcon swaps in a locally stored icon when it can be
 * decoded, and otherwise asks TaldelorAPI to download it. The logged-in user is read in the
 * constructor, so a user must be logged in before the adapter is built. getPositionForSection maps
 * an index letter to the first member whose firstChar starts with it.
 */
package com.data.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bean.TaldelorUserProxy;
import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorGroup;
import com.taldelor.api.TaldelorMedia;
import com.taldelor.api.TaldelorUser;
import com.view.RoundAngleImageView;
import com.view.SquareLayout;
import com.zenrovex.football.R;

import java.io.File;
import java.util.ArrayList;

public class TeamMemberAdapter extends BaseAdapter {

	private boolean deleteFlag;
	private Context context;
	private ArrayList<TaldelorUserProxy> members;
	private TaldelorGroup group;
	private TaldelorAPI api;
	private String currentLoginName;
	private float density;

	public TeamMemberAdapter(Context context, TaldelorGroup group,
			ArrayList<TaldelorUserProxy> members) {
		super();
		this.context = context;
		this.group = group;
		this.members = members;
		this.api = TaldelorAPI.getInstance();
		// getLoginUser() must return a user here, or the constructor fails.
		this.currentLoginName = api.getLoginUser().getName();
		this.density = context.getResources().getDisplayMetrics().density;

	}

	@Override
	public int getCount() {
		return members.size();
	}

	public boolean isDeleteFlag() {
		return deleteFlag;
	}

	/**
	 * Changing the flag redraws every tile through notifyDataSetChanged.
	 */
	public void setDeleteFlag(boolean deleteFlag) {
		this.deleteFlag = deleteFlag;
		this.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	/**
	 * Unwraps each proxy's taldelorUser in list order; a null members list yields an empty list,
	 * never null.
	 */
	public ArrayList<TaldelorUser> getData() {
		ArrayList<TaldelorUser> data = new ArrayList<TaldelorUser>();
		if (members != null) {
			for (int i = 0; i < members.size(); i++) {
				data.add(members.get(i).taldelorUser);
			}
			return data;
		} else {
			return data;
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * 显示成员头像
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout layout = new SquareLayout(context);
		ImageView icon = new RoundAngleImageView(context);
		TaldelorUserProxy user = (TaldelorUserProxy) getItem(position);
		{
			// The default avatar is set first so a missing or undecodable file leaves this
			// placeholder.
			icon.setImageResource(R.drawable.head_icon_user);
			icon.setId(position + 1);
			icon.setScaleType(ImageView.ScaleType.FIT_XY);
			RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			icon.setLayoutParams(iconParams);
			icon.setBackgroundResource(R.drawable.border2);
			layout.addView(icon);
			setMemberIcon(icon, user.taldelorUser);
		}
		return layout;
	}

	/**
	 * Uses the local file only if it exists and decodes to a bitmap; otherwise the download is
	 * only requested and the icon keeps whatever image it already has. A null getIcon() does
	 * nothing.
	 */
	private void setMemberIcon(ImageView icon, TaldelorUser m) {
		if (m.getIcon() != null) {
			File f = new File(m.getIcon().getPath());
			if (f.exists()) {
				Bitmap b = BitmapFactory.decodeFile(m.getIcon().getPath());
				if (b != null) {
					icon.setImageBitmap(b);
					return;
				}
			}

			// no usable local copy: fetch the icon
			TaldelorMedia media = new TaldelorMedia();
			media.setUrl(m.getIcon().getUrl());
			api.downloadMedia(media);
		}
	}

	/**
	 * Returns the first index whose firstChar, upper-cased, has its first char equal to section,
	 * else -1; e.g. section 'B' (66) matches a member with firstChar "bob". Every member before
	 * the match needs a non-empty firstChar.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = members.get(i).firstChar;
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}
}
