/*
 * Shows a read-only summary of one TaskItem: its tags, output format, bitrate, source path and
 * output path. The labels are filled once in onCreate. The single accept button closes the dialog
 * with an animation and then calls the optional click listener.
 */
package com.quasavex.converter.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFlat;
import com.quasavex.converter.entity.TaskItem;

import tool.mp3.converter.R;

public class DetailDialog extends Dialog {
    View view,
            backView;
    Context context;

    ButtonFlat buttonAccept;

    /**
     * Only read here; later changes to the task do not appear, because the labels are filled once.
     */
    TaskItem mTask;


    public DetailDialog(Context context, TaskItem mTaskItem) {
        super(context, android.R.style.Theme_Translucent);
        this.context = context;
        this.mTask = mTaskItem;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_detail);
        initView();
        initListener();
    }

    /**
     * Fills every label once at creation: a bitrate of 96 shows as "96kb/s", and the target joins
     * folder, name, "." and format.
     */
    public void initView() {

        view = findViewById(R.id.contentDialog);
        backView = findViewById(R.id.dialog_rootView);

        buttonAccept = (ButtonFlat) findViewById(R.id.button_accept);

        // The three tag values must be non-null, since equals is called on them; an empty one
        // shows as "unknown".
        String title = mTask.getMetaTitle();
        ((TextView) findViewById(R.id.title)).setText(title.equals("") ? "unknown" : title);

        String artist = mTask.getMetaAtrist();
        ((TextView) findViewById(R.id.artist)).setText(artist.equals("") ? "unknown" : artist);

        String album = mTask.getMetaAlbum();
        ((TextView) findViewById(R.id.album)).setText(album.equals("") ? "unknown" : album);

        ((TextView) findViewById(R.id.format)).setText(mTask.getDestFormat());

        ((TextView) findViewById(R.id.bitrate)).setText(mTask.getBitrate() + "kb/s");

        ((TextView) findViewById(R.id.source)).setText(mTask.getSourceFile());

        ((TextView) findViewById(R.id.target)).setText(mTask.getDestPath() + mTask.getDestFileName() + "." + mTask.getDestFormat());
    }

    public void initListener() {
        buttonAccept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // dismiss only starts the hide animation, so the listener runs while the dialog is
                // still on screen.
                DetailDialog.this.dismiss();
                if (onAcceptButtonClickListener != null)
                    onAcceptButtonClickListener.onClick(v);
            }
        });
    }

    @Override
    public void show() {
        // The dialog is shown first so its views are attached when the animations start.
        super.show();
        view.startAnimation(AnimationUtils.loadAnimation(context,
                R.anim.dialog_main_show_amination));

        backView.startAnimation(AnimationUtils.loadAnimation(context,
                R.anim.dialog_root_show_amin));

    }

    public ButtonFlat getButtonAccept() {
        return buttonAccept;
    }

    public void setButtonAccept(ButtonFlat buttonAccept) {
        this.buttonAccept = buttonAccept;
    }

    View.OnClickListener onAcceptButtonClickListener;

    /**
     * If called before onCreate, the listener is stored and later wrapped by initListener. If
     * called after, it replaces the button's click handler, so a click no longer closes the dialog
     * by itself.
     */
    public void setOnAcceptButtonClickListener(
            View.OnClickListener onAcceptButtonClickListener) {
        this.onAcceptButtonClickListener = onAcceptButtonClickListener;
        if (this.buttonAccept != null)
            this.buttonAccept.setOnClickListener(onAcceptButtonClickListener);
    }

    /**
     * The window stays open until the content view's hide animation ends and is then truly
     * dismissed; the background animates alongside it.
     */
    @Override
    public void dismiss() {
        Animation hide = AnimationUtils.loadAnimation(context,
                R.anim.dialog_main_hide_amination);
        hide.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                DetailDialog.super.dismiss();
            }
        });
        Animation hideRoot = AnimationUtils.loadAnimation(context,
                R.anim.dialog_root_hide_amin);


        view.startAnimation(hide);
        backView.startAnimation(hideRoot);

    }
}
