/*
 * Converts a MobBean to and from a stream in one fixed field order, which differs from the
 * declaration order in MobBean. Scalars come first, then three length-prefixed arrays that use -1
 * for null. Next come five nested beans, each behind a presence flag and handled by its own
 * loader. The record ends with templateId and pauseBulletWhileAttacking. Decode and encode must
 * mirror each other exactly, since a change on one side shifts every later read.
 */
package com.quavivex.unityUtils.mob;

import com.quavivex.unityUtils.ExtraDropBeanLoader;
import com.quavivex.unityUtils.boss.BossTimeAxisLoader;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class MobBeanLoader {
	
	public static MobBean decode(DataInputStream di) throws IOException {
		MobBean bean = new MobBean();
		bean.id = di.readInt();
		bean.skin = di.readInt();
		bean.hp = di.readInt();
		bean.speed = di.readInt();
		bean.cycleType = di.readInt();
		// Four one-byte booleans follow the five ints.
		bean.appearDead = di.readBoolean();
		bean.appearInvincible = di.readBoolean();
		bean.interchange = di.readBoolean();
		bean.ally = di.readBoolean();
		// A negative length reads as null, and zero gives an empty array. The array is allocated
		// at the stated size before any element is read.
		int count1 = di.readInt();
		if (count1 < 0) {
			bean.deadBullet = null;
		} else {
			bean.deadBullet = new int[count1];
			for (int i = 0; i < count1; ++i) {
				bean.deadBullet[i] = di.readInt();
			}
		}
		// On the wire, deadBoomDamage sits between deadBullet and delay, not at its declaration
		// position.
		bean.deadBoomDamage = di.readFloat();
		bean.delay = di.readFloat();
		count1 = di.readInt();
		if (count1 < 0) {
			bean.position = null;
		} else {
			bean.position = new float[count1];
			for (int i = 0; i < count1; ++i) {
				bean.position[i] = di.readFloat();
			}
		}
		count1 = di.readInt();
		if (count1 < 0) {
			bean.pDelays = null;
		} else {
			bean.pDelays = new float[count1];
			for (int i = 0; i < count1; ++i) {
				bean.pDelays[i] = di.readFloat();
			}
		}
		// Each true flag hands the stream to the nested loader, and the next flag is read where
		// that loader stops.
		if (di.readBoolean()) {
			bean.bossTimeAxis = BossTimeAxisLoader.decode(di);
		} else {
			bean.bossTimeAxis = null;
		}
		if (di.readBoolean()) {
			bean.mobBulletBean = MobBulletBeanLoader.decode(di);
		} else {
			bean.mobBulletBean = null;
		}
		if (di.readBoolean()) {
			bean.mobSelfBean = MobSelfBeanLoader.decode(di);
		} else {
			bean.mobSelfBean = null;
		}
		if (di.readBoolean()) {
			bean.mobDropBean = MobDropBeanLoader.decode(di);
		} else {
			bean.mobDropBean = null;
		}
		if (di.readBoolean()) {
			bean.extraDropBean = ExtraDropBeanLoader.decode(di);
		} else {
			bean.extraDropBean = null;
		}
		bean.templateId = di.readInt();
		bean.pauseBulletWhileAttacking = di.readBoolean();
		return bean;
	}
	
	public static void encode(MobBean bean, DataOutputStream dos) throws IOException {
		// count1 is reused for each array length in turn.
		int count1 = 0;
		dos.writeInt(bean.id);
		dos.writeInt(bean.skin);
		dos.writeInt(bean.hp);
		dos.writeInt(bean.speed);
		dos.writeInt(bean.cycleType);
		dos.writeBoolean(bean.appearDead);
		dos.writeBoolean(bean.appearInvincible);
		dos.writeBoolean(bean.interchange);
		dos.writeBoolean(bean.ally);
		// Example: a mob with every array null and every nested bean absent encodes to 54 bytes.
		// That is five ints (20), four booleans (4), three -1 lengths (12), two floats (8), five
		// false flags (5), templateId (4) and one boolean (1).
		if (bean.deadBullet == null) {
			dos.writeInt(-1);
		} else {
			count1 = bean.deadBullet.length;
			dos.writeInt(count1);
			for (int i = 0; i < count1; ++i) {
				dos.writeInt(bean.deadBullet[i]);
			}
		}
		dos.writeFloat(bean.deadBoomDamage);
		dos.writeFloat(bean.delay);
		if (bean.position == null) {
			dos.writeInt(-1);
		} else {
			count1 = bean.position.length;
			dos.writeInt(count1);
			for (int i = 0; i < count1; ++i) {
				dos.writeFloat(bean.position[i]);
			}
		}
		if (bean.pDelays == null) {
			dos.writeInt(-1);
		} else {
			count1 = bean.pDelays.length;
			dos.writeInt(count1);
			for (int i = 0; i < count1; ++i) {
				dos.writeFloat(bean.pDelays[i]);
			}
		}
		if(bean.bossTimeAxis != null) { dos.writeBoolean(true);
			BossTimeAxisLoader.encode(bean.bossTimeAxis, dos);
		} else { dos.writeBoolean(false); }
		if(bean.mobBulletBean != null) { dos.writeBoolean(true);
			MobBulletBeanLoader.encode(bean.mobBulletBean, dos);
		} else { dos.writeBoolean(false); }
		if(bean.mobSelfBean != null) { dos.writeBoolean(true);
			MobSelfBeanLoader.encode(bean.mobSelfBean, dos);
		} else { dos.writeBoolean(false); }
		if(bean.mobDropBean != null) { dos.writeBoolean(true);
			MobDropBeanLoader.encode(bean.mobDropBean, dos);
		} else { dos.writeBoolean(false); }
		if(bean.extraDropBean != null) { dos.writeBoolean(true);
			ExtraDropBeanLoader.encode(bean.extraDropBean, dos);
		} else { dos.writeBoolean(false); }
		// These two values close the record and must stay last to match decode.
		dos.writeInt(bean.templateId);
		dos.writeBoolean(bean.pauseBulletWhileAttacking);
	}
}
