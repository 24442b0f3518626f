package com.telsarix.v3mobileplus.interfaces;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.RemoteException;

import com.telsarix.v3mobileplus.interfaces.util.PackageUtils;

import java.util.ArrayList;

/**
 * V3 Mobile Plus 서비스와 통신하는 클라이언트 객체 입니다.
 *
 */
public class V3MobileClient {
    private final String targetPackage = "com.telsarix.v3mobileplus";
    private final String marketUrl = "market://details?id=" + targetPackage;
    /**
     * 1 * 60 * 1000 = 60000 ms, the delay before the status alarm fires.
     */
    private final long timeoutMillis = 1 * 60 * 1000;

    private static V3MobileClient instance = null;

    /**
     * Last request type. 1 is the initial state, and ClientConnection and ClientCallBack branch on
     * it.
     */
    int state = 1;
    String payload = null;
    IV3MobilePlusCommand service = null;
    /**
     * Static and set on every getInstance call to the caller's application context, so receivers,
     * bindings and alarms stay on one context and hold no activity.
     */
    static Context appContext;
    ArrayList<PackageListener> listeners = null;

    private BroadcastReceiver packageReceiver = null;
    BroadcastReceiver alarmReceiver = null;
    String alarmAction = null;
    Bundle introParams = new Bundle();

    /**
     * One callback and one connection per client, so unregisterCallback and unbindService receive
     * the same objects registered earlier.
     */
    IV3MobileRemoteCallBack callback = new ClientCallBack(this);
    ServiceConnection connection = new ClientConnection(this);

    /**
     * Objects built here are separate from the instance getInstance returns.
     */
    public V3MobileClient(){
        listeners = new ArrayList<PackageListener>();
    }

    /**
     * 본 함수를 사용하여 Client 객체를 얻고 호출자의 Context를 설정합니다.
     *
     * @param context V3 Mobile Plus IPC를 수행할 호출자의 Context.
     * @return V3MobileClient 객체.
     */
    public static V3MobileClient getInstance(Context context) {
        // The application context is set on every call, even when the instance already exists.
        if (instance == null) {
            synchronized (V3MobileClient.class) {
                if (instance == null) {
                    instance = new V3MobileClient();
                }
            }
        }
        appContext = context.getApplicationContext();
        return instance;
    }

    /**
     * V3 Mobile Plus Service에 요청을 전달하는 Remote Call.
     *
     * @param requestType 원하는 행동모델을 설정하는 요청 종류.
     * @param callerInfo Service에 전달할 문자열.
     * @return 행동수행이후 돌려받는 응답문자열, 실패시 "-1|0".
     */
    final String executeRequest(int requestType, String callerInfo) {
        // "-1|0" is returned on any failure, including a null service. Callers split it on "|".
        String result = "-1|0";
        try {
            String authstring = null;
            try { authstring = AuthManager.getInstance(appContext).getAuthKey(); } catch (Throwable t) { }
            result = service.execute(authstring, requestType, appContext.getPackageName(), callerInfo);
        } catch (RemoteException re) {

        } catch (Exception ex){

        }
        return result;
    }

    /**
     * V3 Mobile Plus의 설치여부를 확인하기 위한 PACKAGE_ADDED Receiver를 등록합니다.
     *
     */
    private void registerPackageReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        // Without the package scheme, PACKAGE_ADDED broadcasts do not match this filter.
        intentFilter.addDataScheme("package");

