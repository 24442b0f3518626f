// Stand-in for the IGAWorks AdPOPcorn offerwall (served by no registry): the offerwall is a plain dialog
// with the title the app set; closing it calls the listener's OnClosedOfferWallPage. Calls are reported to
// the log under the tag "AdService" for the ad-service recorder (stubs.server).
package com.igaworks.adpopcorn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener;
import com.igaworks.adpopcorn.style.ApStyleManager;

public class IgawAdpopcorn {
	static IAdPOPcornEventListener listener;

	public static void setEventListener(Context context, IAdPOPcornEventListener eventListener) {
		listener = eventListener;
	}

	public static void openOfferWall(Activity activity) {
		Log.i("AdService", "IgawAdpopcorn.openOfferWall");
		new AlertDialog.Builder(activity).setTitle(ApStyleManager.offerwallTitle)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						if (listener != null)
							listener.OnClosedOfferWallPage();
					}
				}).setPositiveButton(android.R.string.ok, null).show();
	}
}
