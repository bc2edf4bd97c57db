/*
 * A custom View whose onDraw splits the padded height into 27 equal slots, while onTouchEvent maps
 * the finger's Y back to the same slots, so drawing and hit-testing agree. selected is shared
 * between the two: a touch sets it and invalidates, and the draw highlights that letter in blue
 * and bold. Lifting or cancelling the touch clears it.
 */
package com.melsavex.gamesdk.account.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 字母索引条: A-Z and "#" drawn top to bottom in equal slots. Touching or sliding over it reports
 * the letter under the finger, once per change of letter.
 */
public class SlideBar extends View {

	private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

	private static final int TEXT_COLOR = Color.parseColor("#666666");
	private static final int SELECTED_COLOR = Color.parseColor("#3399FF");

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** The largest letter size, 12sp; smaller when the slots are too short for it. */
	private float maxTextSize;
	/** Index of the letter being touched, -1 when the bar is not touched. */
	private int selected = -1;

	private OnTouchingLetterChangedListener listener;

	public SlideBar(Context context) {
		super(context);
		init(context);
	}

	public SlideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SlideBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		// Converted from sp, so the cap follows the user's font scale.
		maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				context.getResources().getDisplayMetrics());
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (height <= 0) {
			return;
		}
		// Example: 540 px of content gives 20 px slots, so the text size becomes the smaller of 12
		// sp in pixels and 16.
		float slotHeight = (float) height / LETTERS.length;
		paint.setTextSize(Math.min(maxTextSize, slotHeight * 0.8f));
		// This is the horizontal centre of the padded area; with CENTER alignment, each letter is
		// centred on it.
		float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		// 文字基线: centre of the slot, moved down by half the text's ascent and descent
		float baselineOffset = slotHeight / 2f - (paint.ascent() + paint.descent()) / 2f;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == selected ? SELECTED_COLOR : TEXT_COLOR);
			paint.setFakeBoldText(i == selected);
			canvas.drawText(LETTERS[i], x, getPaddingTop() + slotHeight * i + baselineOffset, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				int height = getHeight() - getPaddingTop() - getPaddingBottom();
				if (height <= 0) {
					// The event is still consumed, so touches on a collapsed bar do not fall
					// through to views below.
					return true;
				}
				// Example: with top padding 0 and height 540, y = 100 gives 100 / 540 * 27 = 5,
				// which is "F".
				int index = (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
				// 手指滑出上下边界时取第一个或最后一个字母
				index = Math.max(0, Math.min(LETTERS.length - 1, index));
				// Only a change of slot redraws and notifies, so sliding within one letter reports
				// it once.
				if (index != selected) {
					selected = index;
					invalidate();
					if (listener != null) {
						listener.onTouchingLetterChanged(LETTERS[index]);
					}
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Releasing gives no callback; the listener only hears letters.
				selected = -1;
				invalidate();
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
