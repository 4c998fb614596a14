package com.drarivio;

import android.content.Context;

/**
 * The current BellsView, and the native-ad gating state that BellsView and BellsGridView share:
 * the mode and the show count, kept across restarts, and the count limits from the config.
 */
class BellsAdHolder {
	/** Set between onResume(Context, BellsView) and onPause. */
	static BellsView bellsView;

	/** The native ad has loaded: the current BellsView may now show it. */
	static void setNativeAdOnLoaded() {
		if (bellsView != null) {
			bellsView.setNativeAdOnLoaded();
			bellsView.updateViews();
		}
	}

	static void setNativeAdOnFailed() {
		if (bellsView != null) {
			bellsView.setNativeAdOnFailed();
			bellsView.updateViews();
		}
	}

	static void setGridNativeAdLoaded() {
		BellsGridView view = BellsGridView.bellsGridView;
		if (view != null) {
			view.setNativeAdOnLoaded();
			view.load(view.listener);
		}
	}

	static void setGridNativeAdFailed() {
		BellsGridView view = BellsGridView.bellsGridView;
		if (view != null) {
			view.setNativeAdOnFailed();
			view.load(view.listener);
		}
	}

	static int getMode(Context context) {
		return DimensionUtil.prefs(context).getInt("mode", 0);
	}

	static void setMode(Context context, int mode) {
		DimensionUtil.prefs(context).edit().putInt("mode", mode).apply();
	}

	static int getCount(Context context) {
		return DimensionUtil.prefs(context).getInt("count", 0);
	}

	static void setCount(Context context, int count) {
		DimensionUtil.prefs(context).edit().putInt("count", count).apply();
	}

	/** How many native shows may come first while mode is 0 or below; config "bellsmin". */
	static int getMinCount(Context context) {
		return Integer.parseInt(DimensionUtil.getConfig(context, "bellsmin", "1"));
	}

	/** The same once a bell has shown (mode 1); config "bellsmax". */
	static int getMaxCount(Context context) {
		return Integer.parseInt(DimensionUtil.getConfig(context, "bellsmax", "3"));
	}

	static void setLastId(Context context, String id) {
		DimensionUtil.prefs(context).edit().putString("lastid", id).apply();
	}
}
