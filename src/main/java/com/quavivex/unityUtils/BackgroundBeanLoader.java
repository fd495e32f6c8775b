/*
 * Reads and writes a BackgroundBean as a big-endian binary record: two floats, a length-prefixed
 * array of length-prefixed UTF-8 names, then a length-prefixed float array. encode writes -1 for a
 * null array or name, and decode turns any negative length into null. Both methods must keep the
 * same field order.
 */
package com.quavivex.unityUtils;

import com.badlogic.gdx.utils.ByteArray;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

public final class BackgroundBeanLoader {
	public static BackgroundBean decode(DataInputStream inputStream) throws IOException {
		// One growable scratch buffer is reused for every name decoded in this call.
		ByteArray buffer = new ByteArray();
		byte[] buffer1 = buffer.items;
		BackgroundBean dst = new BackgroundBean();
		dst.totalHeight = inputStream.readFloat();
		dst.scrollSpeed = inputStream.readFloat();
		

		int length = inputStream.readInt();
		if (length < 0) {
			dst.names = null;
		} else {
		dst.names = new String[length];
		for (int i = 0; i < length; i++) {
			int k = inputStream.readInt();
			if (k < 0) {
				dst.names[i] = null;
			} else {
			buffer.ensureCapacity(k);
			// items is re-read after ensureCapacity because growing may replace the backing array.
			buffer1 = buffer.items;
			inputStream.readFully(buffer1, 0,k);
			
			// k counts bytes, not characters. Example: "sky" is stored as the int 3 followed by
			// three bytes.
			dst.names[i] = new String(buffer1, 0, k, Charset.forName("UTF-8"));
		
			}
		}
		}
		
		int length1 = inputStream.readInt();
		if (length1 < 0) {
			dst.positions = null;
		} else {
		dst.positions = new float[length1];
		for (int i = 0; i < length1; i++) {
			dst.positions[i] = inputStream.readFloat();
		}
		}
		return dst;
	}

	public static void encode(BackgroundBean src, DataOutputStream stream) throws IOException {
                      
		stream.writeFloat(src.totalHeight);
		stream.writeFloat(src.scrollSpeed);
		if (src.names == null) {
			stream.writeInt(-1);
		} else {
		int length = src.names.length;
		stream.writeInt(length);
		
		for (int i = 0; i < length; i++) {
			if (src.names[i] != null) {
			// The prefix written is the UTF-8 byte count, which is what decode passes to
			// readFully.
			byte[] bytes = src.names[i].getBytes(Charset.forName("UTF-8"));
			stream.writeInt(bytes.length);
			stream.write(bytes, 0, bytes.length);
			}
			else {
				stream.writeInt(-1);
			}
		}
		}
		if (src.positions == null) {
			stream.writeInt(-1);
		} else {
		int length1 = src.positions.length;
		stream.writeInt(length1);
		
		for (int i = 0; i < length1; i++) {
			stream.writeFloat(src.positions[i]);
		}
		}
	}
}
