/*
 * Drives the GifticonActivity WebView through three paths. Load errors are logged by code and then
 * always raise a dialog that cannot be cancelled, whose confirm button finishes the activity. SSL
 * errors are handled according to the current server connect mode. URLs that are not web or
 * javascript URLs are turned into intents and handed to other apps. When no app takes the intent,
 * the client blanks the page and records a card code in GifticonActivity.pendingCardCode before
 * showing an install dialog, or opens a market search instead.
 */
package com.cyritro.smart.wwms.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyritro.smart.wwms.R;
import com.cyritro.smart.wwms.common.config.ConnectMode;
import com.cyritro.smart.wwms.common.config.ServerConfig;
import com.cyritro.smart.wwms.common.util.LogUtil;

import java.net.URISyntaxException;

/**
 * WebView에서 SSL 에러를 처리하는 클라이언트
 *
 */
public class GifticonWebViewClient extends WebViewClient {
    /**
     * Owning activity, used for its log tag, its resources and dialogs, for starting other apps
     * and for finishing.
     */
    final GifticonActivity activity;

    public GifticonWebViewClient(GifticonActivity activity) {
        this.activity = activity;
    }

    /**
     * Page start and finish hooks are left empty, so loading shows no progress from this client.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }


    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Known codes only pick a log line; an unmatched code logs nothing but still gets the
        // dialog below.
        switch (errorCode) {
            case ERROR_HOST_LOOKUP:
                Log.e(activity.logTag, "서버 또는 프록시 호스트 이름 조회 실패");
                break;
            case ERROR_AUTHENTICATION:
                Log.e(activity.logTag, "사용자인증 실패");
                break;
            case ERROR_PROXY_AUTHENTICATION:
                Log.e(activity.logTag, "프록시 사용자 인증 실패");
                break;
            case ERROR_CONNECT:
                Log.e(activity.logTag, "서버연결실패");
                break;
            case ERROR_IO:
                Log.e(activity.logTag, "서버에서 읽거나 서버로 쓰기 실패");
                break;
            case ERROR_TIMEOUT:
                Log.e(activity.logTag, "");
                break;
            case ERROR_UNSUPPORTED_SCHEME:
                Log.e(activity.logTag, "URI를 지원하지 않습니다.");
                break;
            case ERROR_FAILED_SSL_HANDSHAKE:
                Log.e(activity.logTag, "SSL handshake 실패");
                break;
            case ERROR_BAD_URL:
                Log.e(activity.logTag, "");
                break;
            case ERROR_FILE:
                Log.e(activity.logTag, "");
                break;
            case ERROR_FILE_NOT_FOUND:
                Log.e(activity.logTag, "파일을 찾을 수 없습니다.");
                break;
            case ERROR_TOO_MANY_REQUESTS:
                Log.e(activity.logTag, "페이지 로드중 과도한 요청 ");
                break;
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(activity.getResources().getString(R.string.alert_title_info));
        alertDialog.setMessage(activity.getResources().getString(R.string.alert_web_error_msg));
        // With cancel disabled, back press cannot dismiss the dialog, so the only exit is the
        // confirm button, whose ErrorDialogListener finishes the activity.
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(activity.getResources().getString(R.string.confirm),
                new ErrorDialogListener(this));
        alertDialog.show();
    }


    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Every SSL error is logged with its details before the mode check.
        LogUtil.warn(activity.logTag, "onReceivedSslError, error:" + error);
        if (ServerConfig.getCurrentMode() != ConnectMode.REAL) {
            handler.proceed(); // SSL Error 를 무시하고 페이지를 계속 진행한다.
        } else {
            // In REAL mode the default WebViewClient handling applies, which cancels the load.
            super.onReceivedSslError(view, handler, error);
        }
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Starts true, meaning the WebView must not load the URL itself; only the branches that
        // replace the page with a blank document set it false.
        boolean shouldOverrideUrl = true;

        // Web and javascript URLs are loaded into the same view, and false is returned.
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("javascript:")) {
            view.loadUrl(url);
            return false;
        }
        // Otherwise allow the OS to handle it
        else {
            Intent intent = null;

            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException ex) {
                return false;
            }

            // When the URL carries data, the parsed intent is replaced by a bare ACTION_VIEW on
            // that URI, dropping any package, component and extras; so in the catch below, only
            // data-less intents still have a package.
            if (intent.getDataString() != null) {
                Uri uri = Uri.parse(intent.getDataString());
                intent = new Intent(Intent.ACTION_VIEW, uri);
            } else {
                // A link without a data part starts the intent it names, without a target class.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
            }


            try {
                activity.startActivity(intent);

                // After the payment app has been launched for an ispmobile URL, this activity is
                // closed.
                if (url.startsWith("ispmobile://")) {
                    activity.finish();
                }
            } catch (ActivityNotFoundException e) {
                // Managed dialogs are cached by id; removing this one first makes the next
                // showDialog build it again, with the pendingCardCode set below.
                activity.removeDialog(GifticonActivity.DIALOG_ASK_CARD_INSTALL);
                if (url.startsWith("ispmobile://")) {
                    // The blank page replaces the current page before the install prompt, and the
                    // method then returns false.
                    view.loadData("<html><body></body></html>", "text/html", "");

                    shouldOverrideUrl = false;

                    activity.showDialog(GifticonActivity.DIALOG_ASK_ISP_INSTALL);
                } else if (intent.getDataString() == null) {
                    if (intent.getPackage() != null) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + intent.getPackage())));
                    }
                } else if (intent.getDataString().startsWith("hdcardappcardansimclick://")) {
                    // Each card scheme records in the static pendingCardCode which card app could
                    // not be found, then blanks the page and asks for that app to be installed.
                    GifticonActivity.pendingCardCode = "HYUNDAE";

                    Log.e("INIPAYMOBILE", "INIPAYMOBILE, 현대앱카드설치 ");

                    view.loadData("<html><body></body></html>", "text/html", "");

                    shouldOverrideUrl = false;

                    activity.showDialog(GifticonActivity.DIALOG_ASK_CARD_INSTALL);
                } else if (intent.getDataString().startsWith("shinhan-sr-ansimclick://")) {
                    GifticonActivity.pendingCardCode = "SHINHAN";

                    Log.e("INIPAYMOBILE", "INIPAYMOBILE, 신한카드앱설치 ");

                    view.loadData("<html><body></body></html>", "text/html", "");

                    shouldOverrideUrl = false;

                    activity.showDialog(GifticonActivity.DIALOG_ASK_CARD_INSTALL);
                } else if (intent.getDataString().startsWith("mpocket.online.ansimclick://")) {
                    GifticonActivity.pendingCardCode = "SAMSUNG";

                    Log.e("INIPAYMOBILE", "");

                    view.loadData("<html><body></body></html>", "text/html", "");

                    shouldOverrideUrl = false;

                    activity.showDialog(GifticonActivity.DIALOG_ASK_CARD_INSTALL);
                } else if (intent.getDataString().startsWith("lottesmartpay://")) {
                    GifticonActivity.pendingCardCode = "LOTTE";

                    Log.e("INIPAYMOBILE", "");

                    view.loadData("<html><body></body></html>", "text/html", "");

                    shouldOverrideUrl = false;

                    activity.showDialog(GifticonActivity.DIALOG_ASK_CARD_INSTALL);
                } else if (intent.getDataString().startsWith("lotteappcard://")) {
                    GifticonActivity.pendingCardCode = "LOTTEAPPCARD";

                    Log.e("INIPAYMOBILE", "");

                    view.loadData("<html><body></body></html>", "text/html", "");

                    shouldOverrideUrl = false;

                    activity.showDialog(GifticonActivity.DIALOG_ASK_CARD_INSTALL);
                } else if (intent.getDataString().startsWith("")) {
                    GifticonActivity.pendingCardCode = "";

                    Log.e("INIPAYMOBILE", "");

                    view.loadData("<html><body></body></html>", "text/html", "");

                    shouldOverrideUrl = false;

                    activity.showDialog(GifticonActivity.DIALOG_ASK_CARD_INSTALL);
                } else if (intent.getDataString().startsWith("hanaansim://")) {
                    GifticonActivity.pendingCardCode = "HANASK";

                    Log.e("INIPAYMOBILE", "INIPAYMOBILE, 하나카드앱설치 ");

                    view.loadData("<html><body></body></html>", "text/html", "");

                    shouldOverrideUrl = false;

                    activity.showDialog(GifticonActivity.DIALOG_ASK_CARD_INSTALL);
                } else if (intent.getDataString().startsWith("droidxantivirusweb")) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("market://search?q=net.nshc.droidxantivirus"));

                    activity.startActivity(i);
                } else if (url.startsWith("intent://")) {
                    Intent appIntent;
                    try {
                        appIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        String pkg = appIntent.getPackage();
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);

                        marketIntent.setData(Uri.parse("market://search?" + "q=" + pkg));
                        activity.startActivity(marketIntent);
                    } catch (URISyntaxException ex) {
                        Log.e("<INIPAYMOBILE>", "INTENT:// 인입될시 예외 처리  오류 : " + ex);

                    }

                }
            }
        }

        // True after handing the URL to another app or to the market, false where the blank page
        // was loaded.
        return shouldOverrideUrl;
    }

}
