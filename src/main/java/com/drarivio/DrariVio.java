/*
 * Static entry point that apps call to set up the ad and promotion components, hand them native ad
 * views, report native ad load results and clicks, and show the HView screen, a loading dialog or
 * ready-made view templates. The activity lifecycle ties these calls together. Each onResume
 * overload stores the current context in a static field, and the bells overloads also store the
 * view. onPause clears those fields, so calls that need the context, such as showLoadingDialog,
 * only act between an onResume and the next onPause. setNativeAdView and setNativeBellsGridView
 * set the current ad name in AdRegistry, and clickNativeAd later reads that name back.
 */
package com.drarivio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

public class DrariVio {
	/**
	 * Set by every onResume overload and reset to null by onPause. showLoadingDialog checks it,
	 * and loadingOnConfigurationChanged passes it to LoadingDialog.obtain.
	 */
	public static Context context = null;
	/**
	 * IDs given to the icon, title and "new" badge views in both templates built below, so callers
	 * can find each part with findViewById.
	 */
	public static final int NATIVEAD_TEMPLATE_APPICON_ID = 100000001;
	public static final int NATIVEAD_TEMPLATE_APPTITLE_ID = 100000002;
	public static final int NATIVEAD_TEMPLATE_NEWICON_ID = 100000003;

	/**
	 * Both non-test init overloads force DimensionUtil.testMode back to false before passing the
	 * activity and app ID to CellsCore. This one passes a null view mode.
	 */
	public static void init(Activity context, String appId) {
		DimensionUtil.testMode = false;
		CellsCore.getInstance().init(context, appId, null);
	}

	public static void init(Activity context, String appId, String cellsViewMode) {
		DimensionUtil.testMode = false;
		CellsCore.getInstance().init(context, appId, cellsViewMode);
	}

	// Test only
	public static void init(Activity context, String appId, boolean isTestMode) {
		// Only overload that can turn test mode on. CellsCore still gets a null view mode.
		DimensionUtil.testMode = isTestMode;
		CellsCore.getInstance().init(context, appId, null);
	}

	public static void setNativeAdView(View nativeView, String adName) {

		// The name is set first because the NativeAdInfo below and its registry key are both read
		// back through currentAdName(). The size is taken from DimensionUtil.nativeSize at call
		// time.
		AdRegistry.setCurrentAdName(adName);
		CellsCore.getInstance().setNativeAdView(nativeView);
		NativeAdInfo nativeAdInfo = new NativeAdInfo();
		nativeAdInfo.setName(AdRegistry.currentAdName());
		nativeAdInfo.setSize(DimensionUtil.nativeSize);
		AdRegistry.registerAd(AdRegistry.currentAdName(), nativeAdInfo);
	}

	public static void setNativeBellsGridView(View nativeView, String adName) {
		AdRegistry.setCurrentAdName(adName);
		// The grid view is only set between onResume(Context, BellsGridView) and onPause. Outside
		// that window the ad is registered without being attached to a grid.
		if (BellsGridView.bellsGridView != null)
			BellsGridView.bellsGridView.setNativieView(nativeView);
		NativeAdInfo nativeAdInfo = new NativeAdInfo();
		nativeAdInfo.setName(AdRegistry.currentAdName());
		nativeAdInfo.setSize(DimensionUtil.nativeSize);
		AdRegistry.registerAd(AdRegistry.currentAdName(), nativeAdInfo);
	}

	public static void setNativeFocusView(View view) {
		CellsCore.getInstance().setNativeFocusView(view);
	}

	public static void onBellsViewNativeAdOnLoaded() {
		BellsAdHolder.setNativeAdOnLoaded();
	}

	public static void onBellsViewNativeAdOnFailed() {
		BellsAdHolder.setNativeAdOnFailed();
	}

	public static void onBellsGridViewNativeAdOnLoaded() {
		BellsAdHolder.setGridNativeAdLoaded();
	}

	public static void onBellsGridViewNativeAdOnFailed() {
		BellsAdHolder.setGridNativeAdFailed();
	}

	public static void onResume(Context context, BellsView view) {
		// Kept in BellsAdHolder so the load and fail callbacks above can reach the view. onPause
		// sets it back to null.
		BellsAdHolder.bellsView = view;
		if (view != null)
			view.updateViews();
		DrariVio.context = context;
	}

	public static void onResume(Context context, BellsGridView view) {
		BellsGridView.bellsGridView = view;
		if (view != null)
			view.updateIcons();
		DrariVio.context = context;
	}

	public static void onResume(Context context, CellsView view) {
		// Unlike the bells overloads, the CellsView is only refreshed here, not stored.
		if (view != null)
			view.updateCellsView();
		DrariVio.context = context;
	}

	public static void onResume(Context context) {
		DrariVio.context = context;
	}

