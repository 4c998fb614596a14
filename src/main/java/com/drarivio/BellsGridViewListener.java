package com.drarivio;

public interface BellsGridViewListener {
	void onLoaded();

	/** code is BellsGridView.CODE_NO_AD. */
	void onFailed(int code);

	/** The app's native ad is to show in place of the grid. */
	void onNativeAdLoaded();
}
