package com.drarivio;

import java.util.TimerTask;

/**
 * Takes one period off the loading dialog's remaining time; at 0 it stops and has the dialog
 * closed.
 */
class MessageTimerTask extends TimerTask {
	private final LoadingDialog dialog;

	MessageTimerTask(LoadingDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		dialog.remainingTime -= dialog.timerPeriod;
		if (dialog.remainingTime <= 0) {
			cancel();
			dialog.handler.sendEmptyMessage(1);
		}
	}
}
