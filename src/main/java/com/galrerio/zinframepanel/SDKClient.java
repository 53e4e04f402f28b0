/*
 * Talks to a local service over UDP on the loopback address. Init opens a socket, starts a looper
 * thread whose NetHandler turns queued requests into outgoing commands, then starts a receive
 * thread. The receive thread parses each datagram's header, dispatches by command code, caches the
 * device list, settings and service version, and forwards events to the SDKActivityInterface
 * panel. Each second it also sends command 4 and a runtime query while connected, or retries the
 * connect request otherwise, and it reports a disconnect after 3 s without data. SendPacket is
 * synchronized because both threads share one send buffer.
 */
package com.galrerio.zinframepanel;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/*
 * communication class 
 */
public class SDKClient{
	public static final int DEFAULT_PORT     = 12345;
	/**
	 * 809,600 bytes; this sizes the receive array and both ByteBuffers.
	 */
	public static final int MAX_UDP_SIZE     = 800 * 1012;
	private volatile boolean m_bRunning = false;
	private Thread m_thread = null;
	private DatagramSocket m_server = null;
	private byte []m_recvBuf = new byte[MAX_UDP_SIZE];
	/**
	 * Marked at position 0 in Init, so SendPacket's reset() always rewinds to the start.
	 */
	private ByteBuffer m_byteBufferSend = ByteBuffer.allocate(MAX_UDP_SIZE);
	private ByteBuffer m_byteBufferImage = ByteBuffer.allocate(MAX_UDP_SIZE);

	/**
	 * Reused for every send and guarded by SendPacket's lock.
	 */
	private SDKStructs.COMMAND_HEADER    m_header = new SDKStructs.COMMAND_HEADER();
	// destination port of the service
	private int    m_port = DEFAULT_PORT;
	/**
	 * Volatile because LooperThread assigns it while Init polls it from another thread.
	 */
	volatile NetHandler m_handler = null;
	private SDKActivityInterface m_panel;
	private InetAddress  m_addr = null;
	/**
	 * Monitor that lets GetDeviceSettings(true) wait until the receive thread stores new settings.
	 */
	private Object m_event = new Object();
	/**
	 * Only element 0 is ever used. The receive thread replaces or clears this list at any time.
	 */
	private BulkStrucks.DEVICE_SIMPLE_INFO []m_simpleinfos = null;
	private BulkStrucks.DEVICE_SETTINGS m_deviceSettings = null;
	private int []m_serviceVersion = null;
	LooperThread m_sendThread;
	
	private SDKClient(){}
	
	/**
	 * The holder class is initialised on the first getInstance call, so the single client is
	 * created lazily and only once.
	 */
	private static class SingletonContainer{
		private static SDKClient instance = new SDKClient();
	}
	
	public static SDKClient getInstance() {
		return SingletonContainer.instance;
	}
	
