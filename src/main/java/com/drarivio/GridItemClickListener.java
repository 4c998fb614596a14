package com.drarivio;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a grid cell opens that entry; a tap on the native footer is the native ad's click.
 */
class GridItemClickListener implements AdapterView.OnItemClickListener {
	private final BellsGridView view;

	GridItemClickListener(BellsGridView view) {
		this.view = view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View cell, int position, long id) {
		if (position >= view.bells.size()) {
			DrariVio.clickNativeBellsGirdView(view.mContext);
			return;
		}
		view.bells.get(position).open(view.mContext, "clickbellsgrid", "");
		view.updateIcons();
	}
}
