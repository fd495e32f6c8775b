/*
 * Serializes a WaveBean in big-endian binary. The order is id, shakeTime, shakeSpeed, a
 * count-prefixed float array of shake locations, then three count-prefixed arrays: mobs, bosses
 * and global missiles. Each element of those three arrays is preceded by a presence flag and
 * delegated to MobBeanLoader, BossBeanLoader or GlobalMissileBeanLoader. A null array is written
 * as -1, and decode maps any negative count to null. Fields are read back strictly in order, so
 * each section is consumed completely before the next count is read.
 */
package com.quavivex.unityUtils;

import com.quavivex.unityUtils.boss.BossBean;
import com.quavivex.unityUtils.boss.BossBeanLoader;
import com.quavivex.unityUtils.mob.MobBean;
import com.quavivex.unityUtils.mob.MobBeanLoader;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class WaveBeanLoader {
	public static WaveBean decode(DataInputStream inputStream) throws IOException {
		WaveBean dst = new WaveBean();
		dst.id = inputStream.readInt();
		dst.shakeTime = inputStream.readFloat();
		// shakeSpeed is an int between two floats; decode and encode must match its type as well
		// as its position.
		dst.shakeSpeed = inputStream.readInt();
		
		int length = inputStream.readInt();
		if (length < 0) {
			dst.shakeLocation = null;
		} else {
		// Example: shakeLocation {1, 2} takes a count of 2 plus two floats, 12 bytes in all.
		dst.shakeLocation = new float[length];
		for (int i = 0; i < length; i++) {
			dst.shakeLocation[i] = inputStream.readFloat();
		}
		}
		int length1 = inputStream.readInt();
		if (length1 < 0) {
			dst.mobBeans = null;
		} else {
		dst.mobBeans = new MobBean[length1];
		for (int i = 0; i < length1; i++) {
			// The flag lets arrays keep null holes: a one-slot array holding null is 5 bytes, a
			// count of 1 and one false.
			boolean hasMobBean = inputStream.readBoolean();
			if (hasMobBean) {
				dst.mobBeans[i] = MobBeanLoader.decode(inputStream);
			} else {
				dst.mobBeans[i] = null;
			}
		}
		}
		int length2 = inputStream.readInt();
		if (length2 < 0) {
			dst.bossBeans = null;
		} else {
		dst.bossBeans = new BossBean[length2];
		for (int i = 0; i < length2; i++) {
			boolean hasBossBean = inputStream.readBoolean();
			if (hasBossBean) {
				// Each boss is read in full by BossBeanLoader before the next slot's flag.
				dst.bossBeans[i] = BossBeanLoader.decode(inputStream);
			} else {
				dst.bossBeans[i] = null;
			}
		}
		}
		
		int length3 = inputStream.readInt();
		if (length3 < 0) {
			dst.globalMissiles = null;
		} else {
		dst.globalMissiles = new GlobalMissileBean[length3];
		for (int i = 0; i < length3; i++) {
			boolean hasGlobalMissile = inputStream.readBoolean();
			if (hasGlobalMissile) {
				// GlobalMissileBeanLoader reads its own inner flag for the nested missile group,
				// so a present entry carries two booleans.
				dst.globalMissiles[i] = GlobalMissileBeanLoader.decode(inputStream);
			} else {
				dst.globalMissiles[i] = null;
			}
		}
		}

		return dst;
	}

	public static void encode(WaveBean src, DataOutputStream stream) throws IOException {
                      
		stream.writeInt(src.id);
		stream.writeFloat(src.shakeTime);
		stream.writeInt(src.shakeSpeed);
		// A null array costs 4 bytes (-1), while an empty array writes 0 and no elements; decode
		// keeps the two cases apart.
		if (src.shakeLocation == null) {
			stream.writeInt(-1);
		} else{
			int length = src.shakeLocation.length;
			stream.writeInt(length);
			for (int i = 0; i < length; i++) {
			stream.writeFloat(src.shakeLocation[i]);
			}
		}
		if (src.mobBeans == null) {
			stream.writeInt(-1);
		} else{
			int length1 = src.mobBeans.length;
			stream.writeInt(length1);
			for (int i = 0; i < length1; i++) {
				// Entries are written in index order with a flag each, mirroring the loop that
				// reads them.
				if (src.mobBeans[i] != null) {
			
				stream.writeBoolean(true);
				MobBeanLoader.encode(src.mobBeans[i], stream);
				}
				else {
					stream.writeBoolean(false);
				}
		}
		}
		if (src.bossBeans == null) {
			stream.writeInt(-1);
		} else{
			int length2 = src.bossBeans.length;
			stream.writeInt(length2);
			for (int i = 0; i < length2; i++) {
				if (src.bossBeans[i] != null) {
			
				stream.writeBoolean(true);
				BossBeanLoader.encode(src.bossBeans[i], stream);
				}
				else {
					stream.writeBoolean(false);
				}
		}
		}
		
		// The global missile section is written last, matching its place at the end of decode.
		if (src.globalMissiles == null) {
			stream.writeInt(-1);
		} else{
			int length3 = src.globalMissiles.length;
			stream.writeInt(length3);
			for (int i = 0; i < length3; i++) {
				if (src.globalMissiles[i] != null) {
			
				stream.writeBoolean(true);
				GlobalMissileBeanLoader.encode(src.globalMissiles[i], stream);
				}
				else {
					stream.writeBoolean(false);
				}
		}
		}
	}
}
