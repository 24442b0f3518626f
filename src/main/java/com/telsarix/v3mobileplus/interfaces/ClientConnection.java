package com.telsarix.v3mobileplus.interfaces;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Remote Call를 수행하기 위해 연결되는 Service측의 Listener를 등록합니다.
 *
 */
class ClientConnection implements ServiceConnection {
    final V3MobileClient client;
    ClientConnection(V3MobileClient client) {
        this.client = client;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Assigned before branching, so every state sees the new service.
        client.service = CommandStub.asInterface(service);
        switch(client.state) {
            // First connection: send intro params, register the callback, run the request, notify
            // listeners, then start the periodic alarm.
            case 1:
                if (client.service != null) {
                    try {
                        client.service.updateBundle(client.introParams);
                        client.service.registerCallback(client.callback);
                    } catch (Exception ex) {

                    }
                    client.executeRequest(client.state, client.payload);
                    if (client.listeners != null && client.listeners.size() > 0) {
                        for (PackageListener listener : client.listeners) {
                            listener.onPackageRemoved();
                        }
                    }
                    client.scheduleAlarm();
                }
                break;
            // State 2 is one-shot: run the request, then release the binding.
            case 2:
                if (client.service != null && true == client.service.asBinder().isBinderAlive()) {
                    client.executeRequest(client.state, client.payload);
                    client.unbindAppService();
                }
                break;
            case 3:
                if (client.service != null && true == client.service.asBinder().isBinderAlive()){
                    try {
                        String executionResult = client.executeRequest(client.state, client.payload);
                        String[] strs = executionResult.split("\\|");
                        // A first field other than "0" ends the binding. A reply starting with "0"
                        // keeps it for the next alarm.
                        if (!strs[0].equals("0")) {
                            client.unbindAppService();
                        }
                    }catch(Exception ex){

                    }
                }
                break;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The alarm is cancelled and the service dropped. A later requestCheck binds again.
        client.cancelAlarm();

        client.service = null;
    }
}
