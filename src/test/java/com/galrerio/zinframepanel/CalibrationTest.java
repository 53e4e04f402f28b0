package com.galrerio.zinframepanel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

public class CalibrationTest extends StandInTest {
	ActivityController<CalActivity> calibration;

	/** Calibrate suspends the device's settings and opens the calibration screen */
	void startCalibration() throws Exception {
		launch();
		panel.findViewById(R.id.buttonCali).performClick();
		waitFor("the suspended settings", () -> stub.settings.bIsSupportHID == 0 && stub.settings.bIsSupportCalibration == 0);
		assertEquals(1, stub.savedSettings.bIsSupportHID);
		// The panel is paused before CalActivity is built, as Android does when another activity
		// opens over it.
		Intent intent = shadowOf(panel).getNextStartedActivity();
		int connects = stub.connects;
		controller.pause();
		calibration = Robolectric.buildActivity(CalActivity.class, intent).setup();
		waitFor("the connection", () -> stub.connects > connects);
	}

	/** the device's settings are back and the screen has closed */
	void assertEnded() throws Exception {
		waitFor("the restored settings", () -> stub.settings.bIsSupportHID == 1 && stub.settings.bIsSupportCalibration == 1);
		assertTrue(calibration.get().isFinishing());
		calibration.pause().stop().destroy();
	}

	@Test
	public void fourTouchesHeldThreeSecondsCalibrate() throws Exception {
		startCalibration();
		// Four targets as fractions of the screen: (0.25, 0.25), (0.75, 0.25), (0.25, 0.75) and
		// (0.75, 0.75).
		float[] targets = { 0.25f, 0.25f, 0.75f, 0.25f, 0.25f, 0.75f, 0.75f, 0.75f };
		for (int point = 0; point < 4; point++) {
			// Each touch lands 0.01 off its target in x and in y, so the saved touch points can be
			// told apart from the screen points.
			float x = targets[point * 2] + 0.01f, y = targets[point * 2 + 1] - 0.01f;
			// held takes the values 0, 500 and so on up to 3500. That gives eight reports per
			// point, the first an add and the rest updates, with 500 ms of app time after each, 4
			// s in all.
			for (int held = 0; held <= 3500; held += 500) {
				stub.touch(point + 1, x, y, held == 0 ? TouchStructs.TOUCH_STATUS.TOUCH_POINT_ADD : TouchStructs.TOUCH_STATUS.TOUCH_POINT_UPDATE);
				// The real sleep gives the report time to arrive over the socket before the app
				// clock moves on.
				Thread.sleep(50);
				advance(500);
			}
		}
		waitFor("the calibration", () -> stub.savedCalibration != null);
		BulkStrucks.MONITOR_CALIBRATE_INFO monitor = stub.savedCalibration.aMonitorCalibrateInfo[0];
		assertEquals(1, stub.savedCalibration.ucMonitorCount);
		for (int point = 0; point < 4; point++) {
			assertEquals(targets[point * 2] + 0.01f, monitor.faTouchPointX[point], 1e-6);
			assertEquals(targets[point * 2 + 1] - 0.01f, monitor.faTouchPointY[point], 1e-6);
			// faScreenPointX must equal the target exactly, while faTouchPointX carries the 0.01
			// offset.
			assertEquals(targets[point * 2], monitor.faScreenPointX[point], 1e-6);
		}
		assertEnded();
	}

	/** the grid is drawn and cached once, the redraw blits it and puts the first target's crosshair over it */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void calibrationScreenDrawsItsFirstTarget() throws Exception {
		startCalibration();
		View window = calibration.get().getWindow().getDecorView();
		View grid = calibration.get().findViewById(R.id.viewCali);
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		// Only the second draw is sampled, so the assertion sees the path that reuses the cached
		// grid.
		window.draw(new Canvas(bitmap));
		int[] at = new int[2];
		grid.getLocationInWindow(at);
		// A quarter of the grid's width and height is the first target, (0.25, 0.25), so a white
		// pixel there is its crosshair.
		assertEquals(0xffffffff, bitmap.getPixel(at[0] + grid.getWidth() / 4, at[1] + grid.getHeight() / 4));
	}

	@Test
	public void cancelEndsCalibrationEarly() throws Exception {
		startCalibration();
		calibration.get().findViewById(R.id.button1).performClick();
		assertEnded();
		assertNull(stub.calibration);
	}
}
