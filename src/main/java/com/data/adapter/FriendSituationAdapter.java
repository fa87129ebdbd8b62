/*
 * Binds a list of Situation posts to feed rows and turns row taps into Handler messages for the
 * owning screen. getView fills each row with the poster's name, time, emoji-parsed text, thumbnail
 * grid, likes and comments. Taps on the body, an image, delete, comment and a comment item become
 * Message codes -1, 800, 900 and 100, with the post id and row position in a Bundle. Likes are
 * toggled inside the adapter: the click rebuilds the liker list from the row's own views, sends it
 * through ServerSituation and redraws with setZan. currPosition, set by the two
 * notifyDataSetChanged methods, limits which rows getView rebinds.
 */
package com.data.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasatro.api.ReNameHelper;
import com.quasatro.api.ServerSituation;
import com.bean.Interest;
import com.bean.Situation;
import com.melraria.login.LoginGuideActivity;
import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorUser;
import com.util.DateUtil;
import com.util.ExpressionUtil;
import com.util.ImageCache;
import com.view.CommentListView;
import com.zenrovex.football.R;
import com.zhy.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FriendSituationAdapter extends BaseAdapter {

	/**
	 * Backing list, held by reference: getCount and getItem read it directly, and the like handler
	 * writes the new liker list back into its Situation items.
	 */
	List<Situation> mData;
	/**
	 * -1 means every row rebinds. Any other value means getView rebinds that position and returns
	 * every other view unchanged when it already shows its own position.
	 */
	int currPosition = -1;
	/**
	 * Receives every non-like click as a Message, so it must be non-null by the time any row is
	 * tapped.
	 */
	Handler mHandler = null;
	/**
	 * When true, the delete button stays hidden even on the current user's own posts.
	 */
	public boolean isNear = false;
	/**
	 * Logged-in user, read only in the constructor and only when isOnline() returns 1, otherwise
	 * null; getView and setZan compare poster and liker names against it.
	 */
	TaldelorUser myUser;

	public FriendSituationAdapter(Context context, List<Situation> data,
			Handler handler) {
		mHandler = handler;
		mContext = context;
		mData = data;
		if (TaldelorAPI.getInstance().isOnline() == 1)
			myUser = TaldelorAPI.getInstance().getLoginUser();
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
		// Skip binding for every row except the one requested by notifyDataSetChanged(int), unless
		// the view is new or was last bound to another position.
		if (currPosition == -1 || currPosition == position || convertView == null
				|| ((ViewHolder) convertView.getTag()).position != position) {
			final int indexPosition = position;
			ViewHolder holder = null;
			// A new row inflates the layout and caches its child views in a ViewHolder tag; a
			// recycled row reuses that holder, so every field below must be set on both paths.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.friend_situation_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.icon_tx);
				holder.nick = (TextView) convertView.findViewById(R.id.nick);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				holder.list = (CommentListView) convertView
						.findViewById(R.id.comment_list);
				holder.layout_comment = (LinearLayout) convertView
						.findViewById(R.id.ll_comment);
				holder.ll_good = (LinearLayout) convertView
						.findViewById(R.id.ll_good);
				holder.layout_item_content = (RelativeLayout) convertView
						.findViewById(R.id.layout_item_content);
				holder.zan = (TextView) convertView.findViewById(R.id.btn_zan);
				holder.zan_le = (TextView) convertView
						.findViewById(R.id.txt_zan_l);
				holder.pl = (TextView) convertView.findViewById(R.id.btn_pl);
				holder.ll_img = (LinearLayout) convertView
						.findViewById(R.id.ll_img);
				holder.gv_images = (GridView) convertView
						.findViewById(R.id.gv_images);
				holder.del = (TextView) convertView.findViewById(R.id.btn_del);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Body taps send what = -1 with no data.
			if (holder.layout_item_content != null)
				holder.layout_item_content.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Message msg = new Message();
						msg.what = -1;
						mHandler.sendMessage(msg);
					}
				});
			// Recording the position lets a later partial refresh recognise this view as already
			// showing this row.
			holder.position = position;
			final Situation item = (Situation) getItem(position);
			// Posts without images hide the grid and clear its adapter, so a recycled view shows
			// none of the old pictures.
			if (item.getImagePath() != null && item.getImagePath().size() > 0) {
				holder.ll_img.setVisibility(View.VISIBLE);
				// thumbnail paths of the situation's images
				List<String> smallPaths = new ArrayList<String>();
				for (int i = 0; i < item.getImagePath().size(); i++) {
					String p = item.getImagePath().get(i).getPath();
					// thumbnail path: dir/small/name_small.ext
					p = p.substring(0, p.lastIndexOf("/")) + "/small"
							+ p.substring(p.lastIndexOf("/"));
					// Splitting on dots and rejoining puts _small before the last extension:
					// a/b/small/c.jpg gives parts [a/b/small/c, jpg] and then
					// a/b/small/c_small.jpg, while a/x.y.png becomes a/small/x.y_small.png.
					String[] parts = p.split("\\.");
					p = "";
					for (int j = 0; j < parts.length; j++) {
						if (j == parts.length - 1)
							p += "_small";
						if (!p.equals(""))
							p += ".";
						p += parts[j];
					}
					smallPaths.add(p);
				}

				// The grid adapter gets the post id, which it sets as the tag of each image view.
				ImageListViewAdapter imageAdapter = new ImageListViewAdapter(
						mContext, smallPaths, item.getId());
				holder.gv_images.setAdapter(imageAdapter);
				// Any image tap sends what = 800 with the post id only; which image was tapped is
				// not passed on.
				holder.gv_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("id", String.valueOf(item.getId()));
						msg.setData(bundle);
						msg.what = 800;
						mHandler.sendMessage(msg);
					}
				});
			} else {
				holder.ll_img.setVisibility(View.GONE);
				holder.gv_images.setAdapter(null);
			}

			// Delete is offered only on posts whose name matches the current user and not when
			// isNear is set; it sends what = 900 with the post id.
			if (!isNear && myUser != null && item.getName().equals(myUser.getName())) {
				holder.del.setVisibility(View.VISIBLE);
				holder.del.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("id", String.valueOf(item.getId()));
						msg.setData(bundle);
						msg.what = 900;
						mHandler.sendMessage(msg);
					}
				});
			} else {
				holder.del.setVisibility(View.GONE);
			}

			// The ReNameHelper name wins; the post's nick is shown only when ReNameHelper returns
			// the name unchanged and the nick is non-empty.
			String newName = ReNameHelper.get(item.getName());
			if (newName.equals(item.getName()) && item.getNick() != null
					&& !item.getNick().equals(""))
				newName = item.getNick();
			holder.nick.setText(newName);
			holder.nick.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			holder.date.setText(DateUtil.formatDisplayTime(item.getDate(),
					"yyyy-MM-dd HH:mm"));
			// Matches emoji tokens written as [f followed by three digits], e.g. [f012], which
			// ExpressionUtil turns into spans.
			String regex = "\\[f[0-9]{3}\\]";
			// If one of the caught exceptions is thrown the text is not set, so a recycled view
			// keeps what it showed before.
			try {
				SpannableString spannableString = ExpressionUtil
						.getExpressionString(mContext, item.getContent(), regex);
				holder.content.setText(spannableString);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}

			// setZan writes the liker names into txt_zan_l's tag and the display names into its
			// text, which the click handler below reads back.
			setZan(item.getInts(), holder.zan, holder.zan_le, holder.ll_good);
			holder.zan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Offline taps skip the toggle and open the login screen.
					if (TaldelorAPI.getInstance().isOnline() == 1) {
						final TextView txt = (TextView) v;
						// The liker views are found through the button's grandparent, not the
						// holder, so btn_zan must sit two levels below a view that contains
						// txt_zan_l and ll_good.
						final TextView zan = (TextView) ((View) v.getParent()
								.getParent()).findViewById(R.id.txt_zan_l);
						final LinearLayout ll = (LinearLayout) ((View) v
								.getParent().getParent())
								.findViewById(R.id.ll_good);
						String zanName = "";
						String zanNick = "";
						if (zan.getTag() != null) {
							zanName = zan.getTag().toString();
							zanNick = zan.getText().toString();
						}
						// The current user is dropped when present, which marks an unlike, and
						// every other entry is kept in order; tag u1,me gives list [u1] with isZan
						// true.
						String[] zanNameList = zanName.split(",");
						String[] zanNickList = zanNick.split(",");
						List<Interest> list = new ArrayList<Interest>();

						boolean isZan = false;
						for (int i = 0; i < zanNameList.length; i++) {
							if (myUser != null
									&& zanNameList[i].equals(myUser.getName())) {
								isZan = true;
							} else {
								Interest item = new Interest();
								item.setName(zanNameList[i]);
								item.setNick(zanNickList[i]);
								list.add(item);
							}
						}

						// A user not yet among the likers is appended, so tag u1 gives [u1, me].
						if (myUser != null && !isZan) {
							Interest item = new Interest();
							item.setName(myUser.getName());
							item.setNick(myUser.getNickname());
							list.add(item);
						}

						// The server call gets true to like and false to unlike, then the item's
						// liker list and the row are updated locally.
						ServerSituation server = new ServerSituation(mContext);
						if (myUser != null)
							server.Inerest(item.getId(), myUser, !isZan);
						item.setInts(list);
						setZan(list, txt, zan, ll);
						return;
					}

					Intent login = new Intent(mContext,
							LoginGuideActivity.class);
					mContext.startActivity(login);

				}
			});

			// The comment button sends what = 100 with the post id, empty nick and name, and the
			// row position.
			holder.pl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("id", String.valueOf(item.getId()));
					bundle.putString("nick", "");
					bundle.putString("name", "");
					bundle.putInt("p", indexPosition);
					msg.setData(bundle);
					msg.what = 100;
					mHandler.sendMessage(msg);
				}
			});
			// Each comment tap sends what = 100 with id, nick, name and sort read from the tapped
			// view's tag_1 to tag_4 tags, plus the row position; all four tags must be set, since
			// toString is called on each.
			if (item.getComment() != null && item.getComment().size() > 0) {
				holder.layout_comment.setVisibility(View.VISIBLE);
				CommentAdapter adapter = new CommentAdapter(mContext,
						item.getComment());
				holder.list.setAdapter(adapter);
				holder.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						TextView text = (TextView) view
								.findViewById(R.id.comment);
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("id", text.getTag(R.id.tag_1)
								.toString());
						bundle.putString("nick", text.getTag(R.id.tag_2)
								.toString());
						bundle.putString("name", text.getTag(R.id.tag_3)
								.toString());
						bundle.putString("sort", text.getTag(R.id.tag_4)
								.toString());
						bundle.putInt("p", indexPosition);
						msg.setData(bundle);
						msg.what = 100;
						mHandler.sendMessage(msg);
					}
				});
			} else {
				holder.layout_comment.setVisibility(View.GONE);
			}

			// Online, the icon comes from the user details fetched with flag false; offline, the
			// post's own icon path is loaded through ImageLoader.
			if (TaldelorAPI.getInstance().isOnline() == 1) {
				TaldelorUser user = TaldelorAPI.getInstance().getUserDetail(
						new TaldelorUser(item.getName()), false);
				setIcon(holder, user);
			} else {
				ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(item.getIcon(),
						holder.icon);
			}
		}

		return convertView;
	}

	/**
	 * Draws through ImageCache only when the user has an icon; otherwise the ImageView keeps its
	 * current image.
	 */
	private void setIcon(ViewHolder holder, final TaldelorUser user) {
		if (user.getIcon() != null) {
			ImageCache.getInstance().setIcom(holder.icon, user);

		}
	}

	/**
	 * Full refresh: resetting currPosition to -1 makes getView rebind every row.
	 */
	@Override
	public void notifyDataSetChanged() {
		currPosition = -1;
		super.notifyDataSetChanged();
	}

	/**
	 * Rebinds the row at position; every other row's view that still shows its own position is
	 * returned as is.
	 */
	public void notifyDataSetChanged(int position) {
		currPosition = position;
		super.notifyDataSetChanged();
	}

	/**
	 * Draws one row's like state. The button gets tag 1 with the unlike label and zan_l drawable
	 * when the current user is in list, otherwise tag 0 with the like label and zan drawable. For
	 * a non-empty list, zan_l shows the ReNameHelper names joined by commas and its tag holds the
	 * raw names, e.g. [u1, u2] gives tag u1,u2.
	 */
	public void setZan(List<Interest> list, TextView txt, TextView zan_l,
			LinearLayout ll) {
		txt.setTag("0");
		boolean isMyZan = false;
		if (list != null && list.size() > 0) {
			ll.setVisibility(View.VISIBLE);
			String zanNick = "";
			String zanName = "";
			for (int i = 0; i < list.size(); i++) {
				if (myUser != null
						&& list.get(i).getName().equals(myUser.getName())) {
					txt.setText("取消赞");
					Drawable drawLeft = mContext.getResources().getDrawable(
							R.drawable.zan_l);
					drawLeft.setBounds(0, 0, drawLeft.getMinimumWidth(),
							drawLeft.getMinimumHeight());
					txt.setCompoundDrawables(drawLeft, null, null, null);
					isMyZan = true;
					txt.setTag("1");
				}
				if (!zanNick.equals(""))
					zanNick += ",";
				zanNick += ReNameHelper.get(list.get(i).getName());
				if (!zanName.equals(""))
					zanName += ",";
				zanName += list.get(i).getName();
			}
			zan_l.setText(zanNick);
			zan_l.setTag(zanName);
		}
		// Covers both a null or empty list and a list without the current user; only the first
		// case hides ll and clears the liker text and tag.
		if (list == null || list.size() == 0 || !isMyZan) {
			if (list == null || list.size() == 0) {
				ll.setVisibility(View.GONE);
				zan_l.setText("");
				zan_l.setTag("");
			}
			txt.setText("赞");
			Drawable drawLeft = mContext.getResources().getDrawable(
					R.drawable.zan);
			drawLeft.setBounds(0, 0, drawLeft.getMinimumWidth(),
					drawLeft.getMinimumHeight());
			txt.setCompoundDrawables(drawLeft, null, null, null);
		}
	}

	/**
	 * Each row is made fresh by the adapter, measured with spec 0, which is
	 * MeasureSpec.UNSPECIFIED, and summed; one divider per gap and 5 pixels are added, so three
	 * 40-pixel rows with 2-pixel dividers give 120 + 4 + 5 = 129.
	 */
	public void setListViewHeightBasedOnChildren(CommentListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView); // 计算子项View
																	// 的宽高
			listItem.measure(0, 0); // 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1))
				+ 5;
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * Views looked up once per inflated row and kept as that row's tag.
	 */
	static class ViewHolder {

		ImageView icon;
		TextView nick;
		TextView date;
		TextView content;
		CommentListView list;
		LinearLayout layout_comment;
		LinearLayout ll_good;
		TextView zan_le;
		RelativeLayout layout_item_content;
		TextView zan;
		TextView pl;
		LinearLayout ll_img;
		GridView gv_images;
		TextView del;
		// the position this view was last bound to
		int position;
	}

	/**
	 * Set in the constructor and used for inflation, resources and starting the login activity.
	 */
	private Context mContext;
}
