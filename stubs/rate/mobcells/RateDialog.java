// Stand-in for the rate.mobcells library, which no registry serves: a plain dialog that asks the
// user to rate the app. Each button closes it and calls its listener with the dialog; the fifth
// argument, which the app passes null, is not used.
package rate.mobcells;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class RateDialog {
	public static AlertDialog showRateDialog(final Activity activity, boolean cancelable,
			final SSButtonPressListener onRate, final SSButtonPressListener onLater,
			Object unused) {
		return new AlertDialog.Builder(activity)
				.setTitle("Rate this app")
				.setMessage("If you enjoy it, please take a moment to rate it.")
				.setCancelable(cancelable)
				.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							activity.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=" + activity.getPackageName())));
						} catch (ActivityNotFoundException e) {
							// No store on this device: the dialog still closes.
						}
						onRate.onPress((AlertDialog) dialog);
					}
				})
				.setNegativeButton("Later", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onLater.onPress((AlertDialog) dialog);
					}
				})
				.show();
	}
}
