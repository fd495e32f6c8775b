/*
 * Serializes a StageSplitBean in big-endian binary: majorVersion, id, a count-prefixed array of
 * wave IDs with each ID as length-prefixed UTF-8, a count-prefixed array of backgrounds with a
 * presence flag before each one, then backgroundId. A null array or ID is written as -1, and
 * decode maps any negative length back to null. Backgrounds use BackgroundBeanLoader's format, so
 * the two loaders must stay in step.
 */
package com.quavivex.unityUtils;

import com.badlogic.gdx.utils.ByteArray;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

public final class StageSplitBeanLoader {
	public static StageSplitBean decode(DataInputStream inputStream) throws IOException {
		ByteArray buffer = new ByteArray();
		byte[] buffer1 = buffer.items;
		StageSplitBean dst = new StageSplitBean();
		// majorVersion is stored as read, and decode does not branch on its value.
		dst.majorVersion = inputStream.readInt();
		dst.id = inputStream.readInt();
		
		int length = inputStream.readInt();
		if (length < 0) {
			dst.waveBeanIDs = null;
		} else {
		dst.waveBeanIDs = new String[length];
		for (int i = 0; i < length; i++) {
			// Each wave ID has its own byte-length prefix, and a negative prefix yields a null ID.
			int k = inputStream.readInt();
			if (k < 0) {
				dst.waveBeanIDs[i] = null;
			} else {
			buffer.ensureCapacity(k);
			buffer1 = buffer.items;
			// items is re-read after ensureCapacity because the backing array may have been
			// replaced.
			inputStream.readFully(buffer1, 0,k);
			
			dst.waveBeanIDs[i] = new String(buffer1, 0, k, Charset.forName("UTF-8"));
		
			}
		}
		}
		int length1 = inputStream.readInt();
		if (length1 < 0) {
			dst.backgroundBeans = null;
		} else {
		dst.backgroundBeans = new BackgroundBean[length1];
		for (int i = 0; i < length1; i++) {
			// A false flag leaves a null slot without reading any background bytes.
			boolean hasBackgroundBean = inputStream.readBoolean();
			if (hasBackgroundBean) {
				dst.backgroundBeans[i] = BackgroundBeanLoader.decode(inputStream);
			} else {
				dst.backgroundBeans[i] = null;
			}
		}
		}
		// backgroundId comes after both arrays, so it can be read only once every nested
		// background has been consumed.
		dst.backgroundId = inputStream.readInt();

		return dst;
	}

	public static void encode(StageSplitBean src, DataOutputStream stream) throws IOException {
                      
		stream.writeInt(src.majorVersion);
		stream.writeInt(src.id);
		if (src.waveBeanIDs == null) {
			stream.writeInt(-1);
		} else {
		int length = src.waveBeanIDs.length;
		stream.writeInt(length);
		
		for (int i = 0; i < length; i++) {
			if (src.waveBeanIDs[i] != null) {
			// Example: the ID "w1" is written as the int 2 followed by its two bytes.
			byte[] bytes = src.waveBeanIDs[i].getBytes(Charset.forName("UTF-8"));
			stream.writeInt(bytes.length);
			stream.write(bytes, 0, bytes.length);
			}
			else {
				stream.writeInt(-1);
			}
		}
		}
		if (src.backgroundBeans == null) {
			stream.writeInt(-1);
		} else {
		int length1 = src.backgroundBeans.length;
		stream.writeInt(length1);
		for (int i = 0; i < length1; i++) {
			if (src.backgroundBeans[i] != null) {
				stream.writeBoolean(true);
				BackgroundBeanLoader.encode(src.backgroundBeans[i], stream);
			}
			else {
				stream.writeBoolean(false);
			}
		}
		}
		stream.writeInt(src.backgroundId);
	}
}
