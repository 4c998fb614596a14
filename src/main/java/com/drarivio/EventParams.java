package com.drarivio;

import android.content.Context;
import android.net.Uri;

/**
 * One event for the ad server, sent on a thread of its own so that it still goes out when the
 * screen that sent it pauses.
 */
public class EventParams {
	private final Uri.Builder query = new Uri.Builder();

	public void put(String key, String value) {
		query.appendQueryParameter(key, value);
	}

	public void send(Context context) {
		put("app", CellsCore.getInstance().appId);
		if (DimensionUtil.testMode)
			put("test", "1");
		final String url = CellsCore.server(context) + "/event" + query.build();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					CellsCore.fetch(url);
				} catch (Exception e) {
					// An event that can't be sent is dropped.
				}
			}
		}).start();
	}
}
