/*
 * Starts IM logins from intents. It offers no binding, so it is only ever started.
 */
package com.taldelor;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.taldelor.api.TaldelorAPI;

/**
 * IM glue: the action "gotyeim.login" logs the account named by the extra "name" into the IM
 * service; every registered delegate then gets onLogin.
 */
public class TaldelorService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY lets the system restart the service with a null intent, hence the null
		// check before the action is compared.
		if (intent != null && "gotyeim.login".equals(intent.getAction())) {
			TaldelorAPI.getInstance().login(intent.getStringExtra("name"));
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
