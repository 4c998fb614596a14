/*
 * Lets the user choose where output files go: option A, a default folder that can be changed, or
 * option B, which disables folder changes and is forced whenever Share.OUTPUT_FOURCE_SAME_AS_VIDEO
 * is set. Every choice is written at once to the default SharedPreferences, under
 * "output_folder_status" and "output_folder_default", and mirrored into the static Share fields
 * sOutputPathStats and sCurrentDefaultPath. initSetting records the state at opening, and accept
 * compares the current globals with that snapshot to tell the listener whether anything changed.
 * Because changes are saved when clicked, closing the dialog does not undo them.
 */
package com.quasavex.converter.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.ButtonFlat;
import com.gc.materialdesign.views.ButtonFloatSmall;
import com.gc.materialdesign.views.ButtonIcon;
import com.quasavex.converter.util.Share;

import tool.mp3.converter.R;

public class SettingDialog extends Dialog {

	/**
	 * Snapshot of the folder and option at opening, taken in initSetting and compared on accept.
	 */
	String mOriginalPath = "";
	int mOriginState = 0;
	ButtonIcon radioA;
	ButtonIcon radioB;
	TextView txDestPath;

	ButtonFlat buttonAccept;
	ButtonFlat buttonCancel;
	ButtonFloatSmall btnChangeDefault;
	Context context;
	View view;
	View backView;

	OnResultListener onResultListener;

	String buttonCancelText;

	public SettingDialog(Context context) {
		super(context, android.R.style.Theme_Translucent);
		this.context = context;
	}

	public void addCancelButton(String buttonCancelText) {
		this.buttonCancelText = buttonCancelText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_setting);
		initView();
		initListener();
		initSetting();
	}

	public void initView() {
		view = findViewById(R.id.contentDialog);
		backView = findViewById(R.id.dialog_rootView);
		buttonAccept = (ButtonFlat) findViewById(R.id.button_accept);
		btnChangeDefault = (ButtonFloatSmall) findViewById(R.id.change_default);
		radioA = (ButtonIcon) findViewById(R.id.radio_default);
		radioB = (ButtonIcon) findViewById(R.id.radio_same);
		txDestPath = (TextView) findViewById(R.id.dest_file_path);
	}

	public void initListener() {
		buttonAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingDialog.this.dismiss();
				if (onResultListener != null) {
					// For example, if the dialog opened with option 0 and folder P and the user
					// picked option B, sOutputPathStats is 1 and the listener gets true. If the
					// user picked B and then A again with the folder unchanged, the listener gets
					// false.
					if (mOriginState != Share.sOutputPathStats || !mOriginalPath.equals(Share.sCurrentDefaultPath)) {
						
						onResultListener.onResult(true);
					} else {
						onResultListener.onResult(false);
					}
				}
			}
		});

		this.radioA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Option A is refused while output is forced to option B; the toast then shows the
				// no_sdcard string instead.
				if (!Share.OUTPUT_FOURCE_SAME_AS_VIDEO) {
					enableRadioA();
					// commit() writes synchronously, so the choice is stored before the click
					// handler returns.
					PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("output_folder_status", 0)
							.commit();
				} else {
					Toast.makeText(context, context.getResources().getString(R.string.no_sdcard), 3000).show();
				}
			}
		});

		this.radioB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enableRadioB();
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("output_folder_status", 1)
						.commit();
			}
		});

		this.btnChangeDefault.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				FolderBroswerDialog dialog = new FolderBroswerDialog(context);
				dialog.setOnAcceptButtonClickListener(new FolderBroswerDialog.OnResultListener() {
					@Override
					public void onResult(String result) {
						txDestPath.setText(result);
						PreferenceManager.getDefaultSharedPreferences(context).edit()
								.putString("output_folder_default", result).commit();
						// Updating the global as well as the preference lets accept's comparison
						// notice the new folder.
						Share.sCurrentDefaultPath = result;
					}
				});
				dialog.show();

			}
		});

	}

	/**
	 * Marks option A, sets the global state to 0 and allows the default folder to be changed.
	 */
	private void enableRadioA() {
		radioB.setImageResource(R.drawable.radio_unselected);
		radioA.setImageResource(R.drawable.radio_selected);
		Share.sOutputPathStats = 0;
		btnChangeDefault.setEnabled(true);
	}

	/**
	 * Marks option B, sets the global state to 1 and disables folder changes, because this option
	 * does not use the default folder.
	 */
	private void enableRadioB() {
		radioA.setImageResource(R.drawable.radio_unselected);
		radioB.setImageResource(R.drawable.radio_selected);
		Share.sOutputPathStats = 1;
		btnChangeDefault.setEnabled(false);
	}

	public void initSetting() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		int state = sharedPreferences.getInt("output_folder_status", 0);

		// A stored 0 picks option A only when output is not forced; a forced setting or any other
		// stored value picks option B.
		if (!Share.OUTPUT_FOURCE_SAME_AS_VIDEO && state == 0) {
			enableRadioA();
		} else {
			enableRadioB();
		}

		// Falls back to Share.ORITINAL_DEFAULT_OUTPUT_FORLDER when no folder has been saved yet.
		Share.sCurrentDefaultPath = sharedPreferences.getString("output_folder_default", Share.ORITINAL_DEFAULT_OUTPUT_FORLDER);
		txDestPath.setText(Share.sCurrentDefaultPath);
		// The snapshot is taken after enableRadioA or enableRadioB has set sOutputPathStats, so
		// mOriginState holds the state the dialog actually shows.
		mOriginalPath = Share.sCurrentDefaultPath;
		mOriginState = Share.sOutputPathStats;
	}

	@Override
	public void show() {
		// super.show() runs onCreate on the first show, which assigns the views that are animated
		// next.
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

	public ButtonFlat getButtonCancel() {
		return buttonCancel;
	}

	public void setButtonCancel(ButtonFlat buttonCancel) {
		this.buttonCancel = buttonCancel;
	}

	public void setOnAcceptButtonClickListener(OnResultListener onResultListener) {
		this.onResultListener = onResultListener;
	}

	@Override
	public void dismiss() {
		// The real dismiss is deferred until the content's hide animation ends.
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
				SettingDialog.super.dismiss();
			}
		});

		Animation hideRoot = AnimationUtils.loadAnimation(context, R.anim.dialog_root_hide_amin);
		view.startAnimation(hide);
		backView.startAnimation(hideRoot);
	}

	public interface OnResultListener {

		/**
		 * needRedraw is true when the output option or the default folder differs from when the
		 * dialog opened.
		 */
		void onResult(Boolean needRedraw);
	}

}
