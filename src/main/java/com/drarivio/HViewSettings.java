package com.drarivio;

import android.app.Activity;
import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * The state of showHView: its listener and activity, whether it has been asked for ("no" until
 * then, "failed" when the HView could not show its entry), and whether it has ever been shown
 * (kept across restarts).
 */
class HViewSettings {
	private static HViewListener listener;
	private static Activity activity;
	private static String state = "no";

	static void setListener(HViewListener hViewListener) {
		listener = hViewListener;
	}

	static void setActivity(Activity context) {
		activity = context;
	}

	static String getState() {
		return state;
	}

	static void setState(Context context, String newState) {
		state = newState;
	}

	/** The id of the entry the HView shows: config "hview", "0" when there is none. */
	static String getId() {
		return CellsCore.getInstance().getConfig("hview", "0");
	}

	/** The entry with that id in the wall or bells list, or null. */
	static Bell getEntry() {
		CellsCore core = CellsCore.getInstance();
		for (List<Bell> list : Arrays.asList(core.getWallList(), core.getBellsList())) {
			for (int i = 0; list != null && i < list.size(); i++) {
				if (list.get(i).getId().equals(getId()))
					return list.get(i);
			}
		}
		return null;
	}

	static String getShowHViewFlag() {
		return DimensionUtil.prefs(activity).getString("hview_shown", "no");
	}

	static void markShown(Context context) {
		DimensionUtil.prefs(context).edit().putString("hview_shown", "yes").commit();
	}

	static void report(int code) {
		if (listener != null)
			listener.onFailed(code);
	}

	static void closed() {
		if (listener != null)
			listener.onClosed();
	}
}
