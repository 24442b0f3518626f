/*
 * Builds non-cancelable AlertDialogs from an optional title, a message and one or two buttons, and
 * routes the clicked button to a DialogCallback. The static showAlert and showConfirm forms
 * resolve string ids and use a throwaway helper, so they always show the default confirm and
 * cancel texts. A kept instance can carry per-button texts from setButtonText, which only
 * show(title, message, type, callback) reads. showWithButtons wires its own listeners, which
 * report a fixed number instead of the platform's which value.
 */
package com.cyritro.smart.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;

import com.cyritro.smart.wwms.R;

/**
 * Alert and confirm dialogs. Every dialog is not cancelable, so its callback always runs:
 * OK gives DialogInterface.BUTTON_POSITIVE (-1), cancel BUTTON_NEGATIVE (-2); the numbered form
 * of {@link #showWithButtons} gives 1 or 2.
 */
public class AlertDialogHelper {
	private final Context context;
	/**
	 * Custom texts keyed by the platform button code (-1 or -2); text() falls back to the default
	 * string resource when a key is absent.
	 */
	private final SparseArray<CharSequence> buttonTexts = new SparseArray<CharSequence>();

	public AlertDialogHelper(Context context) {
		this.context = context;
	}

	public static AlertDialog showAlert(Context context, int messageId) {
		return showAlert(context, context.getString(messageId), null);
	}

	public static AlertDialog showAlert(Context context, String message) {
		return showAlert(context, message, null);
	}

	public static AlertDialog showAlert(Context context, int messageId, DialogCallback callback) {
		return showAlert(context, context.getString(messageId), callback);
	}

	public static AlertDialog showAlert(Context context, String message, DialogCallback callback) {
		return new AlertDialogHelper(context).show(null, message, ButtonType.OK, callback);
	}

	public static AlertDialog showConfirm(Context context, int messageId, DialogCallback callback) {
		return showConfirm(context, context.getString(messageId), callback);
	}

	public static AlertDialog showConfirm(Context context, String message, DialogCallback callback) {
		return new AlertDialogHelper(context).show(null, message, ButtonType.OK_CANCEL, callback);
	}

	/** Replaces the text of DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE. */
	public void setButtonText(int which, int textId) {
		// A later call for the same which replaces the earlier text; the string is resolved now
		// with this helper's context, not when the dialog is shown.
		buttonTexts.put(which, context.getString(textId));
	}

	public AlertDialog show(String message, DialogCallback callback) {
		return show(null, message, ButtonType.OK, callback);
	}

	public AlertDialog show(int titleId, int messageId, DialogCallback callback) {
		return show(context.getString(titleId), context.getString(messageId), ButtonType.OK, callback);
	}

	public AlertDialog show(int messageId, ButtonType type, DialogCallback callback) {
		return show(null, context.getString(messageId), type, callback);
	}

	public AlertDialog show(String title, String message, int buttonCount, DialogCallback callback) {
		return showWithButtons(title, message, buttonCount, null, callback);
	}

	/** One or two buttons; the callback gets 1 (OK) or 2 (the button named secondText). */
	public AlertDialog showWithButtons(String title, String message, int buttonCount, String secondText,
			final DialogCallback callback) {
		AlertDialog.Builder builder = builder(title, message);
		// The positive button always shows R.string.confirm on this path; texts set with
		// setButtonText are not consulted here.
		builder.setPositiveButton(R.string.confirm, numbered(1, callback));
		// A buttonCount below 2 (0, 1 or negative) gives only the positive button; 2 or more gives
		// exactly two.
		if (buttonCount > 1) {
			// A null secondText falls back to R.string.cancel.
			builder.setNegativeButton(secondText != null ? secondText : context.getString(R.string.cancel),
					numbered(2, callback));
		}
		return builder.show();
	}

	public AlertDialog show(String title, String message, ButtonType type, final DialogCallback callback) {
		AlertDialog.Builder builder = builder(title, message);
		// One listener serves both buttons and passes the platform's which through, so the
		// callback sees -1 for positive and -2 for negative; with a null callback the click only
		// closes the dialog.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (callback != null) {
					callback.onButtonClick(which);
				}
			}
		};
		builder.setPositiveButton(text(DialogInterface.BUTTON_POSITIVE, R.string.confirm), listener);
		if (type == ButtonType.OK_CANCEL) {
			builder.setNegativeButton(text(DialogInterface.BUTTON_NEGATIVE, R.string.cancel), listener);
		}
		return builder.show();
	}

	private AlertDialog.Builder builder(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}
		// setCancelable(false) turns off dismissal by the back key and by touching outside, so the
		// user can close the dialog only through a button.
		return builder.setMessage(message).setCancelable(false);
	}

	private CharSequence text(int which, int defaultId) {
		CharSequence text = buttonTexts.get(which);
		return text != null ? text : context.getString(defaultId);
	}

	/**
	 * The fixed number replaces the platform code: for example, the negative button reports 2
	 * instead of -2, and the positive button reports 1 instead of -1.
	 */
	private static DialogInterface.OnClickListener numbered(final int number, final DialogCallback callback) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (callback != null) {
					callback.onButtonClick(number);
				}
			}
		};
	}
}
