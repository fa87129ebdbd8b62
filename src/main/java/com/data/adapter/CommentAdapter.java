/*
 * Builds comment rows in which one TextView holds a styled name header and then the comment text.
 * In that text, codes of the form [f plus three digits] become spans through ExpressionUtil. Each
 * name goes through ReNameHelper first, and a non-empty nick is used when the helper hands back
 * the raw name. Rows are recycled through a ViewHolder kept in the view's tag. Because every step
 * appends to the TextView, getView clears it first.
 */
package com.data.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasatro.api.ReNameHelper;
import com.bean.Comment;
import com.util.ExpressionUtil;
import com.util.ToastUtil;
import com.zenrovex.football.R;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

	Context mContext;
	/**
	 * The caller's list is held by reference, so changes to it show on the next getView.
	 */
	List<Comment> mData;

	public CommentAdapter(Context context, List<Comment> data) {
		mContext = context;
		mData = data;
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

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			// A null parent means the layout params of the row's root are ignored.
			view = inflater.inflate(R.layout.friend_situation_comment, null);
			holder = new ViewHolder();
			holder.comment = (TextView) view.findViewById(R.id.comment);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		Comment comment = (Comment) getItem(position);

		// Every later step appends, so without this reset a recycled row would keep the previous
		// comment's text.
		holder.comment.setText("");

		// 评论开始
		if (comment.getId() > 0) {
			String fromName = ReNameHelper.get(comment.getFromname());
			// If ReNameHelper returns the name unchanged, a non-empty nick wins, e.g. name "u1"
			// with nick "Li" shows "Li".
			if (fromName.equals(comment.getFromname())
					&& comment.getFromnick()!=null&&!comment.getFromnick().equals("")) {
				fromName = comment.getFromnick();
			}
			String toName = ReNameHelper.get(comment.getToname());
			if (toName.equals(comment.getToname())
					&& comment.getTonick()!=null&&!comment.getTonick().equals("")) {
				toName = comment.getTonick();
			}

			// getHref only styles its second argument; the first one does not enter the returned
			// text.
			holder.comment.append(getHref(String.valueOf(comment.getFromname()),
					fromName));

			// The header has three shapes: with action1 it is "from action1 to [的action2] 说:";
			// without action1 but with a target it is "from 回复 to:"; with neither it is just
			// "from:".
			if (comment.getAction1() != null
					&& !comment.getAction1().equals("")) {
				holder.comment.append(comment.getAction1());

				if (comment.getToname() != null
						&& !comment.getToname().isEmpty()) {
					holder.comment.append(getHref(
							String.valueOf(comment.getToname()), toName));
				} else {
					// With no target name, the literal TA is shown in the same blue 14sp style.
					holder.comment.append(getHref("TA", "TA"));
				}

				if (comment.getAction2() != null
						&& !comment.getAction2().equals("")) {
					holder.comment.append("的"+comment.getAction2());
				}
				holder.comment.append("说");
			} else if (comment.getToname() != null
					&& !comment.getToname().isEmpty()) {
				holder.comment.append("回复");
				holder.comment.append(getHref(
						String.valueOf(comment.getToname()), toName));
			}

			holder.comment.append(":");
		}

		// The situation id, sender nick, sender name and sort travel with the view under keyed
		// tags, so code holding only this view can read them.
		holder.comment.setTag(R.id.tag_1, comment.getSituationId());
		holder.comment.setTag(R.id.tag_2, comment.getFromnick());
		holder.comment.setTag(R.id.tag_3, comment.getFromname());
		holder.comment.setTag(R.id.tag_4, comment.getSort());
		// Matches f plus exactly three digits in square brackets, e.g. [f012]; [f12] does not
		// match.
		String regex = "\\[f[0-9]{3}\\]";
		// Only these three exception types are caught; the stack trace is printed and the row
		// keeps its header without the content.
		try {
			SpannableString spanner = ExpressionUtil.getExpressionString(
					mContext, comment.getContent(), regex);
			
			holder.comment.append(spanner);
			
		} catch (NumberFormatException e) {

			e.printStackTrace();
		} catch (SecurityException e) {

			e.printStackTrace();
		} catch (IllegalArgumentException e) {

			e.printStackTrace();
		}
		return view;
	}

	// 昵称显示为蓝色、14sp
	private Spanned getHref(String url, String text) {
		// Both spans cover the whole text, and AbsoluteSizeSpan with true reads 14 as dip; no
		// click span is attached.
		SpannableString sstring = new SpannableString(text);
		sstring.setSpan(new ForegroundColorSpan(Color.BLUE), 0, text.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sstring.setSpan(new AbsoluteSizeSpan(14, true), 0, text.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return sstring;
	}

	/**
	 * Draws with the paint's link color and no underline, and on click shows its stored string in
	 * a toast.
	 */
	static class NickClickFuckComment extends ClickableSpan {
		private String mUrl;

		NickClickFuckComment(String url) {
			mUrl = url;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(false); // true 下划线 false 去下划线
		}

		@Override
		public void onClick(View v) {

			ToastUtil.show(v.getContext(), mUrl);
		}
	}

	/**
	 * Keeps the one TextView lookup per inflated row.
	 */
	static class ViewHolder {
		TextView comment;
	}

}
