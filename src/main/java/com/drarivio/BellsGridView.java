/*
 * Shows a horizontally scrolling one-row grid of bells inside a fixed-size framed box with an "AD"
 * tag. In native mode it instead defers to a native ad that the host reports through
 * setNativeAdOnLoaded and setNativeAdOnFailed. A display mode and a show count persisted in
 * BellsAdHolder decide which one wins. While the count is under the limit for the mode, a native
 * view waits for the native outcome before load does anything. The host calls load, then a native
 * callback, then load again, and shown stops all work after the first outcome.
 */
package com.drarivio;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class BellsGridView extends FrameLayout {
	/**
	 * Passed to onFailed when the bells grid list is null or empty and no native ad is ready.
	 */
	public static final int CODE_NO_AD = 10000;
	public static final int CODE_AD_NOT_SHOWED = 10001;

	Context mContext;

	private GridView gridView = null;

	GridAdapter adapter = null;

	List<Bell> bells = null;

	private FrameLayout container = null;

	View nativeView = null;

	// UI
	private int width = 0;

	private int height = 0;

	private boolean nativeMode = false;

	private boolean nativeFailed = false;

	private boolean nativeLoaded = false;

	private boolean shown = false;

	/**
	 * Persisted mode read in init: zero or less selects the min count as the limit, anything else
	 * the max count; load sets it to 1 after showing the grid.
	 */
	private int adStatus = 0;

	/**
	 * Persisted counter: each native display and each counted native failure adds one, and showing
	 * the grid normally resets it to 0.
	 */
	private int showCount = 0;

	private boolean underLimit = false;

	LinearLayout.LayoutParams gridParams;

	private FrameLayout.LayoutParams frameParams;

	BellsGridViewListener listener = null;

	public static BellsGridView bellsGridView;

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param width
	 *            宽
	 * @param height
	 *            高
	 */
	public BellsGridView(Context context, int width, int height) {
		super(context);
		init(context, width, height, false);
	}

	public BellsGridView(Context context, int width, int height, boolean isNativeAdView) {
		super(context);
		init(context, width, height, isNativeAdView);
	}

	private void init(Context context, int width, int height, boolean isNativeAdView) {
		this.width = width;
		this.height = height;
		mContext = context;
		// Overwrites the shared static reference, so it points at the last view constructed.
		BellsGridView.bellsGridView = this;
		adapter = null;

		nativeMode = isNativeAdView;

		nativeFailed = false;
		nativeLoaded = false;
		shown = false;

		adStatus = BellsAdHolder.getMode(mContext);
		showCount = BellsAdHolder.getCount(mContext);

		// underLimit is true while the stored count is below the limit for the current mode: the min
		// count when mode <= 0, the max count otherwise. It controls whether native failures are
		// counted.
		underLimit = false;
		if (adStatus <= 0) {
			if (showCount < BellsAdHolder.getMinCount(mContext)) {
				underLimit = true;
			}
		} else {
			if (showCount < BellsAdHolder.getMaxCount(mContext)) {
				underLimit = true;
			}
		}

	}

	/**
	 * True only in native mode after setNativeAdOnLoaded; a failure alone never makes it ready.
	 */
	private boolean isNativeReady() {
		if (this.nativeMode && this.nativeLoaded) {
			return true;
		}
		return false;

	}

	/**
	 * Needs bells and adapter set, so it is only called from load after both exist. Each bell
	 * takes an 85dp column and a footer takes one more: 4 bells with a footer give 5 × 85dp,
	 * converted to pixels.
	 */
	final int calcGridWidth() {
		final int width = DimensionUtil.toPx(mContext, 85);
		final int widthTotal = bells.size() * width;
		return adapter.hasFooter() ? (widthTotal + width) : widthTotal;
	}

	/**
	 * dateUpdated and updateIcons both queue message 1 here; GridHandler, which receives this
	 * view, handles it.
	 */
	private Handler handler = new GridHandler(this);

	/**
	 * Reports the native ad as the winner, counts it toward the limit in BellsAdHolder and sets
	 * shown so later load calls return at once.
	 */
	private void notifyNativeLoaded() {
		if (null != listener) {
			listener.onNativeAdLoaded();
		}

		showCount++;
		BellsAdHolder.setCount(mContext, showCount);

		shown = true;
	}

	/**
	 * Data updated.
	 */
	public void dateUpdated() {
		handler.sendEmptyMessage(1);
	}

	/**
	 * 加载广告
	 * 
	 * @param adViewListener
	 */
	public void load(BellsGridViewListener adViewListener) {
		this.listener = adViewListener;

		boolean isBlock = true;

		// In native mode the grid may proceed only once the count reaches the limit for the mode.
		// Example: mode 0, min count 3, count 1 and no native callback yet gives isBlock false, so
		// load returns with no listener call.
		isBlock = !nativeMode;
		if (!isBlock) {
			if (adStatus <= 0) {
				isBlock = showCount >= BellsAdHolder.getMinCount(mContext);
			} else {
				isBlock = showCount >= BellsAdHolder.getMaxCount(mContext);
			}
		}

		// A native outcome, loaded or failed, also lets load continue, so a failed native ad lets
		// the grid show even under the limit.
		isBlock = isBlock || (nativeMode && (nativeFailed || nativeLoaded));

		if (isBlock == false) {
			return;
		}

		// After the grid or the native ad has been shown once, later calls do nothing.
		if (shown) {
			return;
		}

		// A loaded native ad wins while under the limit: with count 1 and min 3 it is reported and
		// the count becomes 2.
		if (isNativeReady()) {

			if (adStatus <= 0) {
				if (showCount < BellsAdHolder.getMinCount(mContext)) {
					notifyNativeLoaded();
					return;
				}
			} else {
				if (showCount < BellsAdHolder.getMaxCount(mContext)) {
					notifyNativeLoaded();
					return;
				}
			}
		}

		// Reached in non-native mode, after a native failure, or once the limit is reached.
		bells = CellsCore.getInstance().getBellsGridList();
		if (bells == null || bells.size() <= 0) {
			// 没有需要显示的广告
			if (isNativeReady()) {
				notifyNativeLoaded();
			} else {
				if (null != listener) {
					listener.onFailed(CODE_NO_AD);
				}
			}
			return;
		}

		// 显示广告
		setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		container = new FrameLayout(mContext);
		frameParams = new FrameLayout.LayoutParams(width, height);
		container.setLayoutParams(frameParams);

		// A drawable resource with this name is preferred; a resId of 0 or less falls back to
		// loading the named image through DrawableLoader.
		int resId = DrawableLoader.getResId(mContext, "drarivio_native_bg");
		if (resId > 0) {
			container.setBackgroundResource(resId);
		} else {
			Drawable nativeAdBg = DrawableLoader.getDrawable(mContext, "mbappsl_dialog_bg.png");
			container.setBackgroundDrawable(nativeAdBg);
		}

		HorizontalScrollView scrollView = new HorizontalScrollView(mContext);
		scrollView.setHorizontalFadingEdgeEnabled(true);
		scrollView.setHorizontalScrollBarEnabled(false);

		FrameLayout.LayoutParams scrollViewParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		scrollViewParams.leftMargin = scrollViewParams.rightMargin = DimensionUtil.toPx(mContext, 5);
		scrollView.setLayoutParams(scrollViewParams);

		LinearLayout gridLayout = new LinearLayout(mContext);
		LayoutParams gridLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		gridLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		gridLayout.setLayoutParams(gridLayoutParams);
		gridLayout.setOrientation(LinearLayout.HORIZONTAL);

		gridView = new GridView(mContext);
		adapter = new GridAdapter(mContext, bells);
		adapter.setNativeView(nativeView);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new GridItemClickListener(this));

		// calcGridWidth reads adapter.hasFooter, so this must come after the adapter is created
		// above.
		gridParams = new LinearLayout.LayoutParams(calcGridWidth(), LayoutParams.MATCH_PARENT);
		gridParams.gravity = Gravity.CENTER;
		gridView.setLayoutParams(gridParams);

		// grid view配置
		gridView.setNumColumns(GridView.AUTO_FIT);
		// With 85dp columns in a grid n*85dp wide, all items fit in a single row.
		gridView.setColumnWidth(DimensionUtil.toPx(mContext, 85));
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Keeps each column at exactly 85dp so the computed width matches the columns; stretching
		// would spread leftover space between them.
		gridView.setStretchMode(GridView.NO_STRETCH);

		gridLayout.addView(gridView);

		scrollView.addView(gridLayout);

		container.addView(scrollView);

		// 广告
		{
			LinearLayout adLayout = new LinearLayout(mContext);
			FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			adLayout.setBackgroundColor(Color.GRAY);
			adLayout.setGravity(Gravity.CENTER);
			adLayout.setOrientation(LinearLayout.HORIZONTAL);
			// Pins the label to the top-right corner, 20dp in from the edge, over the grid.
			adLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
			adLayoutParams.rightMargin = DimensionUtil.toPx(mContext, 20);
			adLayout.setLayoutParams(adLayoutParams);

			TextView adText = new TextView(mContext);
			adText.setText("AD");
			adText.setTextSize(8f);
			adText.setTextColor(Color.WHITE);
			adText.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams adTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			adTextParams.gravity = Gravity.CENTER;
			adTextParams.leftMargin = adTextParams.rightMargin = DimensionUtil.toPx(mContext, 3);
			adText.setLayoutParams(adTextParams);
			adLayout.addView(adText);

			container.addView(adLayout);
		}

		this.addView(container);

		{
			// Reports the grid display through EventParams before the listener is told.
			EventParams ev = new EventParams();
			ev.put("type", "showbellsgrid");
			ev.send(mContext);
		}

		if (null != this.listener) {
			this.listener.onLoaded();
		}

		// The count is reset unless the view started under the limit and the native ad has failed.
		// In that one case the failure count stays.
		adStatus = 1;
		if (!underLimit || !nativeFailed) {
			showCount = 0;
		}
		// Mode 1 makes the next view compare the count against the max count instead of the min
		// count.
		BellsAdHolder.setMode(mContext, adStatus);
		BellsAdHolder.setCount(mContext, showCount);

		shown = true;
	}

	/**
	 * A failure counts toward the limit only when the view started out under the limit.
	 */
	public void setNativeAdOnFailed() {
		// Only marks the outcome; the host must call load again for the grid to appear.
		nativeFailed = true;

		if (underLimit) {
			showCount++;
			BellsAdHolder.setCount(mContext, showCount);
		}
	}

	public void setNativeAdOnLoaded() {
		// Makes isNativeReady true; the next load reports the native ad if the count is still
		// under the limit.
		nativeLoaded = true;
	}

	public void setNativieView(View nativeView) {
		// Stored and handed to the adapter when load builds the grid; updateIcons then queues
		// message 1 for GridHandler.
		this.nativeView = nativeView;
		updateIcons();
	}

	public void updateIcons() {
		handler.sendEmptyMessage(1);
	}
}
