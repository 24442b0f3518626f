/*
 * Retries a registration with the server once a minute on a background thread until it succeeds or
 * is interrupted. Each pass sleeps first and then calls the listener's startSocketLocalPush. On
 * true it saves deviceToken through saveRegId, sets the GCMRegister flag in the pf_PROPERTY_REG_ID
 * preferences and ends.
 */
package com.tordedor.localpush;

import android.content.Context;
import android.content.SharedPreferences;

public class RegisterThread extends Thread {

private Context m_context;
private PushClient m_listener;

	private String serverHost;
	private int serverPort;
	private String phoneNumber;
	private String version;
	private String deviceToken;

	

	public RegisterThread(Context context, PushClient listener, String serverHost,
			int serverPort, String phoneNumber, String version, String deviceToken) {
		m_context = context;
		m_listener = listener;
		
		this.serverHost = serverHost;
		this.serverPort = serverPort;
		this.phoneNumber = phoneNumber;
		this.version = version;
		this.deviceToken = deviceToken;
		

	}

	@Override
	public void run() {

		boolean bAck = false;
		// There is no attempt limit, and because the sleep comes first, the first attempt happens
		// 60 seconds after the thread starts.
		while (true) {
				try {
					//60초
					Thread.sleep(60000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// An interrupt during the sleep ends the thread without saving anything.
					return;
				}
				Logger.debug("PUSHLIB",  ">>>>>>>>>>>>>>  try threadRegisterGcmId startSocketRegisterLocalPush");

				bAck = m_listener.startSocketLocalPush(serverHost, serverPort, phoneNumber, version, deviceToken);

			if (bAck != true) {
			} else {
				m_listener.saveRegId(m_context, deviceToken);
				SharedPreferences pref = m_context.getSharedPreferences("pf_PROPERTY_REG_ID",Context.MODE_PRIVATE);
			    SharedPreferences.Editor editor = pref.edit();
			    editor.putBoolean("GCMRegister", true);
			    // commit writes synchronously before the thread returns.
			    editor.commit();
			    Logger.debug("PUSHLIB",  ">>>>>>>>>>>>>>  editor.putBoolean(GCMRegister,true) end thread");

				return;
			}
		}

	}
}
