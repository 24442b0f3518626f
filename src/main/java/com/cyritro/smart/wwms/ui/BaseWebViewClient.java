/*
 * Routes WebView navigation events to the BaseWebFragment: page start, finish and error go to its
 * load hooks, intent links become activity launches, and every other URL goes to
 * handleUrlOverride.
 */
package com.cyritro.smart.wwms.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyritro.smart.wwms.common.config.ConnectMode;
import com.cyritro.smart.wwms.common.config.ServerConfig;
import com.cyritro.smart.wwms.common.util.LogUtil;

import java.net.URISyntaxException;

public class BaseWebViewClient extends WebViewClient {

    final BaseWebFragment fragment;

    public BaseWebViewClient(BaseWebFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onPageFinished(WebView view, String url) {
        fragment.onPageLoadFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        fragment.onPageLoadStarted(view, url, favicon);
    }

    @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        fragment.onPageLoadError(view, errorCode, description, failingUrl);
    }

    @Override public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        LogUtil.warn(fragment.logTag, "onReceivedSslError, error:" + error);

        if (ServerConfig.getCurrentMode() != ConnectMode.REAL) {
            handler.proceed();
        } else {
            super.onReceivedSslError(view, handler, error);
        }
    }

    @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("intent")) {
            boolean retValue = true;
            Intent intent = null;
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                Uri uri = intent.getData();
                // A link without a data part starts the intent it names, made safe below.
                Intent viewIntent = uri == null ? intent : new Intent(Intent.ACTION_VIEW, uri).putExtra("key", uri.getQueryParameter("key"));
                // BROWSABLE limits the target to activities that accept links from a browser, and
                // clearing component and selector makes the system choose the target from action,
                // data and categories alone.
                viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                viewIntent.setComponent(null);
                viewIntent.setSelector(null);
                fragment.startActivity(viewIntent);
            } catch (URISyntaxException e) {
                retValue = false;
            } catch (ActivityNotFoundException e) {
                // If nothing can handle the link, the store page of the package named in the link
                // is opened; with no intent or no package, false lets the WebView load the URL
                // itself.
                if (intent == null) {
                    retValue = false;
                } else {
                    String packageName = intent.getPackage();
                    if (packageName != null) {
                        fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                    } else {
                        retValue = false;
                    }
                }
            }
            return retValue;
        }

        return fragment.handleUrlOverride(view, url);
    }
}
