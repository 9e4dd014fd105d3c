package com.pelbero.remobackupfree.utility;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for a screen's header: a horizontal swipe to the right calls onSwipeRight, which
 * the screens override to go back.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

	private static final int SWIPE_THRESHOLD = 100;
	private float downX;
	private float downY;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			// Taking ACTION_DOWN is what lets the matching ACTION_UP reach this listener.
			return true;
		case MotionEvent.ACTION_UP:
			float diffX = event.getX() - downX;
			// Only a move mostly sideways and long enough counts as a swipe.
			if (diffX > SWIPE_THRESHOLD && Math.abs(diffX) > Math.abs(event.getY() - downY)) {
				onSwipeRight();
			}
			return true;
		default:
			// Moves and other actions are left to the view.
			return false;
		}
	}

	public void onSwipeRight() {
	}
}
