/*
 * Serializes a BossTimeEvent as three floats and the phase int, then a skill-group array. The
 * array's length is written as -1 when it is null, and each entry starts with a presence flag.
 */
package com.quavivex.unityUtils.boss;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class BossTimeEventLoader {
	
	public static BossTimeEvent decode(DataInputStream di) throws IOException {
		BossTimeEvent bean = new BossTimeEvent();
		bean.time = di.readFloat();
		bean.hpLowerLimit = di.readFloat();
		bean.hpUpperLimit = di.readFloat();
		bean.phase = di.readInt();
		int count2 = di.readInt();
		// Any negative length reads as null; zero yields an empty array.
		if (count2 < 0) {
			bean.bossSkillGroups = null;
		} else {
			bean.bossSkillGroups = new BossSkillGroup[count2];
			for (int i = 0; i < count2; ++i) {
				if (di.readBoolean()) {
					bean.bossSkillGroups[i] = BossSkillGroupLoader.decode(di);
				} else {
					bean.bossSkillGroups[i] = null;
				}
			}
		}
		return bean;
	}
	
	public static void encode(BossTimeEvent bean, DataOutputStream dos) throws IOException {
		int count2 = 0;
		dos.writeFloat(bean.time);
		dos.writeFloat(bean.hpLowerLimit);
		dos.writeFloat(bean.hpUpperLimit);
		dos.writeInt(bean.phase);
		if (bean.bossSkillGroups == null) {
			dos.writeInt(-1);
		} else {
			count2 = bean.bossSkillGroups.length;
			dos.writeInt(count2);
			// Example: three groups with a null middle entry write 3, then true plus a group, then
			// false, then true plus a group.
			for (int i = 0; i < count2; ++i) {
				if(bean.bossSkillGroups[i] != null) { dos.writeBoolean(true);
					BossSkillGroupLoader.encode(bean.bossSkillGroups[i], dos);
				} else { dos.writeBoolean(false); }
			}
		}
	}
}
