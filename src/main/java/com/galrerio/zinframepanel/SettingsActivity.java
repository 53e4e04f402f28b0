/*
 * Preference screen that edits one device's settings record. onCreate decodes the record from an
 * intent extra and copies its values into the checkbox, text, list and seek-bar preferences, then
 * registers as a listener. Each later preference change is written back into the matching record
 * field. onPause hands the record to the SDK client as a set-device-config message and stops the
 * client, which onResume starts again. If the extra is missing or fails to decode, no changes are
 * collected or sent.
 */
package com.galrerio.zinframepanel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

public class SettingsActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Decoded record shared by the preference UI and the change listener; null means nothing is
	 * edited or sent.
	 */
	private BulkStrucks.DEVICE_SETTINGS m_deviceSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.settings);

		Intent intent = this.getIntent();

		byte[] settingArray = intent
				.getByteArrayExtra("com.galrerio.zinframepanel.deviceSettings");

		if (settingArray != null) {
			// The extra must fit in 1024 bytes. mark and reset return the position to 0 after the
			// put, so readData starts at the first byte, and the rest of the buffer stays zero.
			ByteBuffer buff = ByteBuffer.allocate(1024);
			buff.mark();
			buff.put(settingArray);
			buff.reset();

			m_deviceSettings = new BulkStrucks.DEVICE_SETTINGS();
			try {
				m_deviceSettings.readData(buff);
			} catch (IOException e) {				
				e.printStackTrace();
				m_deviceSettings = null;
			}

		}

		// Filled before the listener is registered, so writing these values into the preferences
		// does not feed back into m_deviceSettings.
		onSetDeviceSettings(m_deviceSettings);
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.registerOnSharedPreferenceChangeListener(this);
		
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Without the device's settings there is nothing to edit.
		if (m_deviceSettings == null)
			return;
		
		if (key.equals(getString(R.string.key_hid_enable))) {
			// A checked box stores 1 and an unchecked one stores 0.
			m_deviceSettings.bIsSupportHID = (byte) (sharedPreferences.getBoolean(key, false) ? 1:0);		
		
		} else if (key.equals(getString(R.string.key_tuio_enable))){			
			m_deviceSettings.bIsSupportTUIO = (byte)(sharedPreferences.getBoolean(key, false) ? 1:0);		
		
		} else if (key.equals(getString(R.string.key_flash_enable))){
			m_deviceSettings.bIsSupportFlash = (byte)(sharedPreferences.getBoolean(key, false) ? 1:0);		
		
		}else if (key.equals(getString(R.string.key_tuio_ip))){			
			// Text that is not an IP address leaves the address as it was.
			try {
				m_deviceSettings.ulTuioIP = (int) ipToLong(sharedPreferences.getString(key, "127.0.0.1"));
			} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		
		}else if (key.equals(getString(R.string.key_tuio_port))){			
			String ret = sharedPreferences.getString(key, "3333");
			// Non-numeric text leaves the port as it was; ports above 32767 keep their low 16 bits
			// and come out negative as a short.
			try {
				int val = Integer.parseInt(ret);
				m_deviceSettings.usTuioPort = (short)val;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			
		}else if (key.equals(getString(R.string.key_flash_port))){			
			String ret = sharedPreferences.getString(key, "3000");
			try {
				int val = Integer.parseInt(ret);
				m_deviceSettings.usFlashPort = (short)val;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			
		}else if (key.equals(getString(R.string.key_environment))){			
			String ret = sharedPreferences.getString(key, "0");
			// Parsed back into the mode byte that onSetDeviceSettings used as the list index, so
			// the list's entry values need to be numeric.
			m_deviceSettings.ucAmbientLightMode = (byte)Integer.parseInt(ret);
		
		} else if (key.equals(getString(R.string.key_sensitivity))){			
			String ret = sharedPreferences.getString(key, "0");
			m_deviceSettings.ucSensitivityMode = (byte)Integer.parseInt(ret);		
		
		} else if (key.equals(getString(R.string.key_tracking))){			
			// Seek-bar progress is in hundredths: 50 gives 0.5, the inverse of the multiplication
			// by 100 in onSetDeviceSettings.
			m_deviceSettings.fTractingRadius = (float)(sharedPreferences.getInt(key, 50) / 100.0);
			
		} else if (key.equals(getString(R.string.key_palm_size))){			
			m_deviceSettings.fMaxContactSize = (float)(sharedPreferences.getInt(key, 50) / 100.0);		
			
		} else if (key.equals(getString(R.string.key_response_rate))){			
			String ret = sharedPreferences.getString(key, "0");
			m_deviceSettings.ucMultiScanPatternMode = (byte)Integer.parseInt(ret);		
			
		} else if (key.equals(getString(R.string.key_touch_recognition))){			
			String ret = sharedPreferences.getString(key, "0");
			m_deviceSettings.ucPointResponseMode = (byte)Integer.parseInt(ret);		
			
		}

	}

	private void onSetDeviceSettings(BulkStrucks.DEVICE_SETTINGS deviceSettings) {
		if (deviceSettings == null)
			return;

		// The checkboxes read m_deviceSettings while the rest read the parameter; onCreate passes
		// the field itself, so both refer to the same record.
		String key = getString(R.string.key_hid_enable);
		CheckBoxPreference chk = (CheckBoxPreference) findPreference(key);		
		if (chk != null){		
			chk.setChecked((m_deviceSettings.bIsSupportHID != 0));
		}

		key = getString(R.string.key_tuio_enable);
		chk = (CheckBoxPreference) findPreference(key);		
		if (chk != null){		
			chk.setChecked((m_deviceSettings.bIsSupportTUIO != 0));
		}
		
		key = getString(R.string.key_flash_enable);
		chk = (CheckBoxPreference) findPreference(key);		
		if (chk != null){		
			chk.setChecked((m_deviceSettings.bIsSupportFlash != 0));
		}

		
		key = getString(R.string.key_tuio_ip);
		EditTextPreference editor = (EditTextPreference) findPreference(key);
		String ip = longToIp(deviceSettings.ulTuioIP);
		if (editor != null){
			editor.setText(ip);
		}
		
		key = getString(R.string.key_tuio_port);
		editor = (EditTextPreference) findPreference(key);
		// The mask shows the short as unsigned: a stored -32768 displays as 32768.
		int tuioPort = deviceSettings.usTuioPort & 0xffff;
		ip = Integer.toString(tuioPort);
		if (editor != null){
			editor.setText(ip);
		}
		
		key = getString(R.string.key_flash_port);
		editor = (EditTextPreference) findPreference(key);
		ip = Integer.toString(deviceSettings.usFlashPort & 0xffff);
		if (editor != null){
			editor.setText(ip);
		}
				
		key = getString(R.string.key_environment);
		ListPreference listPref = (ListPreference) findPreference(key);
		if(listPref != null) {
			// The mode byte is used directly as the entry index, so it must fall within the list's
			// entries.
			listPref.setValueIndex(deviceSettings.ucAmbientLightMode);
		}
		
		key = getString(R.string.key_sensitivity);
		listPref = (ListPreference) findPreference(key);
		if(listPref != null) {
			listPref.setValueIndex(deviceSettings.ucSensitivityMode);
		}
		
		key = getString(R.string.key_tracking);
		SeekBarPreference seekbarPref = (SeekBarPreference) findPreference(key);
		if(seekbarPref != null) {
			// The cast truncates toward zero: 0.505 shows as 50.
			seekbarPref.setProgress((int) (deviceSettings.fTractingRadius * 100));
		}
		
		key = getString(R.string.key_palm_size);
		seekbarPref = (SeekBarPreference) findPreference(key);
		if(seekbarPref != null) {
			seekbarPref.setProgress((int) (deviceSettings.fMaxContactSize * 100));
		}
		
		key = getString(R.string.key_response_rate);
		listPref = (ListPreference) findPreference(key);
		if(listPref != null) {
			listPref.setValueIndex(deviceSettings.ucMultiScanPatternMode);
		}
		
		key = getString(R.string.key_touch_recognition);
		listPref = (ListPreference) findPreference(key);
		if(listPref != null) {
			listPref.setValueIndex(deviceSettings.ucPointResponseMode);
		}		
	}

	public static long ipToLong(String ipAddress) {

		long result = 0;
		String[] atoms = ipAddress.split("\\.");

		for (int i = 3; i >= 0; i--) {
			result |= (Long.parseLong(atoms[3 - i]) << (i * 8));
		}

		return result & 0xFFFFFFFF;
	}

	public static String longToIp(long ip) {
		StringBuilder sb = new StringBuilder(15);

		for (int i = 0; i < 4; i++) {
			sb.insert(0, Long.toString(ip & 0xff));
			if (i < 3) {
				sb.insert(0, '.');
			}
			ip = ip >> 8;
		}

		return sb.toString();
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// The message carries the record itself, not a copy, and is sent only when a record was
		// decoded.
		Message msg = new Message();
		msg.what = SDKClient.HANDLER_MSG.SET_DEVICE_CONFIG;
		msg.obj = m_deviceSettings;

		if (m_deviceSettings != null)
			SDKClient.getInstance().HandleMsg(msg);
		
		// Blocks the UI thread for one second between handing over the settings and stopping the
		// client.
		SystemClock.sleep(1000);
		SDKClient.getInstance().Stop();
	}
	
	@Override
    protected void onStop() {
		super.onStop();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			// Restarts the client that onPause stopped; failures are only logged and the screen
			// stays open.
			SDKClient.getInstance().Init(null);
		} catch (UnknownHostException e) {			
			e.printStackTrace();
		} catch (SocketException e) {			
			e.printStackTrace();
		}
	}

}
