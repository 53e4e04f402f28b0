/*
 * Groups plain int constants rather than Java enums: ZAAG_ERROR_INFO holds result codes banded by
 * hundreds, ZAAG_DEVICE_STATUS holds nine device states numbered 0 to 8, and ErrMsgIndex lists
 * thirty string resource ids. Its first 28 ids follow the codes 400 through 427 in the same order,
 * so code minus 400 picks the message, and its last two are service-connection messages. Because
 * the values are bare ints, the compiler cannot tell a status from an error code.
 */
package com.galrerio.zinframepanel;

public final class BulkEnum {

	/**
	 * Each earlier subsystem starts at its own hundred (sync 100s, thread 200s, shared memory
	 * 300s), but everything from 400 on, internal, network, registration and device alike, shares
	 * one consecutive run.
	 */
	public final static class ZAAG_ERROR_INFO {
		/**
		 * Zero is the only value named success among the general codes 0 to 4, and no code in this
		 * class falls between 5 and 99.
		 */
		public final static int ZEI_SUCCESS = 0;
		public final static int ZEI_ERROR = 1;
		public final static int ZEI_INVALID_HANDLE_VALUE = 2;
		public final static int ZEI_DEVICE_NOT_RUNNING = 3;
		public final static int ZEI_TIMEOUT = 4;

		// sync
		public final static int ZEI_SEMAPHORE_NOT_INITED = 100;
		public final static int ZEI_SEMAPHORE_INIT_FAILED = 101;
		public final static int ZEI_SEMAPHORE_SIGNAL_FAILED = 102;
		// thread
		public final static int ZEI_THREAD_NOT_STARTED = 200;
		public final static int ZEI_THREAD_START_FAILED = 201;
		public final static int ZEI_THREAD_TERMINATED = 202;
		public final static int ZEI_THREAD_WAITED_TIMEOUT = 203;
		// shared memory
		public final static int ZEI_SHARED_MEMORY_CREATE_FAILED = 300;
		public final static int ZEI_SHARED_MEMORY_OPEN_FAILED = 301;
		public final static int ZEI_SHARED_MEMORY_MAPVIEW_FAILED = 302;
		public final static int ZEI_SHARED_MEMORY_WRITE_FAILED = 303;
		public final static int ZEI_SHARED_MEMORY_READ_FAILED = 304;
		// internal error
		public final static int ZEI_ERROR_INTERNAL = 400;
		// net
		public final static int ZEI_NET_RECV_FAILED          = 401;
		/**
		 * Consecutive from 400, so code minus 400 is the ErrMsgIndex position; for example
		 * ZEI_NET_CONNECT_INVALID, 402, gives entry 2, IDS_SVC_NET_CONNECT_INVALID.
		 */
		public final static int ZEI_NET_CONNECT_INVALID      = 402;
		public final static int ZEI_NET_CONNECTED            = 403;
		public final static int ZEI_NET_CLIENT_INIT_FAILED   = 404;
		public final static int ZEI_NET_SEND_INVALID_DATA    = 405;
		public final static int ZEI_TOO_MANY_CLIENTS         = 406;
		public final static int ZEI_TRANSFER_LENGTH_NOT_MATCH= 407;
		// registration && tuio
		public final static int ZEI_REGISTRATION_SUCCESS  = 408;
		/**
		 * Non-zero values in this run include ZEI_REGISTRATION_SUCCESS, 408, so a plain non-zero
		 * test cannot tell it apart from the codes around it; compare exact values.
		 */
		public final static int ZEI_REGISTRATION_FAILED   = 409;
		public final static int ZEI_REGISTRATION_EXPIRED  = 410;
		public final static int ZEI_TUIO_SERVER_NOT_INITIALIZED = 411;
		// device
		public final static int ZEI_HARDWARE_PROPERTIES_INVALID = 412;
		public final static int ZEI_DEVICE_READ_FAILURE	        = 413;
		public final static int ZEI_DEVICE_WRITE_FAILURE        = 414;
		public final static int ZEI_DEVICE_STARTED				= 415;
		public final static int ZEI_DEVICE_START_FAILED			= 416;
		public final static int ZEI_DEVICE_STOPPED				= 417;
		public final static int ZEI_DEVICE_STOP_FAILED			= 418;
		public final static int ZEI_SAVE_DEVICE_CONFIG_FAILED	= 419;
		public final static int ZEI_SAVE_CALIBRATE_CONFIG_FAILED	= 420;
		public final static int ZEI_DEVICE_UNSUPPORT			= 421;
		public final static int ZEI_DEVICE_UNKNOWN				= 422;
		public final static int ZEI_NO_DEVICE                   = 423;
		public final static int ZEI_PAUSE_DEVICE_FAILED			= 424;
		public final static int ZEI_SAVE_REPORT_FAILED		= 425;
		public final static int ZEI_HID_NOT_INITIALIZED		= 426;
		public final static int ZEI_CONNECT_USB_FAILED		= 427;
		public final static int ZEI_NET_TIMEOUT		= 428;
	}

