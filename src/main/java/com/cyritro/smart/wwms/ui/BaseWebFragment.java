/*
 * Base for WebView screens: setupWebView configures the view and wires a BaseWebViewClient, a
 * BaseWebChromeClient, a touch listener and the analytics bridge back to this fragment. Page
 * start, finish and error then arrive here, set the loading and loadError flags read by
 * isLoadingCompleted, and are passed to an optional WebPageListener as states 0, 1 and 2. The
 * protected helpers answer page requests given as JSON with ACTION_PARAM, ACTION_URL and
 * ACTION_CALLBACK_FUNC fields, replying through callJavascript. setupWebView must run before any
 * method that touches webView.
 */
package com.cyritro.smart.wwms.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cyritro.smart.wwms.common.network.TransactionRequester;
import com.cyritro.smart.wwms.common.config.ConnectMode;
import com.cyritro.smart.wwms.common.config.ServerConfig;
import com.cyritro.smart.wwms.common.session.SessionManager;
import com.cyritro.smart.wwms.common.data.ConfigPrefs;
import com.cyritro.smart.wwms.common.util.CommonUtil;
import com.cyritro.smart.wwms.common.util.LogUtil;
import com.cyritro.smart.wwms.common.util.PageStack;
import com.cyritro.smart.common.dialog.AlertDialogHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseWebFragment extends BaseFragment {

    private BroadcastReceiver smsReceiver;
    /**
     * Set by onPageLoadError and cleared only by loadUrl, not by postData, callJavascript or
     * navigation started inside the page.
     */
    protected boolean loadError;
    protected boolean loading;
    private long loadStartTime;
    protected WebPageListener pageListener;
    protected PageStack pageStack;
    protected WebView webView;

    public String getCurrentUrl() {
        String url = webView.getUrl();
        int pos = url.indexOf("#");
        return (pos != -1) ? url.substring(0, pos) : url;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setupWebView(WebView webView) {
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollbarOverlay(true);

        // Clearing the cache and remembered SSL decisions gives each newly set up view a fresh
        // start.
        webView.clearSslPreferences();
        webView.clearCache(true);
        webView.addJavascriptInterface(new AnalyticsJsBridge(this), "igawJs");

        // Remote debugging of page contents is turned on only in TEST mode and only where the
        // KitKat API exists.
        if (ServerConfig.getCurrentMode() == ConnectMode.TEST) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // make all pages debuggable.
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setSaveFormData(false);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Fixed at 100 percent so the system font size setting does not rescale page text.
            webSettings.setTextZoom(100);
        }

        // Deprecated
        webSettings.setSavePassword(false);
        // The user agent is built by TransactionRequester from the WebView's default string.
        webSettings.setUserAgentString(TransactionRequester.buildUserAgent(context, webSettings.getUserAgentString()));
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        webView.setWebViewClient(new BaseWebViewClient(this));
        webView.setWebChromeClient(new BaseWebChromeClient(this));

        webView.setOnTouchListener(new WebViewTouchListener(this));

        // Stored last, so the webView-based methods work only after setup has finished.
        this.webView = webView;
    }

    public void onPageLoadError(WebView view, int errorCode, String description, String failingUrl) {
        LogUtil.info(logTag, "onReceivedError, errorCode:" + errorCode + ", description:" + description + ", fallingUrl:" + failingUrl);
        loadError = true;
        if (pageListener != null) {
            pageListener.onPageStateChanged(this, 2);
        }
    }

    public void onPageLoadFinished(WebView view, String url) {
        LogUtil.debug(logTag, "onPageFinished, elapsed time=" + (System.currentTimeMillis() - loadStartTime));
        // Cleared even after an error, so isLoadingCompleted relies on loadError to reject a
        // failed page.
        loading = false;
        if (pageListener != null) {
            pageListener.onPageStateChanged(this, 1);
        }
    }

    public void onPageLoadStarted(WebView view, String url, Bitmap favicon) {
        loadStartTime = System.currentTimeMillis();
        loading = true;
        if (pageListener != null) {
            pageListener.onPageStateChanged(this, 0);
        }

        // Every page start counts as user activity for the login session.
        refreshSessionTime(null);
    }

    public void setPageListener(WebPageListener listener) {
        this.pageListener = listener;
    }

    public void loadUrl(String url) {
        LogUtil.debug(logTag, "loadUrl, url=" + url);
        webView.loadUrl(url);
        // Reset so that an earlier failure does not make isLoadingCompleted report false for this
        // new load.
        loadError = false;
    }

    /**
     * Launches the app when it is installed; otherwise asks the user, and MarketRedirectCallback
     * opens the store page if they confirm.
     */
    public void launchOrInstallApp(String appName, String packageName, String confirmMessage) {

        if (CommonUtil.isAppInstalled(activity, packageName)) {
            CommonUtil.launchAppWithUri(activity, packageName, appName);
        }
        else {
            AlertDialogHelper.showConfirm(activity, confirmMessage, new MarketRedirectCallback(this, packageName));
        }
    }

    /**
     * Builds a form-encoded body from every key of paramJson and posts it; {"a":"1 2","b":"x"}
     * becomes "a=1+2&b=x", with key order following the JSON iterator. An empty object or a JSON
     * or encoding failure leaves params empty or null, and the URL is then loaded with a plain
     * GET.
     */
    public void loadUrlWithParams(String url, JSONObject paramJson) {
        StringBuilder bufferedParams;
        String params = null;
        bufferedParams = new StringBuilder();

        String key = "";
        Iterator<String> it = paramJson.keys();

        try {
            while (it.hasNext()) {
                key = it.next();
                bufferedParams.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(paramJson.getString(key), "UTF-8"));

                // The ampersand goes in only when another key follows, so the body never ends with
                // a separator.
                if (it.hasNext()) {
                    bufferedParams.append("&");
                }
            }
            params = bufferedParams.toString();
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
            params = null;
        }

        if (TextUtils.isEmpty(params)) {
            loadUrl(url);
        }
        else {
            postData(url, EncodingUtils.getBytes(params, "UTF-8"));
        }
    }

    public void postData(String url, byte[] params) {
        LogUtil.debug(logTag, "postUrl, url=" + url);
        webView.postUrl(url, params);
    }

    /**
     * Acts only when logged in; it stamps elapsedRealtime, which clock changes do not affect, and
     * the broadcast reaches only receivers holding the named permission, such as NoOpReceiver,
     * which restarts the idle timer.
     */
    protected void refreshSessionTime(JSONObject jo) {
        if (SessionManager.getInstance().isLoggedIn()) {
            SessionManager.getInstance().setLastActionTime(SystemClock.elapsedRealtime());
            context.sendBroadcast(new Intent("action_session_time_updated"), "com.cyritro.smart.mwib.permission.INNER_MESSAGE");
        }
    }

    /**
     * True when at least one activity can VIEW the given MIME type; reportPdfViewerInstalled asks
     * about application/pdf.
     */
    protected boolean isIntentHandlerAvailable(Context context, String mimeType) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType(mimeType);
        return pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public void callJavascript(String scriptFunc) {
        LogUtil.debug(logTag, "callJavascript, url=javascript:" + scriptFunc + ";");
        // Runs script by loading a javascript: URL, so "jsNextSMS('1234')" becomes
        // "javascript:jsNextSMS('1234');"; this goes to the WebView directly and leaves loadError
        // untouched.
        webView.loadUrl("javascript:" + scriptFunc + ";");
    }

    /**
     * Expects {"ACTION_PARAM":{"KEY":...,"VALUE":...}}; a missing field throws JSONException to
     * the caller.
     */
    protected void saveActionValue(JSONObject jsonRequest) throws JSONException {
        JSONObject paramObj = jsonRequest.getJSONObject("ACTION_PARAM");
        String key = paramObj.getString("KEY");
        String value = paramObj.getString("VALUE");
        ConfigPrefs.saveValue(context, key, value);
    }

    /**
     * Always returns true, so the WebView never navigates on its own: tel: links are dropped,
     * telwb: links open the dialer with "telwb:" swapped for "tel:", and everything else loads in
     * this same view.
     */
    public boolean handleUrlOverride(WebView view, String url) {

        if (url.startsWith("tel:")){
            // Telephone 인 경우 nothing todo.
        }
        else if(url.startsWith("telwb:")) {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url.replaceAll("telwb:", "tel:"))));
        }
        else {
            webView.loadUrl(url);
        }

        return true;
    }

    protected void returnStoredValue(JSONObject jsonRequest) throws JSONException {
        JSONObject paramObj = jsonRequest.getJSONObject("ACTION_PARAM");
        String callback = jsonRequest.getString("ACTION_CALLBACK_FUNC");
        String key = paramObj.getString("KEY");
        // JSONObject.quote turns the stored value into a JavaScript string literal, with quotes
        // and escapes, before it is passed to the callback.
        callJavascript(callback + "(" + JSONObject.quote(String.valueOf(ConfigPrefs.getConfigValue(context, key))) + ")");
    }

    public String extractWithyouParam(String url) {
        String result = null;

        int pos = url.indexOf("#");
        if (pos != -1) {
            url = url.substring(0, pos);
        }

        final String param = "withyou=";
        int idxStart = url.indexOf(param);
        if (idxStart != -1) {
            idxStart += param.length();
            int idxEnd = url.indexOf("&", idxStart);
            if (idxEnd == -1) {
                idxEnd = url.length();
            }

            result = url.substring(idxStart, idxEnd);
        }
        return result;
    }

    /**
     * Empty hook called by BaseWebChromeClient for every page title; subclasses override it.
     */
    public void onTitleReceived(WebView view, String title) {
    }

    protected void sendAccountInfo(JSONObject jsonRequest) throws JSONException {
        String callback = jsonRequest.getString("ACTION_CALLBACK_FUNC");
        JSONObject jsonAccount = new JSONObject();
        String isSetPinNo = "N";

        // A PIN counts as set unless the stored date is empty or "N"; savePinRegistrationTime
        // stores an empty string when the page sends "N".
        if ("".equals(ConfigPrefs.getKeyPinNumberDate(context)) || "N".equals(ConfigPrefs.getKeyPinNumberDate(context))) {
            isSetPinNo = "N";
        }
        else {
            isSetPinNo = "Y";
        }
        jsonAccount.put("GMAIL_ACCOUNT", CommonUtil.getGoogleAccount(context));
        jsonAccount.put("PIN_YN", isSetPinNo);
        jsonAccount.put("CERT_YN", "N");
        jsonAccount.put("AND_HP", activity.getPhoneNumber(context));

        // The account JSON is passed as a quoted string, so the page receives text to parse, not
        // an object.
        callJavascript(callback + "(" + JSONObject.quote(jsonAccount.toString()) + ")");
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    public boolean isLoading() {
        return loading;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        smsReceiver = new AuthSmsReceiver(this);
        // Registered on the activity with this fragment's lifetime, so onDestroy must unregister
        // it.
        activity.registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
        pageStack = PageStack.getInstance();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        if (smsReceiver != null) {
            activity.unregisterReceiver(smsReceiver);
        }
    }

    protected void savePinRegistrationTime(JSONObject jsonRequest) throws JSONException {
        JSONObject paramObj = jsonRequest.getJSONObject("ACTION_PARAM");
        String pinRegTime = paramObj.getString("PIN_RGS_DTIME");
        // "N" from the page means no PIN, and it is stored as an empty string so sendAccountInfo
        // reports "N".
        if ("N".equals(pinRegTime)) {
            ConfigPrefs.setKeyPinNumberDate(context, "");
        }
        else {
            ConfigPrefs.setKeyPinNumberDate(context, pinRegTime);
        }
    }

    public boolean isLoadingCompleted() {
        LogUtil.debug(logTag, "isLoadingCompleted, mIsLoading=" + loading + ", mIsReceivedError=" + loadError
                + ", url=" + webView.getUrl());
        // True only when no load is in progress, no error has occurred since the last loadUrl, and
        // the view has a URL.
        boolean result = !loading && !loadError && (webView.getUrl() != null);
        LogUtil.debug(logTag, "******isLoadingCompleted[" + result +"]");
        return result;
    }

    protected void openExternalUrl(JSONObject jsonRequest) throws JSONException {
        Uri uri = Uri.parse(jsonRequest.getString("ACTION_URL"));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        startActivity(intent);
    }

    protected void reportPdfViewerInstalled(JSONObject jsonRequest) throws JSONException {
        String callback = jsonRequest.getString("ACTION_CALLBACK_FUNC");

        boolean bInstalled = isIntentHandlerAvailable(context, "application/pdf");
        JSONObject jsonResponse = new JSONObject();
        jsonResponse.put("IS_INSTALLED", (bInstalled ? "Y" : "N"));

        // Here the JSON is wrapped in single quotes rather than JSONObject.quote; it holds only
        // IS_INSTALLED set to "Y" or "N".
        callJavascript(callback + "('" + jsonResponse.toString() + "')");
    }

    public void openMarket(String packageName) {
        // A market: URI opens the store listing for the package named in the id parameter.
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(i);
    }
}
