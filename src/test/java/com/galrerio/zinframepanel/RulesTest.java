/*
 * Checks fixed rules that other code depends on. These are the little-endian byte layout each
 * struct writes and reads, the dotted IP conversion in SettingsActivity, and the needle colour
 * bands and clamping of RotateImageView. write serialises a struct into a 4 KB buffer and flips
 * it, so limit() equals the number of bytes written.
 */
package com.galrerio.zinframepanel;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** the rules that the jobs rest on: the structs' wire layout, the settings' IP text, the gauges' colour bands */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {

	static ByteBuffer write(ZaagSerializable data) throws Exception {
		// Little-endian, so each field's low byte comes first; 4096 bytes is room for the largest
		// struct tested here.
		ByteBuffer buffer = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
		data.writeData(buffer);
		buffer.flip();
		return buffer;
	}

	@Test
	public void structsKeepTheirWireLayout() throws Exception {
		SDKStructs.COMMAND_HEADER header = new SDKStructs.COMMAND_HEADER();
		header.usCommand = 105;
		header.usDataSize = 0x0102;
		ByteBuffer wire = write(header);
		// The header is 13 bytes: usCommand's low byte, 105, is at 0, and usDataSize's low byte,
		// 0x02, is at 11.
		assertEquals(13, wire.limit());
		assertEquals(105, wire.get(0));
		assertEquals(0x02, wire.get(11));

		BulkStrucks.DEVICE_SETTINGS settings = new BulkStrucks.DEVICE_SETTINGS();
		settings.ulTuioIP = 0x7f000001;
		settings.ucTouchAreaCount = 2;
		for (int i = 0; i < 2; i++) {
			settings.aTouchAreaInfo[i] = new BulkStrucks.TOUCH_AREA_INFO();
			settings.aTouchAreaInfo[i].ucMaxContacts = (byte) (i + 1);
			settings.aTouchAreaInfo[i].fTop = i;
		}
		wire = write(settings);
		// 49 fixed bytes, then 17 for each of the ucTouchAreaCount areas: 49 + 2 * 17 = 83, with
		// ulTuioIP at offset 14.
		assertEquals(49 + 2 * 17, wire.limit());
		assertEquals(0x7f000001, wire.getInt(14));
		// Offset 66 starts the second area: ucMaxContacts = 2, with fTop = 1 directly after it at
		// 67.
		assertEquals(2, wire.get(49 + 17));
		assertEquals(1f, wire.getFloat(49 + 17 + 1), 0);
		BulkStrucks.DEVICE_SETTINGS read = new BulkStrucks.DEVICE_SETTINGS();
		read.readData(wire);
		assertEquals(2, read.aTouchAreaInfo[1].ucMaxContacts);

		BulkStrucks.CALIBRATE_CONFIG calibration = new BulkStrucks.CALIBRATE_CONFIG();
		calibration.ucMonitorCount = 2;
		for (int i = 0; i < 2; i++) {
			calibration.aMonitorCalibrateInfo[i] = new BulkStrucks.MONITOR_CALIBRATE_INFO();
			calibration.aMonitorCalibrateInfo[i].faTouchPointX[3] = i + 0.5f;
			calibration.aMonitorCalibrateInfo[i].fStretchBottom = 7;
		}
		wire = write(calibration);
		// 25 header bytes, then 114 per monitor: 25 + 228 = 253.
		assertEquals(25 + 2 * 114, wire.limit());
		// The second monitor starts at 139, its faTouchPointX starts 34 bytes in, and index 3 is
		// 12 bytes further on, holding 1 + 0.5.
		assertEquals(1.5f, wire.getFloat(25 + 114 + 34 + 12), 0);
		// fStretchBottom is the first monitor's last float, 4 bytes before the second monitor
		// starts.
		assertEquals(7f, wire.getFloat(25 + 114 - 4), 0);

		BulkStrucks.RUNTIME_INFO runtime = new BulkStrucks.RUNTIME_INFO();
		runtime.cDeviceState = 8;
		runtime.ucEnvY = 9;
		wire = write(runtime);
		// RUNTIME_INFO is a fixed 549 bytes, with cDeviceState at 0 and ucEnvY at 2.
		assertEquals(549, wire.limit());
		assertEquals(8, wire.get(0));
		assertEquals(9, wire.get(2));

		assertEquals(29, write(new BulkStrucks.DEVICE_SIMPLE_INFO()).limit());
		SDKStructs.CMD_TOUCH_INFO_STRUCT touches = new SDKStructs.CMD_TOUCH_INFO_STRUCT();
		touches.ucPointCount = 1;
		touches.cPoints[0] = new TouchStructs.TOUCH_POINT_INFO();
		// 17 header bytes plus 44 for each point.
		assertEquals(17 + 44, write(touches).limit());
		ByteBuffer frame = ByteBuffer.allocate(17 + 200 * 44).order(ByteOrder.LITTLE_ENDIAN);
		// readData takes the point count from byte 15 and reads that many 44-byte points, here all
		// 200 up to cPoints[199].
		frame.put(15, (byte) 200).putShort(17 + 199 * 44, (short) 9);
		touches.readData(frame);
		assertEquals(200, touches.ucPointCount);
		assertEquals(9, touches.cPoints[199].usPointID);
		assertEquals(16 + 3 + 16 + 1, write(new SDKStructs.CMD_CLIENT_ACCEPTED_STRUCT()).limit());
	}

	@Test
	public void tuioIpTextRoundTrips() {
		// 0xc0a80a14 is 192, 168, 10 and 20, one byte each, the highest first.
		assertEquals(0xc0a80a14L, SettingsActivity.ipToLong("192.168.10.20"));
		assertEquals("192.168.10.20", SettingsActivity.longToIp(0xc0a80a14L));
		// The cast to int matches the int field ulTuioIP that the IP is stored in.
		assertEquals("127.0.0.1", SettingsActivity.longToIp((int) SettingsActivity.ipToLong("127.0.0.1")));
	}

	/** the colour of the needle that the gauge draws for a degree */
	static int needle(RotateImageView gauge, float degree, boolean reverse) {
		gauge.setDegree(degree, reverse);
		Bitmap bitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
		gauge.draw(new Canvas(bitmap));
		double angle = Math.toRadians(gauge.getDegree());
		// Samples the pixel 20 px from the centre (40, 40) along the needle, with 0 degrees
		// pointing up and positive angles clockwise.
		return bitmap.getPixel(40 + (int) Math.round(20 * Math.sin(angle)), 40 - (int) Math.round(20 * Math.cos(angle)));
	}

	@Test
	public void gaugeNeedlesTakeTheirColourBand() {
		RotateImageView gauge = new RotateImageView(RuntimeEnvironment.getApplication());
		// Measured and laid out by hand at 80 by 80, the same size as the bitmap, so draw has
		// bounds.
		gauge.measure(View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
		gauge.layout(0, 0, 80, 80);
		int blue = 0xff2060e0, yellow = 0xfff0c800, red = 0xffe02020, gray = 0xffa0a0a0;
		// Not reversed: 100 draws blue, 150 yellow and 300 red, and 300 is clamped to 120.
		assertEquals(blue, needle(gauge, 100, false));
		assertEquals(yellow, needle(gauge, 150, false));
		assertEquals(red, needle(gauge, 300, false));
		assertEquals(120, gauge.getDegree(), 0);
		// Reversed, the bands run the other way: 30 draws red, 90 yellow and 150 blue.
		assertEquals(red, needle(gauge, 30, true));
		assertEquals(yellow, needle(gauge, 90, true));
		assertEquals(blue, needle(gauge, 150, true));
		// 1000 draws gray and ends at -120.
		assertEquals(gray, needle(gauge, 1000, false));
		assertEquals(-120, gauge.getDegree(), 0);
	}
}
