package com.drarivio;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * A promotion entry from the ad server's lists.
 */
public class Bell {
	private final JSONObject entry;

	Bell(JSONObject entry) {
		this.entry = entry;
	}

	/** The content for slotKey, or null when this entry has none there. */
	public BellContent getContent(String slotKey) {
		JSONObject content = entry.optJSONObject("content");
		String image = content == null ? "" : content.optString(slotKey);
		return image.isEmpty() ? null : new BellContent(image);
	}

	public String getType() {
		return entry.optString("type");
	}

	public String getPackageName() {
		return entry.optString("packagename");
	}

	public String getId() {
		return entry.optString("id");
	}

	public String getJump() {
		return entry.optString("jump");
	}

	public String getMeta() {
		return entry.optString("meta");
	}

	String getTitle() {
		return entry.optString("title");
	}

	String getIcon() {
		return entry.optString("icon");
	}

	public boolean isSame(Bell other) {
		return other != null && getId().equals(other.getId());
	}

	boolean isOpened(Context context) {
		return opened(context).contains(getId());
	}

	/**
	 * Opens this entry's store page, counts it as opened and sends the click event of the given
	 * type.
	 */
	void open(Context context, String eventType, String postTag) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + getPackageName()));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// No store on this device: the click still counts.
		}
		Set<String> opened = new HashSet<String>(opened(context));
		opened.add(getId());
		DimensionUtil.prefs(context).edit().putStringSet("opened", opened).apply();
		EventParams ev = new EventParams();
		ev.put("type", eventType);
		ev.put("id", getId());
		ev.put("postag", postTag);
		ev.send(context);
		if (CellsView.cellsView != null)
			CellsView.cellsView.updateCellsView();
	}

	private static Set<String> opened(Context context) {
		return DimensionUtil.prefs(context).getStringSet("opened", new HashSet<String>());
	}
}
