package com.galrerio.zinframepanel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.TabHost;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

/** ZinframePanel launched under Robolectric, talking to the stand-in touch service over the socket. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
	static final String ID = "ZC0001234567890";
	TouchServiceStub stub;
	ActivityController<ZinframePanel> controller;
	ZinframePanel panel;

	@Before
	public void startStandIn() throws Exception {
		// Each test gets a new stub that serves this ID and uses the app's files dir.
		stub = new TouchServiceStub(ID, 10, RuntimeEnvironment.getApplication().getFilesDir());
	}

	@After
	public void stopStandIn() {
		// Only a panel that is not yet destroyed is taken down.
		if (controller != null && !controller.get().isDestroyed()) {
			controller.pause().stop().destroy();
		}
		stub.close();
	}

	/** launches the panel and waits until the General tab shows the device */
	void launch() throws Exception {
		controller = Robolectric.buildActivity(ZinframePanel.class).setup();
		panel = controller.get();
		// The wait covers the ID and a settings badge, so each test starts with both the status
		// and the settings shown.
		waitFor("the device", () -> general().m_textID.getText().toString().equals(ID) && badge(R.id.imageView3) != 0);
	}

	GeneralFragment general() {
		return (GeneralFragment) panel.getSupportFragmentManager().findFragmentByTag("general");
	}

	/** the drawable that a General tab view shows as its background, or 0 */
	int badge(int viewId) {
		Drawable background = general().getView().findViewById(viewId).getBackground();
		// The result is 0 when the view has no background, which tests use for a badge that is not
		// shown.
		return background == null ? 0 : shadowOf(background).getCreatedFromResId();
	}

	void selectTab(int index) {
		((TabHost) panel.findViewById(android.R.id.tabhost)).setCurrentTab(index);
		// This runs the work the tab switch posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** runs the main looper until the condition holds, failing after 20 s */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// The wait uses real time, not the looper's clock, since the stub answers over a socket,
		// and each pass sleeps 20 ms.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
		}
		fail("timed out waiting for " + what);
	}

	/** moves the app's clock on, as time passes on the device */
	static void advance(long millis) {
		// Only the looper's clock moves, not real time, so socket replies still need waitFor.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
