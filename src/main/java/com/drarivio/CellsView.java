package com.drarivio;

import android.app.Activity;
import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's entry to the wall of promoted apps: it opens the wall and tells its listeners how many
 * of the wall's apps the user hasn't opened yet.
 */
public class CellsView {
	/** The most recently created one, which the SDK updates when the lists load. */
	static CellsView cellsView;

	private final Context context;
	private final Map<String, UpdateViewsListeners> listeners = new LinkedHashMap<String, UpdateViewsListeners>();

	public CellsView(Context context) {
		this.context = context;
		cellsView = this;
	}

	public void setUpdateViewsListeners(String key, UpdateViewsListeners listener) {
		listeners.put(key, listener);
		updateCellsView();
	}

	/** Opens the wall; a tap there sends its click with key as the post tag. */
	public void onClick(String key, Activity activity) {
		AppGridView.open(activity, key);
	}

	public void updateCellsView() {
		int count = 0;
		List<Bell> wall = CellsCore.getInstance().getWallList();
		for (int i = 0; wall != null && i < wall.size(); i++) {
			if (!wall.get(i).isOpened(context))
				count++;
		}
		for (UpdateViewsListeners listener : listeners.values()) {
			listener.updateViews(count > 0, count);
		}
	}
}
