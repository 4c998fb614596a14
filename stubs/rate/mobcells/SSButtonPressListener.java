// Stand-in for the rate.mobcells library, which no registry serves: a rate dialog button's callback.
package rate.mobcells;

import android.app.Dialog;

public interface SSButtonPressListener {
	void onPress(Dialog dialog);
}
