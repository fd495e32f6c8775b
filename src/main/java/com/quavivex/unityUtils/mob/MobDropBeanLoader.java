/*
 * Serializes a MobDropBean as two big-endian ints, type then percent, for 8 bytes in all. Decode
 * and encode must keep that order.
 */
package com.quavivex.unityUtils.mob;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class MobDropBeanLoader {
	
	public static MobDropBean decode(DataInputStream di) throws IOException {
		MobDropBean bean = new MobDropBean();
		bean.type = di.readInt();
		bean.percent = di.readInt();
		return bean;
	}
	
	public static void encode(MobDropBean bean, DataOutputStream dos) throws IOException {
		dos.writeInt(bean.type);
		dos.writeInt(bean.percent);
	}
}
