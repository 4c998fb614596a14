package com.drarivio;

import android.view.MotionEvent;
import android.view.View;

/**
 * A tap on a BellsView opens the entry it shows and sends the click event.
 */
class BellsTouchListener implements View.OnTouchListener {
	private final BellsView view;

	BellsTouchListener(BellsView view) {
		this.view = view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && view.shownBell != null) {
			view.shownBell.open(view.mContext, "clickbells", view.postTag);
		}
		return true;
	}
}