	public static void onPause(Activity context) {
		CellsCore.getInstance();
		// Stops the shared ad session and drops the static views and context taken in onResume.
		AdSession.get().stop();
		BellsAdHolder.bellsView = null;
		BellsGridView.bellsGridView = null;
		DrariVio.context = null;
	}

	public static void clickNativeAd(Context context) {
		// Refreshes the app grid icons, if a grid exists. The click is then recorded against the
		// ad named by the last setNativeAdView or setNativeBellsGridView call.
		if (AppGridView.appGridView != null)
			AppGridView.appGridView.updateIcons();
		AdRegistry.recordClick(context, AdRegistry.currentAdName());
		EventParams eventParams = new EventParams();
		eventParams.put("type", "clicknative");
		eventParams.put("name", AdRegistry.currentAdTitle());
		// The event's isnew field is "yes" or "no", depending on whether AdRegistry treats the
		// current ad as new.
		if (AdRegistry.isNewAd(AdRegistry.currentAdName())) {
			eventParams.put("isnew", "yes");
		} else {
			eventParams.put("isnew", "no");
		}
		eventParams.send(context);
	}

	public static void clickNativeBellsGirdView(Context context) {
		if (BellsGridView.bellsGridView != null)
			BellsGridView.bellsGridView.updateIcons();
		AdRegistry.recordClick(context, AdRegistry.currentAdName());
	}

	public static void showHView(Activity context, boolean show,
			HViewListener hViewListener) {
		CellsCore cellsCore = CellsCore.getInstance();
		HViewSettings.setListener(hViewListener);
		HViewSettings.setActivity(context);
		// HView is launched only when show is true, the state is "no", the ID is not "0" and the
		// show flag is "no" (case ignored). The state switches to "yes" before the other checks,
		// so a later call takes the else branch even if this one fell back. Every other route
		// reports CODE_AD_NOT_SHOWED.
		if (show && HViewSettings.getState().equals("no")) {
			HViewSettings.setState(context, "yes");
			if (!HViewSettings.getId().equals("0")) {
				if (HViewSettings.getShowHViewFlag().equalsIgnoreCase("no")) {
					Intent intent = new Intent();
					intent.setClass(context, HView.class);
					context.startActivity(intent);
					HViewSettings.markShown(context);
				} else {
					HViewSettings.report(BellsView.CODE_AD_NOT_SHOWED);
					cellsCore.showFallback(context);
					return;
				}
			} else {
				HViewSettings.report(BellsView.CODE_AD_NOT_SHOWED);
				cellsCore.showFallback(context);
				return;
			}
		} else {
			// Example: show false with state "yes" only reports. With state "failed" it also runs
			// the CellsCore fallback.
			HViewSettings.report(BellsView.CODE_AD_NOT_SHOWED);
			if (HViewSettings.getState().equals("failed")) {
				cellsCore.showFallback(context);
				return;
			}
		}
	}

	/**
	 * loadingDialogDestroy will called onDestroy, please don't care about this
	 */
	public static void loadingDialogDestroy(Context ctx) {
		LoadingDialog.obtain(ctx).onDestroy();
	}

	/**
	 * loadingOnConfigurationChanged will called onConfigurationChanged, please
	 * don't care about this
	 */
	public static void loadingOnConfigurationChanged() {
		LoadingDialog.obtain(context).rebuildLayout();
	}

	public static void showLoadingDialog(OnLoadingDialogDismiss onDismiss) {
		// Defaults are the message "Loading..." and a 3000 ms timeout, and the other overloads
		// fill in the missing value the same way.
		showLoadingDialog(onDismiss, "Loading...", 3000);
	}

	public static void showLoadingDialog(OnLoadingDialogDismiss onDismiss,
			int timeOutInMS) {
		showLoadingDialog(onDismiss, "Loading...", timeOutInMS);
	}

	public static void showLoadingDialog(OnLoadingDialogDismiss onDismiss,
			String text) {
		showLoadingDialog(onDismiss, text, 3000);
	}

	public static void showLoadingDialog(OnLoadingDialogDismiss onDismiss,
			String text, int timeOutInMS) {
		// Does nothing when no activity is resumed. Otherwise the message and dismiss listener are
		// set on the dialog before show starts the timeout.
		if (context != null) {
			LoadingDialog.obtain(context).setMessage(text);
			LoadingDialog.obtain(context).setDismissListener(
					new LoadingDismissAdapter(onDismiss));
			LoadingDialog.obtain(context).show(timeOutInMS);
		}
	}


