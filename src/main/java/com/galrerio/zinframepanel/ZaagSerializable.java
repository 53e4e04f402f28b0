package com.galrerio.zinframepanel;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Contract for types that encode and decode themselves in a ByteBuffer.
 */
public interface ZaagSerializable {
	public void readData(ByteBuffer in) throws IOException;
	public void writeData(ByteBuffer buff) throws IOException;
		
}
