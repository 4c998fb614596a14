package com.drarivio;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Closes the loading dialog on the main thread once its time is up.
 */
class DialogHandler extends Handler {
	private final LoadingDialog dialog;

	DialogHandler(LoadingDialog dialog) {
		super(Looper.getMainLooper());
		this.dialog = dialog;
	}

	@Override
	public void handleMessage(Message msg) {
		if (dialog.isShowing())
			dialog.dismiss();
	}
}
