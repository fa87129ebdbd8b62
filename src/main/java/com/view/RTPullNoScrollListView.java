package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * RTPullListView for use inside a ScrollView: it is measured at the full height of its rows, so
 * it never scrolls itself (the screen calls load() when its ScrollView reaches the bottom), and
 * a rightward swipe across it calls OnMoveRightListener.onMoveRight.
 */
public class RTPullNoScrollListView extends RTPullListView {
	private float downX, downY;
	private OnMoveRightListener moveRightListener;

	public RTPullNoScrollListView(Context context) {
		super(context);
	}

	public RTPullNoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnMoveRightListener {
		public void onMoveRight();
	}

	public void setOnMoveRightListener(OnMoveRightListener listener) {
		moveRightListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	/** A swipe counts when it goes right by a third of the width and less than half as far up or down. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - downX;
			if (moveRightListener != null && dx > getWidth() / 3 && Math.abs(ev.getY() - downY) < dx / 2) {
				moveRightListener.onMoveRight();
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
