package com.galrerio.zinframepanel;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Defines the touch records that the touch-info message carries, a per-point record and a
 * per-contour record, along with the status codes a point's state byte takes. Each record reads
 * and writes its fields in a fixed order through a ByteBuffer. The contour record holds only a
 * point ID and a length.
 */
public final class TouchStructs {
	
	public static final class TOUCH_STATUS {
		public static final int TOUCH_POINT_ADD = 0x00;//手指按下
		public static final int TOUCH_POINT_REMOVE = 0x01;// 手指拿起
		public static final int TOUCH_POINT_UPDATE = 0x02;// 手指移动
	}
	
	/**
	 * Encoded as 44 bytes, a short, two bytes and ten floats, big-endian unless the caller changed
	 * the buffer's order. readData must keep the same field order as writeData.
	 */
	public static class TOUCH_POINT_INFO implements ZaagSerializable {
		// 触点标识
		public short usPointID; 

		// 当前触点所在的监视器ID
		public byte ucMonitorNum;
		public byte cPointStat; // 触点状态，请参看上面的 TOUCH_STATUS	
		
		public float fX; // X 坐标
		public float fY; // Y 坐标
		public float fVX; // 速度-X
		public float fVY; // 速度-Y
		public float fAX; // 加速度-X
		public float fAY; // 加速度-Y
		public float fWidth; // 触点宽度
		public float fHeight; // 触点高度
		public float fArea; // 面积
		public float fPressure; // 触点压力
		
		public void writeData(ByteBuffer buff) throws IOException {
			buff.putShort(usPointID);
			buff.put(ucMonitorNum);		
			buff.put(cPointStat);			
			buff.putFloat(fX);			
			buff.putFloat(fY);			
			buff.putFloat(fVX);			
			buff.putFloat(fVY);			
			buff.putFloat(fAX);			
			buff.putFloat(fAY);			
			buff.putFloat(fWidth);			
			buff.putFloat(fHeight);			
			buff.putFloat(fArea);			
			buff.putFloat(fPressure);			
		}

		public void readData(ByteBuffer in) throws IOException {
			usPointID = in.getShort();
			ucMonitorNum = in.get();
			cPointStat = in.get();
			
			fX = in.getFloat();
			fY = in.getFloat();
			fVX = in.getFloat();
			fVY = in.getFloat();
			fAX = in.getFloat();
			fAY = in.getFloat();
			fWidth = in.getFloat();
			fHeight = in.getFloat();
			fArea = in.getFloat();
			fPressure = in.getFloat();			
		}
		
	};
	
	
	// 轮廓数据结构
	public static class TOUCH_POINT_CONTOUR implements ZaagSerializable {
		public short usPointID; // 触点序号
		public int unContourLength; // 轮廓长度
		
		public TOUCH_POINT_CONTOUR() {
			super();
		}
		
		/**
		 * Encodes 6 bytes: a short, then an int.
		 */
		@Override
		public void writeData(ByteBuffer buff) throws IOException {
			buff.putShort(usPointID);		
			buff.putInt(unContourLength);				
		}

		@Override
		public void readData(ByteBuffer in) throws IOException {
			usPointID = in.getShort();
			unContourLength = in.getInt();			
		}		
	};	

}
