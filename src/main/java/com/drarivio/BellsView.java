/*
 * Shows one bell image at a time for a slot key at a fixed size, or in native mode defers to a
 * native ad reported through setNativeAdOnLoaded and setNativeAdOnFailed. It keeps the same
 * persisted mode and count gate as the grid view, but native failures are not counted here. Bells
 * are picked in rotation through the static DimensionUtil.bellIndex, which all instances share.
 * Each pick starts from the saved position and scans the list once, skipping installed apps and
 * bells without content for the slot. A successful show replaces any earlier image, resets the
 * count and records the bell id in BellsAdHolder.
 */
package com.drarivio;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

public class BellsView extends FrameLayout {
	public static final int CODE_NO_AD = 10000;
	public static final int CODE_AD_NOT_SHOWED = 10001;

	Context mContext;

	private long lastShowTime = 0; // 最后广告显示的时间

	/**
	 * Seconds between rotations when the bellsinterval config is missing; it goes through
	 * Integer.parseInt, so it must be numeric.
	 */
	private String intervalDefault = "100";

	/**
	 * Position the scan starts from; load reduces it modulo the list size, so values past the end
	 * wrap.
	 */
	private int currentIndex = 0;

	private FrameLayout container = null;

	private Bell selectedBell = null;

	Bell shownBell = null; // 当前显示

	/**
	 * Selects which content of each bell is shown; a bell without content for it is skipped.
	 */
	private String slotKey = "";

	String postTag = "";

	// UI
	private int width = 0;

	private int height = 0;

	private boolean nativeMode = false;

	private boolean nativeFailed = false;

	private boolean nativeLoaded = false;

	private boolean shown = false;

	private int adStatus = 0;

	private int showCount = 0;

	private FrameLayout.LayoutParams containerParams;

	private FrameLayout.LayoutParams imageParams;

	BellsViewListener listener = null;

	private ImageView imageView;

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param slotKey
	 *            广告位配置key
	 * @param width
	 *            宽
	 * @param height
	 *            高
	 */
	public BellsView(Context context, String slotKey, int width, int height) {
		super(context);
		init(context, slotKey, width, height, "", false);
	}

	public BellsView(Context context, String slotKey, int width, int height, String postTag) {
		super(context);
		init(context, slotKey, width, height, postTag, false);
	}

	public BellsView(Context context, String slotKey, int width, int height, String postTag, boolean isNativeAdView) {
		super(context);
		init(context, slotKey, width, height, postTag, isNativeAdView);
	}

	public BellsView(Context context, String slotKey, int width, int height, boolean isNativeAdView) {
		super(context);
		init(context, slotKey, width, height, "", isNativeAdView);
	}

	private void init(Context context, String slotKey, int width, int height, String postTag, boolean isNativeAdView) {
		this.postTag = postTag;
		this.slotKey = slotKey;
		this.width = width;
		this.height = height;
		mContext = context;
		lastShowTime = 0;
		nativeMode = isNativeAdView;
		// A new view goes on from the bell after the one last shown, so successive views rotate.
		currentIndex = DimensionUtil.bellIndex + 1;

		nativeFailed = false;
		nativeLoaded = false;
		shown = false;

		adStatus = BellsAdHolder.getMode(mContext);
		showCount = BellsAdHolder.getCount(mContext);
	}

	private boolean isNativeReady() {
		if (this.nativeMode && this.nativeLoaded) {
			return true;
		}
		return false;

	}

