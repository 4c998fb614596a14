package com.drarivio;

/**
 * A native ad the app registered: its name and its size in dp.
 */
class NativeAdInfo {
	String name;
	int size;

	void setName(String name) {
		this.name = name;
	}

	void setSize(int size) {
		this.size = size;
	}
}
