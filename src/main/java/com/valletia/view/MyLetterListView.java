/*
 * Vertical index bar that draws 27 entries, # then A to Z, in equal slots down the view's height,
 * and reports the entry under the finger. onTouchEvent maps the touch y to a slot. It calls the
 * listener only when the slot changes, and remembers the slot in choose until the gesture ends.
 */
package com.valletia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 右侧字母索引条
 */
public class MyLetterListView extends View {
	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private Paint paint = new Paint();
	/**
	 * Index of the last reported entry, or -1 when no gesture is in progress.
	 */
	private int choose = -1;

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Integer division: a 550-pixel view gives 20-pixel slots, a 16-pixel text size and 10
		// unused pixels at the bottom.
		int singleHeight = getHeight() / LETTERS.length;
		paint.setColor(Color.GRAY);
		paint.setAntiAlias(true);
		paint.setTextSize(singleHeight * 0.8f);
		for (int i = 0; i < LETTERS.length; i++) {
			float x = getWidth() / 2 - paint.measureText(LETTERS[i]) / 2;
			// The baseline sits at the bottom edge of slot i, so each glyph is drawn inside its
			// slot.
			float y = singleHeight * (i + 1);
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			if (getHeight() > 0) {
				// With a height of 540, y = 100 gives 100 * 27 / 540 = 5, the entry E. Results
				// outside 0 to 26 are ignored.
				int c = (int) (event.getY() * LETTERS.length / getHeight());
				if (c != choose && c >= 0 && c < LETTERS.length) {
					choose = c;
					if (onTouchingLetterChangedListener != null) {
						onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
					}
				}
			}
		} else {
			// Up, cancel and every other action reset choose, so touching the same entry again
			// reports it again.
			choose = -1;
		}
		// Consuming every event keeps the following MOVE events coming to this view.
		return true;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
