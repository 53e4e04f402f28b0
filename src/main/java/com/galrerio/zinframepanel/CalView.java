/*
 * Draws the calibration grid and a crosshair target, and turns a stream of touch reports into four
 * calibration points. StartCalibrate must run first: it resets progress and fills m_caliInfo with
 * the screen geometry and the four normalized target positions. Each onUpdatePoints call locks
 * onto one touch ID and smooths its position. A touch held for more than three seconds is stored
 * as the touch point for the current target. After the fourth capture the whole config goes to the
 * SDKClient and the method returns 1. onDraw shows the target selected by m_nIndex.
 */
package com.galrerio.zinframepanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class CalView extends View {
	/**
	 * Smoothed position of the locked touch, seeded with the raw position when the lock is taken.
	 */
	private float m_fx;
	private float m_fy;
	protected SDKStructs.CMD_TOUCH_INFO_STRUCT m_touchData;
	int x = 100;
	int y = 100;
	int width = 5;
	int height = 5;
	private Paint paint = new Paint();
	/**
	 * True once the background and grid have been rendered into the drawing cache.
	 */
	private boolean m_bCached = false;
	/**
	 * Index of the target being captured, from 0 to 4; 4 means all four are done and no crosshair
	 * is drawn.
	 */
	private int m_nIndex = 0;
	/**
	 * -1 means no touch point is locked.
	 */
	private int m_nLockID = -1;
	/**
	 * Uptime at which the current lock began; hold time is measured from here.
	 */
	private long m_lastTick = 0;
	// calibrate using 4 points
	double[] m_pos = { 0.25, 0.25, 0.75, 0.25, 0.25, 0.75, 0.75, 0.75 };

	/**
	 * This same object is placed in the message to SDKClient, so later changes to it would affect
	 * what was sent.
	 */
	BulkStrucks.CALIBRATE_CONFIG m_caliInfo = new BulkStrucks.CALIBRATE_CONFIG();

	public CalView(Context context) {
		super(context);
		init();
	}

	public CalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CalView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	protected void init() {
		paint.setAntiAlias(true);
		paint.setColor(0xff0050c3);
	}

	protected void StartCalibrate(int screenWidth, int screenHeight,
			int realHeight, int rotation) {
		// Restarts capture from the first target with no touch locked.
		m_nIndex = 0;
		m_nLockID = -1;

		m_caliInfo.nVirtualDesktopWidth = screenWidth;
		// Desktop and monitor height use the real display height, not the usable height.
		m_caliInfo.nVirtualDesktopHeigh = realHeight;
		m_caliInfo.ucMonitorCount = 1;

		// Replaces monitor entry 0 with a new object before filling it.
		m_caliInfo.aMonitorCalibrateInfo[0] = new BulkStrucks.MONITOR_CALIBRATE_INFO();
		switch (rotation) {
		case 0:
			m_caliInfo.aMonitorCalibrateInfo[0].cMonitorOrientation = 0;
			break;
		case 1:
			m_caliInfo.aMonitorCalibrateInfo[0].cMonitorOrientation = 3;
			break;
		case 2:
			m_caliInfo.aMonitorCalibrateInfo[0].cMonitorOrientation = 2;
			break;
		case 3:
			m_caliInfo.aMonitorCalibrateInfo[0].cMonitorOrientation = 1;
			break;
		}
		// the orientation is always reset to 0 here
		m_caliInfo.aMonitorCalibrateInfo[0].cMonitorOrientation = 0;
		m_caliInfo.aMonitorCalibrateInfo[0].nMonitorVirtualX = 0;
		m_caliInfo.aMonitorCalibrateInfo[0].nMonitorVirtualY = 0;
		m_caliInfo.aMonitorCalibrateInfo[0].nMonitorVirtualWidth = screenWidth;
		m_caliInfo.aMonitorCalibrateInfo[0].nMonitorVirtualHeight = realHeight;
		m_caliInfo.aMonitorCalibrateInfo[0].nTouchRectX = 0;
		m_caliInfo.aMonitorCalibrateInfo[0].nTouchRectY = 0;
		m_caliInfo.aMonitorCalibrateInfo[0].nTouchRectWidth = screenWidth;
		m_caliInfo.aMonitorCalibrateInfo[0].nTouchRectHeight = realHeight;

		// Screen points are stored as fractions. X is kept as is; Y is rescaled from usable to
		// real height. For example, 0.75 * 1008 / 1080 = 0.7.
		for (int i = 0; i < 4; i++) {
			m_caliInfo.aMonitorCalibrateInfo[0].faScreenPointX[i] = (float) m_pos[i * 2];
			m_caliInfo.aMonitorCalibrateInfo[0].faScreenPointY[i] = (float) (m_pos[i * 2 + 1]
					* screenHeight / realHeight);
		}
	}

	@Override
	public void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		int startX = 0;
		int startY = 0;
		int interval = 10;
		int h = this.getBottom();
		int w = this.getRight();
		// Centers the grid: for w = 1085 and interval 10, the first vertical line is at 5 / 2 = 2.
		int x = w % interval / 2;
		int y = h % interval / 2;
		// The first pass paints the background and grid, then caches them. invalidate() forces a
		// second pass that draws the cached bitmap plus the target.
		if (!m_bCached) {
			paint.setColor(0xb40050c3);
			canvas.drawRect(0, 0, this.getRight(), this.getBottom(), paint);

			paint.setColor(Color.WHITE);
			paint.setAlpha(100);
			for (; x < w; x += interval) {
				canvas.drawLine(x, startY, x, h, paint);
			}

			for (; y < h; y += interval) {
				canvas.drawLine(startX, y, w, y, paint);
			}
			this.buildDrawingCache();
			m_bCached = true;
			invalidate();
		} else {
			canvas.drawBitmap(this.getDrawingCache(), 0, 0, paint);
			paint.setAlpha(255);
			// No crosshair is drawn once m_nIndex reaches 4.
			if (m_nIndex >= 0 && m_nIndex < 4) {
				// The target is placed using the view's right and bottom edges, as a cross 40
				// pixels wide and tall.
				float fx = (float) m_pos[m_nIndex * 2] * w;
				float fy = (float) m_pos[m_nIndex * 2 + 1] * h;
				canvas.drawLine(fx - 20, fy, fx + 20, fy, paint);
				canvas.drawLine(fx, fy - 20, fx, fy + 20, paint);
			}
		}
	}

	/**
	 * Returns 1 only on the fourth capture. Every other path requests a redraw and returns 0,
	 * including null or empty input.
	 */
	int onUpdatePoints(final SDKStructs.CMD_TOUCH_INFO_STRUCT touchData) {
		int nRet = 0;
		final int cir = 6;
		m_touchData = touchData;
		if (touchData != null && touchData.ucPointCount > 0) {
			//lock the first id it touched
			if (m_nLockID == -1) {
				// Locks the first point whose state is not 1 (1 is handled as a lift below),
				// starts the hold timer and seeds the average.
				for (int i = 0; i < touchData.ucPointCount; i++) {
					if (touchData.cPoints[i].cPointStat != 1) {
						m_nLockID = touchData.cPoints[i].usPointID;
						m_lastTick = SystemClock.uptimeMillis();
						m_fx = touchData.cPoints[i].fX;
						m_fy = touchData.cPoints[i].fY;
						break;
					}
				}
			} else {//if it has locked
				// Only the locked ID is examined; other touches in the report are ignored.
				for (int i = 0; i < touchData.ucPointCount; i++) {
					if (touchData.cPoints[i].usPointID == m_nLockID) {
						if (touchData.cPoints[i].cPointStat == 1) {
							//User pull up, unlock the id
							m_nLockID = -1;
						} else {
							long nowTick = SystemClock.uptimeMillis();
							
							// Moving average that gives a new sample weight 1/6. For example, with
							// m_fx = 100 and a new fX of 112, the result is (500 + 112) / 6 = 102.
							m_fx = (m_fx * (cir - 1) + touchData.cPoints[i].fX) / cir;
							m_fy = (m_fy * (cir - 1) + touchData.cPoints[i].fY) / cir;
							
							// A lift before 3000 ms clears the lock, so timing restarts on the
							// next touch.
							if (nowTick - m_lastTick > 3000) {
								m_caliInfo.aMonitorCalibrateInfo[0].faTouchPointX[m_nIndex] = m_fx;
								m_caliInfo.aMonitorCalibrateInfo[0].faTouchPointY[m_nIndex] = m_fy;
								m_nIndex++;
								// Clearing the lock lets the next report re-lock whichever point
								// is down. A finger still held therefore starts a fresh
								// three-second timer for the next target.
								m_nLockID = -1;
								if (m_nIndex >= 4) {
									//caliration successfully
									nRet = 1;
									Message msg = new Message();
									msg.what = SDKClient.HANDLER_MSG.SET_CALIBRATION_CONFIG;
									msg.obj = m_caliInfo;
									// The return below skips the final invalidate().
									SDKClient.getInstance().HandleMsg(msg);
									return nRet;
								}
							}
						}
						break;
					}
				}
			}

		}
		invalidate();
		return 0;
	}
}
