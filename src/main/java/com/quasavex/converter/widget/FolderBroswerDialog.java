/*
 * A dialog for choosing a folder, built around one File field, current. open() replaces current,
 * and the list, the path label and the accept result all come from it. onCreate wires the list and
 * both buttons, then opens the starting folder. Each tap calls open() again, which rebuilds the
 * adapter. show() and dismiss() add enter and exit animations, and the window only really closes
 * when the content's exit animation ends.
 */
package com.quasavex.converter.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFlat;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import tool.mp3.converter.R;

/**
 * Lists the folders of the current folder, starting at external storage. A tap goes into a folder,
 * ".." goes back up, and accept hands on the folder shown, ending in "/".
 */
public class FolderBroswerDialog extends Dialog {
    /**
     * open() puts this entry first, so it sits at position 0 above the sorted folder names. At a
     * root, where getParentFile() is null, it is left out.
     */
    private static final String PARENT = "..";

    Context context;
    View view,
            backView;
    TextView txPath;
    ArrayAdapter<String> adapter;
    /**
     * Replaced by every open() call. The click handler resolves names against it, and getFolder()
     * reads it, so it must always be the folder on screen.
     */
    File current = Environment.getExternalStorageDirectory();

    /**
     * Stays null until setOnAcceptButtonClickListener is called; until then accept only dismisses.
     */
    OnResultListener onResultListener;

    public FolderBroswerDialog(Context context) {
        super(context, android.R.style.Theme_Translucent);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, which runs two lines later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_folder);
        view = findViewById(R.id.contentDialog);
        backView = findViewById(R.id.dialog_rootView);
        txPath = (TextView) findViewById(R.id.folder_path);
        ListView list = (ListView) findViewById(R.id.folder_list);
        // Starts empty and is filled by the open(current) call at the end of onCreate.
        adapter = new ArrayAdapter<String>(context, R.layout.popup_menu_item, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                String name = adapter.getItem(position);
                // ".." is only listed when current has a parent, so getParentFile() is not null
                // here. Any other name is a child folder of current.
                open(name.equals(PARENT) ? current.getParentFile() : new File(current, name));
            }
        });
        ((ButtonFlat) findViewById(R.id.button_accept)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onResultListener != null) {
                    // dismiss() above has only started the hide animation. The listener therefore
                    // runs while the dialog is still on screen, and it gets the path of the folder
                    // shown at the moment of the click.
                    onResultListener.onResult(getFolder());
                }
            }
        });
        ((ButtonFlat) findViewById(R.id.button_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Fills the list for the starting folder, the root of external storage.
        open(current);
    }

    private void open(File folder) {
        current = folder;
        // The list is rebuilt from scratch each time, so no entries from the previous folder
        // remain.
        adapter.clear();
        if (folder.getParentFile() != null) {
            adapter.add(PARENT);
        }
        // listFiles() returns null when the folder cannot be read. The list then holds only "..",
        // if the folder has a parent.
        File[] children = folder.listFiles();
        if (children != null) {
            // File's natural order compares path names, so folders appear in name order. Plain
            // files are skipped by the isDirectory() check below.
            Arrays.sort(children);
            for (File child : children) {
                if (child.isDirectory()) {
                    adapter.add(child.getName());
                }
            }
        }
        txPath.setText(getFolder());
    }

    private String getFolder() {
        String path = current.getAbsolutePath();
        // For example, /storage/in becomes /storage/in/, while the root "/" is kept as it is.
        // Callers can then append a file name directly.
        return path.endsWith("/") ? path : path + "/";
    }

    public void setOnAcceptButtonClickListener(OnResultListener onResultListener) {
        this.onResultListener = onResultListener;
    }

    @Override
    public void show() {
        super.show();
        // The content and the root view get separate show animations.
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.dialog_main_show_amination));
        backView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.dialog_root_show_amin));
    }

    @Override
    public void dismiss() {
        // The real dismiss waits for the content's hide animation to end.
        Animation hide = AnimationUtils.loadAnimation(context, R.anim.dialog_main_hide_amination);
        // The real dismiss waits for this listener. If the animation never ends, the window stays
        // open.
        hide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Calls the outer class's super.dismiss(). Calling dismiss() here would start the
                // hide animation again and never close the window.
                FolderBroswerDialog.super.dismiss();
            }
        });
        view.startAnimation(hide);
        // The root view's hide runs alongside. Only the content animation's end triggers the real
        // dismiss.
        backView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.dialog_root_hide_amin));
    }

    public interface OnResultListener {
        void onResult(String folder);
    }
}
