package com.drarivio;

/**
 * Hands the loading dialog's dismiss to the caller's OnLoadingDialogDismiss.
 */
class LoadingDismissAdapter implements OnDialogDismiss {
	private final OnLoadingDialogDismiss onDismiss;

	LoadingDismissAdapter(OnLoadingDialogDismiss onDismiss) {
		this.onDismiss = onDismiss;
	}

	@Override
	public void onDismiss() {
		if (onDismiss != null)
			onDismiss.onDismiss();
	}
}
