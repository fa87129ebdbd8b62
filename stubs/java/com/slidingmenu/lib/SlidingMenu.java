// Stand-in of the SlidingMenu library (com.slidingmenu.lib): a menu view laid over the activity's
// content at one side. toggle() shows and hides it; with TOUCHMODE_MARGIN a swipe that starts at
// that edge of the screen opens it, and a touch on the dimmed content beside an open menu closes it.
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int RIGHT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_NONE = 2;
	public static final int SLIDING_CONTENT = 1;

	private int mMode = RIGHT;
	private int mTouchMode = TOUCHMODE_MARGIN;
	private int mBehindWidth = ViewGroup.LayoutParams.MATCH_PARENT;
	private float mFadeDegree;
	private View mMenu;
	private boolean mShowing;
	/** Width of the edge strip where a swipe may start, and the distance it must travel. */
	private final int mMargin;
	private float mDownX;

	public SlidingMenu(Context context) {
		super(context);
		mMargin = (int) (48 * context.getResources().getDisplayMetrics().density);
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchMode = touchMode;
	}

	public void setBehindWidth(int width) {
		mBehindWidth = width;
	}

	/** How dark the content beside the open menu gets, 0 to 1. */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	/**
	 * SLIDING_CONTENT: the activity's content views (below any title bar) move into this view,
	 * which takes their place, so it sees their touches first; the menu lies over them.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is not read: every style moves the content as SLIDING_CONTENT does, while the
		// library's SLIDING_WINDOW takes the whole window, title bar included.
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			addView(child);
		}
		content.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View menu) {
		if (mMenu != null)
			removeView(mMenu);
		mMenu = menu;
		addView(menu, new FrameLayout.LayoutParams(mBehindWidth, ViewGroup.LayoutParams.MATCH_PARENT,
				mMode == RIGHT ? Gravity.RIGHT : Gravity.LEFT));
		show(mShowing);
	}

	public boolean isMenuShowing() {
		return mShowing;
	}

	public void toggle() {
		show(!mShowing);
	}

	/**
	 * The menu appears and disappears at once, whereas the library's toggle() slides it in and out
	 * with an animation.
	 */
	private void show(boolean showing) {
		mShowing = showing;
		if (mMenu != null)
			mMenu.setVisibility(showing ? View.VISIBLE : View.GONE);
		invalidate();
	}

	/** The content beside the open menu is darkened by the fade degree. */
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean more = super.drawChild(canvas, child, drawingTime);
		if (mShowing && indexOfChild(child) == indexOfChild(mMenu) - 1)
			canvas.drawColor(Color.argb((int) (255 * mFadeDegree), 0, 0, 0));
		return more;
	}

	/** A touch on the dimmed content beside the open menu closes it; a swipe from the edge opens it. */
	private boolean handle(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			if (mShowing && (mDownX < mMenu.getLeft() || mDownX > mMenu.getRight())) {
				toggle();
				return true;
			}
		} else if (action == MotionEvent.ACTION_MOVE && !mShowing && mTouchMode == TOUCHMODE_MARGIN) {
			boolean atEdge = mMode == RIGHT ? mDownX >= getWidth() - mMargin : mDownX <= mMargin;
			float moved = mMode == RIGHT ? mDownX - ev.getX() : ev.getX() - mDownX;
			if (atEdge && moved > mMargin) {
				toggle();
				return true;
			}
		}
		return false;
	}

	/** Taps reach the content; only a gesture that opens or closes the menu is taken from it. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return handle(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		handle(ev);
		return true;
	}
}
