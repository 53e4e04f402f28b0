package com.galrerio.zinframepanel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.view.ViewGroup;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SettingsTest extends StandInTest {

	@Test
	public void advancedShowsEditsAndSavesTheDeviceSettings() throws Exception {
		launch();
		panel.findViewById(R.id.buttonSettings).performClick();
		Intent intent = shadowOf(panel).getNextStartedActivity();
		controller.pause();
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
		SettingsActivity screen = settings.get();
		CheckBoxPreference hid = (CheckBoxPreference) screen.findPreference(screen.getString(R.string.key_hid_enable));
		EditTextPreference ip = (EditTextPreference) screen.findPreference(screen.getString(R.string.key_tuio_ip));
		ListPreference environment = (ListPreference) screen.findPreference(screen.getString(R.string.key_environment));
		assertTrue(hid.isChecked());
		assertEquals("127.0.0.1", ip.getText());
		EditTextPreference port = (EditTextPreference) screen.findPreference(screen.getString(R.string.key_tuio_port));
		assertEquals("3333", port.getText());
		assertEquals("0", environment.getValue());
		SeekBarPreference palm = (SeekBarPreference) screen.findPreference(screen.getString(R.string.key_palm_size));
		SeekBar bar = (SeekBar) ((ViewGroup) palm.getView(null, screen.getListView())).getChildAt(1);
		// Palm size shows on the bar as 40 out of 100.
		assertEquals(40, bar.getProgress());

		hid.setChecked(false);
		ip.setText("");
		ip.setText("127.0.0.9");
		// An emptied port still saves the device's 3333, as checked below.
		port.setText("");
		environment.setValue("2");
		bar.setProgress(20);
		// setProgress on the bar alone is not stored; onStopTrackingTouch persists it, as lifting
		// a finger would.
		palm.onStopTrackingTouch(bar);
		settings.pause().stop().destroy();
		// The settings are sent as the screen closes, and the ambient mode of 2 shows that they
		// arrived.
		waitFor("the saved settings", () -> stub.savedSettings.ucAmbientLightMode == 2);
		assertEquals(0, stub.savedSettings.bIsSupportHID);
		assertEquals(0x7f000009, stub.savedSettings.ulTuioIP);
		// 20 out of 100 on the bar is saved as 0.2.
		assertEquals(0.2f, stub.savedSettings.fMaxContactSize, 0);
		assertEquals(3333, stub.savedSettings.usTuioPort);

		controller.resume();
		// The resumed panel shows badges that follow the saved settings.
		waitFor("the new badges", () -> badge(R.id.imageView3) == R.drawable.tuio && badge(R.id.imageView4) == 0);
	}

	@Test
	public void withoutTheDeviceSettingsEditsAreOnlyKeptOnScreen() throws Exception {
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
		CheckBoxPreference hid = (CheckBoxPreference) settings.get().findPreference(settings.get().getString(R.string.key_hid_enable));
		hid.setChecked(!hid.isChecked());
		settings.pause().stop().destroy();
		assertEquals(1, stub.savedSettings.bIsSupportHID);
	}
}
