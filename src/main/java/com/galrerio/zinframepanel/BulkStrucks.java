/*
 * Defines fixed binary records as ZaagSerializable classes: each one writes its fields into a
 * ByteBuffer with relative puts and reads them back with relative gets in the same sequence, so
 * the order of statements, not of field declarations, is the wire format. Multi-byte values follow
 * whatever byte order the caller set on the buffer, and every call advances the buffer's position,
 * which lets DEVICE_SETTINGS and CALIBRATE_CONFIG write their nested records inline after a
 * one-byte count. No record carries a total length or version, so both sides must agree on every
 * size.
 */
package com.galrerio.zinframepanel;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class BulkStrucks {
	/**
	 * Takes 17 bytes: ucMaxContacts, then top, bottom, left and right floats; top goes before
	 * bottom on the wire even though fBottom is declared first.
	 */
	public static class TOUCH_AREA_INFO implements ZaagSerializable { 
		public  float		fBottom;
		public  float		fTop;
		public  float		fLeft;
		public  float		fRight;
		public  byte		ucMaxContacts;
		
		@Override
		public void writeData(ByteBuffer out) throws IOException  {
			out.put(ucMaxContacts);
			out.putFloat(fTop);
			out.putFloat(fBottom);
			out.putFloat(fLeft);
			out.putFloat(fRight);
		}

		@Override
		public void readData(ByteBuffer in) throws IOException  {
			ucMaxContacts = in.get();
			fTop = in.getFloat();
			fBottom = in.getFloat();
			fLeft = in.getFloat();
			fRight = in.getFloat();
		}
	}

	/**
	 * The fixed part takes 49 bytes: 14 flag bytes, the 4-byte IP, two 2-byte ports, eight mode
	 * bytes, the 4-byte tick, three floats and three more bytes ending with ucTouchAreaCount; that
	 * many 17-byte areas follow, so two areas give 49 + 34 = 83 bytes.
	 */
	public static class DEVICE_SETTINGS implements ZaagSerializable, Cloneable {
		public  byte						bIsSupportHID;	// + 1
		public  byte						bIsSupportCursor; // + 1
		public  byte						bIsSupportTUIO; // + 1
		public  byte						bIsSupportFlash; // + 1
		public  byte						bIsSupportSmooth; // + 1
		public  byte						bIsSupportCalibration; // + 1
		public  byte						bIsSupportCorrection; // + 1
		public  byte						bIsSupportSdkContour; // + 1
		public  byte						bIsSupportMarginOptimization; // + 1
		public  byte						bIsSupportMoveOptimization; // + 1
		public  byte						bIsSupportJamproof; // + 1

		public  byte						bIsWin8; // + 1
		public  byte						bIsHorizonBorder; // + 1
		public  byte						bIsVerticalBorder; // + 1
		public  int							ulTuioIP; // + 4
		public  short						usTuioPort; // + 2
		public	short						usFlashPort; // + 2
		public  byte						ucCursorMode; // + 1
		public  byte						ucAmbientLightMode; // + 1
		public  byte						ucMultiScanPatternMode;
		public  byte						ucSensitivityMode;
		public  byte						ucNearPointMode;
		public  byte						ucPointResponseMode;
		public  byte						ucAppearSizeMode;
		public  byte						ucDisappearTimeMode;
		public  int							ulRestartTick; // + 4
		public  float						fMaxContactSize; // + 4
		public  float						fMinContactSize; // + 4
		public  float						fTractingRadius ; // + 4
		public  byte						ucPressureMode ; // + 1
		public  byte						ucTouchAreaMode; // + 1
		public  byte						ucTouchAreaCount; // + 1
		public 	TOUCH_AREA_INFO [] 			aTouchAreaInfo;

		/**
		 * Starts with 32 empty slots; writeData needs the first ucTouchAreaCount of them filled or
		 * it throws NullPointerException, and a count above 32 runs past the array.
		 */
		public DEVICE_SETTINGS() {
			aTouchAreaInfo = new TOUCH_AREA_INFO[32];
		}

		/**
		 * Object.clone copies only the fields: the clone shares the original's aTouchAreaInfo
		 * array and its TOUCH_AREA_INFO objects, so editing an area through either, or calling
		 * readData on the clone, changes both.
		 */
		@Override
		public DEVICE_SETTINGS clone() {
			DEVICE_SETTINGS o = null;  
			try {
				o = (DEVICE_SETTINGS) super.clone();  
			} catch (CloneNotSupportedException e) {  
				// should not happen
				e.printStackTrace();
			}  
			return o;
		}

		@Override
		public void writeData(ByteBuffer out) throws IOException  {
			out.put(bIsSupportHID);
			out.put(bIsSupportCursor);
			out.put(bIsSupportTUIO);
			out.put(bIsSupportFlash);
			out.put(bIsSupportSmooth);
			out.put(bIsSupportCalibration);
			out.put(bIsSupportCorrection);
			out.put(bIsSupportSdkContour);
			out.put(bIsSupportMarginOptimization);
			out.put(bIsSupportMoveOptimization);
			out.put(bIsSupportJamproof);
			out.put(bIsWin8);
			out.put(bIsHorizonBorder);
			out.put(bIsVerticalBorder);
			out.putInt(ulTuioIP);
			out.putShort(usTuioPort);
			out.putShort(usFlashPort);
			out.put(ucCursorMode);
			out.put(ucAmbientLightMode);
			out.put(ucMultiScanPatternMode);
			out.put(ucSensitivityMode);
			out.put(ucNearPointMode);
			out.put(ucPointResponseMode);
			out.put(ucAppearSizeMode);
			out.put(ucDisappearTimeMode);
			out.putInt(ulRestartTick);
			out.putFloat(fMaxContactSize);
			out.putFloat(fMinContactSize);
			out.putFloat(fTractingRadius);
			out.put(ucPressureMode);
			out.put(ucTouchAreaMode);
			out.put(ucTouchAreaCount);
			for (int i = 0; i < ucTouchAreaCount; i++) {
				aTouchAreaInfo[i].writeData(out);
			}
		}

		@Override
		public void readData(ByteBuffer in) throws IOException  {
			bIsSupportHID = in.get();
			bIsSupportCursor = in.get();
			bIsSupportTUIO = in.get();
			bIsSupportFlash = in.get();
			bIsSupportSmooth = in.get();
			bIsSupportCalibration = in.get();
			bIsSupportCorrection = in.get();
			bIsSupportSdkContour = in.get();
			bIsSupportMarginOptimization = in.get();
			bIsSupportMoveOptimization = in.get();
			bIsSupportJamproof = in.get();

			bIsWin8 = in.get();
			bIsHorizonBorder = in.get();
			bIsVerticalBorder = in.get();
			ulTuioIP = in.getInt();
			usTuioPort = in.getShort();
			usFlashPort = in.getShort();
			ucCursorMode = in.get();
			ucAmbientLightMode = in.get();
			ucMultiScanPatternMode = in.get();
			ucSensitivityMode = in.get();
			ucNearPointMode = in.get();
			ucPointResponseMode = in.get();
			ucAppearSizeMode = in.get();
			ucDisappearTimeMode = in.get();
			ulRestartTick = in.getInt();
			fMaxContactSize		= in.getFloat();
			fMinContactSize		= in.getFloat();
			fTractingRadius		= in.getFloat();
			ucPressureMode	= in.get();
			ucTouchAreaMode	= in.get();
			// A signed byte, so a stored count of 128 or more reads as negative, the loop reads no
			// areas, and their bytes stay unconsumed in the buffer.
			ucTouchAreaCount	= in.get();
			for (int i = 0; i < ucTouchAreaCount; i++) {
				// Each slot read gets a fresh object; slots past the count keep whatever they held
				// before, possibly areas from an earlier read.
				aTouchAreaInfo[i] = new TOUCH_AREA_INFO();
				aTouchAreaInfo[i].readData(in);
			}
		}

	}

	/**
	 * Takes 549 bytes: five bytes, four ints, two shorts, one int and 260 two-byte chars;
	 * cDeviceState leads on the wire, and the next four go EnvX, EnvY, BrightX, BrightY, unlike
	 * the declaration order.
	 */
	public static class RUNTIME_INFO implements ZaagSerializable {
		public  byte		ucEnvX;
		public  byte		ucBrightX;
		public  byte		ucEnvY;
		public  byte		ucBrightY;
		public  int			nTouchImageWidth;
		public  int			nTouchImageHeight;
		public  int			nTouchDeviceWidth;
		public  int			nTouchDeviceHeight;
		public  byte 		cDeviceState;
		public  short 		usHardwareFps; // + 2
		public  short 		usRealFps; // + 2
		public  int         ulRegisterTime;
		public  char[] 		wcsDevicePathName; // + 520

		public RUNTIME_INFO() {
			// Both loops use exactly 260 entries, so the path always fills 260 chars on the wire
			// whatever its text length, unused chars stay zero from creation until readData
			// overwrites them, and a shorter replacement array makes the loops throw.
			wcsDevicePathName = new char[260];
		}

		@Override
		public void writeData(ByteBuffer out) throws IOException {
			out.put(cDeviceState);
			out.put(ucEnvX);
			out.put(ucEnvY);
			out.put(ucBrightX);
			out.put(ucBrightY);
			out.putInt(nTouchImageWidth);
			out.putInt(nTouchImageHeight);
			out.putInt(nTouchDeviceWidth);
			out.putInt(nTouchDeviceHeight);
			out.putShort(usHardwareFps);
			out.putShort(usRealFps);
			out.putInt(ulRegisterTime);
			for (int i = 0; i < 260; i++)
				out.putChar(wcsDevicePathName[i]);
		}

		@Override
		public void readData(ByteBuffer in) throws IOException {
			cDeviceState = in.get();
			ucEnvX = in.get();
			ucEnvY = in.get();
			ucBrightX = in.get();
			ucBrightY = in.get();
			nTouchImageWidth = in.getInt();
			nTouchImageHeight = in.getInt();
			nTouchDeviceWidth = in.getInt();
			nTouchDeviceHeight = in.getInt();
			usHardwareFps = in.getShort();
			usRealFps = in.getShort();
			ulRegisterTime = in.getInt();
			for (int i = 0; i < 260; i++)
				wcsDevicePathName[i] = in.getChar();
		}
	}

	/**
	 * Takes 29 bytes: 15 bytes of ucaPrdID, ucMaxContacts, cDeviceState, then 12 bytes of ucaSID.
	 */
	public static class DEVICE_SIMPLE_INFO implements ZaagSerializable {
		public  byte[]		ucaPrdID;
		public  byte		ucMaxContacts;
		public  byte		cDeviceState;
		public  byte[]		ucaSID;
		
		public DEVICE_SIMPLE_INFO()
		{
			ucaPrdID = new byte[15];
			ucaSID = new byte[12];
		}

		@Override
		public void writeData(ByteBuffer out) throws IOException {
			// Puts each whole array, so if ucaPrdID or ucaSID is replaced by one of another
			// length, writeData writes that length while readData still reads 15 and 12 bytes.
			out.put(ucaPrdID);
			out.put(ucMaxContacts);
			out.put(cDeviceState);
			out.put(ucaSID);
		}

		@Override
		public void readData(ByteBuffer in) throws IOException {
			// Fills the existing array in place; with fewer than 15 bytes left the buffer throws
			// BufferUnderflowException and copies nothing.
			in.get(ucaPrdID, 0, 15);
			ucMaxContacts = in.get();
			cDeviceState = in.get();
			in.get(ucaSID, 0, 12);
		}
	}

	/**
	 * Takes 114 bytes: two bytes, eight ints, four 4-float arrays and four stretch floats. The
	 * arrays go axis by axis, not point by point: touch X starts at offset 34, touch Y at 50,
	 * screen X at 66, screen Y at 82 and stretch at 98, so point k is faTouchPointX[k] with
	 * faTouchPointY[k].
	 */
	public static class MONITOR_CALIBRATE_INFO implements ZaagSerializable {
		public  byte		ucMonitorNum;
		public  byte		cMonitorOrientation;
		public  int			nMonitorVirtualX;
		public  int			nMonitorVirtualY;
		public  int			nMonitorVirtualWidth;
		public  int			nMonitorVirtualHeight;

		public	int nTouchRectX;
		public	int nTouchRectY;
		public	int nTouchRectWidth;
		public	int nTouchRectHeight;

		public  float[] 	faTouchPointX;
		public  float[] 	faTouchPointY;
		public  float[] 	faScreenPointX;
		public  float[] 	faScreenPointY;

		public  float		fStretchLeft;
		public  float		fStretchRight;
		public  float		fStretchTop;
		public  float		fStretchBottom;

		public MONITOR_CALIBRATE_INFO() {
			// Every loop runs indexes 0 to 3, so each array must keep exactly four entries; a
			// shorter replacement throws and a longer one has its extras ignored.
			faTouchPointX = new float[4];
			faTouchPointY = new float[4];
			faScreenPointX = new float[4];
			faScreenPointY = new float[4];
		}

		@Override
		public void writeData(ByteBuffer out) throws IOException {
			out.put(ucMonitorNum);
			out.put(cMonitorOrientation);
			out.putInt(nMonitorVirtualX);
			out.putInt(nMonitorVirtualY);
			out.putInt(nMonitorVirtualWidth);
			out.putInt(nMonitorVirtualHeight);

			out.putInt(nTouchRectX);
			out.putInt(nTouchRectY);
			out.putInt(nTouchRectWidth);
			out.putInt(nTouchRectHeight);
			for (int i = 0; i < 4; i++) {
				out.putFloat(faTouchPointX[i]);
			}
			for (int i = 0; i < 4; i++) {
				out.putFloat(faTouchPointY[i]);
			}
			for (int i = 0; i < 4; i++) {
				out.putFloat(faScreenPointX[i]);
			}
			for (int i = 0; i < 4; i++) {
				out.putFloat(faScreenPointY[i]);
			}

			out.putFloat(fStretchLeft);
			out.putFloat(fStretchRight);
			out.putFloat(fStretchTop);
			out.putFloat(fStretchBottom);
		}

		@Override
		public void readData(ByteBuffer in) throws IOException {
			ucMonitorNum = in.get();
			cMonitorOrientation = in.get();
			nMonitorVirtualX = in.getInt();
			nMonitorVirtualY = in.getInt();
			nMonitorVirtualWidth = in.getInt();
			nMonitorVirtualHeight = in.getInt();

			nTouchRectX = in.getInt();
			nTouchRectY = in.getInt();
			nTouchRectWidth = in.getInt();
			nTouchRectHeight = in.getInt();

			for (int i = 0; i < 4; i++) {
				faTouchPointX[i] = in.getFloat();
			}
			for (int i = 0; i < 4; i++) {
				faTouchPointY[i] = in.getFloat();
			}
			for (int i = 0; i < 4; i++) {
				faScreenPointX[i] = in.getFloat();
			}
			for (int i = 0; i < 4; i++) {
				faScreenPointY[i] = in.getFloat();
			}

			fStretchLeft = in.getFloat();
			fStretchRight = in.getFloat();
			fStretchTop = in.getFloat();
			fStretchBottom = in.getFloat();
		}
	}


	/**
	 * Takes 25 bytes for six ints and the monitor count, then 114 bytes per monitor; two monitors
	 * make 25 + 228 = 253 bytes.
	 */
	public static class CALIBRATE_CONFIG implements ZaagSerializable {
		public  int						nVirtualDesktopX; // + 4
		public  int						nVirtualDesktopY; // + 4
		public  int						nVirtualDesktopWidth; // + 4
		public  int						nVirtualDesktopHeigh; // + 4
		public  int						nRecommendResolutionX; // + 4
		public  int						nRecommendResolutionY; // + 4
		public  byte					ucMonitorCount; // + 1
		public  MONITOR_CALIBRATE_INFO[] 	aMonitorCalibrateInfo;

		public CALIBRATE_CONFIG() {
			// Same rules as DEVICE_SETTINGS: the first ucMonitorCount slots must be filled before
			// writeData, a count of 128 or more reads as negative and skips the loop, and readData
			// puts a new object in each slot it reads.
			aMonitorCalibrateInfo = new MONITOR_CALIBRATE_INFO[32];
		}

		@Override
		public void writeData(ByteBuffer out) throws IOException  {
			out.putInt(nVirtualDesktopX);
			out.putInt(nVirtualDesktopY);
			out.putInt(nVirtualDesktopWidth);
			out.putInt(nVirtualDesktopHeigh);
			out.putInt(nRecommendResolutionX);
			out.putInt(nRecommendResolutionY);
			out.put(ucMonitorCount);
			for (int i = 0; i < ucMonitorCount; i++) {
				aMonitorCalibrateInfo[i].writeData(out);
			}
		}

		@Override
		public void readData(ByteBuffer in) throws IOException  {
			nVirtualDesktopX = in.getInt();
			nVirtualDesktopY = in.getInt();
			nVirtualDesktopWidth = in.getInt();
			nVirtualDesktopHeigh = in.getInt();
			nRecommendResolutionX = in.getInt();
			nRecommendResolutionY = in.getInt();
			ucMonitorCount = in.get();
			for (int i = 0; i < ucMonitorCount; i++) {
				aMonitorCalibrateInfo[i] = new MONITOR_CALIBRATE_INFO();
				aMonitorCalibrateInfo[i].readData(in);
			}
		}

	}


	/**
	 * Three single bytes in declaration order, 3 bytes in all.
	 */
	public static class SERVICE_SETTINGS implements ZaagSerializable {
		public  byte						bIsAutoUpdate;
		public  byte						bIsShowCalirateModeWindow;
		public  byte						bIsFPS;

		@Override
		public void writeData(ByteBuffer out) throws IOException  {
			out.put(bIsAutoUpdate);
			out.put(bIsShowCalirateModeWindow);
			out.put(bIsFPS);
		}

		@Override
		public void readData(ByteBuffer in) throws IOException  {
			bIsAutoUpdate = in.get();
			bIsShowCalirateModeWindow = in.get();
			bIsFPS = in.get();
		}

	}
}
