package com.taldelor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartServiceReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent receivedIntent) {
		// Starts TaldelorService for any broadcast delivered here. The received intent's contents are
		// ignored.
		Intent intent = new Intent(context, TaldelorService.class);
		context.startService(intent);
	}
}
