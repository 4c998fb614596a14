package com.drarivio;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's state: the config and the promotion lists that init loads from the ad server, and the
 * native views the app hands in. The server's address is the DRARIVIO_SERVER meta-data of the
 * app's manifest.
 */
public class CellsCore {
	private static CellsCore instance;
	private static String server;

	private volatile JSONObject config = new JSONObject();
	private volatile List<Bell> bellsList;
	private volatile List<Bell> bellsGridList;
	private volatile List<Bell> wallList;
	View nativeAdView;
	String appId = "";

	public static synchronized CellsCore getInstance() {
		if (instance == null) {
			instance = new CellsCore();
		}
		return instance;
	}

	public void init(Activity context, String appId, String cellsViewMode) {
		this.appId = appId;
		final String url = server(context) + "/config?app=" + Uri.encode(appId)
				+ (DimensionUtil.testMode ? "&test=1" : "")
				+ (cellsViewMode != null ? "&mode=" + Uri.encode(cellsViewMode) : "");
		AdSession.get().start(new AdSession.Job() {
			@Override
			public Runnable run() throws Exception {
				JSONObject data = new JSONObject(new String(fetch(url), "UTF-8"));
				config = data.optJSONObject("config") != null ? data.getJSONObject("config") : new JSONObject();
				bellsList = entries(data.optJSONArray("bells"));
				bellsGridList = entries(data.optJSONArray("grid"));
				wallList = entries(data.optJSONArray("wall"));
				return VIEWS_UPDATE;
			}
		});
	}

	/** Brings the SDK's shown views up to date with the lists and the images fetched. */
	static final Runnable VIEWS_UPDATE = new Runnable() {
		@Override
		public void run() {
			if (CellsView.cellsView != null)
				CellsView.cellsView.updateCellsView();
			if (BellsAdHolder.bellsView != null)
				BellsAdHolder.bellsView.dateUpdated();
			if (BellsGridView.bellsGridView != null)
				BellsGridView.bellsGridView.dateUpdated();
			if (AppGridView.appGridView != null)
				AppGridView.appGridView.updateIcons();
		}
	};

	private static List<Bell> entries(JSONArray array) {
		List<Bell> list = new ArrayList<Bell>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(new Bell(array.optJSONObject(i)));
		}
		return list;
	}

	public List<Bell> getBellsList() {
		return bellsList;
	}

	public List<Bell> getBellsGridList() {
		return bellsGridList;
	}

	List<Bell> getWallList() {
		return wallList;
	}

	String getConfig(String key, String defaultValue) {
		return config.optString(key, defaultValue);
	}

	public void setNativeAdView(View view) {
		nativeAdView = view;
	}

	/** The focus view is selected, so that a marquee title in it scrolls. */
	public void setNativeFocusView(View view) {
		if (view != null)
			view.setSelected(true);
	}

	/** Shown where the HView can't be: the wall of promoted apps. */
	public void showFallback(Activity context) {
		AppGridView.open(context, "hview");
	}

	/** The manifest's DRARIVIO_SERVER, read once: image loads ask for it at every cell. */
	static String server(Context context) {
		if (server == null) {
			try {
				server = context.getPackageManager().getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA).metaData.getString("DRARIVIO_SERVER");
			} catch (PackageManager.NameNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		return server;
	}

	static byte[] fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
