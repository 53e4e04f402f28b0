package com.galrerio.zinframepanel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the vendor's touch service (the zinFrameServerV5 program) and the one touch frame
 * behind it; not the real service. Written from SDKClient's side of the protocol: UDP on loopback
 * port SDKClient.DEFAULT_PORT, the 13-byte COMMAND_HEADER, little-endian, the project's own structs
 * as bodies. The public methods are the device's side: touches, state changes, error reports,
 * runtime levels and falling silent.
 */
public class TouchServiceStub {
	public final int[] version = { 5, 0, 1, 2 };
	public final BulkStrucks.DEVICE_SIMPLE_INFO device = new BulkStrucks.DEVICE_SIMPLE_INFO();
	public BulkStrucks.DEVICE_SETTINGS settings = new BulkStrucks.DEVICE_SETTINGS();
	public BulkStrucks.DEVICE_SETTINGS savedSettings;
	public BulkStrucks.CALIBRATE_CONFIG calibration;
	public BulkStrucks.CALIBRATE_CONFIG savedCalibration;
	/** levels and frame rates that the runtime info reports */
	public final BulkStrucks.RUNTIME_INFO runtime = new BulkStrucks.RUNTIME_INFO();
	/** when the client last said it is alive (command 4), in System.currentTimeMillis() */
	public volatile long lastAlive;
	/** how many times a client has connected */
	public volatile int connects;

	private final File m_reportDir;
	private final DatagramSocket m_socket;
	private final List<TouchStructs.TOUCH_POINT_INFO> m_recorded = new ArrayList<TouchStructs.TOUCH_POINT_INFO>();
	private SocketAddress m_client;
	private volatile boolean m_silent;

