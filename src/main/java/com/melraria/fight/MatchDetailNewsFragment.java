/*
 * Shows the news page for one match in a WebView. After the activity is created, it takes the
 * match id from its arguments, registers itself on a new ServerNews, finds the views and asks for
 * the match news. The answer comes back through OnGetList, and the other listener callbacks do
 * nothing.
 */
package com.melraria.fight;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quasatro.api.ServerNews;
import com.bean.News;
import com.bean.Replay;
import com.zenrovex.football.R;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class MatchDetailNewsFragment extends Fragment implements
		ServerNews.OnRequestNewsListener {
	String mId;
	ServerNews snApi;
	WebView wv_view;
	LinearLayout ll_prog;
	ProgressBar progressBar;
	TextView tip;

	public MatchDetailNewsFragment(String id) {
		this.mId = id;
		// also kept in the arguments, which a fragment recreated by the system gets back
		Bundle args = new Bundle();
		args.putString("id", id);
		setArguments(args);
	}

	public MatchDetailNewsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_fight_match_news, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getArguments() != null) {
			mId = getArguments().getString("id");
		}
		// Registered before initData makes the request, so the answer can reach OnGetList.
		snApi = new ServerNews();
		snApi.addListener(this);
		initData();
	}

	private void initData() {
		tip = (TextView) getView().findViewById(R.id.tip);
		ll_prog = (LinearLayout) getView().findViewById(R.id.ll_prog);
		progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
		wv_view = (WebView) getView().findViewById(R.id.wv_view);
		snApi.getMatchNews(mId);
	}

	@Override
	public void OnGetList(int code, int maxId, int minId,
			ArrayList<News> listData, ArrayList<News> folderList) {

		// A nonzero code, a null list or an empty list all hide the spinner and show the tip; the
		// WebView is left hidden and untouched.
		if (code != 0 || listData == null || listData.size() <= 0) {
			progressBar.setVisibility(View.GONE);
			tip.setText("暂无数据！");
			tip.setVisibility(View.VISIBLE);
		} else {
			// Only the first item is loaded, and the suffix is appended as is, so for a page named
			// a.html the WebView loads a.html?noreplay=.
			wv_view.loadUrl(listData.get(0).getHtmlname()+"?noreplay=");
			wv_view.setVisibility(View.VISIBLE);
			ll_prog.setVisibility(View.GONE);
		}

	}

	@Override
	public void OnGood(int code) {

	}

	@Override
	public void OnReplay(int code) {

	}

	@Override
	public void OnGetReplay(int code, int maxId, int minId,
			ArrayList<Replay> listData) {

	}

	@Override
	public void OnGetModel(int code, News model) {

	}

}
