package com.drarivio;

public interface UpdateViewsListeners {
	/** count is the number of promoted apps the user hasn't opened; hasUpdate is count > 0. */
	void updateViews(boolean hasUpdate, int count);
}
