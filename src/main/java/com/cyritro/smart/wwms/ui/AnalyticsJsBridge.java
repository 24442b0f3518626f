/*
 * Exposes analytics calls to page JavaScript under the name registered in
 * BaseWebFragment.setupWebView, forwarding each call straight to the IgawAdbrix, IgawCommerce or
 * IgawCommon static methods. Overloads let a script pass an optional price, and only callPurchase
 * uses the fragment, for its context.
 */
package com.cyritro.smart.wwms.ui;

import android.webkit.JavascriptInterface;

import com.igaworks.IgawCommon;
import com.igaworks.adbrix.IgawAdbrix;
import com.igaworks.commerce.IgawCommerce;

class AnalyticsJsBridge {
    final BaseWebFragment fragment;

    AnalyticsJsBridge(BaseWebFragment webFragment) {
        this.fragment = webFragment;
    }

    @JavascriptInterface
    public void callFirstTimeExperience(String buyInfo) {
        IgawAdbrix.firstTimeExperience(buyInfo);
    }

    @JavascriptInterface
    public void callFirstTimeExperience(String buyInfo, String price) {
        IgawAdbrix.firstTimeExperience(buyInfo, price);
    }

    @JavascriptInterface
    public void callPurchase(String buyInfo) {
        IgawCommerce.purchase(fragment.context, buyInfo);
    }

    @JavascriptInterface
    public void callRetention(String buyinfo) {
        IgawAdbrix.retention(buyinfo);
    }

    @JavascriptInterface
    public void callRetention(String buyInfo, String price) {
        IgawAdbrix.retention(buyInfo, price);
    }

    @JavascriptInterface
    public void callSetAge(String age) {
        // Integer.valueOf throws NumberFormatException on a null or non-numeric string, and
        // nothing here catches it.
        IgawCommon.setAge(Integer.valueOf(age));
    }

    @JavascriptInterface
    public void callSetGender(String gender) {
        // Only "1" and "2" reach setGender; any other number, for example "0", is ignored, while
        // non-numeric text throws as in callSetAge.
        switch (Integer.valueOf(gender)) {
            case 1:
                IgawCommon.setGender(1);
                break;
            case 2:
                IgawCommon.setGender(2);
                break;
        }
    }
}
