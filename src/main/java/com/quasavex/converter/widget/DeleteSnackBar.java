/*
 * Shows a message bar as a dialog, with an optional checkbox and yes and no buttons; yes reports
 * the checkbox state to an OnResultClickListener. The constructors and setters store the text,
 * size, colours and button texts, and onCreate applies them, while the colour setters also repaint
 * views that already exist. Touches outside the bar are passed on to the Activity. Closing always
 * runs the hide animation before the window goes, then calls the OnHideListener.
 */
package com.quasavex.converter.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFlat;
import com.gc.materialdesign.views.CheckBox;

import tool.mp3.converter.R;

public class DeleteSnackBar extends Dialog {

    View view;
    Activity activity;
    ButtonFlat mYesBtn,
            mNoBtn;
    CheckBox mCheckBox;

    String text;
    /**
     * Read only in onCreate, so setMessageTextSize takes effect only before the dialog is first
     * shown.
     */
    float textSize = 14;

    boolean isShowCheckBox = true;

    int backgroundSnackBar = Color.parseColor("#333333");
    int backgroundButtonA = Color.parseColor("#04a9f5");
    int backgroundButtonB = Color.parseColor("#dddddd");


    String yesButtonText,
            noButtonText;

    OnResultClickListener onClickListener;
    OnHideListener onHideListener;

    /**
     * Leaves the listener and button texts null, so onCreate hides both buttons.
     */
    public DeleteSnackBar(Activity activity, String text) {
        super(activity, android.R.style.Theme_Translucent);
        this.activity = activity;
        this.text = text;
    }

    public DeleteSnackBar(Activity activity,
                          String text,
                          String yesButtonText,
                          String noButtonText,
                          boolean isShowCheckBox,
                          OnResultClickListener l) {

        super(activity, android.R.style.Theme_Translucent);
        this.activity = activity;
        this.text = text;
        this.yesButtonText = yesButtonText;
        this.noButtonText = noButtonText;
        this.isShowCheckBox = isShowCheckBox;

        onClickListener = l;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Still comes before setContentView, which is where window features must be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.delete_snackbar);
        // A tap outside does not cancel the bar; such touches reach onTouchEvent instead.
        setCanceledOnTouchOutside(false);

        ((TextView) findViewById(R.id.text)).setText(text);
        ((TextView) findViewById(R.id.text)).setTextSize(textSize);

        mCheckBox = (CheckBox) findViewById(R.id.check_box);


        // Hides the whole delete_select view, not just the checkbox.
        if (!isShowCheckBox) {
            findViewById(R.id.delete_select).setVisibility(View.GONE);
        }


        mYesBtn = (ButtonFlat) findViewById(R.id.yes_btn);
        mNoBtn = (ButtonFlat) findViewById(R.id.no_btn);

        // The buttons appear only when there is both a message and a result listener; otherwise
        // both are hidden.
        if (text != null && onClickListener != null) {
            mYesBtn.setText(yesButtonText);
            mYesBtn.setBackgroundColor(backgroundButtonA);

            mYesBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // dismiss only starts the hide animation, so onResult runs while the bar is
                    // still on screen; the button takes no second tap meanwhile.
                    mYesBtn.setEnabled(false);
                    dismiss();
                    onClickListener.onResult(mCheckBox.isCheck());
                }
            });
            // With a null or empty no text, the no button gets no text, colour or click listener
            // here.
            if (!( noButtonText == null || noButtonText.equals("") )) {

                mNoBtn.setText(noButtonText);
                mNoBtn.setBackgroundColor(backgroundButtonB);


                mNoBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Closes without calling onResult, so a no answer reports nothing.
                        dismiss();
                    }
                });
            }
        } else {

            mYesBtn.setVisibility(View.GONE);
            mNoBtn.setVisibility(View.GONE);

        }

        view = findViewById(R.id.snackbar);
        view.setBackgroundColor(backgroundSnackBar);
        // Consuming every touch on the container keeps taps on the bar from reaching onTouchEvent
        // and the Activity.
        findViewById(R.id.container).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that the bar's views leave unhandled go to the Activity, so the screen behind
        // keeps working.
        return activity.dispatchTouchEvent(event);
    }


    /**
     * Left empty so the default back handling does nothing; onKeyDown closes the bar with its
     * animation instead.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void show() {
        super.show();
        // Set visible before animating so the show animation can be seen.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.snackbar_show_animation));
    }

    @Override
    public void dismiss() {
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.snackbar_hide_animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // onHide runs after the window is gone.
                DeleteSnackBar.super.dismiss();
                if (onHideListener != null) {
                    onHideListener.onHide();
                }
            }
        });
        view.startAnimation(animation);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
        }

        return super.onKeyDown(keyCode, event);
    }


    public void setMessageTextSize(float v) {
        this.textSize = v;
    }

    /**
     * Applies at once if onCreate already ran; otherwise the colour is used when it does.
     */
    public void setBackgroundSnackBar(int color) {
        this.backgroundSnackBar = color;

        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    /**
     * Same rule as the bar colour: buttons that already exist are repainted now, and otherwise
     * onCreate uses the stored colours.
     */
    public void setColorButton(int colorA, int colorB) {
        this.backgroundButtonA = colorA;
        this.backgroundButtonB = colorB;

        if (mYesBtn != null) {
            mYesBtn.setBackgroundColor(backgroundButtonA);
        }

        if (mNoBtn != null) {
            mNoBtn.setBackgroundColor(backgroundButtonB);
        }
    }


    public void setOnhideListener(OnHideListener l) {
        this.onHideListener = l;
    }


    public interface OnHideListener {
        void onHide();
    }


    public interface OnResultClickListener {
        void onResult(boolean isCheck);
    }


}
