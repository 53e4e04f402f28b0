/*
 * Runs the touch-panel calibration screen. On create it measures the display and hands the sizes
 * to the CalView. Touch and device events passed to handleMessage are queued on MyHandler and
 * applied on the handler's thread. When the view reports that all four points are captured, or the
 * device state or service connection ends the session, the activity sends a reset-device-config
 * message to the SDKClient singleton and finishes. The client follows the activity lifecycle: Init
 * in onResume, then reset, a one-second wait and Stop in onPause.
 */
package com.galrerio.zinframepanel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.View;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * This activity is used to handle touch panel calibration process, it is based
 * on system GUI and show calibrate process to user.
 * 
 */
public class CalActivity extends Activity implements SDKActivityInterface {
	public final static String tag = "zinFrameCalPanel";
	/**
	 * Public and non-final, so other code can change it before onCreate reads it. It is passed as
	 * the rotation argument of StartCalibrate.
	 */
	public static int ROTATION = 250;
	private CalView m_caliView;

	/**
	 * Created during construction, so it is bound to the Looper of the thread that builds the
	 * activity, which for an Activity is the main thread.
	 */
	MyHandler m_handler = new MyHandler(this);

	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cal);
		m_caliView = (CalView) findViewById(R.id.viewCali);
		if (m_caliView != null) {
			DisplayMetrics dm = new DisplayMetrics();
			// getMetrics reports the usable area, which can exclude system bars, while getRealSize
			// below reports the full display.
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenHeight = dm.heightPixels;

			// here is the way to get the real screen height.
			Point outSize = new Point();
			getWindowManager().getDefaultDisplay().getRealSize(outSize);
			Log.i("sc", outSize.y + "------------ outSize.y");

			try {
				// If getRawHeight is absent or its call fails, the failure is only logged and
				// screenHeight keeps the metrics height.
				Method mGetRawH = Display.class.getMethod("getRawHeight");
				try {
					screenHeight = (Integer) mGetRawH.invoke(getWindowManager()
							.getDefaultDisplay());
				} catch (IllegalArgumentException e) {
					Log.w("sc", e.getMessage() + "-------IllegalArgumentException");
				} catch (IllegalAccessException e) {
					Log.w("sc", e.getMessage() + "----IllegalAccessException");
				} catch (InvocationTargetException e) {
					Log.w("sc", e.getMessage() + "-----------InvocationTargetException");
				}
			} catch (NoSuchMethodException e) {
				Log.w("sc", e.getMessage() + "------NoSuchMethodException");
			}

			// CalView scales target Y by usable height over real height. For example, with 1008
			// usable and 1080 real pixels, 0.25 becomes 0.2333.
			m_caliView.StartCalibrate(dm.widthPixels, dm.heightPixels,
					outSize.y, ROTATION);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_cal, menu);
		return true;
	}

	/**
	 * Synchronized, so concurrent callers enqueue one at a time. The message is handed to the
	 * queue, so the caller must not reuse it.
	 */
	public synchronized void handleMessage(Message msg) {
		m_handler.sendMessage(msg);
	}

	// Dispatches the messages passed in through handleMessage() on the UI thread.
	static class MyHandler extends Handler {
		WeakReference<CalActivity> mActivity;

		MyHandler(CalActivity activity) {
			mActivity = new WeakReference<CalActivity>(activity);
		}

		public void handleMessage(Message msg) {
			// The weak reference stops queued messages from keeping a destroyed activity alive. If
			// the activity is gone, the message is dropped.
			CalActivity theActivity = mActivity.get();
			if (theActivity == null) {
				return;
			}

			switch (msg.what) {
			case UI_UPDATE_POINTS: {
				SDKStructs.CMD_TOUCH_INFO_STRUCT data = (SDKStructs.CMD_TOUCH_INFO_STRUCT) msg.obj;
				if(theActivity.m_caliView!=null){
					// onUpdatePoints returns a positive value only after the fourth point is
					// captured. By then the view has already sent the calibration config.
					int nRet =theActivity.m_caliView.onUpdatePoints(data);
					if(nRet>0){
						theActivity.EndCalibrate();
						theActivity.finish();
					}
				}else{
					Log.e(tag, "caliView is null");
				}
				break;
			}
			case UI_DEVICE_STATE_CHANGE: {
				BulkStrucks.DEVICE_SIMPLE_INFO data = (BulkStrucks.DEVICE_SIMPLE_INFO) msg.obj;
				if (data != null) {
					// Device states 1 and 3 both cancel calibration; any other state is ignored.
					switch (data.cDeviceState) {
					case 1:
						theActivity.cancelCalibrate(null);
						break;
					case 3:
						theActivity.cancelCalibrate(null);
						break;
					}
				}
				break;
			}
			case UI_SERVICE_DISCONNECT: {
				theActivity.cancelCalibrate(null);
				break;
			}
			}
		}
	};

	public void cancelCalibrate(View view) {
		EndCalibrate();
		finish();
	}

	/**
	 * finish() leads to onPause, which calls this again, so finishing after completion or cancel
	 * sends the reset request twice.
	 */
	protected void EndCalibrate() {
		Message msg = new Message();
		msg.what = SDKClient.HANDLER_MSG.RESET_DEVICE_CONFIG;
		SDKClient.getInstance().HandleMsg(msg);
	}

	public void onPause() {
		super.onPause();
		EndCalibrate();
		// Blocks the main thread for one second between the reset request and Stop.
		SystemClock.sleep(1000);
		SDKClient.getInstance().Stop();
	}

	public void onResume() {
		super.onResume();
		try {
			// Init failures are only printed; the activity stays open either way.
			SDKClient.getInstance().Init(this);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}
}
