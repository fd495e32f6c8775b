/*
 * Reads and writes the 14 BulletEffects fields as one flat record with no length prefix or
 * presence flag. Both methods must keep the same order, field by field.
 */
package com.quavivex.unityUtils.boss;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class BulletEffectsLoader {
	
	public static BulletEffects decode(DataInputStream di) throws IOException {
		BulletEffects bean = new BulletEffects();
		// The split group comes first: its flag, skin id, count, angle range and speed.
		bean.splitEnabled = di.readBoolean();
		bean.splitedBulletSkinId = di.readInt();
		bean.splitedBulletCount = di.readInt();
		bean.fromAngle = di.readFloat();
		bean.toAngle = di.readFloat();
		bean.splitedBulletSpeed = di.readFloat();
		// The scale group comes next, then rotation and bounce, each led by its flag.
		bean.scaleEnabled = di.readBoolean();
		bean.fromScale = di.readFloat();
		bean.toScale = di.readFloat();
		bean.scaleSpeed = di.readFloat();
		bean.rotationEnabled = di.readBoolean();
		bean.rotationSpeed = di.readFloat();
		bean.bounceEnabled = di.readBoolean();
		bean.bounceTimes = di.readInt();
		return bean;
	}
	
	public static void encode(BulletEffects bean, DataOutputStream dos) throws IOException {
		// The record is always 44 bytes: four booleans at 1 byte each, plus three ints and seven
		// floats at 4 bytes each.
		dos.writeBoolean(bean.splitEnabled);
		dos.writeInt(bean.splitedBulletSkinId);
		dos.writeInt(bean.splitedBulletCount);
		dos.writeFloat(bean.fromAngle);
		dos.writeFloat(bean.toAngle);
		dos.writeFloat(bean.splitedBulletSpeed);
		dos.writeBoolean(bean.scaleEnabled);
		dos.writeFloat(bean.fromScale);
		dos.writeFloat(bean.toScale);
		dos.writeFloat(bean.scaleSpeed);
		dos.writeBoolean(bean.rotationEnabled);
		dos.writeFloat(bean.rotationSpeed);
		dos.writeBoolean(bean.bounceEnabled);
		dos.writeInt(bean.bounceTimes);
	}
}
