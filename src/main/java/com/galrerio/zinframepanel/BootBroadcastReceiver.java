package com.galrerio.zinframepanel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootBroadcastReceiver extends BroadcastReceiver {
	private final static String tag = "zinFrameReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(tag, "service start");
		// Started by action string, so the service must declare a matching intent filter; the
		// package makes the intent explicit.
		Intent myIntent = new Intent("com.galrerio.zinframepanel.ZinframeService").setPackage(context.getPackageName());
		// Every broadcast this receiver is registered for starts the service, whatever the
		// intent's action.
		context.startService(myIntent);
	}

}
