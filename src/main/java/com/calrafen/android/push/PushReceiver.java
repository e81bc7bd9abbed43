package com.calrafen.android.push;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the push broadcast and hands it to PushService, holding a wake lock until the service
 * calls completeWakefulIntent.
 */
public class PushReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		startWakefulService(context, new Intent(intent).setClass(context, PushService.class));
	}
}
