/*
 * Converts a BossLauncherBean to and from a binary stream in the order bone name, animation name,
 * color, showAnimation, position. Each string is an int byte count followed by that many UTF-8
 * bytes, and the position is an int count followed by that many floats; in both cases -1 marks
 * null. decode and encode must keep this order in step.
 */
package com.quavivex.unityUtils.boss;

import com.badlogic.gdx.utils.ByteArray;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

final public class BossLauncherBeanLoader {
	public static BossLauncherBean decode(DataInputStream disStream) throws IOException {
		// One scratch buffer is reused for both strings; this works because new String copies the
		// bytes it decodes, so overwriting the buffer for the animation name leaves the bone name
		// intact.
		ByteArray bufferArray = new ByteArray();
		BossLauncherBean bossLauncherBean = new BossLauncherBean();
		int bossLauncherBean_boneName_length = disStream.readInt();
		if(bossLauncherBean_boneName_length < 0) {
			bossLauncherBean.boneName = null;
		} else {
			// The buffer holds no items, so ensureCapacity makes items at least this long before
			// readFully fills it; a length of 0 gives an empty string, not null.
			bufferArray.ensureCapacity(bossLauncherBean_boneName_length);
			disStream.readFully(bufferArray.items, 0, bossLauncherBean_boneName_length);
			bossLauncherBean.boneName = new String(bufferArray.items, 0, bossLauncherBean_boneName_length, java.nio.charset.Charset.forName("UTF-8"));
		}
		int bossLauncherBean_animationName_length = disStream.readInt();
		if(bossLauncherBean_animationName_length < 0) {
			bossLauncherBean.animationName = null;
		} else {
			bufferArray.ensureCapacity(bossLauncherBean_animationName_length);
			disStream.readFully(bufferArray.items, 0, bossLauncherBean_animationName_length);
			bossLauncherBean.animationName = new String(bufferArray.items, 0, bossLauncherBean_animationName_length, java.nio.charset.Charset.forName("UTF-8"));
		}
		bossLauncherBean.color = disStream.readInt();
		bossLauncherBean.showAnimation = disStream.readBoolean();
		int bossLauncherBean_position_length = disStream.readInt();
		if(bossLauncherBean_position_length < 0) {
			bossLauncherBean.position = null;
		} else {
			bossLauncherBean.position = new float[bossLauncherBean_position_length];
			for(int i = 0; i < bossLauncherBean_position_length; i++) {
				bossLauncherBean.position[i] = disStream.readFloat();
			}
		}
		return bossLauncherBean;
	}

	public static void encode(BossLauncherBean bossLauncherBean, DataOutputStream dosStream) throws IOException {
		byte[] boneNameBuffer;
		byte[] animationNameBuffer;
		int bossLauncherBean_position_length;
		if(bossLauncherBean.boneName != null) {
			// The written length counts UTF-8 bytes, not characters: "é" is one char but two
			// bytes, so 2 is written, which is the count decode passes to readFully.
			boneNameBuffer = bossLauncherBean.boneName.getBytes(java.nio.charset.Charset.forName("UTF-8"));
			dosStream.writeInt(boneNameBuffer.length);
			dosStream.write(boneNameBuffer, 0, boneNameBuffer.length);
		} else {
			dosStream.writeInt(-1);
		}
		if(bossLauncherBean.animationName != null) {
			animationNameBuffer = bossLauncherBean.animationName.getBytes(java.nio.charset.Charset.forName("UTF-8"));
			dosStream.writeInt(animationNameBuffer.length);
			dosStream.write(animationNameBuffer, 0, animationNameBuffer.length);
		} else {
			dosStream.writeInt(-1);
		}
		dosStream.writeInt(bossLauncherBean.color);
		dosStream.writeBoolean(bossLauncherBean.showAnimation);
		if(bossLauncherBean.position == null) {
			dosStream.writeInt(-1);
		} else {
			bossLauncherBean_position_length = bossLauncherBean.position.length;
			dosStream.writeInt(bossLauncherBean_position_length);
			for(int i = 0; i < bossLauncherBean_position_length; i++) {
				dosStream.writeFloat(bossLauncherBean.position[i]);
			}
		}
	}
}
