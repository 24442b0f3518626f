/*
 * Converts dp to pixels and finds a child's top offset inside one of its ancestor views.
 */
package com.cyritro.smart.common.util;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;

/** View measurements. */
public final class ViewUtils {

	private ViewUtils() {
	}

	/** The child's top in the parent's coordinates, summed over the views between them. */
	public static int getOffsetInParent(View parent, View child) {
		int top = 0;
		View view = child;
		// The walk stops at parent or at the top of the hierarchy; if parent is not an ancestor,
		// the result is the child's offset from its root. Example: a child at top 10 in a group at
		// top 30 inside parent gives 40.
		while (view != null && view != parent) {
			top += view.getTop();
			ViewParent next = view.getParent();
			view = next instanceof View ? (View) next : null;
		}
		return top;
	}

	public static int dpToPx(Context context, int dp) {
		// Rounded to the nearest pixel: 3 dp at density 1.5 is 4.5, which rounds to 5.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
