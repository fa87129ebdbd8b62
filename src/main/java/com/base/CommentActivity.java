/*
 * Shows the comment thread for one news item or discussion, pages it through ServerReplay, and
 * lets a signed-in user reply to, like, delete or report comments. onCreate reads the target id
 * and type from the intent; initView loads the first page, after which pull-to-refresh fetches
 * replies from MAX_ID and load-more fetches older ones below MIN_ID. The server calls answer
 * through the OnRequestReplayListener callbacks, which merge results into mData, the list
 * CommentAdapter renders. Tapping a comment stores its row in pos, and the popup menu built for it
 * routes clicks back to onClick, which reads pos to find the target comment.
 */
package com.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasatro.api.ReNameHelper;
import com.quasatro.api.ServerReplay;
import com.bean.Replay;
import com.dialog.CommentDialog;
import com.melraria.login.LoginGuideActivity;
import com.taldelor.api.TaldelorUser;
import com.util.AlertDialogUtil;
import com.util.BitmapUtil;
import com.util.ImageCache;
import com.util.ProgressDialogUtil;
import com.util.ToastUtil;
import com.view.RTPullListView;
import com.zenrovex.football.R;
import com.zhy.utils.ImageLoader;

import java.util.ArrayList;

public class CommentActivity extends BaseActivity implements
        ServerReplay.OnRequestReplayListener
{
    RTPullListView lv_list;
    CommentAdapter adapter;
    /**
     * Shared with the adapter by reference, since the adapter is built with this same list; adding
     * to it and calling notifyDataSetChanged is how rows appear, so replacing the list object
     * would cut that link.
     */
    ArrayList<Replay> mData;
    ServerReplay srApi;

    TextView txt_bottom;

    /**
     * The latest popup of each layout is kept so onClick can dismiss whichever one is showing
     * before it acts.
     */
    PopupWindow toolsTop;
    PopupWindow toolsBottom;
    TaldelorUser user;

    ServerReplay.ReplayType type;
    /**
     * Id of the news item or discussion whose comments are shown; -1 when the intent carries none.
     */
    int id = -1;
    /**
     * Row of the tapped comment, or -1 for a top-level comment with no target. Lookups read mData
     * at pos - 1, so a tap on row 3 acts on element 2.
     */
    int pos = -1;
    /**
     * Largest total comment count reported by any page; shown in the header of the first row.
     */
    int rCount = 0;

    /**
     * Smallest and largest comment ids loaded so far, both -1 until the first page arrives;
     * load-more asks below MIN_ID and refresh asks from MAX_ID.
     */
    int MIN_ID = -1;
    int MAX_ID = -1;

    /**
     * Height of the rl_top1 bar, read on the first popup because a view has no height before
     * layout.
     */
    int topHeight = 0;
    /**
     * Set by initPopupWindow so the click handler knows whether the menu must be placed above the
     * row.
     */
    boolean isTop = false;
    /**
     * True while a request for newer replies is outstanding; OnGetList then inserts the batch at
     * the top and ends the pull-to-refresh animation.
     */
    boolean isLoading = false;
    boolean isOver = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        srApi = new ServerReplay();
        srApi.addListener(this);

        // A type of 0, which is also the default when the extra is missing, selects NEWS; any
        // other value selects DISCUSS.
        id = getIntent().getIntExtra("id", -1);
        int typeTemp = getIntent().getIntExtra("type", 0);
        if (typeTemp == 0)
        {
            this.type = ServerReplay.ReplayType.NEWS;
        }
        else
        {
            this.type = ServerReplay.ReplayType.DISCUSS;
        }

        initView();
    }

    private void initView()
    {
        // Set before anything else, so the caller receives RESULT_OK however this screen is
        // closed.
        setResult(RESULT_OK, null);

        ToastUtil.back(this, findViewById(R.id.btn_back));
        lv_list = (RTPullListView) findViewById(R.id.lv_list);
        txt_bottom = (TextView) findViewById(R.id.txt_bottom);
        txt_bottom.setOnClickListener(this);

        if (mData == null)
        {
            mData = new ArrayList<Replay>();
        }

        adapter = new CommentAdapter(this, mData);
        lv_list.setAdapter(adapter);

        // First page: MIN_ID is still -1 here, so the request carries -1 as its boundary.
        srApi.getLastList(this.type, this.id, MIN_ID);

        lv_list.setonRefreshListener(new RTPullListView.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // The flag is set before the request so the callback knows this batch belongs at
                // the top of the list.
                isLoading = true;
                srApi.getLastList(type, id, MAX_ID);
            }
        });

        lv_list.setonLoadListener(new RTPullListView.OnLoadListener()
        {
            @Override
            public void onLoad()
            {
                // Load-more asks for replies older than the smallest id held; OnGetList appends
                // them at the end.
                srApi.getList(type, id, MIN_ID);
            }
        });

        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                // Stored for onClick and initBtnText, which both read mData at pos - 1.
                pos = position;

                // Only comments with state 1 get the menu; OnDeleteReplay sets deleted ones to -1,
                // so they stop responding to taps.
                if (checkState())
                {
                    PopupWindow tools = initPopupWindow(view);

                    int[] location = new int[2];
                    view.getLocationOnScreen(location);

                    // measure(0, 0) measures the content unconstrained so its height is known
                    // before the window is shown.
                    tools.getContentView().measure(0, 0);
                    int height = tools.getContentView().getMeasuredHeight();
                    // Taking off 1 dp makes the menu overlap the row slightly. Example: a measured
                    // 150 px with 1 dp = 3 px gives 147, so a row whose top is at y = 900 puts the
                    // menu at 753 and its bottom edge at 903, 3 px inside the row.
                    height -= DensityHelper.dip2Px(CommentActivity.this, 1);

                    // Above the row the position must be computed by hand; below it,
                    // showAsDropDown anchors the menu to the row's bottom edge.
                    if (isTop)
                    {
                        tools.showAtLocation(view, Gravity.NO_GRAVITY,
                                location[0], location[1] - height);
                    }
                    else
                    {
                        tools.showAsDropDown(view);
                    }
                    tools.update();
                }
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        // Both menus are dismissed first so no popup stays on screen over a dialog or a new
        // activity.
        if (toolsTop != null)
        {
            toolsTop.dismiss();
        }
        if (toolsBottom != null)
        {
            toolsBottom.dismiss();
        }
        // Each action below needs a signed-in user; otherwise the login guide opens and nothing
        // else runs.
        if (api.isOnline() != 1)
        {
            Intent login = new Intent(CommentActivity.this,
                    LoginGuideActivity.class);
            startActivity(login);
            return;
        }

        switch (v.getId())
        {
            case R.id.txt_bottom:
                // No break: the bottom bar clears the target and falls through to the comment
                // case, so it always starts a top-level comment.
                pos = -1;
            case R.id.tools_comment:
                // The dialog's result returns through onActivityResult with request code 100; the
                // target id is passed as a string.
                Intent cmtIntent = new Intent(this, CommentDialog.class);
                cmtIntent.putExtra("type",
                        type == ServerReplay.ReplayType.NEWS ? 0 : 1);
                cmtIntent.putExtra("id", id + "");
                // The tapped comment's name and nick tell the dialog whom the new comment answers;
                // empty strings mean no target.
                if (pos >= 0)
                {
                    cmtIntent.putExtra("name", mData.get(pos - 1)
                            .getUsername());
                    cmtIntent
                            .putExtra("nick", mData.get(pos - 1).getUsernick());
                }
                else
                {
                    cmtIntent.putExtra("name", "");
                    cmtIntent.putExtra("nick", "");
                }
                startActivityForResult(cmtIntent, 100);
                break;
            case R.id.tools_good:
                if (pos >= 0)
                {
                    if (user == null)
                    {
                        user = api.getLoginUser();
                    }
                    // The comment id is sent as a string; the new like count arrives in OnSetGood.
                    srApi.good(this.type, mData.get(pos - 1).getId() + "",
                            user);
                }
                break;
            case R.id.tools_bad:
                if (pos >= 0)
                {
                    if (user == null)
                    {
                        user = api.getLoginUser();
                    }
                    // The same button deletes the user's own comment and reports anyone else's,
                    // matching the label initBtnText chose for the menu.
                    if (api.isOnline() == 1
                            && user.getName().equals(
                                    mData.get(pos - 1).getUsername()))
                    {
                        final AlertDialogUtil dialog = new AlertDialogUtil(
                                this);
                        dialog.setTitle("删除");
                        dialog.setContent("确定删除评论吗?");
                        dialog.setConfirmClickListener("删除",
                                new View.OnClickListener()
                                {

                                    @Override
                                    public void onClick(View v)
                                    {
                                        dialog.cancel();
                                        // The progress dialog stays up until OnDeleteReplay
                                        // dismisses it.
                                        ProgressDialogUtil.showProgress(
                                                CommentActivity.this, null);
                                        srApi.delete(
                                                type,
                                                mData.get(pos - 1).getId());
                                    }
                                });
                        dialog.setCancelClickListener("取消", null);
                        dialog.show();
                    }
                    else
                    {
                        final AlertDialogUtil dialog = new AlertDialogUtil(
                                this);
                        dialog.setTitle("举报");
                        // Text field for the reason; the entered text is read back with
                        // getEditContent when the report is confirmed.
                        dialog.setEditContent("", "举报的理由什么?", 4);
                        dialog.setConfirmClickListener("举报",
                                new View.OnClickListener()
                                {

                                    @Override
                                    public void onClick(View v)
                                    {
                                        dialog.cancel();
                                        ProgressDialogUtil.showProgress(
                                                CommentActivity.this, null);
                                        // OnComplain dismisses the progress dialog and shows the
                                        // outcome.
                                        srApi.complain(
                                                type,
                                                mData.get(pos - 1).getId(),
                                                user.getName(),
                                                dialog
                                                        .getEditContent());
                                    }
                                });
                        dialog.setCancelClickListener("取消", null);
                        dialog.show();
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int ResultCode, Intent data)
    {
        super.onActivityResult(requestCode, ResultCode, data);
        // A comment is posted only when the dialog returned RESULT_OK and carried data.
        if (ResultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case 100:
                    if (data != null)
                    {
                        if (user == null)
                        {
                            user = api.getLoginUser();
                        }
                        // Posts the text from the dialog's "data" bundle; the parent id is the
                        // tapped comment's id, or -1 for a top-level comment, and success triggers
                        // OnReplay to fetch it.
                        srApi.replay(type,
                                data.getBundleExtra("data").getString("text"),
                                pos >= 0 ? mData.get(pos - 1).getId() : -1, id
                                        + "", user);
                    }
                    break;
            }
        }
    }

    private void initBtnText(View v)
    {
        // The label defaults to report and switches to delete only when the signed-in user wrote
        // the tapped comment, the same test onClick applies.
        TextView txt_bad = (TextView) v.findViewById(R.id.txt_bad);
        txt_bad.setText("举报");
        if (api.isOnline() == 1)
        {
            if (user == null)
            {
                user = api.getLoginUser();
            }
            if (user.getName().equals(mData.get(pos - 1).getUsername()))
            {
                txt_bad.setText("删除");
            }
        }
    }

    private boolean checkState()
    {
        // State 1 marks a comment that may be acted on; the lookup uses the same pos - 1 offset as
        // onClick.
        return mData.get(pos - 1).getState() == 1;
    }

    private PopupWindow initPopupWindow(View v)
    {
        PopupWindow toolsTemp;
        // Read once and cached; a zero result is simply read again on the next tap.
        if (topHeight == 0)
        {
            topHeight = ((RelativeLayout) findViewById(R.id.rl_top1))
                    .getHeight();
        }

        // Example for the test below: with a 100 px top bar, a row at y = 700 passes (500 < 600)
        // and gets the upward menu, while a row at y = 500 fails (500 < 400 is false) and gets the
        // drop-down menu.
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // Show the menu above the item when there is enough room, otherwise below it
        if (topHeight * 5 < location[1] - topHeight)
        {
            // Each tap builds a fresh window and replaces the stored one; the two branches differ
            // only in layout and in which field keeps the window.
            isTop = true;
            View toolsLayout = LayoutInflater.from(this).inflate(
                    R.layout.menu_comment_click, null);

            // Labels are set on the new layout before it is wrapped in the window, so the menu
            // opens with the right text.
            initBtnText(toolsLayout);

            toolsLayout.findViewById(R.id.tools_comment)
                    .setOnClickListener(this);
            toolsLayout.findViewById(R.id.tools_good).setOnClickListener(this);
            toolsLayout.findViewById(R.id.tools_bad).setOnClickListener(this);

            toolsTemp = (toolsTop = new PopupWindow(toolsLayout,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true));
            // ColorDrawable(0) is fully transparent, so only the inflated layout is visible.
            toolsTop.setBackgroundDrawable(new ColorDrawable(0));
            toolsTop.setOutsideTouchable(false);
        }
        else
        {
            isTop = false;
            View toolsLayout = LayoutInflater.from(this).inflate(
                    R.layout.menu_comment_click_2, null);

            initBtnText(toolsLayout);

            toolsLayout.findViewById(R.id.tools_comment)
                    .setOnClickListener(this);
            toolsLayout.findViewById(R.id.tools_good).setOnClickListener(this);
            toolsLayout.findViewById(R.id.tools_bad).setOnClickListener(this);

            toolsTemp = (toolsBottom = new PopupWindow(toolsLayout,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true));
            toolsBottom.setBackgroundDrawable(new ColorDrawable(0));
            toolsBottom.setOutsideTouchable(false);
        }

        return toolsTemp;
    }

    /**
     * Finds an avatar in three steps: the cache entry under name, then the cache entry under path,
     * then a bitmap loaded from path. A hit in the last two steps is stored under name, so later
     * calls stop at the first; if all miss, the default user icon is shown.
     */
    private void setIcon(ImageView iconView, String name, String path)
    {
        ImageCache cache = ImageCache.getInstance();
        Bitmap bmp = cache.get(name);
        if (bmp != null)
        {
            iconView.setImageBitmap(bmp);
        }
        else
        {
            if ((bmp = cache.get(path)) != null)
            {
                iconView.setImageBitmap(bmp);
                cache.put(name, bmp);
            }
            else
            {
                if ((bmp = BitmapUtil.getBitmap(path)) != null)
                {
                    iconView.setImageBitmap(bmp);
                    cache.put(name, bmp);
                }
                else
                {
                    iconView.setImageResource(R.drawable.head_icon_user);
                }
            }
        }
    }

    @Override
    public void OnGetList(int code, int max, int min, int rcount,
            ArrayList<Replay> data)
    {
        // A failed or null response skips the merge but still reaches the completion steps below,
        // so the list does not stay in its loading state.
        if (code == 0 && data != null)
        {
            // The total only grows, so a smaller count from a later page never lowers the header
            // figure.
            if (rcount > rCount)
            {
                rCount = rcount;
            }

            if (mData == null)
            {
                mData = new ArrayList<Replay>();
            }
            // Example: with both bounds at -1, a page spanning ids 40 to 60 sets MIN_ID 40 and
            // MAX_ID 60; a later older page spanning 20 to 39 lowers MIN_ID to 20 and leaves
            // MAX_ID at 60.
            if (MIN_ID > min || MIN_ID == -1)
            {
                MIN_ID = min;
            }
            if (MAX_ID < max || MAX_ID == -1)
            {
                MAX_ID = max;
            }
            for (int index = 0; index < data.size(); index++)
            {
                if (isLoading)
                {
                    // The batch goes on top in its own order. Example: a batch [c, b, a] ends up
                    // as [c, b, a, older…].
                    mData.add(index, data.get(index));
                }
                else
                {
                    // Results from the first page and from load-more go to the end, behind what is
                    // already shown.
                    mData.add(data.get(index));
                }
            }
        }

        // Only a refresh started the pull-to-refresh animation, so only then is it ended; the load
        // indicator is reset every time.
        if (isLoading)
        {
            lv_list.onRefreshComplete();
        }
        isLoading = false;
        lv_list.onLoadComplete(isOver);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void OnGetModel(int code, Replay data)
    {
    }

    @Override
    public void OnSetGood(int code, int id, int count)
    {
        if (code == 0)
        {
            // Only the first top-level comment with this id is updated; replies nested in getItems
            // are not searched.
            for (int index = 0; index < mData.size(); index++)
            {
                if (mData.get(index).getId() == id)
                {
                    mData.get(index).setGoodcount(count);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
        else
            ToastUtil.show(this, srApi.getMessage());
    }

    @Override
    public void OnReplay(int code, ArrayList<Replay> data)
    {
        // A successful post is fetched through the same refresh from MAX_ID, so the new comment
        // shows up at the top of the list.
        if (code == 0)
        {
            isLoading = true;
            srApi.getLastList(this.type, this.id, MAX_ID);
        }
    }

    @Override
    public void OnDeleteReplay(int code, int id)
    {
        // Dismissed on both outcomes, closing the dialog opened when delete was confirmed.
        ProgressDialogUtil.dismiss();
        if (code == 0)
        {
            for (int index = 0; index < mData.size(); index++)
            {
                // A deleted comment keeps its row: its text becomes a placeholder and state -1
                // stops checkState from opening its menu.
                if (mData.get(index).getId() == id)
                {
                    mData.get(index).setText("[用户删除了留言]");
                    mData.get(index).setState(-1);
                    adapter.notifyDataSetChanged();
                }
                // A comment that quotes the deleted one shows the placeholder in its quote too;
                // only its first nested reply is checked.
                if (mData.get(index).getItems() != null
                        && mData.get(index).getItems().size() > 0
                        && mData.get(index).getItems().get(0).getId() == id)
                {
                    mData.get(index).getItems().get(0).setText("[用户删除了留言]");
                }
            }
            ToastUtil.show(this, "删除成功,其他的用户将看不到你的留言了!");
        }
        else
            ToastUtil.show(this, "删除失败!");
    }

    @Override
    public void OnComplain(int code)
    {
        ProgressDialogUtil.dismiss();
        if (code == 0)
        {
            ToastUtil.show(this, "举报成功!");
        }
        else
            ToastUtil.show(this, "举报失败!");
    }

    /**
     * Renders mData by position; it holds the activity's own list, so it sees every change the
     * callbacks make once notifyDataSetChanged is called.
     */
    class CommentAdapter extends BaseAdapter
    {
        ArrayList<Replay> mData;
        Context mContext;

        public CommentAdapter(Context context, ArrayList<Replay> data)
        {
            super();
            mContext = context;
            mData = data;
        }

        @Override
        public int getCount()
        {
            return mData.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The position doubles as the row id; nothing here uses comment ids for rows.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // A new row looks up its child views once and keeps them in a ViewHolder tag; recycled
            // rows reuse that tag instead of searching again.
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.activity_comment_item, null);

                holder.img_icon = (ImageView) convertView
                        .findViewById(R.id.img_icon);
                holder.ll_replay = (LinearLayout) convertView
                        .findViewById(R.id.ll_replay);
                holder.txt_date = (TextView) convertView
                        .findViewById(R.id.txt_date);
                holder.txt_name = (TextView) convertView
                        .findViewById(R.id.txt_name);
                holder.txt_text = (TextView) convertView
                        .findViewById(R.id.txt_text);
                holder.txt_re_text = (TextView) convertView
                        .findViewById(R.id.txt_re_text);
                holder.txt_re_name = (TextView) convertView
                        .findViewById(R.id.txt_re_name);
                holder.txt_zan_count = (TextView) convertView
                        .findViewById(R.id.txt_zan_count);

                holder.txt_count = (TextView) convertView
                        .findViewById(R.id.txt_count);
                holder.rl_top2 = (RelativeLayout) convertView
                        .findViewById(R.id.rl_top2);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            Replay item = (Replay) getItem(position);
            if (item != null)
            {
                ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(
                        item.getIcon(), holder.img_icon);
                // ReNameHelper's name wins unless it equals the username; in that case a non-empty
                // nickname replaces it, and otherwise the username is shown as is.
                String reName = ReNameHelper.get(item.getUsername());
                if (reName.equals(item.getUsername()))// 说明备注是空的
                {
                    if (item.getUsernick() != null
                            && !item.getUsernick().equals(""))// 那么就用昵称吧
                    {
                        reName = item.getUsernick();
                    }
                }
                holder.txt_name.setText(reName);
                holder.txt_text.setText(item.getText());
                holder.txt_date.setText(item.getRdate());
                holder.txt_zan_count.setText(item.getGoodcount() + "");
                // Only the first nested reply is shown, as a quote; rows without one hide the
                // quote block.
                if (item.getItems() != null && item.getItems().size() > 0)
                {
                    Replay r = item.getItems().get(0);
                    holder.ll_replay.setVisibility(View.VISIBLE);

                    String reReName = ReNameHelper.get(r.getUsername());
                    if (reReName.equals(r.getUsername()))// 说明备注是空的
                    {
                        if (r.getUsernick() != null
                                && !r.getUsernick().equals(""))// 那么就用昵称吧
                        {
                            reReName = r.getUsernick();
                        }
                    }
                    holder.txt_re_name.setText(reReName);
                    holder.txt_re_text.setText(r.getText());
                }
                else
                {
                    holder.ll_replay.setVisibility(View.GONE);
                }

                // Only the first row shows the header with the total count; the else branch
                // matters because a recycled view may still have its header visible.
                if (position == 0)
                {
                    holder.rl_top2.setVisibility(View.VISIBLE);
                    holder.txt_count.setText("全部评论" + rCount);
                }
                else
                {
                    holder.rl_top2.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        class ViewHolder
        {
            ImageView img_icon;

            LinearLayout ll_replay;

            public TextView tv_count;
            TextView txt_date;
            TextView txt_name;
            TextView txt_text;

            TextView txt_re_text;
            TextView txt_re_name;

            TextView txt_count;

            TextView txt_zan_count;


            RelativeLayout rl_top2;
        }
    }
}
