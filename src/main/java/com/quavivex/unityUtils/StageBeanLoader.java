/*
 * Serializes a StageBean: its id, a count-prefixed array of waves, a count-prefixed array of
 * backgrounds, then backgroundId. Nested entries are delegated to WaveBeanLoader and
 * BackgroundBeanLoader. A null array is written as -1, and each slot carries a boolean that marks
 * null entries, so decode rebuilds arrays of the same length with the same holes.
 */
package com.quavivex.unityUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class StageBeanLoader {
	public static StageBean decode(DataInputStream inputStream) throws IOException {
		StageBean dst = new StageBean();
		dst.id = inputStream.readInt();
		
		int length = inputStream.readInt();
		if (length < 0) {
			dst.waveBeans = null;
		} else {
		dst.waveBeans = new WaveBean[length];
		for (int i = 0; i < length; i++) {
			// When the flag is true, WaveBeanLoader reads the whole nested wave before the next
			// slot's flag.
			boolean hasWaveBean = inputStream.readBoolean();
			if (hasWaveBean) {
				dst.waveBeans[i] = WaveBeanLoader.decode(inputStream);
			} else {
				dst.waveBeans[i] = null;
			}
		}
		}
		int length1 = inputStream.readInt();
		if (length1 < 0) {
			dst.backgroundBeans = null;
		} else {
		dst.backgroundBeans = new BackgroundBean[length1];
		for (int i = 0; i < length1; i++) {
			boolean hasBackgroundBean = inputStream.readBoolean();
			if (hasBackgroundBean) {
				dst.backgroundBeans[i] = BackgroundBeanLoader.decode(inputStream);
			} else {
				dst.backgroundBeans[i] = null;
			}
		}
		}
		// backgroundId is read last, after both arrays have been consumed completely.
		dst.backgroundId = inputStream.readInt();

		return dst;
	}

	public static void encode(StageBean src, DataOutputStream stream) throws IOException {
                      
		stream.writeInt(src.id);
		// Example: null waves and two backgrounds, the second null, are written as -1, then 2,
		// then true plus the first background's bytes, then false.
		if (src.waveBeans == null) {
			stream.writeInt(-1);
		} else{
			int length = src.waveBeans.length;
			stream.writeInt(length);
			for (int i = 0; i < length; i++) {
				if (src.waveBeans[i] != null) {
			
				stream.writeBoolean(true);
				WaveBeanLoader.encode(src.waveBeans[i], stream);
				}
				else {
					stream.writeBoolean(false);
				}
		}
		}
		if (src.backgroundBeans == null) {
			stream.writeInt(-1);
		} else{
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
