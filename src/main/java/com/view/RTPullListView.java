package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrovex.football.R;

/**
 * ListView with a pull-down refresh header (row 0) and a load-more footer. Pulling the first row
 * down past the header height and releasing calls OnRefreshListener.onRefresh; scrolling to the
 * last row or tapping the footer calls OnLoadListener.onLoad. Callers end them with
 * onRefreshComplete and onLoadComplete.
 */
public class RTPullListView extends ListView implements AbsListView.OnScrollListener {
	private static final int RELEASE_TO_REFRESH = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	// The header moves by a third of the finger's distance.
	private static final int RATIO = 3;

	/** 0 release to refresh, 1 pulling, 2 refreshing, 3 idle */
	public int state = DONE;

	private View headView, footView;
	private TextView headText, footText;
	private ProgressBar headProgress, footProgress;
	private int headHeight, startY, firstItemIndex;
	private boolean isRecorded, isLoading, isOver;
	private OnRefreshListener refreshListener;
	private OnLoadListener loadListener;
	private View topView;

	public RTPullListView(Context context) {
		super(context);
		init(context);
	}

	public RTPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		headView = inflater.inflate(R.layout.pull_list_head, this, false);
		headText = (TextView) headView.findViewById(R.id.head_tipsTextView);
		headProgress = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		headView.measure(0, 0);
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headHeight, 0, 0);
		addHeaderView(headView, null, false);

		footView = inflater.inflate(R.layout.pull_list_foot, this, false);
		footText = (TextView) footView.findViewById(R.id.foot_text);
		footProgress = (ProgressBar) footView.findViewById(R.id.foot_progressBar);
		footView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});
		addFooterView(footView, null, false);
		setOnScrollListener(this);
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnLoadListener {
		public void onLoad();
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setonLoadListener(OnLoadListener listener) {
		loadListener = listener;
	}

	/**
	 * The given block (the screen's top part) is hidden while the list is scrolled away from its
	 * first row and shown again at the top, so the list gets the room.
	 */
	public void setTopAndMainView(ViewGroup top, ViewGroup main, ViewGroup bar) {
		topView = top;
	}

	/** Starts a load-more unless one is running or the list said no more rows follow. */
	public void load() {
		if (isLoading || isOver || loadListener == null)
			return;
		isLoading = true;
		footText.setText("正在加载...");
		footProgress.setVisibility(View.VISIBLE);
		loadListener.onLoad();
	}

	/** Ends a load-more; isOver true means no more rows follow. */
	public void onLoadComplete(boolean isOver) {
		this.isOver = isOver;
		isLoading = false;
		footProgress.setVisibility(View.GONE);
		footText.setText(isOver ? "没有更多了" : "加载更多");
	}

	public void onRefreshComplete() {
		state = DONE;
		changeHeader();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
		if (topView != null)
			topView.setVisibility(firstVisibleItem > 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// not at the end of a pull, which refreshes instead
		if (scrollState == SCROLL_STATE_IDLE && state != REFRESHING && getLastVisiblePosition() == getCount() - 1)
			load();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshListener != null) {
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (firstItemIndex == 0) {
					isRecorded = true;
					startY = y;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isRecorded && firstItemIndex == 0) {
					isRecorded = true;
					startY = y;
				}
				if (state != REFRESHING && isRecorded) {
					int dy = (y - startY) / RATIO;
					int old = state;
					if (dy <= 0)
						state = DONE;
					else
						state = dy >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					if (state != old)
						changeHeader();
					if (state != DONE) {
						headView.setPadding(0, dy - headHeight, 0, 0);
						setSelection(0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					changeHeader();
					refreshListener.onRefresh();
				} else if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeader();
				}
				isRecorded = false;
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	private void changeHeader() {
		headProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		switch (state) {
		case RELEASE_TO_REFRESH:
			headText.setText("松开刷新");
			break;
		case PULL_TO_REFRESH:
			headText.setText("下拉刷新");
			break;
		case REFRESHING:
			headText.setText("正在刷新...");
			headView.setPadding(0, 0, 0, 0);
			break;
		default:
			headText.setText("下拉刷新");
			headView.setPadding(0, -headHeight, 0, 0);
			break;
		}
	}
}
