package com.drarivio;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * A promotion entry from the ad server's lists; its static methods load the SDK's own images by
 * file name from the assets.
 */
public class DrawableLoader {
	private final JSONObject entry;

	DrawableLoader(JSONObject entry) {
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

	public boolean isSame(DrawableLoader other) {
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
		prefs(context).edit().putStringSet("opened", opened).apply();
		EventParams ev = new EventParams();
		ev.put("type", eventType);
		ev.put("id", getId());
		ev.put("postag", postTag);
		ev.send(context);
		if (CellsView.cellsView != null)
			CellsView.cellsView.updateCellsView();
	}

	private static Set<String> opened(Context context) {
		return prefs(context).getStringSet("opened", new HashSet<String>());
	}

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("drarivio", Context.MODE_PRIVATE);
	}

	public static Drawable load(Context context, String fileName) {
		return getDrawable(context, fileName);
	}

	public static Drawable getDrawable(Context context, String fileName) {
		Bitmap bitmap = bitmap(context, fileName);
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}

	/** A nine-patch where the image carries its chunk, else the plain image. */
	public static Drawable getNinePatchDrawable(Context context, String fileName) {
		Bitmap bitmap = bitmap(context, fileName);
		if (bitmap != null && NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())) {
			return new NinePatchDrawable(context.getResources(), bitmap,
					bitmap.getNinePatchChunk(), new Rect(), null);
		}
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}

	/** A drawable resource of the app by name, 0 when there is none. */
	public static int getResId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	private static Bitmap bitmap(Context context, String fileName) {
		try {
			InputStream in = context.getAssets().open(fileName);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
