/*
 * Shows one promotion entry full screen, as a tappable title with its icon, and a Close button in
 * the top right corner. The entry comes from HViewSettings, which looks for the config's hview id
 * first in the wall list and then in the bells list.
 */
package com.drarivio;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The config's HView entry full screen, with a close button. A tap on the entry opens it. Without
 * the entry the state becomes "failed", 10001 is reported and the HView closes.
 */
public class HView extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bell entry = HViewSettings.getEntry();
		// The entry is null when no listed entry has the config's hview id, which defaults to 0.
		if (entry == null) {
			HViewSettings.setState(this, "failed");
			HViewSettings.report(BellsView.CODE_AD_NOT_SHOWED);
			// Returning right after finish keeps onCreate from building a layout with no entry
			// behind it.
			finish();
			return;
		}
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		ImageView image = ImageHelper.instance().loadImage(this, entry.getIcon());
		TextView title = new TextView(this);
		title.setText(entry.getTitle());
		title.setTextColor(Color.WHITE);
		title.setTextSize(24);
		title.setGravity(Gravity.CENTER);
		title.setCompoundDrawablesWithIntrinsicBounds(null, image == null ? null : image.getDrawable(), null, null);
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				entry.open(HView.this, "clickhview", "");
			}
		});
		root.addView(title, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		Button close = new Button(this);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HViewSettings.closed();
				finish();
			}
		});
		// The button is added after the full-screen title, so it is drawn above the title and gets
		// its touches first; taps anywhere else open the entry.
		root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		setContentView(root);
	}
}