	public static View getNativeAdViewTemplate(Context context) {
		LinearLayout template = new LinearLayout(context);
		template.setOrientation(LinearLayout.VERTICAL);
		// The outer box is 95 x 95 dp. The icon area takes 95 x 70 dp of it, and the title is
		// added below.
		float width = 95;
		LayoutParams llp = new LayoutParams(DimensionUtil.dpToPx(context, width),
				DimensionUtil.dpToPx(context, width));
		template.setLayoutParams(llp);

		//icon
		FrameLayout iconLayout = new FrameLayout(context);
		llp = new LayoutParams(DimensionUtil.dpToPx(context, 95),
				DimensionUtil.dpToPx(context, 70));
		llp.gravity = Gravity.CENTER;
		iconLayout.setLayoutParams(llp);
		ImageView icon = new ImageView(context);
		icon.setId(DrariVio.NATIVEAD_TEMPLATE_APPICON_ID);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				DimensionUtil.dpToPx(context, 55),
				DimensionUtil.dpToPx(context, 55));
		// The 55 dp icon sits at the bottom center of its frame, raised by a 5 dp margin.
		lp.gravity = Gravity.BOTTOM | Gravity.CENTER;
		lp.bottomMargin = DimensionUtil.dpToPx(context, 5);
		icon.setLayoutParams(lp);
		iconLayout.addView(icon);
		//new  icon
		ImageView iconNew = new ImageView(context);
		iconNew.setId(DrariVio.NATIVEAD_TEMPLATE_NEWICON_ID);
		iconNew.setImageDrawable(DrawableLoader.load(context, "mbappsl_app_new.png"));
		lp = new FrameLayout.LayoutParams(
				DimensionUtil.dpToPx(context, 40),
				DimensionUtil.dpToPx(context, 20));
		lp.gravity = Gravity.TOP | Gravity.RIGHT;
		iconNew.setLayoutParams(lp);
		// The "new" badge is placed top-right but starts hidden. A caller can reveal it through
		// its ID.
		iconNew.setVisibility(View.INVISIBLE);
		iconLayout.addView(iconNew);
		template.addView(iconLayout);
		//title
		TextView textView = new TextView(context);
		textView.setId(DrariVio.NATIVEAD_TEMPLATE_APPTITLE_ID);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(13);
		// The title is a single line with marquee ellipsizing and faded edges. A marquee normally
		// scrolls only while the view is selected or focused.
		textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		textView.setSingleLine(true);
		textView.setHorizontalFadingEdgeEnabled(true);
		llp = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		llp.gravity = Gravity.CENTER_HORIZONTAL;
		textView.setLayoutParams(llp);
		template.addView(textView);
		return template;
	}

	public static View getNativeBellsGridViewTemplate(Context context) {
		LinearLayout template = new LinearLayout(context);
		template.setOrientation(LinearLayout.VERTICAL);
		// Same structure as the native template, scaled down: 80 dp wide by 85 dp tall (width +
		// 5), an 80 x 63 dp icon area, a 50 dp icon, a 32 x 16 dp badge and 11 sp title text.
		float width = 80;
		LayoutParams llp = new LayoutParams(DimensionUtil.dpToPx(context, width),
				DimensionUtil.dpToPx(context, width + 5f));
		template.setLayoutParams(llp);

		//icon
		FrameLayout iconLayout = new FrameLayout(context);
		llp = new LayoutParams(DimensionUtil.dpToPx(context, 80),
				DimensionUtil.dpToPx(context, 63.0f));
		llp.gravity = Gravity.CENTER;
		iconLayout.setLayoutParams(llp);
		ImageView icon = new ImageView(context);
		// Unlike the other template, the icon starts with a placeholder drawable until a caller
		// sets one.
		icon.setImageDrawable(DrawableLoader.load(context, "mbappsl_apk_icon.png"));
		icon.setId(DrariVio.NATIVEAD_TEMPLATE_APPICON_ID);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				DimensionUtil.dpToPx(context, 50),
				DimensionUtil.dpToPx(context, 50));
		lp.gravity = Gravity.BOTTOM | Gravity.CENTER;
		lp.bottomMargin = DimensionUtil.dpToPx(context, 5);
		icon.setLayoutParams(lp);
		iconLayout.addView(icon);
		ImageView iconNew = new ImageView(context);
		iconNew.setId(DrariVio.NATIVEAD_TEMPLATE_NEWICON_ID);
		iconNew.setImageDrawable(DrawableLoader.load(context, "mbappsl_app_new.png"));
		lp = new FrameLayout.LayoutParams(
				DimensionUtil.dpToPx(context, 32),
				DimensionUtil.dpToPx(context, 16));
		lp.gravity = Gravity.TOP | Gravity.RIGHT;
		iconNew.setLayoutParams(lp);
		iconNew.setVisibility(View.INVISIBLE);
		iconLayout.addView(iconNew);
		template.addView(iconLayout);
		//title
		TextView textView = new TextView(context);
		textView.setId(DrariVio.NATIVEAD_TEMPLATE_APPTITLE_ID);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(11);
		textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		textView.setSingleLine(true);
		textView.setHorizontalFadingEdgeEnabled(true);
		llp = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		llp.gravity = Gravity.CENTER_HORIZONTAL;
		textView.setLayoutParams(llp);
		template.addView(textView);
		return template;
	}
}
