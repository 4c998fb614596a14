/*
 * Gives app code the ad server's config values, or their defaults.
 */
package com.drarivio;

import android.content.Context;

public class CellsMsg {
	public static String getConfig(Context context, String key, String defaultValue) {
		return DimensionUtil.getConfig(context, key, defaultValue);
	}
}