        packageReceiver = new PackageAddedReceiver(this);
        appContext.registerReceiver(packageReceiver, intentFilter);
    }

    /**
     * Remote Call을 수행하기 위한 Service와의 Binding을 시도합니다.
     *
     * @return 성공시 0, 미설치시 101, Binding 실패시 103을 반환합니다.
     */
    private int bindAppService() {
        int result = 0;
        if (!isAppInstalled()) {
            result = 101;
        } else {
            // A live binding is reused. Binding happens only when there is no service or its
            // binder has died.
            if (service == null || true != service.asBinder().isBinderAlive()) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(targetPackage, "com.telsarix.v3mobileplus.interfaces.AppInterfaceService"));
                // A true return only means binding has started. The service arrives later in
                // onServiceConnected, while this still returns 0.
                if (false == appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE))
                    result = 103;
            }
        }
        return result;
    }

    /**
     * PackageManager를 사용하여 V3 Mobile Plus의 설치여부를 확인합니다.
     *
     * @return 설치된 경우 true를, 그 외의 경우는 false를 반환합니다.
     */
    private boolean isAppInstalled() {
        PackageManager pm = appContext.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(targetPackage, 16384);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * 등록된 Receiver와 알람, Callback을 해제하고 남아있는 Bind를 해제합니다.
     *
     */
    public final void unbindAppService() {
        // Exceptions during cleanup are swallowed.
        try {
            if (packageReceiver != null) {
                appContext.unregisterReceiver(packageReceiver);
                packageReceiver = null;
            }
            // The alarm is cancelled and the callback removed only while the binder is alive.
            if (service != null && true == service.asBinder().isBinderAlive()) {
                cancelAlarm();
                try {
                    service.unregisterCallback(callback);
                } catch (RemoteException re) {

                }
                // service is cleared before unbinding, so later checks see no connection.
                service = null;
                appContext.unbindService(connection);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * V3 Mobile Plus와의 연결상태를 체크하기 위한 알람을 등록합니다.
     * 등록된 시간 이후 알람 Receiver에 신호가 오면, 실행 상태를 다시 요청합니다.
     *
     */
    final void scheduleAlarm() {
        // At most one alarm at a time. Calls made while one is pending do nothing.
        if (alarmReceiver == null) {
            // A timestamp action makes the receiver match only its own alarm. cancelAlarm rebuilds
            // the same intent from it.
            alarmAction = String.valueOf(System.currentTimeMillis());
            Intent intent = new Intent(alarmAction);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager am = (AlarmManager)appContext.getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeoutMillis, pendingIntent);

            alarmReceiver = new AlarmReceiver(this);
            IntentFilter theFilter = new IntentFilter(alarmAction);
            appContext.registerReceiver(alarmReceiver, theFilter);
        }
    }

    /**
     * Host Application에, V3 Mobile Plus와의 연결상태 체크를 위한 알람을 취소합니다.
     *
     */
    final void cancelAlarm() {
        if (alarmReceiver != null) {
            Intent intent = new Intent(alarmAction);
            // The same action and request code 0 give an equal PendingIntent, which
            // AlarmManager.cancel needs to match.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pendingIntent);

            appContext.unregisterReceiver(alarmReceiver);
            alarmReceiver = null;
        }
    }

    /**
     * V3 Mobile Plus 설치를 위해 Market에 접속합니다.
     *
     * @return Market 접속 결과.
     */
    public synchronized int openMarket() {
        // The install watcher is registered once, so a later install of the package is noticed.
        if (packageReceiver == null) {
            registerPackageReceiver();
        }
        return PackageUtils.openUrl(appContext, marketUrl);
    }

    /**
     * V3 Mobile Plus에 정의된 기능을 수행하기 위한 Remote Call Request 요청 함수.
     *
     * @param REQUEST_TYPE 원하는 행동모델을 설정하는 요청 종류.
     * @param callerInfo Service에 전달할 문자열.
     * @return 정상요청시 0, callerInfo가 null이면 104, 미설치시 101, 연결 실패시 103, 그 외에는 응답값.
     */
    public synchronized int requestCheck(int REQUEST_TYPE, String callerInfo) {
        // Codes: 104 for a null caller, 101 when not installed, 103 for a bind or call failure.
        // Otherwise the value comes from the reply.
        int result = 0;

        if (callerInfo == null) {
            result = 104;
        } else {
            if (false == PackageUtils.isPackageInstalled(appContext, targetPackage)) {
                if (packageReceiver != null) {
                    // Not installed, so any pending install watcher is dropped.
                    appContext.unregisterReceiver(packageReceiver);
                    packageReceiver = null;
                }
                result = 101;
            } else {
                result = bindAppService();

                // Stored even when binding is still pending, so ClientConnection can replay the
                // request once the service connects.
                state = REQUEST_TYPE;
                payload = callerInfo;

                // Runs now only if already bound. Otherwise the request runs in onServiceConnected
                // and this returns 0.
                if (result == 0) {
                    switch (REQUEST_TYPE) {
                        case 2:
                            if (service != null && true == service.asBinder().isBinderAlive()) {
                                try {
                                    String executionResult = executeRequest(REQUEST_TYPE, callerInfo);
                                    // A reply of "0" leaves the result at 0. Otherwise the second
                                    // field is the result; for example, "1|5" gives 5.
                                    if (!executionResult.equals("0")) {
                                        String[] strs = executionResult.split("\\|");
                                        result = Integer.valueOf(strs[1]);
                                    }
                                    // Type 2 is one-shot, so the binding is released after the
                                    // call.
                                    unbindAppService();
                                } catch (Exception ex) {
                                    unbindAppService();
                                    // A reply without a second field also ends up as 103.
                                    result = 103;
                                }
                            }
                            break;
                        case 3:
                            // Type 3 keeps the binding. An absent or dead service gives 103.
                            if (service != null && true == service.asBinder().isBinderAlive()) {
                                try {
                                    String executionResult = executeRequest(REQUEST_TYPE, callerInfo);
                                    if (!executionResult.equals("0")) {
                                        String[] strs = executionResult.split("\\|");
                                        result = Integer.valueOf(strs[1]);
                                    }
                                } catch (Exception ex) {
                                    result = 103;
                                }
                            } else
                                result = 103;
                            break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 보안서비스 설치시 사용될 인트로 종류를 설정합니다.
     *
     * @param INTROTYPE Service에 전달할 인트로 종류.
     */
    public void setIntroType(int INTROTYPE) {
        // Sent through updateBundle on the first connection while the state is 1.
        introParams.putInt("INTRO_TYPE", INTROTYPE);
    }

    /**
     * Service 연결시 알림을 받을 Listener를 등록합니다.
     *
     * @param listener 등록할 PackageListener.
     */
    public synchronized void addListener(PackageListener listener) {
        if (listeners != null) {
            listeners.add(listener);
        }
    }

    /**
     * 등록된 Listener를 제거합니다.
     *
     * @param listener 제거할 PackageListener.
     */
    public synchronized void removeListener(PackageListener listener) {
        if (listeners != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * V3 Mobile Plus Service와의 연결 상태를 확인합니다.
     *
     * @param checkString 사용되지 않습니다.
     */
    public synchronized boolean isServiceConnected(String checkString){
        // The argument is ignored.
        return (service != null && true == service.asBinder().isBinderAlive());
    }
}