	/**
	 * Nine consecutive states from 0 to 8; all fit in one signed byte, so they can be held in byte
	 * fields such as cDeviceState in BulkStrucks, and nothing here keeps a stored value inside
	 * that range.
	 */
	public final static class ZAAG_DEVICE_STATUS {
		public final static int ZDS_RUNNING   = 0;
		public final static int ZDS_STOPPED   = 1;
		public final static int ZDS_PAUSE     = 2;
		public final static int ZDS_REMOVING  = 3;
		public final static int ZDS_INVALID   = 4;
		public final static int ZDS_UNACTIVATED = 5;
		public final static int ZDS_UNSUPPORT = 6;
		public final static int ZDS_CALIBRATING = 7;
		public final static int ZDS_DIAGNOSING = 8;
	}

	// string resource ids of the error messages
	public final static int[] ErrMsgIndex = {
		R.string.IDS_SVC_ERROR_INTERNAL,
		R.string.IDS_SVC_NET_RECV_FAILED,
		R.string.IDS_SVC_NET_CONNECT_INVALID,
		R.string.IDS_SVC_NET_CONNECTED,
		R.string.IDS_SVC_NET_CLIENT_INIT_FAILED,
		R.string.IDS_SVC_NET_SEND_INVALID_DATA,
		R.string.IDS_SVC_TOO_MANY_CLIENTS,
		R.string.IDS_SVC_TRANSFER_LENGTH_NOT_MATCH,
		R.string.IDS_SVC_REGISTRATION_SUCCESS,
		R.string.IDS_SVC_REGISTRATION_FAILED,
		R.string.IDS_SVC_REGISTRATION_EXPIRED,
		R.string.IDS_SVC_TUIO_SERVER_NOT_INITIALIZED,
		R.string.IDS_SVC_HARDWARE_PROPERTIES_INVALID,
		R.string.IDS_SVC_DEVICE_READ_FAILURE,
		R.string.IDS_SVC_DEVICE_WRITE_FAILURE,
		R.string.IDS_SVC_DEIVCE_STARTED,
		R.string.IDS_SVC_DEVICE_START_FAILED,
		R.string.IDS_SVC_DEVICE_STOPPED,
		R.string.IDS_SVC_DEVICE_STOP_FAILED,
		R.string.IDS_SVC_SAVE_DEVICE_CONFIG_FAILED,
		R.string.IDS_SVC_SAVE_CALIBRATE_CONFIG_FAILED,
		R.string.IDS_SVC_DEVICE_UNSUPPORT,
		R.string.IDS_SVC_DEVICE_UNKNOWN,
		R.string.IDS_SVC_NO_DEVICE,
		R.string.IDS_SVC_PAUSE_DEVICE_FAILED,
		R.string.IDS_SVC_SAVE_REPORT_FAILED,
		R.string.IDS_SVC_HID_NOT_INITIALIZED,
		R.string.IDS_SVC_CONNECT_USB_FAILED,
		R.string.IDS_SVC_SERVICE_NOT_CONNECTED,
		R.string.IDS_SVC_SERVICE_CONNECTED
	};
}