	public void Stop()
	{
		m_bRunning = false;
		// Init waits for LooperThread's handler, so this quits the running looper. Messages already
		// queued (settings, calibration) are still sent before it ends.
		if(m_handler != null)
			m_handler.getLooper().quitSafely();
		// Each thread is interrupted and then joined. The receive loop ends within about a second,
		// because receive times out after 1000 ms and the loop rechecks m_bRunning.
		if (m_sendThread != null)
		{
			m_sendThread.interrupt();
			try {
				m_sendThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if(m_thread != null)
		{
			m_thread.interrupt();
			try {
				m_thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// The socket is closed only after both threads have ended, so neither of them is still
		// using it.
		if(m_server != null)
		{
			m_server.close();
			m_server = null;
		}
		Log.i("SDKClient", "stopped");
	}
	public void Init(SDKActivityInterface panel) throws UnknownHostException, SocketException
	{
		Log.i(tag, "init");
		m_panel = panel;
	    m_addr = InetAddress.getByName("127.0.0.1");
        // Port 0 binds a free ephemeral port on loopback; the service learns this port from the
        // connect request.
        m_server = new DatagramSocket(0, m_addr);
	    // The 1000 ms timeout makes receive return regularly, so the loop can check the running
	    // flag, the disconnect timer and its periodic sends.
	    m_server.setSoTimeout(1000);
	    m_byteBufferSend.mark();
	    m_byteBufferSend.order(ByteOrder.LITTLE_ENDIAN);
	    m_sendThread = new LooperThread();
	    m_sendThread.setName("SDKSendThread");
	    m_handler = null;
	    m_sendThread.start();
	    // Stop and HandleMsg need the new looper's handler.
	    while (m_handler == null)
	    	Thread.yield();
	    
		m_thread = new Thread(new Runnable() {	
        	@Override
        	public void run() {
	        	// loop for socket receive
        		boolean bIsConnected = false;
        		// lastTick paces the one-second sends; lastRecvTick records when data last
        		// arrived.
        		long lastTick = SystemClock.uptimeMillis();
        		long lastRecvTick = SystemClock.uptimeMillis();
        		SDKStructs.COMMAND_HEADER header = new SDKStructs.COMMAND_HEADER();
        		// The first connect request goes out before the first receive; the loop repeats it
        		// each second until a reply arrives.
        		ConnectToServer();
      			ByteBuffer bb = ByteBuffer.allocate(MAX_UDP_SIZE);
        		bb.order(ByteOrder.LITTLE_ENDIAN);
        		bb.mark();
        		m_byteBufferImage.mark();
        		m_byteBufferImage.order(ByteOrder.LITTLE_ENDIAN);
	            while(m_bRunning){
	               DatagramPacket recvPacket = new DatagramPacket(m_recvBuf , MAX_UDP_SIZE); 
	               try {
	            	   m_server.receive(recvPacket);
	            	   lastRecvTick = SystemClock.uptimeMillis();
		               // Replies set the destination for later sends, so commands go to whichever
		               // peer last answered.
		               m_port = recvPacket.getPort();
		               m_addr = recvPacket.getAddress();
		               int nPos = recvPacket.getOffset();
	            	   int nLength = recvPacket.getLength();
		               // The buffer is reused: it is rewound, filled with the datagram, then
		               // rewound again so parsing starts at byte 0.
		               bb.reset();
		               bb.put(m_recvBuf, nPos, nLength);
		               bb.reset();
		               // Skips empty datagrams. The offset is 0 here, because the packet wraps the
		               // whole receive array.
		               if(nLength - nPos > 0)
		               {
		            	   // Reading the header advances bb, so each command's struct reads the
		            	   // payload that follows it.
		            	   header.readData(bb);
		            	   // error codes start at 400
		            	   if(header.usRet >= 400 && m_panel != null)
		            	   {
		            		   Message msg = new Message();
		            		   msg.arg1 = header.usRetType;
		            		   msg.arg2 = header.usRet;
		            		   msg.what = SDKActivityInterface.UI_ERR_INFO;
		            		   m_panel.handleMessage(msg);
		            	   }
		            	   if(header.usRetType != 0)
		            	   {
		            		   System.out.printf("error code:%d type:%d cmd:%d\n", header.usRet, header.usRetType, header.usCommand);
		            		   // A non-zero result type on command 100 with code 403 still counts
		            		   // as connected.
		            		   if(header.usCommand == 100 && header.usRet == 403)
		            		   {
		            			   bIsConnected = true;
		            		   }
		            	   }
				           switch(header.usCommand)
				           {
				           case 100: // CMD_SERVER_ACCEPTED
				           {
				        	   SDKStructs.CMD_CLIENT_ACCEPTED_STRUCT acceptedStruct = new SDKStructs.CMD_CLIENT_ACCEPTED_STRUCT();
				        	   acceptedStruct.readData(bb);
				        	   bIsConnected = true;
		            		   // The cache keeps a clone, while the panel receives the array that
		            		   // was just read.
		            		   m_serviceVersion = acceptedStruct.naSoftwareVersion.clone();
		            		   if(m_panel != null)
		            		   {
		            			   Message msg = new Message();
		            			   msg.obj = acceptedStruct.naSoftwareVersion;
		            			   msg.what = SDKActivityInterface.UI_SERVICE_CONNECTED;
			            		   m_panel.handleMessage(msg);
		            		   }
		            		   Log.i(tag, "client accepted");
		            	   }
		            		   break;
				           case 16: // runtime info
				        	   BulkStrucks.RUNTIME_INFO rinfo = new BulkStrucks.RUNTIME_INFO();
				        	   rinfo.readData(bb);
				        	   if(m_panel != null)
				        	   {
				        		   Message msg = new Message();
				        		   msg.obj = rinfo;
				        		   msg.what = SDKActivityInterface.UI_RUNTIME_INFO;
			            		   m_panel.handleMessage(msg);
				        	   }
				        	   break;
				           case 13: // CMD_GET_SETTINGS
				        	   Log.i(tag, "CMD_GET_SETTINGS");
		            		   BulkStrucks.DEVICE_SETTINGS settings = new BulkStrucks.DEVICE_SETTINGS();
		            		   // Storing the settings and calling notifyAll under m_event wakes
		            		   // any caller blocked in GetDeviceSettings(true).
		            		   synchronized(m_event){
			            		   settings.readData(bb);
			            		   m_deviceSettings = settings;
			            		   m_event.notifyAll();
		            		   }
		            		   if(m_panel != null)
		            		   {
		            			   Message msg = new Message();
		            			   msg.obj = settings;
		            			   msg.what = SDKActivityInterface.UI_DEVICE_SETTING;
			            		   m_panel.handleMessage(msg);
		            		   }
				        	   break;
				           case 15: // CMD_GET_SIMPLEINFOS
				        	   Log.i(tag, "CMD_GET_SIMPLEINFOS");
				        	   SDKStructs.CMD_DEVICE_SIMPLEINFOS_STRUCT simpleInfosStruct = new SDKStructs.CMD_DEVICE_SIMPLEINFOS_STRUCT();
				        	   simpleInfosStruct.readData(bb);
				        	   m_simpleinfos = simpleInfosStruct.deviceSimpleInfos;
				        	   // With at least one device, settings are requested for the first
				        	   // one without waiting, since the reply can only be read by this
				        	   // same thread. That device's state is then reported.
				        	   if (simpleInfosStruct.ucDeviceCount > 0)
				        	   {
					        	   GetDeviceSettings(false);
		
			        			   if(m_panel != null)
			        			   {
			        				   Message msg = new Message();
			        				   msg.obj = m_simpleinfos[0];
			        				   msg.what = SDKActivityInterface.UI_DEVICE_STATE_CHANGE;
				            		   m_panel.handleMessage(msg);
			        			   }
				        	   }
				        	   else
				        	   {
				        		   m_simpleinfos = null;
				        	   }
				        	   break;
				           case 103: // CMD_DEVICE_STATE_CHANGE
				        	   Log.i(tag, "CMD_DEVICE_STATE_CHANGE");
				        	   BulkStrucks.DEVICE_SIMPLE_INFO sinfo = new BulkStrucks.DEVICE_SIMPLE_INFO();
				        	   sinfo.readData(bb);
				        	   // For a known device, only the state is updated, and only when the
				        	   // product ID matches. With no list, this device is adopted and its
				        	   // settings are requested.
				        	   if(m_simpleinfos != null && m_simpleinfos.length > 0)
				        	   {
			        			   if (Arrays.equals(sinfo.ucaPrdID, m_simpleinfos[0].ucaPrdID))
			        			   {
			        				   m_simpleinfos[0].cDeviceState = sinfo.cDeviceState;
			        			   }
				        	   }
				        	   else
				        	   {
				        		   m_simpleinfos = new BulkStrucks.DEVICE_SIMPLE_INFO[1];
				        		   m_simpleinfos[0] = sinfo;
				        		   GetDeviceSettings(false);
				        	   }
				        	   if(m_panel != null)
				        	   {
				        		   Message msg = new Message();
				        		   msg.obj = m_simpleinfos[0];
				        		   msg.what = SDKActivityInterface.UI_DEVICE_STATE_CHANGE;
			            		   m_panel.handleMessage(msg);
				        	   }
				        	   // State 3 clears the list after it is reported, so the next state
				        	   // change adopts a device again.
				        	   if (sinfo.cDeviceState == 3)
				        	   {
				        		   m_simpleinfos = null;
				        	   }
			        		   break;
				           case 105: // touch change
				        	   SDKStructs.CMD_TOUCH_INFO_STRUCT touchInfoStruct = new SDKStructs.CMD_TOUCH_INFO_STRUCT();
				        	   touchInfoStruct.readData(bb);
		        			   if(m_panel != null)
		        			   {
		        				   Message msg = new Message();
		        				   msg.obj = touchInfoStruct;
		        				   msg.what = SDKActivityInterface.UI_UPDATE_POINTS;
			            		   m_panel.handleMessage(msg);
		        			   }
				        	   break;
					       case 106: // running start
					    	   // Asks for the device list (command 15) when command 106 arrives
					    	   // with type 0 and code 403.
					    	   if(header.usRetType == 0 && header.usRet == 403)
					    	   {
					    		   SendPacket(15, null, 0);
					    	   }
					    	   break;
					       case 17: // diagnose commands
					       case 18:
					       case 19:
					    	   if(m_panel != null)
		        			   {
		        				   Message msg = new Message();
		        				   msg.arg1 = header.usCommand;
		        				   msg.arg2 = header.usRetType;
		        				   msg.what = SDKActivityInterface.UI_DIAGNOSE_RESULT;
			            		   m_panel.handleMessage(msg);
		        			   }
					    	   break;
					       default:
					    	   break;
				           }
		               }
	               } catch (InterruptedIOException e) {
	               } catch (IOException e) {
	                  m_bRunning = false;
	               }
	               // Being connected with no datagram for over 3000 ms counts as a lost
	               // connection. The cached settings, list and version are cleared only when a
	               // panel is set.
	               if (bIsConnected && (SystemClock.uptimeMillis() - lastRecvTick > 3000))//lost connect
	               {
	            	   bIsConnected = false;
		        	   if(m_panel != null)
		        	   {
		        		   Message msg = new Message();
		        		   msg.what = SDKActivityInterface.UI_SERVICE_DISCONNECT;
	            		   m_panel.handleMessage(msg);
	            		   m_deviceSettings = null;
	            		   m_simpleinfos = null;
	            		   m_serviceVersion = null;
		        	   }
	               }
	               // Once per second: command 4 plus a runtime query while connected, otherwise a
	               // new connect request.
	               if((SystemClock.uptimeMillis() - lastTick) > 1000) // once per second
	               {
	            	   if (bIsConnected)
	            	   {
	            		   SendPacket(4, null, 0);
	            		   GetRuntimeProperty();
	            	   }
	            	   else
	            	   {
	            		   ConnectToServer();
	            	   }
	            	   lastTick = SystemClock.uptimeMillis();
	               }
	            }
	        }
        });
        m_thread.setName("SDKRecvThread");
		// The flag is set before start so the loop does not exit on its first check.
		m_bRunning = true;
        m_thread.start();
	}
	
    public synchronized boolean SendPacket(int usCommand,
			ZaagSerializable data, int cmdType)
	{
		boolean bRet  = false;
		// The data size is zeroed first, so a header-only packet carries 0.
		m_header.usCommand = (short) usCommand;
		m_header.ucType = (byte) cmdType;
		m_header.usDataSize = 0;
		try {
			m_byteBufferSend.reset();
			// The header is written from position 0, and its end gives nHeaderSize.
			m_header.writeData(m_byteBufferSend);
			int nHeaderSize = m_byteBufferSend.position();
			int nSendSize;
			if (data != null)
			{
				data.writeData(m_byteBufferSend);
				nSendSize = m_byteBufferSend.position();
				m_header.usDataSize = (short) (nSendSize - nHeaderSize);
				// Once the payload length is known, the data-size field is rewritten at byte
				// offset 11. For example, 20 bytes written after the header store 20.
				m_byteBufferSend.position(11);// patch the data size in the header
				m_byteBufferSend.putShort(m_header.usDataSize);
			}
			else
			{
				nSendSize = m_byteBufferSend.position();
			}
			byte[] sendBuf = m_byteBufferSend.array();
			DatagramPacket sendPacket = new DatagramPacket(sendBuf , nSendSize + 1  , m_addr , m_port); 
			m_server.send(sendPacket);
			m_byteBufferSend.reset();
			bRet = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bRet;
	}
    /**
     * Returns a copy so callers cannot change the cache. Returns null before any settings arrive
     * and after a disconnect has cleared them.
     */
    public synchronized BulkStrucks.DEVICE_SETTINGS GetDeviceSettings()
    {
    	return m_deviceSettings != null ? m_deviceSettings.clone() : null;
    }
    public synchronized int[] GetServiceVersion()
    {
    	return m_serviceVersion != null ? m_serviceVersion.clone() : null;
    }
    /**
     * With no known device, nothing is sent and null is returned. Otherwise command 13 is sent
     * with the first device's 15-byte ID. With waitRet, the call blocks up to 2000 ms and then
     * returns the cached copy. A timeout is not detected, so the result may be older settings or
     * null. An interrupt returns null.
     */
    public BulkStrucks.DEVICE_SETTINGS GetDeviceSettings(boolean waitRet)
    {
    	BulkStrucks.DEVICE_SETTINGS result = null;
    	if(m_simpleinfos != null && m_simpleinfos.length > 0)
		{
    		SDKStructs.CMD_DEVICE_ID_STRUCT idStruct = new SDKStructs.CMD_DEVICE_ID_STRUCT();
    		System.arraycopy(m_simpleinfos[0].ucaPrdID, 0, idStruct.ucaPrdID, 0, 15);
			SendPacket(13, idStruct, 0);
			if(waitRet)
			{
			synchronized(m_event)
				{
					try {
						m_event.wait(2000);
					} catch (InterruptedException e) {
						return result;
					}
				}
				result = GetDeviceSettings();
			}
		}
    	return result;
    }
    /**
     * Sends command 16 for the first device; case 16 in the receive loop handles the reply.
     */
    private void GetRuntimeProperty()
    {
    	if(m_simpleinfos != null && m_simpleinfos.length > 0)
		{
    		SDKStructs.CMD_DEVICE_ID_STRUCT idStruct = new SDKStructs.CMD_DEVICE_ID_STRUCT();
    		System.arraycopy(m_simpleinfos[0].ucaPrdID, 0, idStruct.ucaPrdID, 0, 15);
			SendPacket(16, idStruct, 0);
		}
    }
    // basic api 
    void SetDeviceSettings(BulkStrucks.DEVICE_SETTINGS settings, int bSave)
    {
		// The receive thread may drop the device list at any time, so the ID is taken once.
		byte []prdID = getProductID();
		if(prdID != null)
		{
			SDKStructs.CMD_CHANGE_SETTINGS_STRUCT changeStruct = new SDKStructs.CMD_CHANGE_SETTINGS_STRUCT();
			System.arraycopy(prdID, 0, changeStruct.ucaPrdID, 0, 15);
			changeStruct.ucSave = (byte) bSave;
			changeStruct.deviceSettings = settings;
			SendPacket(11, changeStruct, 0);
		}
    }
    /**
     * Sends command 12 with the device ID and save flag; NetHandler always passes save=1.
     */
    private void SetDeviceCalibration(BulkStrucks.CALIBRATE_CONFIG settings, int bSave)
    {
		byte []prdID = getProductID();
		if(prdID != null)
		{
			SDKStructs.CMD_CHANGE_CALIBRATE_STRUCT calibrateStruct = new SDKStructs.CMD_CHANGE_CALIBRATE_STRUCT(); 
			System.arraycopy(prdID, 0, calibrateStruct.ucaPrdID, 0, 15);
			calibrateStruct.ucSave = (byte) bSave;
			calibrateStruct.calibrateConfig= settings;
			SendPacket(12, calibrateStruct, 0);
		}
    }
    
    /**
     * Sends command 23 with only the device ID.
     */
    private void ResetDeviceSettings()
    {
    	byte []prdID = getProductID();
    	if(prdID != null)
		{
    		SDKStructs.CMD_DEVICE_ID_STRUCT idStruct = new SDKStructs.CMD_DEVICE_ID_STRUCT();
    		System.arraycopy(prdID, 0, idStruct.ucaPrdID, 0, 15);
			SendPacket(23, idStruct, 0);
		}
    }
    /**
     * The type is used as the command code itself; from NetHandler it is only ever 17, 18 or 19.
     */
    private void DiagnoseDevice(int type)
    {
    	byte []prdID = getProductID();
    	if(prdID != null)
		{
    		SDKStructs.CMD_DEVICE_ID_STRUCT idStruct = new SDKStructs.CMD_DEVICE_ID_STRUCT();
    		System.arraycopy(prdID, 0, idStruct.ucaPrdID, 0, 15);
			SendPacket(type, idStruct, 0);
		}
    }
    
    private void StartCalibrate()
    {
    	// A copy is sent with the calibration, cursor, HID, flash and TUIO flags cleared and
    	// save=0, so the stored settings are left as they were.
    	// The receive thread may clear the settings at any time, so they are read once.
    	BulkStrucks.DEVICE_SETTINGS settings = m_deviceSettings;
    	// Needs both cached settings and a device list; otherwise nothing is sent.
    	if(settings != null && m_simpleinfos != null)
		   {
			   BulkStrucks.DEVICE_SETTINGS deviceSettings = settings.clone();
			   deviceSettings.bIsSupportCalibration = 0;
			   deviceSettings.bIsSupportCursor = 0;
			   deviceSettings.bIsSupportHID = 0;
			   deviceSettings.bIsSupportFlash = 0;
			   deviceSettings.bIsSupportTUIO = 0; //cancel effective settings
		       SetDeviceSettings(deviceSettings, 0);
		   }
    }
   /**
    * Values for msg.what in messages passed to HandleMsg. They are separate from the
    * SDKActivityInterface codes even though the numbers overlap.
    */
   public static final class HANDLER_MSG {
    	public static final int START_CALIBRATE      = 1;	
    	public static final int SET_CALIBRATION_CONFIG      = 2;
    	public static final int SET_DEVICE_CONFIG      = 3;
    	public static final int RESET_DEVICE_CONFIG      = 4;
    	public static final int DIAGNOSIS      = 5;
    }
   
    /**
     * Queues the request on the looper thread so network sends run off the caller's thread. After
     * Stop has quit the looper, sendMessage returns false and the message is dropped.
     */
    public void HandleMsg(Message msg)
    {
    	m_handler.sendMessage(msg);
    }
   public static final String tag = "zinFrameSDKClient";
    
    
   /**
    * Builds the handler on this thread's own looper and publishes it through the volatile
    * m_handler that Init polls.
    */
   class LooperThread extends Thread{
		@Override
		public void run() {
	          Looper.prepare();
	          m_handler = new NetHandler(SDKClient.this);
	          Looper.loop();
			}
    }
   
   /**
    * Holds the client through a WeakReference, so queued messages do not keep it reachable.
    * Messages that arrive after it is collected are ignored.
    */
   static class NetHandler extends Handler{
	   WeakReference<SDKClient> mClient;
	   
	   NetHandler(SDKClient client)
	   {
		   mClient = new WeakReference<SDKClient>(client);
	   }
		   @Override 
		   public void handleMessage(Message msg) {
			   SDKClient theClient = mClient.get(); 
			if(theClient != null)
			{
				// Device settings and calibration are sent with save=1, while START_CALIBRATE
				// sends its modified copy with save=0.
				switch(msg.what)
				{
				case HANDLER_MSG.START_CALIBRATE:
					theClient.StartCalibrate();
					break;
				   case HANDLER_MSG.SET_CALIBRATION_CONFIG:
				       BulkStrucks.CALIBRATE_CONFIG calinfo = (BulkStrucks.CALIBRATE_CONFIG)msg.obj;
				       theClient.SetDeviceCalibration(calinfo,1);
		  		       break;
				   case HANDLER_MSG.SET_DEVICE_CONFIG:
					    BulkStrucks.DEVICE_SETTINGS settings = (BulkStrucks.DEVICE_SETTINGS)msg.obj;
					    theClient.SetDeviceSettings(settings, 1);
					    Log.i("SDKClient", "change settings");
					    break;
				   case HANDLER_MSG.RESET_DEVICE_CONFIG:
					   theClient.ResetDeviceSettings();
		  			   break;
				   case HANDLER_MSG.DIAGNOSIS:
				       // Only diagnose codes 17 to 19 are forwarded; any other arg1 is ignored.
				       switch(msg.arg1)
				       {
					       case 17: // diagnose commands
					       case 18:
					       case 19:
					    	   theClient.DiagnoseDevice(msg.arg1);
					    	   break;
					       default:
					    	   break;
				       }
				       break;
				   default:
					   break;
			    }
			}
	   }
   }
   /**
    * Reads the field once, then returns a clone of the first device's ID, so later list changes do
    * not affect the caller. Returns null when no device is known.
    */
   synchronized byte[] getProductID()
   {
   	BulkStrucks.DEVICE_SIMPLE_INFO []simpleinfos = m_simpleinfos;
   	return simpleinfos != null && simpleinfos.length > 0 ? simpleinfos[0].ucaPrdID.clone() : null;
   }
   /**
    * Resets the port to DEFAULT_PORT so the connect request reaches the service even after replies
    * have changed m_port. The name's bytes in the platform charset are copied, followed by a
    * terminating zero.
    */
   private void ConnectToServer()
   {
	   String clientName = "zinframePanel";
	   m_port = DEFAULT_PORT;
	   SDKStructs.CMD_CONNECT_TO_SERVER_STRUCT data = new SDKStructs.CMD_CONNECT_TO_SERVER_STRUCT();
	   byte []strs = clientName.getBytes();
	   System.arraycopy(strs, 0, data.csClientName, 0, strs.length);
	   data.csClientName[strs.length] = 0;
	   SendPacket(1, data, 0);
   }
   
   @Override
	protected void finalize() {
		Stop();
		System.out.println("server finalize");
	}
   
   
}
