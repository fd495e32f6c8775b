/*
 * Serializes a GlobalMissileBean as startTime, then loopCount, then a boolean flag. Only when the
 * flag is true does the nested MissileGroup follow, in MissileGroupLoader's format.
 */
package com.quavivex.unityUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class GlobalMissileBeanLoader {
	public static GlobalMissileBean decode(DataInputStream inputStream) throws IOException {
		GlobalMissileBean dst = new GlobalMissileBean();
		dst.startTime = inputStream.readFloat();
		dst.loopCount = inputStream.readInt();
		// A false flag stands for a null group, and nothing more is read for it.
		boolean hasGlobalMissile = inputStream.readBoolean();
		if (hasGlobalMissile) {
			dst.globalMissile = MissileGroupLoader.decode(inputStream);
		} else {
			dst.globalMissile = null;
		}

		return dst;
	}

	public static void encode(GlobalMissileBean src, DataOutputStream stream) throws IOException {
                      
		stream.writeFloat(src.startTime);
		stream.writeInt(src.loopCount);
		if (src.globalMissile != null) {
			stream.writeBoolean(true);
			MissileGroupLoader.encode(src.globalMissile, stream);
		}
		else {
			stream.writeBoolean(false);
		}
	}
}
