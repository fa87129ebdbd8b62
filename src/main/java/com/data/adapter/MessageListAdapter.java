/*
 * Binds a list of chat sessions to list rows that come in two kinds. A session whose name equals
 * the literal 通知列表 acts as a notifications entry. Every other session shows its latest message, a
 * title, an avatar and an unread badge. getItemViewType picks the kind, and getView fills a
 * recycled row through its ViewHolder, pulling messages, user or group details and unread counts
 * from the API singleton taken in the constructor. setData swaps the list and redraws.
 */
package com.data.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasatro.api.ReNameHelper;
import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorChatTarget;
import com.taldelor.api.TaldelorChatTargetType;
import com.taldelor.api.TaldelorGroup;
import com.taldelor.api.TaldelorMessage;
import com.taldelor.api.TaldelorMessageType;
import com.taldelor.api.TaldelorUser;
import com.util.BitmapUtil;
import com.util.ImageCache;
import com.util.TimeUtil;
import com.zenrovex.football.R;

import java.util.List;

/**
 * 消息提醒 adapter
 */
public class MessageListAdapter extends BaseAdapter {
    /**
     * Caller's list, held by reference rather than copied; getCount and getItem read it directly,
     * so a change the caller makes to it appears on the next redraw.
     */
    private List<TaldelorChatTarget> sessions;
    /**
     * Fetched once in the constructor and shared by every getView call for last messages, user and
     * group details, and unread counts.
     */
    private TaldelorAPI api;
    private LayoutInflater mInflater;

    public MessageListAdapter(Context context, List<TaldelorChatTarget> sessions) {
        super();
        this.sessions = sessions;
        this.api = TaldelorAPI.getInstance();
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return sessions.size();
    }

