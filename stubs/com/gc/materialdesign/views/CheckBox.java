// Stand-in for the MaterialDesign library's CheckBox, which no registry serves: the platform's.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;

public class CheckBox extends android.widget.CheckBox {
	public CheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isCheck() {
		return isChecked();
	}
}
