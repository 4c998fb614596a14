package com.drarivio;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs a BellsView's load again on the main thread when its data has been updated.
 */
class BellsViewHandler extends Handler {
	private final BellsView view;

	BellsViewHandler(BellsView view) {
		super(Looper.getMainLooper());
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		view.load(view.listener);
	}
}
