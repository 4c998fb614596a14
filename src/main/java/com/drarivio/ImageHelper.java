package com.drarivio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fetches the promotion images from the ad server and keeps them. A view that asks before an image
 * has arrived gets null; once it arrives, the waiting views load again.
 */
public class ImageHelper {
	private static final ImageHelper helper = new ImageHelper();

	private final Map<String, Bitmap> images = new ConcurrentHashMap<String, Bitmap>();
	/** The images being fetched; AdSession.stop() clears it with the jobs it drops. */
	final Set<String> pending = ConcurrentHashMap.newKeySet();

	public static ImageHelper instance() {
		return helper;
	}

	/** A new view with the image at url (relative to the ad server), or null until it is fetched. */
	public ImageView loadImage(Context context, String url) {
		final String address = url.startsWith("/") ? CellsCore.server(context) + url : url;
		Bitmap bitmap = images.get(address);
		if (bitmap != null) {
			ImageView view = new ImageView(context);
			view.setImageBitmap(bitmap);
			return view;
		}
		if (pending.add(address)) {
			AdSession.get().start(new AdSession.Job() {
				@Override
				public Runnable run() throws Exception {
					try {
						byte[] data = CellsCore.fetch(address);
						Bitmap fetched = BitmapFactory.decodeByteArray(data, 0, data.length);
						if (fetched != null)
							images.put(address, fetched);
					} finally {
						pending.remove(address);
					}
					return CellsCore.VIEWS_UPDATE;
				}
			});
		}
		return null;
	}
}
