/*
 * After 30 steps of 100 ms in which touch point 1 moves from x 0 to 29/30 at y 0.5, it prints the
 * product ID, the resource names of the badges that are set, each button's state, the five needle
 * degrees, the mini view's point count and the About version.
 */
package com.galrerio.zinframepanel;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The start, not a test: runs the app as its users do, in its host Robolectric. It starts the
 * stand-in touch service, launches ZinframePanel through Robolectric's activity controller, lets
 * it run a few seconds while the stand-in device is touched, prints what the screen shows and
 * ends. Run it with: mvn -q test -Dtest=PanelStart
 */
@RunWith(RobolectricTestRunner.class)
public class PanelStart {

	@Test
	public void run() throws Exception {
		TouchServiceStub service = new TouchServiceStub("ZC0001234567890", 10, RuntimeEnvironment.getApplication().getFilesDir());
		service.setLevels(100, 110, 10, 5, 60, 45);
		ActivityController<ZinframePanel> controller = Robolectric.buildActivity(ZinframePanel.class).setup();
		ZinframePanel panel = controller.get();
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			service.touch(1, i / 30f, 0.5f, i == 0 ? TouchStructs.TOUCH_STATUS.TOUCH_POINT_ADD : TouchStructs.TOUCH_STATUS.TOUCH_POINT_UPDATE);
		}
		System.out.println("Product ID: " + ((TextView) panel.findViewById(R.id.productID)).getText());
		StringBuilder badges = new StringBuilder();
		for (int id : new int[] { R.id.imageView1, R.id.imageView2, R.id.imageViewNum1, R.id.imageViewNum2, R.id.imageView3, R.id.imageView4, R.id.imageView5, R.id.imageView6 }) {
			Drawable badge = panel.findViewById(id).getBackground();
			if (badge != null) {
				badges.append(' ').append(panel.getResources().getResourceEntryName(shadowOf(badge).getCreatedFromResId()));
			}
		}
		System.out.println("Badges:" + badges);
		for (int id : new int[] { R.id.buttonCali, R.id.buttonSettings }) {
			Button button = (Button) panel.findViewById(id);
			System.out.println(button.getText() + (button.isEnabled() ? ": enabled" : ": disabled"));
		}
		StringBuilder gauges = new StringBuilder();
		for (int id : new int[] { R.id.imageViewEnvx, R.id.imageViewEnvy, R.id.imageViewRobustx, R.id.imageViewRobusty, R.id.imageViewPerformance }) {
			gauges.append(' ').append(((RotateImageView) panel.findViewById(id)).getDegree());
		}
		System.out.println("Gauge needles (degrees):" + gauges);
		System.out.println("Touch points: " + ((MiniView) panel.findViewById(R.id.miniview)).m_touchData.ucPointCount);
		((TabHost) panel.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("About: " + ((TextView) panel.findViewById(R.id.textViewVersion)).getText());
		controller.pause().stop().destroy();
		service.close();
	}
}
