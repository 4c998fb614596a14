package com.drarivio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

/**
 * The wall of promoted apps: a grid of the wall list in a dialog. A tap opens that app's store page
 * and counts it as opened.
 */
public class AppGridView extends GridView {
	/** The open wall, null while none is. */
	public static AppGridView appGridView;

	private final GridAdapter adapter;

	AppGridView(Context context, List<Bell> entries, final String postTag) {
		super(context);
		adapter = new GridAdapter(context, entries);
		setAdapter(adapter);
		setNumColumns(AUTO_FIT);
		setColumnWidth(DimensionUtil.toPx(context, 85));
		setBackgroundDrawable(DrawableLoader.getDrawable(context, "mbappsl_dialog_bg.png"));
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((Bell) adapter.getItem(position)).open(getContext(), "clickcells", postTag);
				updateIcons();
			}
		});
	}

	public void updateIcons() {
		adapter.notifyDataSetChanged();
	}

	static void open(Activity activity, String postTag) {
		List<Bell> wall = CellsCore.getInstance().getWallList();
		Dialog dialog = new Dialog(activity);
		dialog.setTitle("Apps");
		appGridView = new AppGridView(activity,
				wall != null ? wall : new ArrayList<Bell>(), postTag);
		dialog.setContentView(appGridView);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				appGridView = null;
			}
		});
		dialog.show();
	}
}
