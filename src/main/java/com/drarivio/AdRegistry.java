package com.drarivio;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's native ads by name, the current one, and how often each has been clicked (kept across
 * restarts).
 */
class AdRegistry {
	private static final Map<String, NativeAdInfo> ads = new HashMap<String, NativeAdInfo>();
	private static String currentAdName = "";
	private static Context context;

	static void setCurrentAdName(String name) {
		currentAdName = name;
	}

	static String currentAdName() {
		return currentAdName;
	}

	static void registerAd(String name, NativeAdInfo info) {
		ads.put(name, info);
	}

	static void recordClick(Context context, String name) {
		AdRegistry.context = context.getApplicationContext();
		DimensionUtil.prefs(context).edit().putInt("clicks_" + name, clicks(name) + 1).commit();
	}

	private static int clicks(String name) {
		return context == null ? 0 : DimensionUtil.prefs(context).getInt("clicks_" + name, 0);
	}

	/** The title that the native view shows, else the ad's name. */
	static String currentAdTitle() {
		View view = CellsCore.getInstance().nativeAdView;
		View title = view == null ? null : view.findViewById(DrariVio.NATIVEAD_TEMPLATE_APPTITLE_ID);
		return title instanceof TextView ? ((TextView) title).getText().toString() : currentAdName;
	}

	/** True until the ad has been clicked more than once: its first click is a new one. */
	static boolean isNewAd(String name) {
		return clicks(name) <= 1;
	}
}
