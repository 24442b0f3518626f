/*
 * Shared base for the app's screens that routes every navigation request through MainActivity.
 * When the running class is MainActivity, URLs, POST bodies and home requests go straight to its
 * methods. Otherwise MainActivity is restarted with CLEAR_TOP and SINGLE_TOP plus extras saying
 * what to do. JSONObject parameters become URL-encoded form bodies, native pages go through
 * NativePageLauncher, and back presses walk the shared PageStack. The lifecycle keeps shared state
 * in step: onSaveInstanceState writes the start-up JSON that onCreate restores, and onResume
 * starts the idle timer and registers a receiver that onPause cancels and unregisters.
 */
package com.cyritro.smart.wwms.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cyritro.smart.common.base.CommonActivity;
import com.cyritro.smart.wwms.common.config.ServerConfig;
import com.cyritro.smart.wwms.common.session.SessionManager;
import com.cyritro.smart.wwms.common.data.AppConfig;
import com.cyritro.smart.wwms.common.data.PageInfo;
import com.cyritro.smart.wwms.common.util.AutoLogoutManager;
import com.cyritro.smart.wwms.common.util.LogUtil;
import com.cyritro.smart.wwms.common.util.NativePageLauncher;
import com.cyritro.smart.wwms.common.util.PageStack;
import com.cyritro.smart.wwms.ui.login.PINConfirm;
import com.cyritro.smart.wwms.ui.login.PINLogin;
import com.cyritro.smart.wwms.ui.login.PINSetting;
import com.cyritro.smart.wwms.ui.transkey.CustomTransKeyActivity;
import com.cyritro.smart.wwms.ui.transkey.SecurityCardTransKeyActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends CommonActivity {

    /**
     * Singleton fetched in onCreate, so every screen built on this class sees the same history;
     * openPage and onBackPressed depend on onCreate having run.
     */
    protected PageStack pageStack;

    /**
     * Started in onResume only while logged in, and cancelled in onPause.
     */
    AutoLogoutManager idleTimer;
    /**
     * Registered with a sender permission in onResume and unregistered in onPause, so it listens
     * only between those two calls.
     */
    private BroadcastReceiver receiver;

    private static final Set<Class<? extends BaseActivity>> popupActivities =
            new HashSet<Class<? extends BaseActivity>>();

    static {
        popupActivities.add(PopupWebActivity.class);
        popupActivities.add(CustomTransKeyActivity.class);
        popupActivities.add(SecurityCardTransKeyActivity.class);
    }

    /**
     * Traced example: "+82 10-1234-5678" loses its separators to become "+821012345678", then
     * "01012345678". Note that replace rewrites every "+82" in the string, not only a leading one.
     */
    public String getPhoneNumber(Context context){
        TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String phone = tMgr.getLine1Number();

        //문자열이 없을 경우 '' 로 처리한다.
        if(phone == null){
            phone = "";
        }

        phone = PhoneNumberUtils.stripSeparators( phone);

        //+82를 0으로 변환한다.
        phone = phone.replace("+82", "0");

        return phone;
    }

    /**
     * Outside MainActivity, the flags bring an existing MainActivity to the top and clear the
     * screens above it. It receives the URL through extra_go_web and extra_url; inside
     * MainActivity the page opens in place.
     */
    public void openUrl(String url) {
        if (getClass() != MainActivity.class) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("extra_go_web", true);
            intent.putExtra("extra_url", url);
            activity.startActivity(intent);
        }
        else {
            MainActivity mainActivity = (MainActivity)this;
            mainActivity.openWebPage(url);
        }
    }



    /**
     * Each key and value is URL-encoded as UTF-8 and joined with "&", so {"a":"1 2","b":"x"} gives
     * "a=1+2&b=x", in the JSONObject's key order. A null or empty object falls back to openUrl;
     * otherwise the bytes are posted. The URL is used exactly as passed, with no server prefix.
     */
    public void openUrlWithParams(String url, JSONObject param) {
        String postData = null;
        if (param != null) {
            StringBuilder sb = new StringBuilder();
            Iterator<String> it = param.keys();
            try {
                while (it.hasNext()) {
                    String key = it.next();
                    sb.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(param.getString(key), "UTF-8"));
                    if (it.hasNext()) sb.append("&");
                }
            } catch (JSONException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            postData = sb.toString();
        }
        if (TextUtils.isEmpty(postData)) {
            openUrl(url);
        }
        else {
            openUrlWithPostData(url, EncodingUtils.getBytes(postData, "UTF-8"));
        }
    }

    /**
     * The path is appended to ServerConfig.baseUrl. hideClose only adds
     * extra_web_popup_show_close=false; without it the popup keeps its default.
     */
    protected void openPopup(String url, boolean hideClose) {
        Intent i = new Intent(context, PopupWebActivity.class);
        i.putExtra("extra_url", ServerConfig.baseUrl + url);
        if (hideClose) {
            i.putExtra("extra_web_popup_show_close", false);
        }
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * Same routing as openUrl, except that a restarted MainActivity also gets the raw body in
     * extra_post_data.
     */
    public void openUrlWithPostData(String url, byte[] postData) {
        if (getClass() != MainActivity.class) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("extra_go_web", true);
            intent.putExtra("extra_url", url);
            intent.putExtra("extra_post_data", postData);
            activity.startActivity(intent);
        }
        else {
            MainActivity mainActivity = (MainActivity)this;
            mainActivity.openWebPageWithPost(url, postData);
        }
    }

    /**
     * Unlike openUrlWithParams, this prefixes ServerConfig.baseUrl. It re-encodes query values and
     * posts only when exactly one JSON object is given.
     */
    public void openUrlWithJsonQuery(String url, JSONObject... param) {
        final String prefix = ServerConfig.baseUrl;
        String sendUrl = prefix + url;

        //결과 인코딩 처리
        int index = sendUrl.indexOf("?") ; //query start position
        // Needs a '?' after position 0 with something after it. Names are kept as they are and
        // values are URL-encoded, split on the first '=' only. Parts without '=' are dropped, so
        // "list.do?q=a b&flag" becomes "list.do?q=a+b". The query is rebuilt only if at least one
        // pair survives.
        if(index > 0 && sendUrl.length() > index+1) {
            String sendParam = sendUrl.substring(index + 1);
            try {
                String[] requestParams = sendParam.split("\\&");
                StringBuilder sendBuff = new StringBuilder();
                for(int i = 0; i < requestParams.length; i++ ){
                    String[] splitParams = requestParams[i].split("\\=", 2);
                    if(splitParams.length == 2){
                        if(sendBuff.length() > 0){
                            sendBuff.append("&");
                        }
                        sendBuff.append(splitParams[0])
                                .append("=")
                                .append(URLEncoder.encode(splitParams[1], "UTF-8"));
                    }
                }

                if(sendBuff.length() > 0){
                    sendUrl = sendUrl.substring(0, index+1) + sendBuff; //재생성
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }//결과 인코딩 처리 end

        String postData = null;
        // With no objects or several, no body is built. If encoding fails, postData stays null and
        // the URL opens without POST.
        if (param.length == 1) {
            StringBuilder sb = new StringBuilder();
            Iterator<String> it = param[0].keys();
            try {
                while (it.hasNext()) {
                    String key = it.next();
                    sb.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(param[0].getString(key), "UTF-8"));
                    if (it.hasNext()) sb.append("&");
                }
                postData = sb.toString();
            } catch (JSONException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(postData)) {
            openUrl(sendUrl);
        } else {
            openUrlWithPostData(sendUrl, EncodingUtils.getBytes(postData, "UTF-8"));
        }
    }

    /**
     * Login parameters travel as a JSON string in extra_login_json_param, and the extra is left
     * unset when param is null. openPinLogin and openPinConfirm follow the same rule.
     */
    public void openPinSetting(JSONObject param) {
        Intent intent = new Intent(context, PINSetting.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (param != null) {
            intent.putExtra("extra_login_json_param", param.toString());
        }
        startActivity(intent);
    }

    /**
     * The JavaScript callback name goes in extra_login_callback. The result returns under request
     * code 2000, the same code openPinConfirm uses.
     */
    public void openPinLogin(JSONObject param, String jsFunc) {
        Intent intent = new Intent(context, PINLogin.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (param != null) {
            intent.putExtra("extra_login_json_param", param.toString());
        }
        intent.putExtra("extra_login_callback", jsFunc);
        startActivityForResult(intent, 2000);
    }

    /**
     * Inside MainActivity the session is cleared and the activity finished. Elsewhere,
     * MainActivity is restarted with extra_finish_app and is left to act on it.
     */
    public void finishApp() {
        if (getClass() == MainActivity.class) {
            SessionManager.clearSession();
            finish();
        }
        else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("extra_finish_app", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    /**
     * An enabled entry starts its native screen and dumps the stack under "goPage". A disabled
     * entry with an actionUrl loads that server path; any other entry is ignored.
     */
    public void openPage(JSONObject param) {
        PageInfo pageInfo = new PageInfo(param);
        if (pageInfo.isEnabled()) {
            NativePageLauncher.startNativePage(context, pageInfo);
            pageStack.dump("goPage");
        }
        else if (pageInfo.isDisabled() && !TextUtils.isEmpty(pageInfo.actionUrl)) {
            openUrl(ServerConfig.baseUrl + pageInfo.actionUrl);
        }
    }

    public void openPinConfirm(JSONObject param, String jsFunc) {
        Intent intent = new Intent(context, PINConfirm.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (param != null) {
            intent.putExtra("extra_login_json_param", param.toString());
        }
        intent.putExtra("extra_login_callback", jsFunc);
        startActivityForResult(intent, 2000);
    }

    public void returnToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * The flag tells SessionManager whether the call came from MainActivity. The session is
     * cleared before goHome runs.
     */
    public void logout() {
        SessionManager.logout(context, getClass() == MainActivity.class);
        SessionManager.clearSession();
        goHome();
    }

    public void goHome() {
        if (getClass() != MainActivity.class) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("extra_go_home", true);
            startActivity(intent);
        }
        else {
            MainActivity mainActivity = (MainActivity)this;
            mainActivity.startHome();
        }
    }

    /**
     * Opens PINLogin with null parameter and target-page extras, extra_only_login false, and fixed
     * login-type and list-type codes. The result returns under request code 1002.
     */
    public void openCertLogin() {
        Intent intent = new Intent(context, PINLogin.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_login_json_param", (String)null);
        intent.putExtra("extra_only_login", false);
        intent.putExtra("extra_target_native_page", (String)null);
        intent.putExtra("extra_login_type", 102);
        intent.putExtra("extra_cert_list_type", 32);
        startActivityForResult(intent, 1002);
    }

    /**
     * With an empty stack the screen just finishes, and a screen that was never added to the stack
     * also just finishes. A stacked screen removes its own entry and reopens the previous one. A
     * disabled page reloads its actionUrl, posting reqParam when present, and a native page
     * restarts with the extra flag true. When nothing is left, goHome runs.
     */
    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        if (pageStack.size() == 0) {
            finish();
        }
        else if (intent.getBooleanExtra("extra_is_added_to_page_stack", false)) {
            // Defaults to -1 when the extra is missing.
            int nativePageId = intent.getIntExtra("extra_native_page_id", -1);
            pageStack.removeNativePage(nativePageId);
            pageStack.dump("onBackPressed");
            if (pageStack.size() > 0) {
                PageInfo pageInfo = pageStack.pop();
                if (pageInfo.isDisabled()) {
                    if (TextUtils.isEmpty(pageInfo.reqParam)) {
                        openUrl(ServerConfig.baseUrl + pageInfo.actionUrl);
                    }
                    else {
                        // If reqParam is not valid JSON, the error is only logged and the current
                        // screen stays.
                        try {
                            JSONObject param = new JSONObject(pageInfo.reqParam);
                            openUrlWithParams(ServerConfig.baseUrl + pageInfo.actionUrl, param);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                else {
                    NativePageLauncher.startNativePage(context, pageInfo, true);
                }
            }
            else {
                goHome();
            }
        }
        else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.debug(TAG, "onCreate, savedInstanceState=" + savedInstanceState);
        // Restores AppConfig only while its rawJson is null, so a live configuration is never
        // overwritten. This runs before super.onCreate.
        if (savedInstanceState != null && AppConfig.getInstance().rawJson == null) {
            AppConfig.loadFromBundle(savedInstanceState);
        }
        super.onCreate(savedInstanceState);

        pageStack = PageStack.getInstance();
        idleTimer = AutoLogoutManager.getInstance(context);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (idleTimer != null)
            idleTimer.cancelTimer();
        // Pairs with the registration in onResume, which builds a new receiver on every resume.
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.debug(TAG, "onResume");
        // The idle timer runs only while a session is logged in.
        if (SessionManager.getInstance().isLoggedIn())
            idleTimer.startTimer();
        receiver = new NoOpReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_auto_logout_info");
        filter.addAction("action_session_time_updated");
        // Only senders holding the given permission can deliver these two actions to the receiver.
        activity.registerReceiver(receiver, filter, "com.cyritro.smart.mwib.permission.INNER_MESSAGE", null);
        // Screens reached from the page stack broadcast action_web_contents_clear on every resume.
        // Receivers must hold the same permission.
        if (getIntent().getBooleanExtra("extra_is_added_to_page_stack", false)) {
            Intent intent = new Intent("action_web_contents_clear");
            activity.sendBroadcast(intent, "com.cyritro.smart.mwib.permission.INNER_MESSAGE");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This is the bundle that onCreate later passes to AppConfig.loadFromBundle when rawJson
        // is missing.
        outState.putString("extra_starting_info", AppConfig.getInstance().rawJson);
    }
}
