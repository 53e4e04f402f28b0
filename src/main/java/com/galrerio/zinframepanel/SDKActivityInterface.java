/*
 * Declares the callback a UI implements to receive SDKClient events, along with the codes
 * SDKClient places in Message.what to tell those events apart.
 */
package com.galrerio.zinframepanel;

import android.os.Message;

public interface SDKActivityInterface {
	
	public static final int UI_UPDATE_POINTS               = 1;
	public static final int UI_DEVICE_SETTING              = 2;
	public static final int UI_DEVICE_STATE_CHANGE         = 3;
	public static final int UI_RUNTIME_INFO                = 4;
	public static final int UI_SERVICE_DISCONNECT          = 5;
	public static final int UI_ERR_INFO                    = 6;
	public static final int UI_IMAGE_DATA                  = 7;
	public static final int UI_DIAGNOSE_RESULT             = 8;
	public static final int UI_SERVICE_CONNECTED           = 9;
    /**
     * SDKClient calls this directly from its receive thread, not from the UI thread.
     */
    public void handleMessage(Message msg);
}