    public TaldelorChatTarget getItem(int position) {
        return sessions.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }
    /**
     * Two kinds matching getItemViewType: 0 for the notifications entry and 1 for a chat session.
     * Keeping them apart means a row whose content and time were hidden is only recycled for the
     * same kind, because the session branch never restores the time view's visibility.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }
    @Override
    public int getItemViewType(int position) {
        TaldelorChatTarget session = sessions.get(position);
        // Only an exact match of the session name with 通知列表 selects kind 0.
        return session.getName().equals("通知列表") ? 0
                : 1;
    }
    @SuppressLint({ "NewApi", "InflateParams" })
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder;
        // Inflate and look up the child views only when the list has no recycled row; otherwise
        // reuse the holder stored in the row's tag.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.activity_team_msg_list_item, null);
            viewholder = new ViewHolder();
            viewholder.icon = (ImageView) convertView
                    .findViewById(R.id.icon_tx);
            viewholder.title = (TextView) convertView
                    .findViewById(R.id.title_tx);
            viewholder.content = (TextView) convertView
                    .findViewById(R.id.content_tx);
            viewholder.time = (TextView) convertView.findViewById(R.id.time_tx);
            viewholder.count = (TextView) convertView
                    .findViewById(R.id.count_tx);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        TaldelorChatTarget session = getItem(position);
        // Stays empty; the text + x concatenations below only turn x into a String.
        String text = "";
        // The notifications entry shows just its name, a fixed group icon and the count from
        // getUnreadNotifyCount, with content and time hidden.
        if (getItemViewType(position) == 0) {
            viewholder.title.setText(session.getName());
            viewholder.content.setVisibility(View.GONE);
            viewholder.icon.setImageResource(R.drawable.contact_group);
            viewholder.time.setVisibility(View.GONE);

            int unreadCount = api.getUnreadNotifyCount();
            // A count of zero or less hides the badge, so a recycled row does not keep an earlier
            // number.
            if (unreadCount > 0) {
                viewholder.count.setVisibility(View.VISIBLE);
                viewholder.count.setText(String.valueOf(unreadCount));
            } else {
                viewholder.count.setVisibility(View.GONE);
            }
        } else {
            String title = "";
            String content = "";
            // Content is made visible on every bind because this row kind shares its views with
            // nothing else, but must not depend on an earlier state.
            viewholder.content.setVisibility(View.VISIBLE);
            TaldelorMessage lastMsg = api.getLastMessage(session);
            // The message date is in seconds and is multiplied by 1000L to get milliseconds, e.g.
            // 60 becomes 60000. The long literal keeps the product from overflowing int.
            String timeText = TimeUtil.dateToMessageTime(lastMsg.getDate() * 1000L);
            viewholder.time.setText(timeText);
            // Text messages show their body; image, audio and user-data messages show the fixed
            // labels 图片, 语音 and 消息; any other type leaves the content empty.
            if (lastMsg.getType() == TaldelorMessageType.TaldelorMessageTypeText) {
                content = text + lastMsg.getText();
            } else if (lastMsg.getType() == TaldelorMessageType.TaldelorMessageTypeImage) {
                content = "图片";
            } else if (lastMsg.getType() == TaldelorMessageType.TaldelorMessageTypeAudio) {
                content = "语音";
            } else if (lastMsg.getType() == TaldelorMessageType.TaldelorMessageTypeUserData) {
                content = "消息";
            }

            // One-to-one sessions take their title from user details. The nickname is passed to
            // ReNameHelper.setNick, and ReNameHelper.get(name) is used unless it merely echoes the
            // user name, in which case a non-empty nickname wins. Example: name u1, nickname Tom,
            // get returns u1, title Tom. Without details the raw session name is used.
            if (session.getType() == TaldelorChatTargetType.TaldelorChatTargetTypeUser) {
                TaldelorUser user = api.getUserDetail(
                        new TaldelorUser(session.getName()), false);
                if (user != null) {
                    ReNameHelper.setNick(user.getName(), user.getNickname());
                    ImageCache.getInstance().setIcom(viewholder.icon, user);
                    title = ReNameHelper.get(user.getName());
                    if (title.equals(user.getName())
                            && user.getNickname() != null
                            && !user.getNickname().equals("")) {
                        title = user.getNickname();
                    }
                } else
                    title = text + session.getName();
            } else if (session.getType() == TaldelorChatTargetType.TaldelorChatTargetTypeGroup) {
                // Groups are looked up by session ID. The title is the group name, or the group ID
                // when that name is empty, or the session ID when no details come back.
                TaldelorGroup group = api.getGroupDetail(
                        new TaldelorGroup(session.getId()), false);
                if (group != null) {
                    ImageCache.getInstance().setIcom(viewholder.icon, group);
                    if (TextUtils.isEmpty(group.getGroupName()))
                        title = text + group.getGroupID();
                    else
                        title = text + group.getGroupName();
                } else
                    title = text + session.getId();
            }
            viewholder.title.setText(title);
            viewholder.content.setText(content);

            // Same badge rule as the notifications entry, but counted for this session only.
            int unreadCount = api.getUnreadMessageCount(session);
            if (unreadCount > 0) {
                viewholder.count.setVisibility(View.VISIBLE);
                viewholder.count.setText(String.valueOf(unreadCount));
            } else {
                viewholder.count.setVisibility(View.GONE);
            }
        }
        return convertView;
    }
    @SuppressWarnings("unused")
    private void setIcon(ImageView icon, String path) {
        Bitmap bmp = ImageCache.getInstance().get(path);
        if (bmp != null) {
            icon.setImageBitmap(bmp);
        } else {
            TaldelorUser user = api.getUserDetail(new TaldelorUser(path), false);
            if (user != null && user.getIcon() != null) {
                bmp = ImageCache.getInstance().get(user.getIcon().getPath());
                if (bmp != null) {
                    icon.setImageBitmap(bmp);
                    ImageCache.getInstance().put(path, bmp);
                } else {
                    bmp = BitmapUtil.getBitmap(user.getIcon().getPath());
                    if (bmp != null) {

                        icon.setImageBitmap(bmp);
                        ImageCache.getInstance().put(path, bmp);
                    } else
                        icon.setImageResource(R.drawable.mini_avatar_shadow);
                }
            } else
                icon.setImageResource(R.drawable.mini_avatar_shadow);

        }
    }
    /**
     * Replaces the held list reference and asks the attached view to redraw.
     */
    public void setData(List<TaldelorChatTarget> sessions){
        this.sessions = sessions;
        notifyDataSetChanged();
    }


    /**
     * Caches one row's five child views so rebinding a recycled row skips the findViewById
     * lookups; it is stored as the row's tag.
     */
    static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView content;
        TextView time;
        TextView count;
    }


}
