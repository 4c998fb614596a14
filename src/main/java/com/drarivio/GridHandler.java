package com.drarivio;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs a BellsGridView's updates on the main thread: before the grid is built it loads, after that
 * its cells refresh, with the native view as their footer.
 */
class GridHandler extends Handler {
	private final BellsGridView view;

	GridHandler(BellsGridView view) {
		super(Looper.getMainLooper());
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		if (view.adapter == null) {
			view.load(view.listener);
			return;
		}
		view.adapter.setNativeView(view.nativeView);
		view.gridParams.width = view.calcGridWidth();
		view.adapter.notifyDataSetChanged();
	}
}
