/*
 * An interface for a closed dialog; LoadingDismissAdapter implements it.
 */
package com.drarivio;

interface OnDialogDismiss {
	void onDismiss();
}
