/*
 * Defines the binary messages exchanged with the touch-frame SDK service: command codes, message
 * and result type codes, a fixed command header and one payload struct per command. Each struct
 * implements ZaagSerializable and moves its fields in declaration order through a caller-supplied
 * ByteBuffer, delegating nested settings and touch records to their own readData and writeData at
 * the matching point in the sequence. A reader must consume exactly the bytes the writer produced,
 * or every later field shifts. PACKET_STRUCT pairs a header with raw payload bytes.
 */
package com.galrerio.zinframepanel;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class SDKStructs {
	
	/**
	 * Codes sit in two ranges, 0x01 to 0x17 and 0x64 to 0x6A, and each must stay unique because a
	 * header carries only the code.
	 */
	public static final class SDK_CMD {
		public final static int CMD_CONNECT_TO_SERVER = 0x01;
		public final static int CMD_DISCONNECT_TO_SERVER = 0x02;
		public final static int CMD_ACTIVATE_DEVICE = 0x03;
		public final static int CMD_KEEP_ALIVE = 0x04;
		public final static int CMD_RIGHTS = 0x05;
		public final static int CMD_STOP_DEVICE = 0x06;
		public final static int CMD_STARTUP_DEVICE = 0x07;
		public final static int CMD_RESTART_DEVICE = 0x08;
		public final static int CMD_STOP_ALL_DEVICE = 0x09;
		public final static int CMD_STARTUP_ALL_DEVICE = 0x0A;
		public final static int CMD_CHANGE_SETTINGS = 0x0B;
		public final static int CMD_SET_CALIBRATE_CONFIG = 0x0C;
		public final static int CMD_GET_SETTINGS = 0x0D;
		public final static int CMD_GET_CALCONFIG = 0x0E;
		public final static int CMD_GET_SIMPLEINFOS = 0x0F;
		public final static int CMD_GET_RUNTIMEPROPERTY = 0x10;
		public final static int CMD_DIAGNOSE_START = 0x11;
		public final static int CMD_DIAGNOSE_CANCEL = 0x12;
		public final static int CMD_DIAGNOSE_END =0x13;
		public final static int CMD_FINETUNING = 0x14;
		public final static int CMD_SETTINGS_CHANGE = 0x15;
		public final static int CMD_SET_SERVICE_CONFIG = 0x16;
		public final static int CMD_RESET_DEVICE_SETTIGNS = 0x17;

		public final static int CMD_CLIENT_ACCEPTED = 0x64; // 成功接入服务器之后下发服务器参数
		public final static int CMD_DEVICE_SIMPLEINFOS = 0x65; // 设备摘要信息
		public final static int CMD_DEVICE_INFO = 0x66; // 设备实时状态
		public final static int CMD_DEVICE_STATE_CHANGE = 0x67; // 设备状态改变事件
		public final static int CMD_GESTURE_INFO = 0x68; // 手势信息
		public final static int CMD_TOUCH_INFO = 0x69; // 触摸信息
		public final static int CMD_ERROR = 0x6A; // ERROR 信息
	}
	
	public static final class CMD_TYPE {
		public final static int CMD_TYPE_MESSAGE = 0x00;
		public final static int CMD_TYPE_RESULT = 0x01;
	}
	
	/**
	 * ERR_TYPE_MAX is one past the highest level, so valid levels run from 0 to 2.
	 */
	public static final class CMD_RET_TYPE
	{
	  public final static int ERR_TYPE_INFO =  0;
	  public final static int ERR_TYPE_WARNING =  1;
	  public final static int ERR_TYPE_ERROR =  2;
	  public final static int ERR_TYPE_MAX = 3;
	}
	
	/**
	 * Encodes as 13 bytes: a short command, an int ID, a byte type, then three shorts for result,
	 * result type and payload size. usCommand defaults to 0x03, the CMD_ACTIVATE_DEVICE code,
	 * until a caller sets it.
	 */
	public static class COMMAND_HEADER implements ZaagSerializable {
		public short usCommand = 0x03;
		public int ulID;
		public byte ucType;
		public short usRet;
		public short usRetType;
		/**
		 * Signed short, so sizes above 32767 read back negative; mask with 0xFFFF to use it as a
		 * length.
		 */
		public short usDataSize;
		
		@Override
		public void writeData(ByteBuffer buff) throws IOException {		
			buff.putShort(usCommand);
			buff.putInt(ulID);
			buff.put(ucType);
			buff.putShort(usRet);
			buff.putShort(usRetType);
			buff.putShort(usDataSize);
		}


		@Override
		public void readData(ByteBuffer in) throws IOException {
			usCommand = in.getShort();
			ulID = in.getInt();
			ucType = in.get();
			usRet = in.getShort();
			usRetType = in.getShort();
			usDataSize = in.getShort();		
		}
	}
	
	/**
	 * Fixed 128-byte name sent as is with no length prefix, so unused tail bytes go out as
	 * whatever the array holds, zero after construction; the field is package-private.
	 */
	public static class CMD_CONNECT_TO_SERVER_STRUCT implements ZaagSerializable {		
		byte[] csClientName = new byte[128];
		
		@Override
		public void writeData(ByteBuffer buff) throws IOException {
			buff.put(csClientName);
		}
		
		@Override
		public void readData(ByteBuffer in) throws IOException {
			in.get(csClientName);
		}
	}

	/**
	 * Carries 79 bytes: the 15-byte ID, then the 64-byte code. readData fills exactly those
	 * lengths, while writeData sends whatever length the arrays have, so swapping in an array of
	 * another size changes the layout.
	 */
	public static class CMD_ACTIVATE_DEVICE_STRUCT implements ZaagSerializable {
		public byte[] ucaPrdID = new byte[15]; // 设备ID
		public byte[] ucaRegisterCode = new byte[64]; // 激活码
		
		@Override
		public void writeData(ByteBuffer buff) throws IOException {
			buff.put(ucaPrdID);
			buff.put(ucaRegisterCode);
		}

		@Override
		public void readData(ByteBuffer in) throws IOException {
			in.get(ucaPrdID, 0, 15);
			in.get(ucaRegisterCode, 0, 64);
		}
	}

	/**
	 * Payload made of the 15-byte device ID alone.
	 */
	public static class CMD_DEVICE_ID_STRUCT implements ZaagSerializable {
		public byte[] ucaPrdID = new byte[15]; // 设备ID
		
		@Override
		public void writeData(ByteBuffer buff) throws IOException {
			buff.put(ucaPrdID);
		}

		@Override
		public void readData(ByteBuffer in) throws IOException {
			in.get(ucaPrdID, 0, 15);
		}
	}

	/**
	 * Layout is a 16-byte key, the service settings record, four version ints and one flag byte.
	 * The service settings must consume exactly their own bytes, or the version ints misalign.
	 */
	public static class CMD_CLIENT_ACCEPTED_STRUCT implements ZaagSerializable {		
		public byte[] ucaKey = new byte[16];
		public BulkStrucks.SERVICE_SETTINGS serviceConfig = new BulkStrucks.SERVICE_SETTINGS(); // 服务器配置
		public int[] naSoftwareVersion = new int[4];
		public byte bIsNetual;
		
		@Override
		public void writeData(ByteBuffer buff) throws IOException {
			buff.put(ucaKey);
			serviceConfig.writeData(buff);
			for (int val : naSoftwareVersion)
				buff.putInt(val);
			
			buff.put(bIsNetual);

		}

		@Override
		public void readData(ByteBuffer in) throws IOException {
			in.get(ucaKey, 0, 16);
			serviceConfig.readData(in);

			for (int i = 0; i < 4; ++i)
				naSoftwareVersion[i] = in.getInt();		

			bIsNetual = in.get();
		}

	}
	
	/**
	 * The 15-byte ID and one save byte make a 16-byte prefix before the nested device settings
	 * begin.
	 */
	public static class CMD_CHANGE_SETTINGS_STRUCT implements ZaagSerializable {
		public byte[] ucaPrdID = new byte[15]; // 设备ID
		public byte ucSave; // 是否保存设置 1: 保存 0: 不保存
		public BulkStrucks.DEVICE_SETTINGS deviceSettings = new BulkStrucks.DEVICE_SETTINGS();
		
		@Override
		public void writeData(ByteBuffer buff) throws IOException {
			buff.put(ucaPrdID);
			buff.put(ucSave);
			deviceSettings.writeData(buff);			
		}
		@Override
		public void readData(ByteBuffer in) throws IOException {
			in.get(ucaPrdID, 0, 15);
			ucSave = in.get();
			deviceSettings.readData(in);
		}
	}

	/**
	 * Four single bytes with no device ID; each is signed in Java, so mask with 0xFF for values
	 * above 127.
	 */
	public static class CMD_GET_EVVXY_STRUCT implements ZaagSerializable {
		public byte  ucEnvX; 
		public byte  ucEnvY; 
		public byte  ucBrightX; 
		public byte  ucBrightY;
		@Override
		public void writeData(ByteBuffer buff) throws IOException {
			buff.put(ucEnvX);
			buff.put(ucEnvY);
			buff.put(ucBrightX);
			buff.put(ucBrightY);
			
		}
		@Override
		public void readData(ByteBuffer in) throws IOException {
			ucEnvX = in.get();
			ucEnvY = in.get(); 
			ucBrightX = in.get();
			ucBrightY = in.get();
		}
	}

	/**
	 * Same 16-byte prefix as the settings change, followed by the calibration record;
	 * calibrateConfig is package-private.
	 */
	public static class CMD_CHANGE_CALIBRATE_STRUCT implements ZaagSerializable {
		public byte[] ucaPrdID = new byte[15]; // 设备ID
		public byte ucSave; // 是否保存设置 1： 保存 0: 不保存

		BulkStrucks.CALIBRATE_CONFIG calibrateConfig = new BulkStrucks.CALIBRATE_CONFIG();
		@Override
		public void writeData(ByteBuffer buff) throws IOException {
			buff.put(ucaPrdID);
			buff.put(ucSave);
			calibrateConfig.writeData(buff);			
		}

		@Override
		public void readData(ByteBuffer in) throws IOException {
			in.get(ucaPrdID, 0, 15);
			ucSave = in.get();
			calibrateConfig.readData(in);			
		}
	}
	
	public static class CMD_DEVICE_SIMPLEINFOS_STRUCT implements ZaagSerializable {
		public byte ucDeviceCount; // 设备数量
		public BulkStrucks.DEVICE_SIMPLE_INFO[] deviceSimpleInfos;
		@Override
		public void writeData(ByteBuffer buff) throws IOException {
			buff.put(ucDeviceCount);
			// The count byte is unsigned: a raw -1 means 255 devices.
			int count = ucDeviceCount & 0xFF;
			// deviceSimpleInfos must hold at least count entries before writing, or this loop
			// throws.
			for (int i = 0; i < count; ++i)
				deviceSimpleInfos[i].writeData(buff);
		}

		@Override
		public void readData(ByteBuffer in) throws IOException {
			ucDeviceCount = in.get();
			int count = ucDeviceCount & 0xFF;
			// A fresh array sized to the count replaces any previous one, so zero devices gives an
			// empty array, not null.
			deviceSimpleInfos = new BulkStrucks.DEVICE_SIMPLE_INFO[count];
			for (int i = 0; i < count; ++i){
				deviceSimpleInfos[i] = new BulkStrucks.DEVICE_SIMPLE_INFO();
				deviceSimpleInfos[i].readData(in);	
			}
		}
	}
	
	/**
	 * A 17-byte payload: device ID, monitor number, value.
	 */
	public static class CMD_FINETUNING_STRUCT implements ZaagSerializable {
		public byte[] ucaPrdID = new byte[15]; // 设备ID
		byte ucMonitorNum;
		byte ucValue;
		@Override
		public void writeData(ByteBuffer buff) throws IOException {
			buff.put(ucaPrdID);
			buff.put(ucMonitorNum);
			buff.put(ucValue);
		}

		@Override
		public void readData(ByteBuffer in) throws IOException {
			in.get(ucaPrdID, 0, 15);			
			ucMonitorNum = in.get();
			ucValue = in.get();
		}
	}
	
	public static class CMD_TOUCH_INFO_STRUCT implements ZaagSerializable {
		public byte[] ucaPrdID = new byte[15]; // 设备ID
		public int ucPointCount; // 触点数量
		public int ucContourCount; // 轮廓数量
		public TouchStructs.TOUCH_POINT_INFO[] cPoints;
		public TouchStructs.TOUCH_POINT_CONTOUR[] contour;
		
		/**
		 * Arrays are sized for the largest count one byte can express: 255 points fill indices 0
		 * to 254, and contours get 1024 slots though at most 255 are read. Elements start null and
		 * are created only by readData.
		 */
		public CMD_TOUCH_INFO_STRUCT(){
			cPoints = new TouchStructs.TOUCH_POINT_INFO[255];
			contour = new TouchStructs.TOUCH_POINT_CONTOUR[1024];
		}
		
		@Override
		public void writeData(ByteBuffer buff) throws IOException {
			buff.put(ucaPrdID);
			// Counts go out as their low byte, so they must be 0 to 255, and cPoints must be
			// filled up to ucPointCount before writing.
			buff.put((byte) ucPointCount);
			buff.put((byte) ucContourCount);
			// Only touch points are written; contours are read back but never written.
			for (int i = 0; i < ucPointCount; ++i)
				cPoints[i].writeData(buff);
		}

		@Override
		public void readData(ByteBuffer in) throws IOException {
			in.get(ucaPrdID, 0, 15);
			// Count bytes are unsigned: 0 to 255.
			ucPointCount = in.get() & 0xff;
			ucContourCount = in.get() & 0xff;

			// Each read creates new entries up to the count; slots past the count keep objects
			// from an earlier, larger read.
			for (int i = 0; i < ucPointCount; ++i) {
				cPoints[i] = new TouchStructs.TOUCH_POINT_INFO();
				cPoints[i].readData(in);
			}
			
			for (int i = 0; i < ucContourCount; ++i) {
				contour[i] = new TouchStructs.TOUCH_POINT_CONTOUR();
				contour[i].readData(in);
			}
		}
	}
	
	/**
	 * Holds a decoded header and its raw payload; this class does not check that data.length
	 * matches header.usDataSize.
	 */
	public static class PACKET_STRUCT {
		public COMMAND_HEADER header;
		public byte[] data;
	} ;
}
