package com.galrerio.zinframepanel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;

public class GeneralTest extends StandInTest {

	@Test
	public void aboutShowsTheServiceVersionUntilTheServiceFallsSilent() throws Exception {
		launch();
		selectTab(2);
		TextView version = (TextView) panel.findViewById(R.id.textViewVersion);
		// The app version, followed by the service version in brackets.
		assertEquals("1.0 (5.0.1.2)", version.getText().toString());

		stub.setSilent(true);
		advance(3500);
		// Once the service is gone, only the app version remains.
		waitFor("the disconnect", () -> version.getText().toString().equals("1.0"));
		selectTab(0);
		assertEquals("", general().m_textID.getText().toString());
		assertFalse(panel.findViewById(R.id.buttonCali).isEnabled());
		// A badge of 0 means the view has no background at all.
		assertEquals(0, badge(R.id.imageView1));

		// a version that reaches the panel after it has closed is dropped
		controller.pause().stop().destroy();
		panel.handleMessage(message(SDKActivityInterface.UI_SERVICE_CONNECTED, stub.version));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1.0", version.getText().toString());
	}

	/**
	 * Builds the what/obj pair that the panel's handleMessage reads.
	 */
	static Message message(int what, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		return msg;
	}

	@Test
	public void aClientStoppedRightAfterItStartsEnds() throws Exception {
		Thread client = new Thread(() -> {
			try {
				for (int i = 0; i < 5; i++) {
					SDKClient.getInstance().Init(null);
					SDKClient.getInstance().Stop();
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
		client.start();
		// The 10 s cap on the join turns a Stop that blocks into a failed assertion instead of a
		// test that hangs.
		client.join(10000);
		assertFalse("Stop hangs", client.isAlive());
	}

	@Test
	public void statusAndSettingsThatCameBeforeTheViewShowInIt() throws Exception {
		stub.setSilent(true);
		controller = Robolectric.buildActivity(ZinframePanel.class).create();
		panel = controller.get();
		// These arrive after create but before start, so the panel has to keep them until the
		// fragment views exist.
		panel.handleMessage(message(SDKActivityInterface.UI_DEVICE_STATE_CHANGE, stub.device));
		panel.handleMessage(message(SDKActivityInterface.UI_DEVICE_SETTING, stub.settings));
		shadowOf(Looper.getMainLooper()).idle();
		// The remaining lifecycle steps that setup would have run.
		controller.start().postCreate(null).resume().visible();
		assertEquals(ID, general().m_textID.getText().toString());
		assertEquals(R.drawable.win8, badge(R.id.imageView3));
		assertTrue(panel.findViewById(R.id.buttonCali).isEnabled());
	}

	@Test
	public void generalShowsTheDeviceAndItsStates() throws Exception {
		launch();
		assertEquals(R.drawable.v3, badge(R.id.imageView1));
		assertEquals(R.drawable.pts, badge(R.id.imageView2));
		assertEquals(R.drawable.num1, badge(R.id.imageViewNum1));
		assertEquals(R.drawable.num0, badge(R.id.imageViewNum2));
		assertEquals(R.drawable.win8, badge(R.id.imageView3));
		assertEquals(R.drawable.tuio, badge(R.id.imageView4));
		assertEquals(R.drawable.pb, badge(R.id.imageView5));
		// Each badge is the drawable set as a view's background; for this device imageView6 has
		// none.
		assertEquals(0, badge(R.id.imageView6));
		View calibrate = panel.findViewById(R.id.buttonCali);
		View advanced = panel.findViewById(R.id.buttonSettings);
		assertTrue(calibrate.isEnabled() && advanced.isEnabled());

		stub.setState(1);
		// State 1 stops the device: both buttons are disabled and the first badge clears, but the
		// ID stays.
		waitFor("the stop", () -> !calibrate.isEnabled() && !advanced.isEnabled() && badge(R.id.imageView1) == 0);
		assertEquals(ID, general().m_textID.getText().toString());

		stub.setState(0);
		waitFor("the restart", () -> calibrate.isEnabled());
		stub.setState(3);
		// State 0 enables the buttons again; state 3 removes the device and empties the ID.
		waitFor("the removal", () -> general().m_textID.getText().length() == 0 && !calibrate.isEnabled());
	}

	@Test
	public void gaugesFollowTheRuntimeLevels() throws Exception {
		launch();
		stub.setLevels(100, 110, 10, 5, 60, 30);
		// 1.1 s of app time lets the panel fetch the runtime levels set just above.
		advance(1100);
		RotateImageView envx = (RotateImageView) panel.findViewById(R.id.imageViewEnvx);
		waitFor("the runtime info", () -> envx.getDegree() == -20);
		assertEquals(-10, ((RotateImageView) panel.findViewById(R.id.imageViewEnvy)).getDegree(), 0);
		assertEquals(-40, ((RotateImageView) panel.findViewById(R.id.imageViewRobustx)).getDegree(), 0);
		assertEquals(-80, ((RotateImageView) panel.findViewById(R.id.imageViewRobusty)).getDegree(), 0);
		assertEquals(20, ((RotateImageView) panel.findViewById(R.id.imageViewPerformance)).getDegree(), 0);
	}

	@Test
	public void touchesReachTheMiniView() throws Exception {
		launch();
		stub.touch(7, 0.25f, 0.75f, TouchStructs.TOUCH_STATUS.TOUCH_POINT_ADD);
		MiniView mini = general().m_miniView;
		// The mini view keeps the last touch frame it received, which here is point 7 at (0.25,
		// 0.75).
		waitFor("the touch", () -> mini.m_touchData != null);
		assertEquals(7, mini.m_touchData.cPoints[0].usPointID);
		assertEquals(0.75f, mini.m_touchData.cPoints[0].fY, 0);
	}

	@Test
	public void serviceErrorsShowTheirMessageAndCategory() throws Exception {
		launch();
		// A no-device error of the error category shows its text and the red badge.
		stub.reportError(SDKStructs.CMD_RET_TYPE.ERR_TYPE_ERROR, BulkEnum.ZAAG_ERROR_INFO.ZEI_NO_DEVICE);
		TextView text = (TextView) panel.findViewById(R.id.textViewErr);
		waitFor("the error", () -> text.getText().toString().equals("No device"));
		assertEquals(R.drawable.red, badge(R.id.imageViewErrType));
	}
}
