/*
 * OK shows only the positive button, and OK_CANCEL adds the negative one; AlertDialogHelper.show
 * checks for OK_CANCEL alone.
 */
package com.cyritro.smart.common.dialog;

/** Which buttons a dialog of {@link AlertDialogHelper} shows. */
public enum ButtonType {
	OK, OK_CANCEL
}
