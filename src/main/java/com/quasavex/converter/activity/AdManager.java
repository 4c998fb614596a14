/*
 * Shows an AdMob interstitial through a lazily created singleton, spacing shows by a minimum
 * interval read from CellsMsg config. init stores the activity and ad unit ID, and it must run
 * before showAd because loading uses both. Each showAd either shows a loaded ad or reports
 * CODE_AD_NOT_SHOWED to the listener. Closing a shown ad reports CODE_AD_CLOSED and starts loading
 * the next one.
 */
package com.quasavex.converter.activity;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.drarivio.CellsMsg;

public class AdManager {
	public interface AdShowListener {
		void showFinish(int showErrorCode);
	}

	public static final int CODE_AD_CLOSED = 10000;
	public static final int CODE_AD_NOT_SHOWED = 10001;

	private InterstitialAd interstitial = null;
	private AdShowListener adShowListener = null;

	/**
	 * Time of the last show, in seconds since the epoch. It is 0 before any show, so the first
	 * loaded ad always passes the interval check.
	 */
	private long showTime = 0;
	private Activity mContext;
	private String mAdmobid;
	/**
	 * Default interval in seconds, used when config has no admobinterval value.
	 */
	private String intervalTime = "60";

	private static AdManager adManager;

	private static synchronized AdManager getInstance() {
		if (adManager == null) {
			adManager = new AdManager();
		}
		return adManager;
	}

	private void initAdManager(Activity context, String adMobId) {
		mContext = context;
		mAdmobid = adMobId;

		showTime = 0;
	}

	private void setConetxt(Activity context, AdShowListener listener) {
		mContext = context;
		adShowListener = listener;
	}

	private void loadAdmob() {
		interstitial = null;
		interstitial = new InterstitialAd(mContext);
		interstitial.setAdUnitId(mAdmobid);
		interstitial.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {

			}

			@Override
			public void onAdLeftApplication() {

			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				// Dropping the failed ad makes the next showAdmob start a fresh load.
				interstitial = null;
			}

			@Override
			public void onAdClosed() {
				if (null != adShowListener) {
					adShowListener.showFinish(CODE_AD_CLOSED);
				}
				loadAdmob();
			}

			@Override
			public void onAdOpened() {

			}

		});

		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
	}

	private void showAdmob() {
		boolean isAdShow = false;
		// Admob
		if (null == interstitial) {
			// With no ad object yet, this call only starts loading and reports not shown. A later
			// call can show the ad once it has loaded.
			loadAdmob();
		} else {
			if (interstitial.isLoaded()
					&& CellsMsg.getConfig(mContext, "admob", "on").equals("on")) {
				long currTime = System.currentTimeMillis() / 1000;

				// Example: interval 60 and last show at 1000 s. A call at 1030 s gives 30 < 60, so
				// nothing shows and the listener gets CODE_AD_NOT_SHOWED. A call at 1060 s shows
				// the ad. A non-numeric config value makes parseInt throw.
				if (currTime - showTime >= Integer.parseInt(CellsMsg
								.getConfig(mContext, "admobinterval",
										intervalTime))) {
					showTime = currTime;
					interstitial.show();
					isAdShow = true;
				}
			}
		}
		if (!isAdShow) {
			if (null != adShowListener) {
				adShowListener.showFinish(CODE_AD_NOT_SHOWED);
			}
		}
	}

	public static void init(Activity context, String adMobId) {
		getInstance().initAdManager(context, adMobId);
	}

	public static void showAd(Activity context) {
		// The no-listener form replaces any listener left by an earlier call, so later results are
		// not reported to it.
		getInstance().setConetxt(context, null);
		getInstance().showAdmob();
	}

	public static void showAd(Activity context, AdShowListener listener) {
		getInstance().setConetxt(context, listener);
		getInstance().showAdmob();
	}
}
