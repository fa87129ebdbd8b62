/*
 * Renders challenge posts with a team icon, name, class, win/draw/loss counts, creation time,
 * remark and a state button. The logged-in user is fetched on a getView call while the API reports
 * online, then kept. That lets the button tell the creator's own open post (offered as 撤销) from
 * others' open posts (offered as 挑战). State -1 gives the revoked style, 0 the open style and any
 * other value the challenged style.
 */
package com.data.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.Fight;
import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorMedia;
import com.taldelor.api.TaldelorUser;
import com.util.BitmapUtil;
import com.util.ImageCache;
import com.util.ResourcesUtil;
import com.zenrovex.football.R;
import com.zhy.utils.ImageLoader;

import java.util.ArrayList;

public class FightListTZAdapter extends BaseAdapter {

	ArrayList<Fight> mData;
	Context mContext;
	Handler mHandler;
	/**
	 * Stays null while offline and is tried again on each getView until set; once set it is kept
	 * for the adapter's life.
	 */
	TaldelorUser user;

	TaldelorAPI api = TaldelorAPI.getInstance();

	public FightListTZAdapter(Context context, ArrayList<Fight> data,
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

	/**
	 * NewApi is suppressed for View.setBackground, which needs API 16.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;

		if (this.user == null) {
			if (api.isOnline() == 1) {
				this.user = api.getLoginUser();
			}
		}

		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.activity_fight_fight_tz_item, null);

			holder.icon = (ImageView) view.findViewById(R.id.img_left);

			holder.txt_name = (TextView) view.findViewById(R.id.txt_name);
			holder.btn_state = (TextView) view.findViewById(R.id.btn_state);
			holder.txt_class = (TextView) view.findViewById(R.id.txt_class);

			holder.txt_s = (TextView) view.findViewById(R.id.txt_s);
			holder.txt_p = (TextView) view.findViewById(R.id.txt_p);
			holder.txt_b = (TextView) view.findViewById(R.id.txt_b);

			holder.txt_remark = (TextView) view.findViewById(R.id.txt_remark);

			holder.txt_date = (TextView) view.findViewById(R.id.txt_date);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final Fight fight = (Fight) getItem(position);
		if (fight != null) {
			// Here the icon is loaded on every bind with a non-empty path, without comparing the
			// view's tag first.
			if (fight.getIcon1() != null && !fight.getIcon1().equals("")) {

				ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(
						fight.getIcon1(), holder.icon);
			} else {
				// A recycled row must not keep the icon of the team it showed before; clearing
				// the tag also drops a load of that icon still on its way.
				holder.icon.setTag(null);
				holder.icon.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.ic_launcher));
			}

			// The prefixes label team class and the win, draw and loss counts.
			holder.txt_class.setText("球队级别:" + fight.getTclass());
			holder.txt_name.setText(fight.getName1());
			holder.txt_s.setText("胜:" + fight.getS());
			holder.txt_p.setText("平:" + fight.getP());
			holder.txt_b.setText("败:" + fight.getB());

			holder.txt_date.setText(fight.getCreatetime());
			holder.txt_remark.setText(fight.getRemark());

			// For example, state -1 gives 已撤销 in gray. State 0 with the creator equal to the
			// user's name gives 撤销 in white, and state 0 otherwise gives 挑战. State 1 or any other
			// value gives 已挑战 in red.
			if (fight.getState() == -1) {
				holder.btn_state.setText("已撤销");
				holder.btn_state.setBackground(mContext.getResources()
						.getDrawable(R.drawable.btn_bg_over));
				holder.btn_state.setTextColor(ResourcesUtil.getColor(view,
						R.color.gray));
			} else {
				if (fight.getState() == 0) {
					if (this.user != null
							&& fight.getCreator().equals(this.user.getName())) {
						holder.btn_state.setText("撤销");
						holder.btn_state.setBackground(mContext.getResources()
								.getDrawable(R.drawable.btn_bg_ok_1));
						holder.btn_state.setTextColor(ResourcesUtil.getColor(
								view, R.color.white));
					} else {
						holder.btn_state.setText("挑战");
						holder.btn_state.setBackground(mContext.getResources()
								.getDrawable(R.drawable.btn_bg_ok));
						holder.btn_state.setTextColor(ResourcesUtil.getColor(
								view, R.color.app_color_2));

					}
				}

				else {
					holder.btn_state.setText("已挑战");
					holder.btn_state.setTextColor(ResourcesUtil.getColor(view,
							R.color.red));
					holder.btn_state.setBackground(mContext.getResources()
							.getDrawable(R.drawable.btn_bg_ok));
				}
			}
		}
		return view;
	}

	private void setIcon(ImageView iconView, long Id, String path) {
		// A bitmap cached under the id wins. Otherwise a non-empty path is decoded and cached, and
		// if decoding gives null the media is downloaded through the API. A null or empty path
		// does nothing.
		Bitmap bmp = ImageCache.getInstance().get(Id + "");
		if (bmp != null) {
			iconView.setImageBitmap(bmp);
		} else {
			if (path != null && !path.equals("")) {
				bmp = BitmapUtil.getBitmap(path);
				if (bmp != null) {
					iconView.setImageBitmap(bmp);
					ImageCache.getInstance().put(Id + "", bmp);
				} else {
					if (path != null && !path.equals("")) {
						TaldelorMedia gm = new TaldelorMedia();
						gm.setPath(path);
						api.downloadMedia(gm);
					}
				}
			} else {
				if (path != null && !path.equals("")) {
					TaldelorMedia gm = new TaldelorMedia();
					gm.setPath(path);
					api.downloadMedia(gm);
				}
			}
		}
	}

	/**
	 * Views looked up once per inflated row and reused while the row is recycled.
	 */
	class ViewHolder {
		ImageView icon;
		TextView txt_name;
		TextView txt_place;
		TextView txt_class;
		TextView txt_s;
		TextView txt_p;
		TextView txt_b;
		TextView txt_remark;
		TextView txt_date;
		TextView btn_state;
	}
}
