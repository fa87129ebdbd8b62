/*
 * Binds a list of qdata records to rows of quanzi_user_list_item, showing a name, location, time,
 * text and an optional image grid, and turns button taps into Handler messages. getView reuses row
 * views through ViewHolder and resets each row's state on every bind. It reads login state from
 * the shared TaldelorAPI instance to decide which buttons a row shows. The type given to the
 * constructor picks the user form (0) or the team form (any other value). The Handler's owner
 * tells actions apart by ADD_F, ADD_REQUEST, ADD_T or CACENL in what, and reads the row index from
 * the Bundle key "position".
 */
package com.data.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasatro.api.ReNameHelper;
import com.bean.qdata;
import com.melraria.team.ImageBrowseActivity;
import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorUser;
import com.util.DateUtil;
import com.zenrovex.football.R;
import com.zhy.utils.ImageLoader;

import java.util.ArrayList;

public class QuanziAdapter extends BaseAdapter {

	Context mContext;
	ArrayList<qdata> mData;
	Handler mHandler;
	/**
	 * Message codes sent by the row buttons; the receiving Handler must switch on these same
	 * values.
	 */
	public static final int ADD_F = 100;
	public static final int ADD_REQUEST = 200;
	public static final int ADD_T = 300;
	public static final int CACENL = 400;
	TaldelorAPI api = TaldelorAPI.getInstance();
	/**
	 * Logged-in user, fetched lazily in getView while online and cleared whenever getView runs
	 * offline; once set it is kept for later binds until an offline pass resets it.
	 */
	TaldelorUser user = null;
	private String FIX_NAME = "位置:";
	/**
	 * 0 shows user rows (user name, default user icon, btn_addf); any other value shows team rows
	 * (getTname, group icon, btn_addt).
	 */
	int type = 0;

	public QuanziAdapter(Context context, ArrayList<qdata> data,
			Handler handler, int type) {
		mContext = context;
		mData = data;
		this.type = type;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.quanzi_user_list_item, null);
			viewHolder.area = (TextView) convertView.findViewById(R.id.txt_area);
			viewHolder.btn_addf = (TextView) convertView.findViewById(R.id.btn_addf);
			viewHolder.btn_addt = (TextView) convertView.findViewById(R.id.btn_addt);
			viewHolder.btn_request = (TextView) convertView.findViewById(R.id.btn_request);
			viewHolder.btn_cancel = (TextView) convertView.findViewById(R.id.btn_cancel);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.content_tx = (TextView) convertView
					.findViewById(R.id.content_tx);
			viewHolder.ll_img = (LinearLayout) convertView
					.findViewById(R.id.ll_img);

			viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
			viewHolder.gv_images = (GridView) convertView
					.findViewById(R.id.gv_images);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final qdata item = (qdata) getItem(position);

		// The user is looked up only when isOnline() is 1 and none is cached; otherwise user
		// becomes null, so the creator check below treats every row as someone else's.
		if (api.isOnline() == 1) {
			if (user == null) {
				user = api.getLoginUser();
			}
		} else {
			user = null;
		}

