/*
 * Reads and writes one BossDropBean as an int followed by three floats, always 16 bytes, in the
 * same order in both directions. Null handling is left to BossBeanLoader, which writes a presence
 * flag before each entry.
 */
package com.quavivex.unityUtils.boss;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final public class BossDropBeanLoader {
	public static BossDropBean decode(DataInputStream disStream) throws IOException {
		BossDropBean bossDropBean = new BossDropBean();
		bossDropBean.type = disStream.readInt();
		bossDropBean.percent = disStream.readFloat();
		bossDropBean.cdTimeBegin = disStream.readFloat();
		bossDropBean.cdTimeEnd = disStream.readFloat();
		return bossDropBean;
	}

	public static void encode(BossDropBean bossDropBean, DataOutputStream dosStream) throws IOException {
		dosStream.writeInt(bossDropBean.type);
		dosStream.writeFloat(bossDropBean.percent);
		dosStream.writeFloat(bossDropBean.cdTimeBegin);
		dosStream.writeFloat(bossDropBean.cdTimeEnd);
	}
}
