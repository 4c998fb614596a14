/*
 * Provides one shared, non-cancelable loading dialog: a centered 180dp box with a large spinner
 * and a white message on a transparent window. obtain reuses the instance until its Activity is
 * finishing, then dismisses it and builds a new one for the given context. show arms remainingTime
 * from showDelay. When the window gains focus, a fixed-rate timer running MessageTimerTask is
 * started if time remains; otherwise message 1 goes straight to the handler. Losing focus cancels
 * the timer.
 */
package com.drarivio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Timer;

final class LoadingDialog extends Dialog {
	/**
	 * Shared across callers; show clears it when its Activity is finishing, so the next obtain
	 * builds a fresh one.
	 */
	private static LoadingDialog instance;
	private Context context;

	private TextView messageView;

	private String message = "Loading...";

	private FrameLayout rootLayout;

	OnDialogDismiss dismissListener;

	/**
	 * Set to showDelay by each show; onWindowFocusChanged starts the timer only while it is above
	 * zero.
	 */
	int remainingTime = 0;
	/**
	 * Delay and period of the timer, in milliseconds as Timer uses them.
	 */
	int timerPeriod = 100;
	private Timer timer;

	/**
	 * Kept after show(int), so later show() calls reuse the last interval.
	 */
	private int showDelay = 1500;

	Handler handler = new DialogHandler(this);

	/**
	 * The context must be an Activity: the cached one is cast on every reuse, and show casts it
	 * too.
	 */
	public static LoadingDialog obtain(Context context) {
		if (instance == null) {
			instance = new LoadingDialog(context);

		} else if (((Activity)instance.context).isFinishing()){
			// onDestroy only dismisses a dialog that is showing; the old instance is then dropped.
			instance.onDestroy();
			instance = null;
			instance = new LoadingDialog(context);
		}

		return instance;
	}

	private LoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
		setCancelable(false);

		this.context = context;

		// Forwards to whatever listener is set at the moment of dismissal, so setDismissListener
		// may be called after construction.
		this.setOnDismissListener(new Dialog.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (dismissListener != null) {
					dismissListener.onDismiss();
				}
			}
		});

		buildLayout();
	}
	
	public final void rebuildLayout() {
		buildLayout();
	}

	/**
	 * Replaces messageView, which keeps the text, because setMessage stores it in message.
	 */
	private void buildLayout() {
		if (null != rootLayout) {
			// Clears the old tree before a new root is built and set as the content view.
			rootLayout.removeAllViews();
		}
		rootLayout = new FrameLayout(context);
		FrameLayout.LayoutParams lp = null;
		
		LinearLayout contentBody = new LinearLayout(context);
		lp = new FrameLayout.LayoutParams(DimensionUtil.toPx(context, 180), DimensionUtil.toPx(context, 180));
		lp.gravity = Gravity.CENTER;
		contentBody.setLayoutParams(lp);
		contentBody.setOrientation(LinearLayout.VERTICAL);

		Drawable loadingBgDrawable = DrawableLoader.getNinePatchDrawable(context, "drarivio_loading_bg.9.png");
		contentBody.setBackgroundDrawable(loadingBgDrawable); // 9 path

		LinearLayout innerLayout = new LinearLayout(context);
		LinearLayout.LayoutParams innerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		innerLayoutParams.gravity = Gravity.CENTER;
		innerLayout.setLayoutParams(innerLayoutParams);
		innerLayout.setGravity(Gravity.CENTER);
		innerLayout.setOrientation(LinearLayout.VERTICAL);

		ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
		LinearLayout.LayoutParams progressBarLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		progressBarLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		progressBar.setLayoutParams(progressBarLayoutParams);
		innerLayout.addView(progressBar);

		messageView = new TextView(context);
		messageView.setText(message);
		messageView.setTextSize(20f);
		messageView.setTextColor(Color.WHITE);
		LinearLayout.LayoutParams msgViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		msgViewLayoutParams.topMargin = DimensionUtil.toPx(context, 10);
		messageView.setLayoutParams(msgViewLayoutParams);
		innerLayout.addView(messageView);

		contentBody.addView(innerLayout);
		
		rootLayout.addView(contentBody);
		
		this.setContentView(rootLayout);
	}

	private void cancelTimer() {
		// Cancelling twice is harmless; the field keeps the cancelled Timer until a new one
		// replaces it.
		if (timer != null) {
			timer.cancel();
		}
	}

	public final void setDismissListener(OnDialogDismiss listener) {
		this.dismissListener = listener;
	}

	public final void onDestroy() {
		if (this.isShowing()) {
			cancelTimer();
			this.dismiss();
		}
	}

	@Override
	public final void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			if (remainingTime > 0) {
				// Cancelled first so that a repeated focus gain never leaves two timers running.
				cancelTimer();

				timer = new Timer();
				timer.scheduleAtFixedRate(new MessageTimerTask(this), timerPeriod, timerPeriod);
			} else {
				handler.sendEmptyMessage(1);
			}
		} else {
			cancelTimer();
		}
	}

	public final void setMessage(String message) {
		this.message = message;
		// messageView always exists, because the constructor builds the layout.
		messageView.setText(message);
	}

	@Override
	public final void show() {
		// A dialog is not shown over a finishing Activity; the shared instance is dropped instead.
		if (((Activity)context).isFinishing() == false) {
			remainingTime = showDelay;
			super.show();
		} else {
			LoadingDialog.instance = null;
		}
	}

	public final void show(int interval) {
		this.showDelay = interval;
		this.show();
	}
}
