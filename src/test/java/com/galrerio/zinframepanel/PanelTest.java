package com.galrerio.zinframepanel;

import static org.junit.Assert.*;

import android.view.Menu;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class PanelTest {

	@Test
	public void launchShowsTheThreeTabsAndTheGeneralFragment() {
		ActivityController<ZinframePanel> controller = Robolectric.buildActivity(ZinframePanel.class).setup();
		ZinframePanel panel = controller.get();
		TabHost tabs = (TabHost) panel.findViewById(android.R.id.tabhost);
		assertEquals(3, tabs.getTabWidget().getChildCount());
		TextView title = (TextView) tabs.getTabWidget().getChildAt(1).findViewById(android.R.id.title);
		assertEquals("Diagnose", title.getText().toString());
		assertNotNull(panel.getSupportFragmentManager().findFragmentByTag("general").getView().findViewById(R.id.miniview));

		Menu menu = new RoboMenu(panel);
		assertTrue(panel.onCreateOptionsMenu(menu));
		assertNotNull(menu.findItem(R.id.menu_settings));
		controller.pause().stop().destroy();
	}
}
