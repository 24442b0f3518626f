/*
 * Drives page loading in PopupWebActivity. Each load start shows the loading indicator and calls
 * appShowLoadingCallback(), and each finish hides it and calls appHideLoadingCallback(). Clicked
 * links never navigate on their own: iwebaction: URLs go to handleWebAction and all others load in
 * the same view. A load error shows an alert whose button closes the popup.
 */
package com.cyritro.smart.wwms.ui;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyritro.smart.common.dialog.AlertDialogHelper;
import com.cyritro.smart.wwms.R;
import com.cyritro.smart.wwms.common.config.ConnectMode;
import com.cyritro.smart.wwms.common.config.ServerConfig;
import com.cyritro.smart.wwms.common.util.LogUtil;

class PopupWebViewClient extends WebViewClient {

        final PopupWebActivity activity;

        PopupWebViewClient(PopupWebActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtil.debug(activity.TAG, "onPageFinished, url=" + url);
            activity.hideLoading();
            activity.callJavascript("appHideLoadingCallback()");
            // A title already set on the activity takes priority; only without one is the page's
            // document title shown.
            if (activity.title == null) {
                activity.navigationBar.setTitle(view.getTitle());
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtil.debug(activity.TAG, "onPageStarted, url=" + url);
            // Reaching ServerConfig.wooriMbrUrl stops the load and returns home. A URL containing
            // BRSCT0015 is passed to openUrl, which sends it to MainActivity instead of the popup.
            if (ServerConfig.wooriMbrUrl.equals(url)) {
                activity.goHome();
                view.stopLoading();
            }
            else if (url.indexOf("BRSCT0015") > -1) {
                activity.openUrl(url);
                view.stopLoading();
            }
            else {
                activity.showLoading();
                activity.callJavascript("appShowLoadingCallback()");
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            AlertDialogHelper.showAlert(activity.context, R.string.alert_web_error_msg, new PopupErrorDialogCallback(this));
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            LogUtil.warn(activity.TAG, "onReceivedSslError, error:" + error);
            // Certificate errors are passed over in every mode except REAL. In REAL the default
            // handling applies, which cancels the load.
            if (ServerConfig.getCurrentMode() != ConnectMode.REAL) {
                handler.proceed();
            }
            else
                super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.debug(activity.TAG, "shouldOverrideUrlLoading, url=" + url);
            if (url.startsWith("iwebaction:")) {
                activity.handleWebAction(url.substring("iwebaction:".length()));
            }
            else {
                activity.loadUrl(url);
            }
            // Returning true for every URL means the WebView never navigates by itself; all loads
            // go through this method.
            return true;
        }
    }
