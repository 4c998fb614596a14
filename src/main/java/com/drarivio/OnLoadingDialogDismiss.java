package com.drarivio;

public interface OnLoadingDialogDismiss {
	/** The loading dialog has closed. */
	void onDismiss();
}
