package com.drarivio;

/**
 * What a promotion entry shows in one slot: its image.
 */
public class BellContent {
	private final String imageUrl;

	BellContent(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
