/*
 * Builds one vertical screen that shows each SDK feature in turn and reports the callbacks on a
 * shared status line. onCreate initializes the SDK, creates and loads the banner and the grid, and
 * sets up the clickable native view. It then adds two text rows, one that opens the loading dialog
 * and one that opens the HView. onResume hands both ad views back to the SDK, and onPause notifies
 * it.
 */
package com.drarivio.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivio.BellsGridView;
import com.drarivio.BellsGridViewListener;
import com.drarivio.BellsView;
import com.drarivio.BellsViewListener;
import com.drarivio.DrariVio;
import com.drarivio.DimensionUtil;
import com.drarivio.HViewListener;
import com.drarivio.OnLoadingDialogDismiss;

/**
 * The SDK's example: a banner, a grid with a native footer, a native ad that is clicked, the
 * loading dialog and the HView. Its status line tells what the SDK reported last.
 */
public class ExampleActivity extends Activity {
    public TextView status;
    public BellsView bellsView;
    public BellsGridView gridView;
    public View nativeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DrariVio.init(this, "example");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        status = new TextView(this);
        root.addView(status);

        // Sizes are converted from dp as (int)(dp * density + 0.5). At density 2.0 the banner is
        // 640 by 100 pixels and the grid below is 640 by 200.
        bellsView = new BellsView(this, "banner", DimensionUtil.dpToPx(this, 320), DimensionUtil.dpToPx(this, 50));
        // Both views give themselves FrameLayout parameters once loaded: each sits in a FrameLayout.
        root.addView(inFrame(bellsView));
        bellsView.load(new BellsViewListener() {
            public void onLoaded() {
                status.setText("banner loaded");
            }

            public void onFailed(int code) {
                status.setText("banner failed " + code);
            }

            public void onNativeAdLoaded() {
                status.setText("banner native");
            }
        });

        gridView = new BellsGridView(this, DimensionUtil.dpToPx(this, 320), DimensionUtil.dpToPx(this, 100));
        root.addView(inFrame(gridView));
        gridView.load(new BellsGridViewListener() {
            public void onLoaded() {
                status.setText("grid loaded");
            }

            public void onFailed(int code) {
                status.setText("grid failed " + code);
            }

            public void onNativeAdLoaded() {
                status.setText("grid native");
            }
        });
        // The grid's native footer is built from the same template that GridAdapter uses for its
        // entry cells, and it is registered under the name grid_native.
        DrariVio.setNativeBellsGridView(DrariVio.getNativeBellsGridViewTemplate(this), "grid_native");

        nativeView = DrariVio.getNativeAdViewTemplate(this);
        ((TextView) nativeView.findViewById(DrariVio.NATIVEAD_TEMPLATE_APPTITLE_ID)).setText("Native app");
        nativeView.setBackgroundColor(0xFF37474F);
        nativeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ExampleActivity.this is needed here, because a plain this would be the click
                // listener, not the activity.
                DrariVio.clickNativeAd(ExampleActivity.this);
            }
        });
        root.addView(nativeView);
        DrariVio.setNativeAdView(nativeView, "example_native");
        DrariVio.setNativeFocusView(nativeView);

        TextView loading = new TextView(this);
        loading.setText("Show the loading dialog");
        loading.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DrariVio.showLoadingDialog(new OnLoadingDialogDismiss() {
                    public void onDismiss() {
                        status.setText("loading closed");
                    }
                }, "Please wait", 1000);
            }
        });
        root.addView(loading);

        TextView hView = new TextView(this);
        hView.setText("Show the HView");
        hView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Failures show their code on the status line; HView reports 10001 when it has no
                // entry to show.
                DrariVio.showHView(ExampleActivity.this, true, new HViewListener() {
                    public void onFailed(int code) {
                        status.setText("hview failed " + code);
                    }

                    public void onClosed() {
                        status.setText("hview closed");
                    }
                });
            }
        });
        root.addView(hView);
        setContentView(root);
    }

    /**
     * Wraps a view in a new FrameLayout, which the vertical root then lays out at full width and
     * wrap-content height, LinearLayout's defaults.
     */
    private View inFrame(View view) {
        FrameLayout frame = new FrameLayout(this);
        frame.addView(view);
        return frame;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both ad views are passed on every resume, the banner first; onPause passes no view.
        DrariVio.onResume(this, bellsView);
        DrariVio.onResume(this, gridView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DrariVio.onPause(this);
    }
}
