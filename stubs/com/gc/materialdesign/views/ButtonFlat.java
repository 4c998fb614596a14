// Stand-in for the MaterialDesign library's ButtonFlat, which no registry serves: a plain platform button.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonFlat extends Button {
	public ButtonFlat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