		if (item != null) {
			// Placeholder first, because a recycled row still holds the previous row's image; the
			// branches below and the remote load may replace it.
			viewHolder.icon.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.nothing));
			viewHolder.area.setText(FIX_NAME+item.getArea());
			// Rows created by the logged-in user show only cancel; other rows show one add button
			// chosen by type. Both branches set every one of these three buttons, so a recycled
			// row cannot keep stale visibility.
			if (user!=null && item.getCreator().equals(user.getName())) {
				viewHolder.btn_addf.setVisibility(View.GONE);
				viewHolder.btn_addt.setVisibility(View.GONE);
				viewHolder.btn_cancel.setVisibility(View.VISIBLE);
			} else {
				viewHolder.btn_cancel.setVisibility(View.GONE);
				if (type == 0) {
					viewHolder.btn_addf.setVisibility(View.VISIBLE);
					viewHolder.btn_addt.setVisibility(View.GONE);
				} else {
					viewHolder.btn_addf.setVisibility(View.GONE);
					viewHolder.btn_addt.setVisibility(View.VISIBLE);
				}
			}
			if (type == 0) {
				viewHolder.icon.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.head_icon_user));

				// Online, ReNameHelper.get's result is shown unless it equals the raw username, in
				// which case a non-empty nickname is used instead; offline, a non-empty nickname
				// always wins over the username.
				if (api.isOnline() == 1) {
					String name = item.getUsername();
					name = ReNameHelper.get(name);
					if (name.equals(item.getUsername())
							&& item.getNick() != null
							&& !item.getNick().equals("")) {
						name = item.getNick();
					}
					viewHolder.name.setText(name);
				} else {
					String name = item.getUsername();
					if (item.getNick() != null && !item.getNick().equals("")) {
						name = item.getNick();
					}
					viewHolder.name.setText(name);
				}
			} else {
				viewHolder.name.setText(item.getTname());
				viewHolder.icon.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.contact_group));
			}
			// Hidden by default so a recycled row with no images does not show the previous row's
			// grid.
			viewHolder.ll_img.setVisibility(View.GONE);
			viewHolder.time.setText(DateUtil.formatDisplayTime(item
					.getCreatetime(), "yyyy-MM-dd HH:mm"));
			if (item.getImages() != null) {
				if (!item.getImages().equals("")) {
					// Images are one ';'-separated string; "a.jpg;b.jpg" gives two grid cells, and
					// String.split drops trailing empties, so "a.jpg;" gives one.
					String[] list = item.getImages().split(";");
					ArrayList<String> imgData = new ArrayList<String>();
					for (int i = 0; i < list.length; i++) {
						imgData.add(list[i]);
					}
					if (list != null && list.length > 0) {
						viewHolder.ll_img.setVisibility(View.VISIBLE);
						// The container is made non-clickable and disabled; taps are handled by
						// the grid's item listener set below.
						viewHolder.ll_img.setClickable(false);
						viewHolder.ll_img.setPressed(false);
						viewHolder.ll_img.setEnabled(false);
						ImageListViewAdapter mAdapter = new ImageListViewAdapter(
								mContext, imgData, item.getId());
						mAdapter.setScaleType(ImageView.ScaleType.FIT_XY);
						viewHolder.gv_images.setAdapter(mAdapter);
						viewHolder.gv_images
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> grid,
											View cell, int cellIndex, long id) {
										// The Intent carries the whole record under "data" with
										// type "quanzi_info", so qdata must be Serializable or
										// Parcelable; the tapped cell index is not added to it.
										Intent intent = new Intent(mContext,
												ImageBrowseActivity.class);
										intent.putExtra("type", "quanzi_info");
										intent.putExtra("data", item);
										mContext.startActivity(intent);
									}
								});
					}
				}
			}
			viewHolder.content_tx.setText(item.getContent());
			// Only a non-empty icon value starts a remote load; otherwise the drawable chosen for
			// the row type stays.
			if (item.getIcon() != null && !item.getIcon().equals("")) {
				ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(
						item.getIcon(), viewHolder.icon);
			}

			// Listeners are replaced on every bind so the captured position is this row's, not
			// that of the row the view was recycled from.
			viewHolder.btn_addf.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle data = new Bundle();
					data.putInt("position", position);
					Message m = new Message();
					m.setData(data);
					m.what = ADD_F;
					mHandler.sendMessage(m);
				}
			});

			viewHolder.btn_request.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle data = new Bundle();
					data.putInt("position", position);
					Message m = new Message();
					m.setData(data);
					m.what = ADD_REQUEST;
					mHandler.sendMessage(m);
				}
			});

			viewHolder.btn_addt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle data = new Bundle();
					data.putInt("position", position);
					Message m = new Message();
					m.setData(data);
					m.what = ADD_T;
					mHandler.sendMessage(m);
				}
			});

			viewHolder.btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle data = new Bundle();
					data.putInt("position", position);
					Message m = new Message();
					m.setData(data);
					m.what = CACENL;
					mHandler.sendMessage(m);
				}
			});
		}
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView area;
		TextView btn_addf;
		TextView btn_addt;
		TextView btn_request;
		TextView btn_cancel;
		TextView name;
		TextView content_tx;
		TextView time;
		LinearLayout ll_img;
		GridView gv_images;
	}
}
