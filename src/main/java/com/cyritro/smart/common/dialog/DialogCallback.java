/*
 * Single-method callback that AlertDialogHelper's click listeners call with an int button code
 * when a button is pressed.
 */
package com.cyritro.smart.common.dialog;

/**
 * Receives the button a dialog of {@link AlertDialogHelper} was closed with:
 * DialogInterface.BUTTON_POSITIVE (-1) / BUTTON_NEGATIVE (-2), or 1 / 2 for the numbered form.
 */
public interface DialogCallback {
	void onButtonClick(int which);
}