	private Handler handler = new BellsViewHandler(this);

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
	public void load(BellsViewListener adViewListener) {
		this.listener = adViewListener;

		// Same gate as the grid view: in native mode under the limit, load returns with no
		// listener call until a native outcome is set.
		boolean isBlock = (nativeMode == false);
		if (isBlock == false) {
			if (adStatus <= 0) {
				isBlock = showCount >= BellsAdHolder.getMinCount(mContext);
			} else {
				isBlock = showCount >= BellsAdHolder.getMaxCount(mContext);
			}
		}

		isBlock = isBlock || (nativeMode && (nativeFailed || nativeLoaded));

		if (isBlock == false) {
			return;
		}

		if (shown) {
			return;
		}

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

		// Cleared so that a pick from an earlier call cannot survive a load that finds no
		// candidate.
		selectedBell = null;

		List<Bell> bells = CellsCore.getInstance().getBellsList();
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

		// In seconds, matching the bellsinterval setting compared below.
		long now = System.currentTimeMillis() / 1000L;

		// -1 means no position has been saved yet, so the scan starts at 0.
		if (DimensionUtil.bellIndex == -1) {
			DimensionUtil.bellIndex = 0;
			currentIndex = DimensionUtil.bellIndex;
		} else {
			// Advances only on a repeat load of this same view, since lastShowTime starts at 0 and
			// is set only when this view picks a bell. Example: shown at 1000, now 1100, interval
			// 100 gives 100 >= 100, so with 3 bells index 2 moves to 0.
			if (lastShowTime != 0
					&& (now - lastShowTime >= Integer
							.parseInt(DimensionUtil.getConfig(mContext, "bellsinterval", intervalDefault)))) {
				DimensionUtil.bellIndex = (DimensionUtil.bellIndex + 1) % bells.size();
				currentIndex = DimensionUtil.bellIndex;
			}
		}

		// 逐次显示广告,依次遍历

		int start = currentIndex % bells.size();
		int idx = start;
		while (true) {
			BellContent content = bells.get(idx).getContent(slotKey);
			// 该广告位置存在广告，且该广告已经安装过，则选取下一个
			boolean isInstalled = (bells.get(idx).getType().equals("app") && DimensionUtil
					.isAppInstalled(mContext, bells.get(idx).getPackageName()));

			// The first bell with content for the slot decides the outcome: if its image loads it
			// is picked; otherwise load returns at once with no listener call, and no later bell
			// is tried.
			if (!isInstalled && (content != null)) {
				if(null != ImageHelper.instance().loadImage(mContext, content.getImageUrl())){
					selectedBell = bells.get(idx);
					
					lastShowTime = now;

					DimensionUtil.bellIndex = idx;
					currentIndex = DimensionUtil.bellIndex;
					break;
				}
				return;
			}
			idx++;
			idx %= bells.size();
			// Stops after one full lap: with 3 bells and start 2 the scan visits 2, 0, 1 and ends
			// when idx is back at 2.
			if (((idx - start + bells.size()) % bells.size()) == 0) {
				break;
			}
		}
		// Reached when every bell was an installed app or lacked content for the slot.
		if (selectedBell == null) {
			if (isNativeReady()) {
				notifyNativeLoaded();
			} else {
				if (null != listener) {
					listener.onFailed(CODE_AD_NOT_SHOWED);
				}
			}
			return;
		}

		// 已显示同一广告
		if (shownBell != null && shownBell.isSame(selectedBell)) {
			return;
		}

		shownBell = selectedBell;
		// 显示广告
		this.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		container = new FrameLayout(mContext);
		containerParams = new FrameLayout.LayoutParams(width, height);
		container.setLayoutParams(containerParams);

		imageView = ImageHelper.instance().loadImage(mContext, selectedBell.getContent(slotKey).getImageUrl());
		imageParams = new FrameLayout.LayoutParams(width, height);
		imageParams.gravity = Gravity.CENTER;

		imageView.setLayoutParams(imageParams);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);

		container.addView(imageView);

		// The old and the new container both carry id 10000, so the lookup below finds the
		// container from an earlier show and removes it before the new one is added.
		container.setId(10000);

		View notifyAdView = this.findViewById(container.getId());
		if (notifyAdView != null) {
			this.removeView(notifyAdView);
		}

		this.addView(container);

		this.setOnTouchListener(new BellsTouchListener(this));

		{
			EventParams ev = new EventParams();
			ev.put("type", "showbells");
			ev.put("id", selectedBell.getId());
			ev.put("jump", selectedBell.getJump());
			ev.put("postag", postTag);

			int jump = 0;

			// Only app bells parse their jump value, in base 10, which throws
			// NumberFormatException if it is not numeric; jump 4 also sends the bell's meta.
			if (selectedBell.getType().equalsIgnoreCase("app")) {
				jump = Integer.parseInt(selectedBell.getJump(), 10);
				if (jump == 4) {
					ev.put("m", selectedBell.getMeta());
				}
			}

			ev.send(mContext);
		}

		if (null != this.listener) {
			this.listener.onLoaded();
		}

		// Unlike the grid view the count is always reset here, and mode 1 makes the next view use
		// the max count.
		adStatus = 1;
		showCount = 0;
		BellsAdHolder.setMode(mContext, adStatus);
		BellsAdHolder.setCount(mContext, showCount);

		shown = true;
		BellsAdHolder.setLastId(mContext, shownBell.getId());
		// The pick stays in shownBell, which later loads compare against.
		selectedBell = null;
	}

	public void setNativeAdOnFailed() {
		// Only marks the outcome; failures here never change the stored count.
		nativeFailed = true;
	}

	public void setNativeAdOnLoaded() {
		this.nativeLoaded = true;
	}

	/**
	 * Update current views content.
	 */
	public void updateViews() {
		// Reruns the whole selection with the stored listener; after a successful show, shown
		// makes it return at once.
		load(listener);
	}
}
