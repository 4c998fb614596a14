/*
 * Collects one conversion task in a dialog: the user picks a source file, an output format and a
 * bitrate, and may edit the output name, folder and tags before accepting. The pick opens a system
 * chooser started on the hosting Activity. The resulting Uri comes back through setSelectedData,
 * which resolves it to a file path and fills the shared TaskItem through setSelectedFile.
 * showSourceInfo then sets canAdd, the one flag the accept button checks. Accepting shows an ad
 * first, and only then hands the TaskItem to the listener and closes the dialog with an animation.
 */
package com.quasavex.converter.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFlat;
import com.gc.materialdesign.views.ButtonFloat;
import com.quasavex.converter.activity.AdManager;
import com.quasavex.converter.entity.TaskItem;
import com.quasavex.converter.util.Share;

import ffmpeg.ffmpeg.LibFfmpeg;

import java.util.ArrayList;
import java.util.List;

import tool.mp3.converter.R;

/**
 * Needs a Context that is an Activity, since it is cast to one to start the chooser and to show
 * the ad.
 */
public class AddTaskDialog extends Dialog {
    View view,
            backView;
    Context context;

    ButtonFlat buttonAccept,
            buttonCancel;


    /**
     * The one task this dialog fills in; every listener writes into it, and the accept listener
     * receives this same instance.
     */
    TaskItem mTask = new TaskItem();

    /**
     * True only after a source file resolved to a path; it is set solely by showSourceInfo.
     */
    boolean canAdd = false;

    //=============UI=================
    private TextView
            mTxSourceFilePath,
            mTxSourceMetaData,
            mTxDestFilePath,
            mTxErrorSourceTip;

    private ButtonFloat mFileBorwserBtn, mEditBtn;

    Spinner mFormatSpinner, mBitrateSpinner;


    //=====================



    String mStrSourceMetaData = "";

    public AddTaskDialog(Context context) {
        super(context, android.R.style.Theme_Translucent);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add);
        initView();
        initListener();
        // The spinners are set up after initView because they use the Spinner fields it looks up.
        initFormatSpinner();
        initBitrateSpinner();

