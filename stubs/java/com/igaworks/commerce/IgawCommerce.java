// Stand-in for the IGAWorks Commerce SDK (served by no registry): calls are reported to the log under the
// tag "AdService" for the ad-service recorder (stubs.server).
package com.igaworks.commerce;

import android.content.Context;
import android.util.Log;

public class IgawCommerce {

	public static void purchase(Context context, String purchaseData) {
		Log.i("AdService", "IgawCommerce.purchase " + purchaseData);
	}
}
