package com.quasavex.converter.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.quasavex.converter.entity.TaskItem;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The output settings that the screens share, the saved task lists, and small helpers.
 */
public class Share {
	/** The default output folder when storage is mounted, else "". */
	public static String ORITINAL_DEFAULT_OUTPUT_FORLDER = "";
	/** The output folder chosen in settings, ending in "/". */
	public static String sCurrentDefaultPath = "";
	/** True while there is no default folder, so output must go beside the source. */
	public static boolean OUTPUT_FOURCE_SAME_AS_VIDEO = false;
	/** 0: output to the default folder, 1: beside the source. */
	public static int sOutputPathStats = 0;

	/** Saves the tasks under key, each as TaskItem.toString(), joined with OBJ_SPLITER. */
	public static void saveToPrereference(Context context, String key, ArrayList<TaskItem> tasks) {
		StringBuilder value = new StringBuilder();
		for (TaskItem task : tasks) {
			if (value.length() > 0)
				value.append(TaskItem.OBJ_SPLITER);
			value.append(task.toString());
		}
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value.toString()).commit();
	}

	/** Adds the tasks saved under key to tasks, skipping any that initWithObjectStr refuses. */
	public static void readFromPrereference(Context context, String key, ArrayList<TaskItem> tasks) {
		String value = PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
		for (String taskStr : value.split(TaskItem.OBJ_SPLITER)) {
			TaskItem task = new TaskItem();
			if (task.initWithObjectStr(taskStr))
				tasks.add(task);
		}
	}

	/** For example 1536 gives "1.50KB". */
	public static String getFormatedFileSize(long size) {
		DecimalFormat format = new DecimalFormat("0.00");
		if (size < 1024)
			return size + "B";
		if (size < 1024 * 1024)
			return format.format(size / 1024.0) + "KB";
		if (size < 1024 * 1024 * 1024)
			return format.format(size / (1024.0 * 1024)) + "MB";
		return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	public static boolean isExternalStorageDocument(Uri uri) {
		return "com.android.externalstorage.documents".equals(uri.getAuthority());
	}

	public static boolean isDownloadsDocument(Uri uri) {
		return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	}

	public static boolean isMediaDocument(Uri uri) {
		return "com.android.providers.media.documents".equals(uri.getAuthority());
	}

	/** The _data column of the first row that uri and the selection give, or null. */
	public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		if (uri == null)
			return null;
		Cursor cursor = context.getContentResolver().query(uri, new String[] { "_data" }, selection,
				selectionArgs, null);
		try {
			if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex("_data") >= 0)
				return cursor.getString(cursor.getColumnIndex("_data"));
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/** A file name: not blank, without a path separator or any of :*?"<>|, and a valid string. */
	public static boolean isValidFileName(String name) {
		return !name.trim().equals("") && name.matches("[^\\\\/:*?\"<>|]+") && isValidString(name);
	}

	/** A string a task can keep: none of the separators that TaskItem.toString() puts between fields. */
	public static boolean isValidString(String value) {
		return !value.contains(TaskItem.SPLITER) && !value.contains(TaskItem.OBJ_SPLITER);
	}
}
