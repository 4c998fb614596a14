package com.drarivio;

public interface BellsViewListener {
	void onLoaded();

	/** code is BellsView.CODE_NO_AD or BellsView.CODE_AD_NOT_SHOWED. */
	void onFailed(int code);

	/** The app's native ad is to show in place of a bell. */
	void onNativeAdLoaded();
}
