package com.galrerio.zinframepanel;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Runs the touch service file that ZinframePanel.installService copied into the app's files, in a
 * root shell, and ends it when the service is destroyed.
 */
public class ZinframeService extends Service {
	private final static String tag = "zinFrameService";
	private Process m_process;

	@Override
	public void onCreate() {
		super.onCreate();
		File server = new File(getFilesDir(), "zinFrameServerV5");
		// Without the installed file nothing is started and m_process stays null, which onDestroy
		// allows for.
		if (!server.exists()) {
			Log.w(tag, "service file not installed");
			return;
		}
		try {
			m_process = Runtime.getRuntime().exec("su");
			DataOutputStream dos = new DataOutputStream(m_process.getOutputStream());
			// Files the app writes may lack the execute bit, so it is set before the exec.
			dos.writeBytes("chmod 755 " + server.getAbsolutePath() + "\n");
			// the shell is replaced by the service, so destroying the process ends the service
			dos.writeBytes("exec " + server.getAbsolutePath() + "\n");
			// The commands stay in the stream's buffer until this flush.
			dos.flush();
		} catch (IOException e) {
			Log.e(tag, e.getMessage());
		}
	}

	@Override
	public void onDestroy() {
		if (m_process != null) {
			m_process.destroy();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// This is a started service only; binding gives null.
		return null;
	}
}