	/** Starts answering on the loopback port; the diagnosis report is written into reportDir. */
	public TouchServiceStub(String productID, int maxContacts, File reportDir) throws IOException {
		byte[] id = productID.getBytes("US-ASCII");
		System.arraycopy(id, 0, device.ucaPrdID, 0, Math.min(id.length, 15));
		device.ucMaxContacts = (byte) maxContacts;
		settings.bIsSupportHID = 1;
		settings.bIsSupportTUIO = 1;
		settings.bIsSupportCalibration = 1;
		settings.ulTuioIP = 0x7f000001;
		settings.usTuioPort = 3333;
		settings.usFlashPort = 3000;
		settings.fTractingRadius = 0.5f;
		settings.fMaxContactSize = 0.4f;
		settings.ucTouchAreaCount = 1;
		settings.aTouchAreaInfo[0] = new BulkStrucks.TOUCH_AREA_INFO();
		settings.aTouchAreaInfo[0].fRight = settings.aTouchAreaInfo[0].fBottom = 1;
		settings.aTouchAreaInfo[0].ucMaxContacts = (byte) maxContacts;
		savedSettings = copy(settings, new BulkStrucks.DEVICE_SETTINGS());
		runtime.usHardwareFps = runtime.usRealFps = 100;
		m_reportDir = reportDir;
		m_socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), SDKClient.DEFAULT_PORT));
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				serve();
			}
		}, "TouchServiceStub");
		thread.setDaemon(true);
		thread.start();
	}

	public void close() {
		m_socket.close();
	}

	// ---- the device's side ----

	/** One touch point, at x and y as fractions of the frame; stat is a TouchStructs.TOUCH_STATUS. */
	public synchronized void touch(int pointID, float x, float y, int stat) {
		SDKStructs.CMD_TOUCH_INFO_STRUCT info = new SDKStructs.CMD_TOUCH_INFO_STRUCT();
		info.ucaPrdID = device.ucaPrdID.clone();
		info.ucPointCount = 1;
		info.cPoints[0] = new TouchStructs.TOUCH_POINT_INFO();
		info.cPoints[0].usPointID = (short) pointID;
		info.cPoints[0].cPointStat = (byte) stat;
		info.cPoints[0].fX = x;
		info.cPoints[0].fY = y;
		if (isDiagnosing()) {
			m_recorded.add(info.cPoints[0]);
		}
		send(SDKStructs.SDK_CMD.CMD_TOUCH_INFO, 0, 0, info);
	}

	/** 0 running, 1 stopped, 3 removed; a state other than diagnosing ends a diagnosis. */
	public synchronized void setState(int state) {
		device.cDeviceState = (byte) state;
		send(SDKStructs.SDK_CMD.CMD_DEVICE_STATE_CHANGE, 0, 0, device);
	}

	/** category is a CMD_RET_TYPE, code a ZAAG_ERROR_INFO */
	public void reportError(int category, int code) {
		send(SDKStructs.SDK_CMD.CMD_ERROR, category, code, null);
	}

	public synchronized void setLevels(int envX, int envY, int brightX, int brightY, int hardwareFps, int realFps) {
		runtime.ucEnvX = (byte) envX;
		runtime.ucEnvY = (byte) envY;
		runtime.ucBrightX = (byte) brightX;
		runtime.ucBrightY = (byte) brightY;
		runtime.usHardwareFps = (short) hardwareFps;
		runtime.usRealFps = (short) realFps;
	}

	/** A silent service neither answers nor sends anything. */
	public void setSilent(boolean silent) {
		m_silent = silent;
	}

	public synchronized boolean isDiagnosing() {
		return device.cDeviceState == BulkEnum.ZAAG_DEVICE_STATUS.ZDS_DIAGNOSING;
	}

	// ---- the service's side ----

	private void serve() {
		byte[] buf = new byte[SDKClient.MAX_UDP_SIZE];
		while (!m_socket.isClosed()) {
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			try {
				m_socket.receive(packet);
				if (!m_silent) {
					handle(packet.getSocketAddress(), ByteBuffer.wrap(buf, 0, packet.getLength()).order(ByteOrder.LITTLE_ENDIAN));
				}
			} catch (IOException e) {
				if (!m_socket.isClosed()) {
					e.printStackTrace();
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	private synchronized void handle(SocketAddress from, ByteBuffer in) throws IOException {
		SDKStructs.COMMAND_HEADER header = new SDKStructs.COMMAND_HEADER();
		header.readData(in);
		int command = header.usCommand;
		switch (command) {
		case SDKStructs.SDK_CMD.CMD_CONNECT_TO_SERVER:
			m_client = from;
			connects++;
			lastAlive = System.currentTimeMillis();
			SDKStructs.CMD_CLIENT_ACCEPTED_STRUCT accepted = new SDKStructs.CMD_CLIENT_ACCEPTED_STRUCT();
			accepted.naSoftwareVersion = version.clone();
			send(SDKStructs.SDK_CMD.CMD_CLIENT_ACCEPTED, 0, 0, accepted);
			sendDeviceList();
			break;
		case SDKStructs.SDK_CMD.CMD_GET_SIMPLEINFOS:
			sendDeviceList();
			break;
		case SDKStructs.SDK_CMD.CMD_KEEP_ALIVE:
			lastAlive = System.currentTimeMillis();
			break;
		case SDKStructs.SDK_CMD.CMD_CHANGE_SETTINGS:
			SDKStructs.CMD_CHANGE_SETTINGS_STRUCT change = new SDKStructs.CMD_CHANGE_SETTINGS_STRUCT();
			change.readData(in);
			if (!isKnown(change.ucaPrdID)) {
				noDevice();
			} else {
				settings = change.deviceSettings;
				if (change.ucSave == 1) {
					savedSettings = copy(settings, new BulkStrucks.DEVICE_SETTINGS());
				}
			}
			break;
		case SDKStructs.SDK_CMD.CMD_SET_CALIBRATE_CONFIG:
			SDKStructs.CMD_CHANGE_CALIBRATE_STRUCT calibrate = new SDKStructs.CMD_CHANGE_CALIBRATE_STRUCT();
			calibrate.readData(in);
			if (!isKnown(calibrate.ucaPrdID)) {
				noDevice();
			} else {
				calibration = calibrate.calibrateConfig;
				if (calibrate.ucSave == 1) {
					savedCalibration = calibration;
				}
			}
			break;
		default:
			SDKStructs.CMD_DEVICE_ID_STRUCT id = new SDKStructs.CMD_DEVICE_ID_STRUCT();
			id.readData(in);
			if (!isKnown(id.ucaPrdID)) {
				noDevice();
			} else {
				answer(command);
			}
		}
	}

	private void noDevice() {
		send(SDKStructs.SDK_CMD.CMD_ERROR, SDKStructs.CMD_RET_TYPE.ERR_TYPE_ERROR, BulkEnum.ZAAG_ERROR_INFO.ZEI_NO_DEVICE, null);
	}

	/** the commands that name the device by its ID alone */
	private void answer(int command) throws IOException {
		switch (command) {
		case SDKStructs.SDK_CMD.CMD_RESET_DEVICE_SETTIGNS:
			settings = copy(savedSettings, new BulkStrucks.DEVICE_SETTINGS());
			send(SDKStructs.SDK_CMD.CMD_GET_SETTINGS, 0, 0, settings);
			break;
		case SDKStructs.SDK_CMD.CMD_GET_SETTINGS:
			send(command, 0, 0, settings);
			break;
		case SDKStructs.SDK_CMD.CMD_GET_RUNTIMEPROPERTY:
			runtime.cDeviceState = device.cDeviceState;
			send(command, 0, 0, runtime);
			break;
		case SDKStructs.SDK_CMD.CMD_DIAGNOSE_START:
			if (device.cDeviceState != BulkEnum.ZAAG_DEVICE_STATUS.ZDS_RUNNING) {
				send(command, SDKStructs.CMD_RET_TYPE.ERR_TYPE_ERROR, BulkEnum.ZAAG_ERROR_INFO.ZEI_DEVICE_NOT_RUNNING, null);
				break;
			}
			m_recorded.clear();
			device.cDeviceState = BulkEnum.ZAAG_DEVICE_STATUS.ZDS_DIAGNOSING;
			send(command, 0, 0, null);
			break;
		case SDKStructs.SDK_CMD.CMD_DIAGNOSE_CANCEL:
			if (isDiagnosing()) {
				device.cDeviceState = BulkEnum.ZAAG_DEVICE_STATUS.ZDS_RUNNING;
			}
			send(command, 0, 0, null);
			break;
		case SDKStructs.SDK_CMD.CMD_DIAGNOSE_END:
			if (!isDiagnosing()) {
				send(command, SDKStructs.CMD_RET_TYPE.ERR_TYPE_ERROR, BulkEnum.ZAAG_ERROR_INFO.ZEI_SAVE_REPORT_FAILED, null);
				break;
			}
			device.cDeviceState = BulkEnum.ZAAG_DEVICE_STATUS.ZDS_RUNNING;
			writeReport();
			send(command, 0, 0, null);
			break;
		}
	}

	private void sendDeviceList() throws IOException {
		SDKStructs.CMD_DEVICE_SIMPLEINFOS_STRUCT list = new SDKStructs.CMD_DEVICE_SIMPLEINFOS_STRUCT();
		list.ucDeviceCount = (byte) (isKnown(device.ucaPrdID) ? 1 : 0);
		list.deviceSimpleInfos = new BulkStrucks.DEVICE_SIMPLE_INFO[] { device };
		send(SDKStructs.SDK_CMD.CMD_GET_SIMPLEINFOS, 0, 0, list);
	}

	/** a removed device is no longer known */
	private boolean isKnown(byte[] productID) {
		return device.cDeviceState != BulkEnum.ZAAG_DEVICE_STATUS.ZDS_REMOVING && Arrays.equals(productID, device.ucaPrdID);
	}

	/** <ID>.ZD holds the recorded touch points, <ID>.ini the settings as name=value lines. */
	private void writeReport() throws IOException {
		String id = new String(device.ucaPrdID, "US-ASCII").trim();
		ByteBuffer data = ByteBuffer.allocate(44 * m_recorded.size()).order(ByteOrder.LITTLE_ENDIAN);
		for (TouchStructs.TOUCH_POINT_INFO point : m_recorded) {
			point.writeData(data);
		}
		StringBuilder ini = new StringBuilder("[settings]\n");
		try {
			for (Field field : BulkStrucks.DEVICE_SETTINGS.class.getFields()) {
				if (field.getType().isPrimitive()) {
					ini.append(field.getName()).append('=').append(field.get(settings)).append('\n');
				}
			}
		} catch (IllegalAccessException e) {
			throw new IOException(e);
		}
		m_reportDir.mkdirs();
		write(new File(m_reportDir, id + ".ZD"), data.array());
		write(new File(m_reportDir, id + ".ini"), ini.toString().getBytes("US-ASCII"));
	}

	private static void write(File file, byte[] bytes) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
	}

	private synchronized void send(int command, int retType, int ret, ZaagSerializable body) {
		if (m_client == null || m_silent) {
			return;
		}
		try {
			ByteBuffer out = ByteBuffer.allocate(65536).order(ByteOrder.LITTLE_ENDIAN);
			SDKStructs.COMMAND_HEADER header = new SDKStructs.COMMAND_HEADER();
			header.usCommand = (short) command;
			header.usRetType = (short) retType;
			header.usRet = (short) ret;
			header.writeData(out);
			if (body != null) {
				body.writeData(out);
			}
			out.putShort(11, (short) (out.position() - 13));
			m_socket.send(new DatagramPacket(out.array(), out.position(), m_client));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** a deep copy through the wire layout */
	static <T extends ZaagSerializable> T copy(ZaagSerializable from, T to) throws IOException {
		ByteBuffer buffer = ByteBuffer.allocate(8192).order(ByteOrder.LITTLE_ENDIAN);
		from.writeData(buffer);
		buffer.flip();
		to.readData(buffer);
		return to;
	}
}
