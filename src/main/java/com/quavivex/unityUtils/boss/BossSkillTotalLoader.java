/*
 * Reads and writes a BossSkillTotal as a fixed run of big-endian primitives, followed by an
 * optional BossSkill behind a presence flag. Encode must emit fields in exactly the order decode
 * consumes them.
 */
package com.quavivex.unityUtils.boss;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class BossSkillTotalLoader {
	
	public static BossSkillTotal decode(DataInputStream di) throws IOException {
		BossSkillTotal bean = new BossSkillTotal();
		bean.beginTime = di.readFloat();
		bean.launcherID = di.readInt();
		bean.unbindLauncher = di.readBoolean();
		// A true flag means a BossSkill record follows. With no skill the record is 10 bytes:
		// float, int, boolean and the false flag.
		if (di.readBoolean()) {
			bean.bossSkill = BossSkillLoader.decode(di);
		} else {
			bean.bossSkill = null;
		}
		return bean;
	}
	
	public static void encode(BossSkillTotal bean, DataOutputStream dos) throws IOException {
		dos.writeFloat(bean.beginTime);
		dos.writeInt(bean.launcherID);
		dos.writeBoolean(bean.unbindLauncher);
		if(bean.bossSkill != null) { dos.writeBoolean(true);
			BossSkillLoader.encode(bean.bossSkill, dos);
		} else { dos.writeBoolean(false); }
	}
}
