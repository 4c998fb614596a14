package com.drarivio;

public interface HViewListener {
	/** The HView could not be shown: code is 10001. */
	void onFailed(int code);

	/** The user closed the HView. */
	void onClosed();
}
