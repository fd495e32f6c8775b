/*
 * Reads and writes a MobBulletBean in this order: type, speed multiplier, begin time, a loopTime
 * float array, then info1. The array is prefixed by its length, or by -1 when it is null.
 */
package com.quavivex.unityUtils.mob;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class MobBulletBeanLoader {
	
	public static MobBulletBean decode(DataInputStream di) throws IOException {
		MobBulletBean bean = new MobBulletBean();
		bean.type = di.readInt();
		bean.speedMult = di.readFloat();
		bean.beginTime = di.readFloat();
		int count1 = di.readInt();
		// A negative length gives null and zero gives an empty array. With three loop times, the
		// array part is 4 + 12 = 16 bytes.
		if (count1 < 0) {
			bean.loopTime = null;
		} else {
			bean.loopTime = new float[count1];
			for (int i = 0; i < count1; ++i) {
				bean.loopTime[i] = di.readFloat();
			}
		}
		bean.info1 = di.readFloat();
		return bean;
	}
	
	public static void encode(MobBulletBean bean, DataOutputStream dos) throws IOException {
		int count1 = 0;
		dos.writeInt(bean.type);
		dos.writeFloat(bean.speedMult);
		dos.writeFloat(bean.beginTime);
		if (bean.loopTime == null) {
			dos.writeInt(-1);
		} else {
			count1 = bean.loopTime.length;
			dos.writeInt(count1);
			for (int i = 0; i < count1; ++i) {
				dos.writeFloat(bean.loopTime[i]);
			}
		}
		dos.writeFloat(bean.info1);
	}
}
