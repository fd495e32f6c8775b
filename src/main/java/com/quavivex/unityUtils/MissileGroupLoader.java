/*
 * Reads and writes a MissileGroup: a length-prefixed UTF-8 name (-1 for null), hideFlags, a
 * count-prefixed array of missiles with a presence flag before each one, and then the interval
 * bounds. Each missile's bytes come from MissileLoader, so the whole group must be consumed in
 * sequence before the trailing floats can be read.
 */
package com.quavivex.unityUtils;

import com.badlogic.gdx.utils.ByteArray;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

public final class MissileGroupLoader {
	public static MissileGroup decode(DataInputStream inputStream) throws IOException {
		ByteArray buffer = new ByteArray();
		byte[] buffer1 = buffer.items;
		MissileGroup dst = new MissileGroup();
		int length = inputStream.readInt();
		if (length < 0) {
			dst.name = null;
		} else {
		// The buffer grows to the name's byte length, and items is re-read in case growing
		// replaced it.
		buffer.ensureCapacity(length);
		buffer1 = buffer.items;
		inputStream.readFully(buffer1, 0,length);
		
		dst.name = new String(buffer1, 0, length, Charset.forName("UTF-8"));
		
		}
		dst.hideFlags = inputStream.readInt();
		int count1 = inputStream.readInt();
		if (count1 < 0) {
			dst.missiles = null;
		} else {
		dst.missiles = new Missile[count1];
		for (int ii = 0; ii < count1; ii++) {
			// A presence flag before each slot lets arrays with null entries round-trip. An empty
			// array is just a count of 0 with no flags.
			boolean hasMissile = inputStream.readBoolean();
			if (hasMissile) {
				dst.missiles[ii] = MissileLoader.decode(inputStream);
			} else {
				dst.missiles[ii] = null;
			}
		}
		}
		// These floats follow every missile, so they can be read only once each nested missile has
		// been fully decoded.
		dst.intervalBegin = inputStream.readFloat();
		dst.intervalEnd = inputStream.readFloat();

		return dst;
	}

	public static void encode(MissileGroup src, DataOutputStream stream) throws IOException {
                      
		if (src.name != null) {
			// A name like "é" writes a prefix of 2, because the prefix counts UTF-8 bytes.
			byte[] bytes = src.name.getBytes(Charset.forName("UTF-8"));
			stream.writeInt(bytes.length);
			stream.write(bytes, 0, bytes.length);
		}
		else {
			stream.writeInt(-1);
		}
		stream.writeInt(src.hideFlags);
		if (src.missiles == null) {
			stream.writeInt(-1);
		} else {
		int count1 = src.missiles.length;
		stream.writeInt(count1);
		for (int ii = 0; ii < count1; ii++) {
			if (src.missiles[ii] != null) {
				stream.writeBoolean(true);
				MissileLoader.encode(src.missiles[ii], stream);
			}
			else {
				stream.writeBoolean(false);
			}
		}
		}
		stream.writeFloat(src.intervalBegin);
		stream.writeFloat(src.intervalEnd);
	}
}
