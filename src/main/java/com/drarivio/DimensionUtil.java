package com.drarivio;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * The SDK's shared settings and small helpers.
 */
public class DimensionUtil {
	/** Set by the three init forms; the config request and events then carry test=1. */
	public static boolean testMode = false;
	/** The size, in dp, given to each registered NativeAdInfo: that of the native template. */
	public static int nativeSize = 95;
	/** The bell that BellsViews show; -1 until one first rotates. */
	public static int bellIndex = -1;

	/** The SDK's own preferences, kept across restarts. */
	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("drarivio", Context.MODE_PRIVATE);
	}

	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int toPx(Context context, float dp) {
		return dpToPx(context, dp);
	}

	/** The config value that the ad server sent, or defaultValue before it has or without one. */
	public static String getConfig(Context context, String key, String defaultValue) {
		return CellsCore.getInstance().getConfig(key, defaultValue);
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
