/*
 * Reads and writes a MobSelfBean in this order: type, speed multiplier, begin time, a loopTime
 * float array, then info1 and info2. The array is prefixed by its length, or by -1 when it is
 * null.
 */
package com.quavivex.unityUtils.mob;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class MobSelfBeanLoader {
	
	public static MobSelfBean decode(DataInputStream di) throws IOException {
		MobSelfBean bean = new MobSelfBean();
		bean.type = di.readInt();
		bean.speedMult = di.readFloat();
		bean.beginTime = di.readFloat();
		int count1 = di.readInt();
		// Any negative length decodes to null, and zero to an empty array.
		if (count1 < 0) {
			bean.loopTime = null;
		} else {
			bean.loopTime = new float[count1];
			for (int i = 0; i < count1; ++i) {
				bean.loopTime[i] = di.readFloat();
			}
		}
		bean.info1 = di.readFloat();
		// info2 follows info1 and closes the record; encode writes the two in the same order.
		bean.info2 = di.readFloat();
		return bean;
	}
	
	public static void encode(MobSelfBean bean, DataOutputStream dos) throws IOException {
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
		dos.writeFloat(bean.info2);
	}
}
