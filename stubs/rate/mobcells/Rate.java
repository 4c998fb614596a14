// Stand-in for the rate.mobcells library, which no registry serves: its unit helper.
package rate.mobcells;

import android.content.Context;

public class Rate {
	public static int dp2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
