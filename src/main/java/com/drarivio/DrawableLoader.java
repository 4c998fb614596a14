package com.drarivio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the SDK's own images by file name from the assets.
 */
public class DrawableLoader {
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
