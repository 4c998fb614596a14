/*
 * Lets the user edit the destination folder, file name and the title, artist and album tags of one
 * output file, then reports the edited values to a listener. Callers must pass values through
 * setData and setMataData before the dialog is first shown, because show() triggers onCreate,
 * which copies the stored fields into the views only once, in initSetting. Accept runs the Share
 * checks on every field and, if all pass, closes the dialog and calls the listener. The folder
 * button opens a FolderBroswerDialog whose result replaces the shown path. Showing and closing are
 * animated, and the window is only removed when the hide animation ends.
 */
package com.quasavex.converter.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.ButtonFlat;
import com.gc.materialdesign.views.ButtonFloatSmall;
import com.quasavex.converter.util.Share;

import tool.mp3.converter.R;

public class EditDialog extends Dialog {

    ImageView radioA;
    ImageView radioB;
    EditText etFileName;
    EditText etTitle;
    EditText etArtist;
    EditText etAlbum;
    TextView txDestPath;
    TextView txInvalidTip0;
    TextView txInvalidTip1;
    TextView txInvalidTip2;
    TextView txInvalidTip3;

    ButtonFlat buttonAccept;
    ButtonFlat buttonCancel;
    ButtonFloatSmall btnChangeDefault;

    /**
     * Kept for toasts, resource strings, animations and the nested folder dialog.
     */
    Context context;
    /**
     * view is the animated dialog content and backView the animated root behind it; both are set
     * in initView.
     */
    View view;
    View backView;

    OnResultListener onResultListener;

    /**
     * These values sit here until initSetting copies them into the views; setting them after the
     * first show does not change what is displayed.
     */
    private String mDestPath;
    private String mDestFileName;
    private String mArtist;
    private String mAlbum;
    private String mTitle;


    public EditDialog(Context context) {
        super(context, android.R.style.Theme_Translucent);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, since Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit);
        initView();
        initListener();
        // Runs last because it writes into the views that initView looks up.
        initSetting();
    }


    public void initView() {
        view = findViewById(R.id.contentDialog);
        backView = findViewById(R.id.dialog_rootView);
        txDestPath = (TextView) findViewById(R.id.dest_file_path);
        txInvalidTip0 = (TextView) findViewById(R.id.invalid_tip0);
        txInvalidTip1 = (TextView) findViewById(R.id.invalid_tip1);
        txInvalidTip2 = (TextView) findViewById(R.id.invalid_tip2);
        txInvalidTip3 = (TextView) findViewById(R.id.invalid_tip3);
        etFileName = (EditText) findViewById(R.id.txt_name);
        etTitle = (EditText) findViewById(R.id.music_title);
        etArtist = (EditText) findViewById(R.id.music_artist);
        etAlbum = (EditText) findViewById(R.id.music_album);

        buttonAccept = (ButtonFlat) findViewById(R.id.button_accept);
        buttonCancel = (ButtonFlat) findViewById(R.id.button_cancel);
        btnChangeDefault = (ButtonFloatSmall) findViewById(R.id.change_default);
    }

    public void initListener() {
        buttonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All four checks run, with no early exit, so every bad field shows its own tip at
                // once. The tips of the last try are hidden first.
                txInvalidTip0.setVisibility(View.GONE);
                txInvalidTip1.setVisibility(View.GONE);
                txInvalidTip2.setVisibility(View.GONE);
                txInvalidTip3.setVisibility(View.GONE);
                // Stays false only if all four checks pass; the Share checks receive the Editable
                // turned into a String by the concatenation.
                Boolean invalid=false;
                if (!Share.isValidFileName("" + etFileName.getText())) {
                    txInvalidTip0.setVisibility(View.VISIBLE);
                    invalid = true;
                }
                if (!Share.isValidString("" + etTitle.getText())) {
                    txInvalidTip1.setVisibility(View.VISIBLE);
                    invalid = true;
                }
                if (!Share.isValidString("" + etArtist.getText())) {
                    txInvalidTip2.setVisibility(View.VISIBLE);
                    invalid = true;
                }
                if (!Share.isValidString("" + etAlbum.getText())) {
                    txInvalidTip3.setVisibility(View.VISIBLE);
                    invalid = true;
                }
                if (invalid == false) {
                    // Called before the listener, but the widgets stay readable because the real
                    // dismiss waits for the hide animation to end.
                    dismiss();
                    if (onResultListener != null) {
                            // The path is read from the text view, so a folder picked with the
                            // change button is used. Only the tags are trimmed: a title of " Song
                            // " becomes "Song", while the file name is passed exactly as typed.
                            onResultListener.onResult("" + txDestPath.getText(),
                                    "" + etFileName.getText(),
                                    ("" + etTitle.getText()).trim(),
                                    ("" + etArtist.getText()).trim(),
                                    ("" + etAlbum.getText()).trim());
                    }
                } else {
                    Toast.makeText(context,
                            context.getResources().getString(R.string.error_found),
                            1500).show();
                }
            }
        });

        this.buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        this.btnChangeDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FolderBroswerDialog dialog = new FolderBroswerDialog(context);
                dialog.setOnAcceptButtonClickListener(new FolderBroswerDialog.OnResultListener() {
                    @Override
                    public void onResult(String result) {
                        // The chosen folder only updates the shown text; it is read again when
                        // accept is pressed.
                        txDestPath.setText(result);
                    }
                });
                dialog.show();

            }
        });

    }

    public void initSetting() {
        txDestPath.setText(mDestPath);
        etFileName.setText(mDestFileName);
        etTitle.setText(mTitle);
        etArtist.setText(mArtist);
        etAlbum.setText(mAlbum);

    }

    /**
     * Stores the folder and file name that initSetting shows when the dialog is created.
     */
    public void setData(String destPath, String destFileName) {
        this.mDestPath = destPath;
        this.mDestFileName = destFileName;;
    }

    /**
     * Stores the tag values shown in the title, artist and album fields.
     */
    public void setMataData(String title, String artist, String album) {
        this.mTitle = title;
        this.mArtist = artist;
        this.mAlbum = album;
    }
    @Override
    public void show() {
        // super.show() comes first because on the first show it runs onCreate, which assigns view
        // and backView; animating before it would use null views.
        super.show();
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.dialog_main_show_amination));
        backView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.dialog_root_show_amin));

    }



    public ButtonFlat getButtonAccept() {
        return buttonAccept;
    }

    public void setButtonAccept(ButtonFlat buttonAccept) {
        this.buttonAccept = buttonAccept;
    }


    public void setOnAcceptButtonClickListener(
            OnResultListener onResultListener) {
        this.onResultListener = onResultListener;
    }

    @Override
    public void dismiss() {
        // Only this animation has a listener, so the dialog closes when the content animation
        // ends, whatever the length of the root animation.
        Animation hide = AnimationUtils.loadAnimation(context, R.anim.dialog_main_hide_amination);
        hide.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                EditDialog.super.dismiss();
            }
        });

        Animation hideRoot = AnimationUtils.loadAnimation(context, R.anim.dialog_root_hide_amin);
        view.startAnimation(hide);
        backView.startAnimation(hideRoot);
    }

    /**
     * Receives the destination folder, the untrimmed file name, and the trimmed title, artist and
     * album.
     */
    public interface OnResultListener {

        void onResult(String destPath, String destFileName, String title, String artist, String album);
    }

}
