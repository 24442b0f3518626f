package com.telsarix.v3mobileplus.interfaces;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Remote Call 이후, 연결상태를 주기적으로 확인하기 위해 Host Application에 설정하는 AlarmReceiver 구현 클래스입니다.
 *
 */
class AlarmReceiver extends BroadcastReceiver {
    final V3MobileClient client;

    AlarmReceiver(V3MobileClient client) {
        this.client = client;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Re-sends the last payload as type 3, which keeps the binding, then re-arms the alarm.
        client.requestCheck(3, client.payload);

        // Wake up phone when it sleeps
        PendingIntent pendingIntent = PendingIntent.getBroadcast(V3MobileClient.appContext, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) V3MobileClient.appContext.getSystemService(Context.ALARM_SERVICE);
        // 60000 ms matches the client's timeoutMillis, so the check repeats every minute until
        // cancelAlarm.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000L,
                pendingIntent);

        IntentFilter theFilter = new IntentFilter(client.alarmAction);
        V3MobileClient.appContext.registerReceiver(client.alarmReceiver, theFilter);
    }
}
