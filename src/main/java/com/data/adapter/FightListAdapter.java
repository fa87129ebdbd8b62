/*
 * Renders match rows with two team icons, date, place, names, support counts and a state label.
 * Tapping either icon opens that team's info screen, or the login guide when the API does not
 * report online. For states 1 and 2, tapping a support count raises that side's count in the Fight
 * object. It then posts a Message with the fight id to the handler given at construction, with
 * what 301 for side 1 and 302 for side 2. Holders are recycled through the view tag, so listeners
 * and texts are set again on each bind.
 */
package com.data.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bean.Fight;
import com.melraria.login.LoginGuideActivity;
import com.melraria.team.TeamInfoActivity;
import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorGroup;
import com.taldelor.api.TaldelorMedia;
import com.util.BitmapUtil;
import com.util.ImageCache;
import com.zenrovex.football.R;
import com.zhy.utils.ImageLoader;

import java.util.ArrayList;

public class FightListAdapter extends BaseAdapter {

	ArrayList<Fight> mData;
	Context mContext;
	Handler mHandler;

	/**
	 * Shared API singleton used for the online check, group details and media downloads.
	 */
	TaldelorAPI api = TaldelorAPI.getInstance();

	public FightListAdapter(Context context, ArrayList<Fight> data,
			Handler handler) {

		mData = data;
		mContext = context;
		mHandler = handler;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;

		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.activity_fight_fight_item, null);
			view.setTag(holder);

			holder.icon1 = (ImageView) view.findViewById(R.id.img_left);
			holder.icon2 = (ImageView) view.findViewById(R.id.img_right);

			holder.txt_date = (TextView) view.findViewById(R.id.txt_date);
			holder.txt_place = (TextView) view.findViewById(R.id.txt_place);
			holder.txt_name1 = (TextView) view.findViewById(R.id.txt_name1);
			holder.txt_name2 = (TextView) view.findViewById(R.id.txt_name2);
			holder.txt_spt1 = (TextView) view.findViewById(R.id.txt_spt1);
			holder.txt_spt2 = (TextView) view.findViewById(R.id.txt_spt2);

			holder.txt_state = (TextView) view.findViewById(R.id.txt_state);

			holder.ll_main = (LinearLayout) view.findViewById(R.id.ll_main);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final Fight fight = (Fight) getItem(position);
		// The tag holds the path loaded into the icon; a recycled row showing another team's icon
		// is reset and loaded again.
		if (holder.icon1.getTag() == null || !holder.icon1.getTag().equals(fight.getIcon1())) {
			holder.icon1.setTag(null);
			holder.icon1.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.ic_launcher));

			// A null or empty path leaves the launcher icon. A non-empty one is handed to
			// ImageLoader.getInstance(3, LIFO) with the view.
			if (fight.getIcon1() != null && !fight.getIcon1().equals("")) {
				ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(
						fight.getIcon1(), holder.icon1);
			}
		}
		if (holder.icon2.getTag() == null || !holder.icon2.getTag().equals(fight.getIcon2())) {
			holder.icon2.setTag(null);
			holder.icon2.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.ic_launcher));
			if (fight.getIcon2() != null && !fight.getIcon2().equals("")) {
				ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(
						fight.getIcon2(), holder.icon2);
			}
		}

		// Each icon opens its own side's team, found by that side's Taldelor group id.
		holder.icon1.setOnClickListener(new openTeamInfoClick(fight
				.getGotyeid1()));
		holder.icon2.setOnClickListener(new openTeamInfoClick(fight
				.getGotyeid2()));

		holder.txt_date.setText(fight.getStarttime());
		holder.txt_place.setText(fight.getPlacename());
		holder.txt_name1.setText(fight.getName1());
		holder.txt_name2.setText(fight.getName2());
		// Appending "" turns the int into text; setText(int) would be read as a string resource
		// id.
		holder.txt_spt1.setText(fight.getSupport1() + "");
		holder.txt_spt2.setText(fight.getSupport2() + "");

		// States 1 and 2 get fixed labels and 3 shows the score; other values do not set the
		// label.
		if (fight.getState() == 1)
			holder.txt_state.setText("未开始");
		if (fight.getState() == 2)
			holder.txt_state.setText("正在比赛");
		if (fight.getState() == 3)
			holder.txt_state.setText(fight.getScore());

		// Only states 1 and 2 accept support taps.
		if (fight.getState() == 1 || fight.getState() == 2) {
			holder.txt_spt1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("id", fight.getId() + "");
					// This changes only the in-memory Fight; the text shows the new count once the
					// list redraws. The handler receives just the id string and the what code.
					fight.setSupport1(fight.getSupport1() + 1);
					msg.setData(data);
					msg.what = 301;
					mHandler.sendMessage(msg);
				}
			});
			holder.txt_spt2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("id", fight.getId() + "");
					fight.setSupport2(fight.getSupport2() + 1);
					msg.setData(data);
					msg.what = 302;
					mHandler.sendMessage(msg);
				}
			});
		} else {
			// A recycled row must not keep the listeners of the fight it showed before.
			holder.txt_spt1.setOnClickListener(null);
			holder.txt_spt2.setOnClickListener(null);
		}
		return view;
	}

	private void setIcon(ImageView iconView, long Id, String path) {
		// A bitmap cached under the id wins. Otherwise the file at path is decoded and cached
		// under the id, and if decoding gives null the API is asked to download the media. Path
		// must be non-null.
		Bitmap bmp = ImageCache.getInstance().get(Id + "");
		if (bmp != null) {
			iconView.setImageBitmap(bmp);
		} else {
			if (!path.equals("")) {
				bmp = BitmapUtil.getBitmap(path);
				if (bmp != null) {
					iconView.setImageBitmap(bmp);
					ImageCache.getInstance().put(Id + "", bmp);
				} else {
					if (!path.equals("")) {
						TaldelorMedia gm = new TaldelorMedia();
						gm.setPath(path);
						api.downloadMedia(gm);
					}
				}
			} else {
				if (!path.equals("")) {
					TaldelorMedia gm = new TaldelorMedia();
					gm.setPath(path);
					api.downloadMedia(gm);
				}
			}
		}
	}

	// 获取球队信息
	class openTeamInfoClick implements View.OnClickListener {

		/**
		 * Group id captured when the row is bound, so the listener opens the team of the row it
		 * was created for.
		 */
		long gid;

		public openTeamInfoClick(long id) {
			this.gid = id;
		}

		@Override
		public void onClick(View v) {
			// Any value other than 1 counts as not logged in. Otherwise getGroupDetail is called
			// in the click handler and its result is passed as the "group" extra.
			if (api.isOnline() != 1) {
				Intent login = new Intent(mContext, LoginGuideActivity.class);// 跳转到登陆界面
				mContext.startActivity(login);
			} else {
				Intent i = new Intent(mContext, TeamInfoActivity.class);
				i.putExtra("group",
						api.getGroupDetail(new TaldelorGroup(gid), true));
				mContext.startActivity(i);
			}
		}

	}

	/**
	 * Views looked up once per inflated row and reused while the row is recycled.
	 */
	class ViewHolder {
		ImageView icon1;
		ImageView icon2;
		TextView txt_date;
		TextView txt_place;
		TextView txt_name1;
		TextView txt_name2;
		TextView txt_spt1;
		TextView txt_spt2;
		TextView txt_state;

		LinearLayout ll_main;
	}
}
