/*
 * Adapts a list of promotion entries to a grid, with an optional native footer view. Entry
 * positions come first, and the footer takes the single last position once setNativeView sets it;
 * GridHandler then calls notifyDataSetChanged.
 */
package com.drarivio;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * A cell per promotion entry, built from the grid template: its icon, its title and the "new"
 * badge until it is opened. A native view, when set, is one more cell at the end.
 */
class GridAdapter extends BaseAdapter {
	private final Context context;
	private final List<Bell> entries;
	private View nativeView;

	GridAdapter(Context context, List<Bell> entries) {
		this.context = context;
		this.entries = entries;
	}

	void setNativeView(View view) {
		nativeView = view;
	}

	boolean hasFooter() {
		return nativeView != null;
	}

	@Override
	public int getCount() {
		// With four entries and a footer the count is 5, and position 4 returns the native view.
		return entries.size() + (hasFooter() ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return position < entries.size() ? entries.get(position) : nativeView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position >= entries.size()) {
			// A view can have only one parent, so the footer is detached from any other parent
			// before this grid takes it.
			if (nativeView.getParent() != null && nativeView.getParent() != parent)
				((ViewGroup) nativeView.getParent()).removeView(nativeView);
			return nativeView;
		}
		// A recycled view is reused unless it is the footer itself, which must never be rewritten
		// as an entry cell.
		View cell = convertView != null && convertView != nativeView ? convertView
				: DrariVio.getNativeBellsGridViewTemplate(context);
		Bell entry = entries.get(position);
		ImageView image = ImageHelper.instance().loadImage(context, entry.getIcon());
		if (image != null)
			((ImageView) cell.findViewById(DrariVio.NATIVEAD_TEMPLATE_APPICON_ID)).setImageDrawable(image.getDrawable());
		((TextView) cell.findViewById(DrariVio.NATIVEAD_TEMPLATE_APPTITLE_ID)).setText(entry.getTitle());
		cell.findViewById(DrariVio.NATIVEAD_TEMPLATE_NEWICON_ID)
				.setVisibility(entry.isOpened(context) ? View.INVISIBLE : View.VISIBLE);
		return cell;
	}
}
