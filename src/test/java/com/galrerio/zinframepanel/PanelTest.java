package com.galrerio.zinframepanel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PanelTest {
	/**
	 * The root of the emulated device file system, read from ZINFRAME_DEVICE_ROOT; if that
	 * variable is unset, new File throws.
	 */
	static final File DEVICE = new File(System.getenv("ZINFRAME_DEVICE_ROOT"));
	Application app = RuntimeEnvironment.getApplication();

	@Test
	public void launchInstallsAndStartsTheServiceAndShowsTheTabs() throws Exception {
		File idc = new File(DEVICE, "system/usr/idc/zaagMT.idc");
		// Deleted first, so a file found later must have been written by this launch.
		idc.delete();
		ActivityController<ZinframePanel> controller = Robolectric.buildActivity(ZinframePanel.class).setup();
		ZinframePanel panel = controller.get();
		TabHost tabs = (TabHost) panel.findViewById(android.R.id.tabhost);
		assertEquals(3, tabs.getTabWidget().getChildCount());
		TextView title = (TextView) tabs.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
		assertEquals("Diagnose", title.getText().toString());
		// getTextSize is in pixels, so the title is 35 px.
		assertEquals(35, title.getTextSize(), 0);
		assertNotNull(panel.getSupportFragmentManager().findFragmentByTag("general").getView().findViewById(R.id.miniview));
		// The next started service intent resolves to ZinframeService.
		assertEquals(ZinframeService.class.getName(), app.getPackageManager().resolveService(shadowOf(app).getNextStartedService(), 0).serviceInfo.name);

		controller.pause().stop().destroy();
		// Each activity must build a menu that holds the settings item; CalActivity only needs
		// create for that.
		for (Activity activity : new Activity[] { panel, Robolectric.buildActivity(CalActivity.class).create().get() }) {
			Menu menu = new RoboMenu(activity);
			assertTrue(activity.onCreateOptionsMenu(menu));
			assertNotNull(menu.findItem(R.id.menu_settings));
		}
		// The idc file may appear after the launch returns, so the test polls for up to 5 s.
		for (int i = 0; i < 100 && !idc.exists(); i++) {
			Thread.sleep(50);
		}
		assertEquals("touch.deviceType = touchScreen\n", new String(Files.readAllBytes(idc.toPath())));
	}

	@Test
	public void bootStartsTheService() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ZinframeService.class.getName(), app.getPackageManager().resolveService(shadowOf(app).getNextStartedService(), 0).serviceInfo.name);
	}

	@Test
	public void theServiceRunsTheInstalledFileAndEndsIt() throws Exception {
		File mark = new File(app.getFilesDir(), "running");
		FileOutputStream out = app.openFileOutput("zinFrameServerV5", 0);
		// The script writes its own pid to the mark file and then execs sleep, so that pid stays
		// alive as the sleeper.
		out.write(("#!/bin/sh\necho $$ > " + mark + "\nexec sleep 60\n").getBytes());
		out.close();
		ServiceController<ZinframeService> service = Robolectric.buildService(ZinframeService.class).create();
		// Allows up to 5 s for su to start the script.
		for (int i = 0; i < 100 && mark.length() == 0; i++) {
			Thread.sleep(50);
		}
		// /proc/<pid> exists only while the process lives, so its removal after destroy shows the
		// process ended.
		File running = new File("/proc/" + new String(Files.readAllBytes(mark.toPath())).trim());
		assertTrue(running.exists());
		service.destroy();
		for (int i = 0; i < 100 && running.exists(); i++) {
			Thread.sleep(50);
		}
		assertFalse(running.exists());
	}
}
