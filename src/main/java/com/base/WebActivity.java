/*
 * Shows a news article's web page with its comment count, links to the comment screens and
 * full-screen video support. onCreate registers this activity with both API clients and sets up
 * the WebView. For a "news" launch it records the article id, reports a click and loads the
 * article's html address. A comment written in the dialog comes back through onActivityResult and
 * is posted with ServerReplay. On success OnReplay reloads the page and fetches the article again,
 * and OnGetModel then refreshes the count. The chrome client swaps the WebView for a landscape
 * full-screen container while a video plays, and Back leaves that mode before it leaves the page.
 */
package com.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quasatro.api.ServerNews;
import com.quasatro.api.ServerReplay;
import com.bean.News;
import com.bean.Replay;
import com.dialog.CommentDialog;
import com.melraria.login.LoginGuideActivity;
import com.taldelor.api.TaldelorUser;
import com.util.ToastUtil;
import com.zenrovex.football.R;

import java.util.ArrayList;

public class WebActivity extends BaseActivity implements ServerReplay.OnRequestReplayListener,
        ServerNews.OnRequestNewsListener {

    ServerNews snApi;
    ServerReplay srApi;
    private WebView webView;

    TextView txt_bottom, option;
    private FrameLayout video_fullView;// 全屏时视频加载view
    /**
     * Non-null exactly while a video is full screen; inCustomView and both chrome callbacks test
     * it.
     */
    private View xCustomView;
    /**
     * Kept so onHideCustomView can tell the WebView that its full-screen view is gone.
     */
    private WebChromeClient.CustomViewCallback xCustomViewCallback;
    private myWebChromeClient xwebchromeclient;
    /**
     * Article id from the "data" extra; it stays 0 when the launch is not "news", and is sent with
     * the click, comments and fetches.
     */
    private int id;
    /**
     * Read as an int extra named "type" and passed on to CommentActivity; it is separate from the
     * String "type" read later in onCreate.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_web);
        snApi = new ServerNews();
        // Registered here so the results of Click, getNews and replay are delivered to this
        // activity's callbacks.
        snApi.addListener(this);
        srApi = new ServerReplay();
        srApi.addListener(this);
        type = this.getIntent().getIntExtra("type", 0);
        ToastUtil.back(this, findViewById(R.id.btn_back));
        webView = (WebView) findViewById(R.id.wv_view);
        option = (TextView) findViewById(R.id.option);
        option.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent replay = new Intent(WebActivity.this,
                        CommentActivity.class);
                replay.putExtra("type", type);
                replay.putExtra("id", id);
                // A RESULT_OK with data coming back under code 100 is treated like the dialog's
                // result and posted as a comment.
                startActivityForResult(replay, 100);
            }
        });
        txt_bottom = (TextView) findViewById(R.id.txt_bottom);
        txt_bottom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only a status of 1 counts as logged in; any other value opens the login guide
                // and no dialog is shown.
                if (api.isOnline() != 1) {
                    Intent login = new Intent(WebActivity.this,
                            LoginGuideActivity.class);
                    startActivity(login);
                } else {
                    Intent cmtIntent = new Intent(WebActivity.this,
                            CommentDialog.class);
                    // The dialog gets the id as a string and empty name and nick.
                    cmtIntent.putExtra("type", 0);
                    cmtIntent.putExtra("id", id + "");
                    cmtIntent.putExtra("name", "");
                    cmtIntent.putExtra("nick", "");
                    startActivityForResult(cmtIntent, 100);
                }

            }
        });
        video_fullView = (FrameLayout) findViewById(R.id.video_fullView);
        // 设置支持javascript脚本
        WebSettings ws = webView.getSettings();
        ws.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");
        ws.setJavaScriptEnabled(true);
        ws.setBlockNetworkImage(false);
        ws.setBlockNetworkLoads(false);
        ws.setDomStorageEnabled(true);
        xwebchromeclient = new myWebChromeClient();
        webView.setWebChromeClient(xwebchromeclient);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Three kinds of link are handled. tel: opens the dialer, any address containing
                // go:replay opens the comment list under code 200, and the rest load in this
                // WebView. Returning true in each case stops the system from handling the link
                // itself.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse(url));
                    WebActivity.this.startActivity(intent);
                } else if (url.indexOf("go:replay") >= 0) {
                    Intent replay = new Intent(WebActivity.this,
                            CommentActivity.class);
                    replay.putExtra("type", type);
                    replay.putExtra("id", id);
                    startActivityForResult(replay, 200);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        // This local String shadows the int field; only the value "news" leads to a load, so any
        // other launch shows a blank WebView.
        String type = getIntent().getStringExtra("type");
        String url = "";
        if (type != null) {
            if (type.equals("news")) {
                News data = (News) getIntent().getSerializableExtra("data");
                id = data.getId();
                // Reports the view to the server before the page starts loading.
                snApi.Click(id + "");
                option.setText("评论" + data.getReplaycount());
                url = data.getHtmlname();
            }
        }
        if (!url.equals(""))
            webView.loadUrl(url);
    }



    @Override
    public void onActivityResult(int requestCode, int ResultCode, Intent data) {
        super.onActivityResult(requestCode, ResultCode, data);
        // Results other than RESULT_OK are ignored for both request codes.
        if (ResultCode == RESULT_OK)
            switch (requestCode) {
                case 100:
                    if (data != null) {
                        TaldelorUser user = api.getLoginUser();
                        // Posts the text found under the "data" bundle's "text" key as a news
                        // comment on this article, signed with the logged-in user; the answer
                        // arrives in OnReplay.
                        srApi.replay(ServerReplay.ReplayType.NEWS,
                                data.getBundleExtra("data").getString("text"), -1, id
                                        + "", user);
                    }
                    break;
                case 200:
                    // Code 200 comes back from the comment list, so the page and the article's
                    // count are refreshed.
                    webView.reload();
                    snApi.getNews(id);
                    break;
            }
    }

    public class myWebChromeClient extends WebChromeClient {
        private View xprogressvideo;

        // 播放网络视频时全屏会被调用的方法
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // 如果一个视图已经存在，那么立刻终止
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            webView.setVisibility(View.INVISIBLE);
            // Only one full-screen view is held; a second one is refused at once through its own
            // callback.
            if (xCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            // The video view moves into the full-screen container, and its callback is kept for
            // onHideCustomView.
            video_fullView.addView(view);
            xCustomView = view;
            xCustomViewCallback = callback;
            video_fullView.setVisibility(View.VISIBLE);
        }
        // 视频播放退出全屏会被调用的
        @Override
        public void onHideCustomView() {
            if (xCustomView == null)// 不是全屏播放状态
                return;
            // Reverses onShowCustomView step by step: portrait orientation, the view removed, the
            // field cleared, the container hidden, the WebView notified and shown again.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Hide the custom view.
            xCustomView.setVisibility(View.GONE);
            // Remove the custom view from its container.
            video_fullView.removeView(xCustomView);
            xCustomView = null;
            video_fullView.setVisibility(View.GONE);
            xCustomViewCallback.onCustomViewHidden();
            webView.setVisibility(View.VISIBLE);

        }

        @Override
        public View getVideoLoadingProgressView() {

            // Inflated once on the first request and reused afterwards.
            if (xprogressvideo == null) {
                LayoutInflater inflater = LayoutInflater.from(WebActivity.this);
                xprogressvideo = inflater.inflate(
                        R.layout.video_loading_progress, null);
            }
            return xprogressvideo;
        }

    }

    public boolean inCustomView() {
        return (xCustomView != null);
    }

    /**
     * Used by the Back key; it sets portrait here as well, which onHideCustomView already did if a
     * view was shown.
     */
    public void hideCustomView() {
        xwebchromeclient.onHideCustomView();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    @Override
    protected void onResume() {
        super.onResume();
        super.onResume();
        webView.onResume();
        webView.resumeTimers();
        // A landscape request left by full-screen video is kept across pause and resume; any other
        // orientation is reset.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // 强行竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        // pauseTimers stops JavaScript timers for every WebView in the process, and the call in
        // onResume restarts them.
        webView.pauseTimers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown runs in this order: drop any full-screen view, blank the page, stop loading,
        // detach both clients, then destroy the WebView.
        video_fullView.removeAllViews();
        webView.loadUrl("about:blank");
        webView.stopLoading();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.destroy();
        webView = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {// 如果全屏状态时就退出全屏
            // While a video is full screen, Back only leaves full screen and the key is consumed.
            if (inCustomView()) {
                hideCustomView();
                return true;
            }
            // Otherwise the page is blanked and the activity finishes before the default Back
            // handling runs.
            webView.loadUrl("about:blank");
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void OnReplay(int code, ArrayList<Replay> data) {
        // On code 0 the page is reloaded and the article fetched again, so OnGetModel can show the
        // new count.
        if (code == 0) {
            webView.reload();
            snApi.getNews(id);
        }
    }

    /**
     * This and the other empty callbacks are required by the two listener interfaces and do
     * nothing here.
     */
    @Override
    public void OnGetList(int code, int max, int min, int rcount,
                          ArrayList<Replay> data) {

    }

    @Override
    public void OnGetModel(int code, Replay data) {
    }

    @Override
    public void OnSetGood(int code, int id, int count) {
    }

    @Override
    public void OnDeleteReplay(int code, int id) {
    }

    @Override
    public void OnComplain(int code) {
    }

    @Override
    public void OnGetList(int code, int maxId, int minId, ArrayList<News> data,
                          ArrayList<News> update) {

    }

    @Override
    public void OnGetModel(int code, News data) {
        // Updates the comment count label from the fetched article; a failed or empty answer
        // leaves the old count.
        if (code == 0 && data != null) {
            option.setText("评论" + data.getReplaycount());
        }
    }

    @Override
    public void OnGetReplay(int code, int maxId, int MinId,
                            ArrayList<Replay> data) {

    }

    @Override
    public void OnGood(int code) {

    }

    @Override
    public void OnReplay(int code) {

    }


}