        // Editing stays off until a source file is accepted, since the edit dialog is filled from
        // the task's output fields.
        mEditBtn.setEnabled(false);

    }

    public void initView() {
        view = findViewById(R.id.contentDialog);
        backView = findViewById(R.id.dialog_rootView);
        mTxSourceFilePath = (TextView) findViewById(R.id.source_file_path);
        mTxSourceMetaData = (TextView) findViewById(R.id.source_file_message);
        mTxDestFilePath = (TextView) findViewById(R.id.dest_file_path);
        mTxErrorSourceTip = (TextView) findViewById(R.id.source_error_tip);

        mFileBorwserBtn = (ButtonFloat) findViewById(R.id.file_browser);
        mEditBtn = (ButtonFloat) findViewById(R.id.change);

        mFormatSpinner = (Spinner) findViewById(R.id.file_format);
        mBitrateSpinner = (Spinner) findViewById(R.id.bitrate);

        buttonAccept = (ButtonFlat) findViewById(R.id.button_accept);
        buttonCancel = (ButtonFlat) findViewById(R.id.button_cancel);
    }

    public void initListener() {

        mFileBorwserBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Any openable file type is offered, and the result goes to the hosting Activity
                // under request code 301, as the context is cast to Activity here.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                ((Activity) context).startActivityForResult(Intent.createChooser(intent, "Choose a file"), 301);
            }
        });

        mEditBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                EditDialog editDlg = new EditDialog(context);
                // The edit dialog starts with the task's current values, and its result replaces
                // all five fields at once.
                editDlg.setData(mTask.getDestPath(), mTask.getDestFileName());
                editDlg.setMataData(mTask.getMetaTitle(), mTask.getMetaAtrist(), mTask.getMetaAlbum());
                editDlg.setOnAcceptButtonClickListener(new EditDialog.OnResultListener() {

                    @Override
                    public void onResult(String filePath, String fileName, String title, String artist, String album) {

                        mTask.setDestPath(filePath);
                        mTask.setDestFileName(fileName);
                        mTask.setMetaTitle(title);
                        mTask.setMetaAtrist(artist);
                        mTask.setMetaAlbum(album);

                        // Rebuilds the output label: "/sdcard/Music/" + "song" + "." + "mp3" gives
                        // "/sdcard/Music/song.mp3", so the folder is expected to end in "/".
                        mTxDestFilePath.setText(mTask.getDestPath() + mTask.getDestFileName() + "." + mTask.getDestFormat());
                    }
                });

                editDlg.show();
            }
        });

        buttonAccept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Without a resolved source the dialog stays open and only shows the error tip.
                if (canAdd) {
                    // The result and the dismiss wait until the ad flow reports it is finished;
                    // the action code passed back is not used.
                    AdManager.showAd((Activity) context, new AdManager.AdShowListener() {

                        @Override
                        public void showFinish(int action) {

                            // The dialog closes whether or not a listener is set.
                            if (onResultListener != null) {
                                onResultListener.onResult(mTask);
                            }
                            AddTaskDialog.this.dismiss();
                        }
                    });
                } else {
                    mTxErrorSourceTip.setVisibility(View.VISIBLE);
                }
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AddTaskDialog.this.dismiss();

            }
        });
    }


    @SuppressLint("NewApi")
    public void setSelectedData(Uri uri) {
        // The document branch needs API 19, so the NewApi lint warning is suppressed for this
        // method.
        boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

        Uri contentUri = null;
        String selectedDataPath = null;


        if (isKitKat && DocumentsContract.isDocumentUri(context, uri)) {

            // A primary-volume id such as "primary:Music/a.mp3" splits into "primary" and
            // "Music/a.mp3", giving the external storage directory plus "/Music/a.mp3". Ids of
            // other volumes leave the path null.
            if (Share.isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    selectedDataPath = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (Share.isDownloadsDocument(uri)) {
                // The downloads document id is parsed as a long and appended to the public
                // downloads Uri. An id that is not a number leaves the path null.
                final String id = DocumentsContract.getDocumentId(uri);
                try {
                    final Uri downloadsUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

                    selectedDataPath = Share.getDataColumn(context, downloadsUri, null, null);
                } catch (NumberFormatException e) {
                }
            } else if (Share.isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                // For "audio:42" the type is "audio", so the audio table is queried with "_id=?"
                // bound to "42". A type that is none of the three leaves contentUri null.
                final String type = split[0];

                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                final String selection = "_id=?";
                final String[] selectionArgs = new String[]{split[1]};
                selectedDataPath = Share.getDataColumn(context, contentUri, selection, selectionArgs);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            selectedDataPath = Share.getDataColumn(context, uri, null, null);

        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // File Uris already carry the path.
            selectedDataPath = uri.getPath();
        }

        // Any branch that found no path passes null, which shows the error state.
        setSelectedFile(selectedDataPath);
    }


    /**
     * Switches the dialog between the error state and the ready state, with canAdd following it.
     * In the error state the source path label keeps whatever it last showed.
     */
    private void showSourceInfo(boolean isError) {

        if (isError) {
            canAdd = false;
            mTxSourceMetaData.setText("");

            mTxSourceMetaData.setVisibility(View.GONE);
            mTxErrorSourceTip.setVisibility(View.VISIBLE);
            mTxDestFilePath.setText(R.string.output_path);

            mEditBtn.setEnabled(false);
        } else {
            // Reads the task and mStrSourceMetaData, so setSelectedFile fills both before calling
            // this.
            mTxSourceFilePath.setText(mTask.getSourceFile());
            mTxSourceMetaData.setText(mStrSourceMetaData);

            mTxErrorSourceTip.setVisibility(View.GONE);

            mTxSourceMetaData.setVisibility(View.VISIBLE);
            mTxDestFilePath.setText(mTask.getDestPath() + mTask.getDestFileName() + "." + mTask.getDestFormat());

            mEditBtn.setEnabled(true);
            canAdd = true;
        }

    }


    /**
     * Fills the task's source, output folder, output name, bitrate and format from a resolved
     * path, then shows the ready state; null goes straight to the error state.
     */
    private void setSelectedFile(String path) {
        if (path == null) {
            showSourceInfo(true);
            return;
        }

        mTask.setSourceFile(path);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        int whichFolder = pref.getInt("output_folder_status", 0);
        // Either the fixed flag or the preference value 1 puts the output beside the source:
        // "/sdcard/Music/a.mp3" gives "/sdcard/Music/", keeping the trailing slash. Otherwise the
        // current default folder is used.
        if (Share.OUTPUT_FOURCE_SAME_AS_VIDEO || whichFolder == 1) {
            mTask.setDestPath(path.substring(0, path.lastIndexOf("/") + 1));
        } else {
            mTask.setDestPath(Share.sCurrentDefaultPath);
        }
        // The name is the text after the last "/" with its last extension removed: "a.b.mp3" gives
        // "a.b", and a name without a dot is kept whole.
        String name = path.substring(path.lastIndexOf("/") + 1, path.length());
        if (name.lastIndexOf(".") != -1) {
            mTask.setDestFileName(name.substring(0, name.lastIndexOf(".")));
        } else {
            mTask.setDestFileName(name);
        }

        // The bitrate and format that the spinners show, whether chosen before or after the pick.
        mTask.setBitrate(Integer.parseInt(((String) mBitrateSpinner.getSelectedItem()).split(" ")[0]));

        // Runs synchronously in this method, so the dialog updates only after the codec info
        // returns.
        String strMetaArray = LibFfmpeg.getCodecInfo(path);
        // The codec info is "|"-separated, and fields 1 and 3 are shown. With fewer than 4 fields,
        // no metadata text is shown.
        String[] metaArray = strMetaArray.split("\\|");
        // Cleared first so the previous file's text does not stick when this file's info has too
        // few fields.
        mStrSourceMetaData = "";
        if (metaArray.length >= 4) {
            mStrSourceMetaData = "Duration: " + metaArray[1] + "\n" + metaArray[3];
        }
        // Taken from the spinner so a format chosen before the pick still applies.
        mTask.setDestFormat((String) mFormatSpinner.getSelectedItem());

        // Called last because it reads the fields set above.
        showSourceInfo(false);
    }

    /**
     * 初始化输出格式控件.
     */
    private void initFormatSpinner() {
        // The list order gives the spinner indices; with no explicit selection the first entry,
        // "mp3", is selected.
        List<String> list = new ArrayList<String>();
        list.add("mp3");
        list.add("wma");
        list.add("m4a");
        list.add("wav");

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_checked_text, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mFormatSpinner.setAdapter(adapter);

        mFormatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int index, long arg3) {

                // The format is recorded even before a file is picked, but the label is rebuilt
                // only once a source exists, since it otherwise shows the placeholder.
                mTask.setDestFormat((String) mFormatSpinner.getAdapter().getItem(index));

                if (canAdd) {
                    mTxDestFilePath.setText(mTask.getDestPath() + mTask.getDestFileName() + "." + mTask.getDestFormat());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // Returning false leaves the touch to the spinner's own handling.
        mFormatSpinner.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * 初始化比特率控件.
     */
    private void initBitrateSpinner() {
        // Each label must start with an integer and a space, as both parsers take the text before
        // the first space: "128 kb/s" gives 128.
        List<String> list = new ArrayList<String>();

        list.add("24 kb/s");
        list.add("48 kb/s");
        list.add("96 kb/s");
        list.add("128 kb/s");
        list.add("192 kb/s");
        list.add("256 kb/s");


        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_checked_text, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mBitrateSpinner.setAdapter(adapter);

        mBitrateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int index, long arg3) {

                String strItem = (String) mBitrateSpinner.getAdapter().getItem(index);
                String[] arrayItem = strItem.split(" ");
                mTask.setBitrate(Integer.parseInt(arrayItem[0]));

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        mBitrateSpinner.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // Index 2 is "96 kb/s", the default.
        mBitrateSpinner.setSelection(2);
    }


    @Override
    public void show() {
        // The dialog is shown first so its views are attached when the animations start.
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

    /**
     * Receives the task from the accept button, after the ad finishes.
     */
    OnResultListener onResultListener;

    public void setOnAcceptButtonClickListener(OnResultListener onAcceptButtonClickListener) {
        this.onResultListener = onAcceptButtonClickListener;
    }

    public interface OnResultListener {
        void onResult(TaskItem item);
    }

    /**
     * The window stays open until the content view's hide animation ends, and only then is the
     * real dismiss called. The background animation runs alongside it without a listener.
     */
    @Override
    public void dismiss() {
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
                AddTaskDialog.super.dismiss();
            }
        });
        Animation hideRoot = AnimationUtils.loadAnimation(context, R.anim.dialog_root_hide_amin);


        view.startAnimation(hide);
        backView.startAnimation(hideRoot);

    }
}
