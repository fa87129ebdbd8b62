/*
 * Draws 27 index letters in equal bands down the view's height and turns a touch's y position into
 * a band index. choose is shared by touch handling and drawing. A touch sets it and invalidates,
 * the next draw highlights that letter, and lifting or cancelling sets it back to -1 so nothing is
 * highlighted. The listener fires only when the band under the finger changes, not on every move
 * event.
 */
package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical letter index (A to Z, then #). Touching or dragging over it reports each newly
 * touched letter to OnTouchingLetterChangedListener.
 */
public class SideBar extends View {
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int choose = -1;
	private OnTouchingLetterChangedListener listener;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cell = (float) getHeight() / LETTERS.length;
		// Text fills 80% of a band, capped at 14 dp. A 540 px view gives 20 px bands, and at
		// density 2 the size is min(16, 28) = 16 px.
		paint.setTextSize(Math.min(cell * 0.8f, 14 * getResources().getDisplayMetrics().density));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.rgb(0x33, 0x99, 0xdd) : Color.DKGRAY);
			paint.setFakeBoldText(i == choose);
			// ascent is negative, so subtracting the mean of ascent and descent lowers the
			// baseline by half the glyph height. This centres each letter in its band.
			canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell / 2 - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Maps y to a band. On a 540 px view, y = 105 gives 105 / 540 * 27 = 5.25, which casts to
		// 5, letter F. Results outside 0..26 are filtered below.
		int c = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			break;
		default:
			setBackgroundColor(0x33000000);
			if (c != choose && c >= 0 && c < LETTERS.length) {
				choose = c;
				if (listener != null)
					listener.onTouchingLetterChanged(LETTERS[c]);
			}
			break;
		}
		invalidate();
		// Returning true keeps the move and up events of the gesture coming to this view.
		return true;
	}
}
