/*
 * Converts a BossBean to and from a binary stream: decode reads every field in one fixed order and
 * encode writes them in that same order, so the two methods must change together or a stream
 * written by one is misread by the other. Int arrays are stored as an int length and then the
 * values. Object arrays are stored as an int length and then, for each slot, a boolean presence
 * flag followed by the element's own encoding, which is delegated to the matching loader class.
 * The stream order does not follow BossBean's field declaration order; for example delay sits
 * between drop and diedAfterAppear.
 */
package com.quavivex.unityUtils.boss;

import com.quavivex.unityUtils.ExtraDropBeanLoader;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final public class BossBeanLoader {
	/**
	 * Reads one BossBean starting at the stream's current position and leaves the stream just past
	 * it, so a caller can decode further data after it. A stream that ends early makes the
	 * DataInputStream reads throw EOFException, and no partly filled bean is returned.
	 */
	public static BossBean decode(DataInputStream disStream) throws IOException {
		BossBean bossBean = new BossBean();
		bossBean.skinId = disStream.readInt();
		bossBean.hp = disStream.readInt();
		// Any negative length yields null, not only the -1 that encode writes; a length of 0
		// yields an empty array, so null and empty survive a round trip as different values.
		int bossBean_partsHp_length = disStream.readInt();
		if(bossBean_partsHp_length < 0) {
			bossBean.partsHp = null;
		} else {
			bossBean.partsHp = new int[bossBean_partsHp_length];
			for(int i = 0; i < bossBean_partsHp_length; i++) {
				bossBean.partsHp[i] = disStream.readInt();
			}
		}
		bossBean.speed = disStream.readInt();
		bossBean.moveType = disStream.readInt();
		int bossBean_position_length = disStream.readInt();
		if(bossBean_position_length < 0) {
			bossBean.position = null;
		} else {
			bossBean.position = new int[bossBean_position_length];
			for(int i = 0; i < bossBean_position_length; i++) {
				bossBean.position[i] = disStream.readInt();
			}
		}
		// A single boolean flag says whether a time axis follows; when it is false nothing else is
		// read for the time axis.
		if(disStream.readBoolean()) {
			bossBean.bossTimeAxis = BossTimeAxisLoader.decode(disStream);
		} else {
			bossBean.bossTimeAxis = null;
		}
		bossBean.drop = disStream.readBoolean();
		bossBean.delay = disStream.readFloat();
		bossBean.diedAfterAppear = disStream.readBoolean();
		bossBean.dropTypeEnum = disStream.readInt();
		bossBean.typeDropCdMin = disStream.readFloat();
		bossBean.typeDropCdMax = disStream.readFloat();
		bossBean.droneDropCdMin = disStream.readFloat();
		bossBean.droneDropCdMax = disStream.readFloat();
		// Each drop entry carries its own presence flag, so the array can hold null slots; with
		// length 2 the stream holds the length, then flag and entry for slot 0, then flag and
		// entry for slot 1.
		int bossDropBeans_length = disStream.readInt();
		if(bossDropBeans_length < 0) {
			bossBean.bossDropBeans = null;
		} else {
			bossBean.bossDropBeans = new BossDropBean[bossDropBeans_length];
			for(int i = 0; i < bossDropBeans_length; i++) {
				if(disStream.readBoolean()) {
					bossBean.bossDropBeans[i] = BossDropBeanLoader.decode(disStream);
				} else {
					bossBean.bossDropBeans[i] = null;
				}
			}
		}
		// In the stream the extra drop comes between the drop entries and the part array, unlike
		// its place at the end of BossBean's fields.
		if(disStream.readBoolean()){
			bossBean.extraDropBean = ExtraDropBeanLoader.decode(disStream);
		}else{
			bossBean.extraDropBean = null;
		}
		int bossPartBeans_length = disStream.readInt();
		if(bossPartBeans_length < 0) {
			bossBean.bossPartBeans = null;
		} else {
			bossBean.bossPartBeans = new BossPartBean[bossPartBeans_length];
			for(int i = 0; i < bossPartBeans_length; i++) {
				if(disStream.readBoolean()) {
					bossBean.bossPartBeans[i] = BossPartBeanLoader.decode(disStream);
				} else {
					bossBean.bossPartBeans[i] = null;
				}
			}
		}
		int bossLauncherBeans_length = disStream.readInt();
		if(bossLauncherBeans_length < 0) {
			bossBean.bossLauncherBeans = null;
		} else {
			bossBean.bossLauncherBeans = new BossLauncherBean[bossLauncherBeans_length];
			for(int i = 0; i < bossLauncherBeans_length; i++) {
				if(disStream.readBoolean()) {
					bossBean.bossLauncherBeans[i] = BossLauncherBeanLoader.decode(disStream);
				} else {
					bossBean.bossLauncherBeans[i] = null;
				}
			}
		}
		int bossPhaseBeans_length = disStream.readInt();
		if(bossPhaseBeans_length < 0) {
			bossBean.bossPhaseBeans = null;
		} else {
			bossBean.bossPhaseBeans = new BossPhaseBean[bossPhaseBeans_length];
			for(int i = 0; i < bossPhaseBeans_length; i++) {
				if(disStream.readBoolean()) {
					bossBean.bossPhaseBeans[i] = BossPhaseBeanLoader.decode(disStream);
				} else {
					bossBean.bossPhaseBeans[i] = null;
				}
			}
		}
		return bossBean;
	}

	/**
	 * Writes the bean in exactly the order decode reads it; a null array becomes the length -1,
	 * and a null object or element becomes a false flag with no body. For example partsHp {100,
	 * 50} is written as the ints 2, 100, 50, twelve bytes, while a null partsHp is only the four
	 * bytes of -1.
	 */
	public static void encode(BossBean bossBean, DataOutputStream dosStream) throws IOException {
		int bossBean_partsHp_length;
		int bossBean_position_length;
		int bossDropBeans_length;
		int bossPartBeans_length;
		int bossLauncherBeans_length;
		int bossPhaseBeans_length;
		dosStream.writeInt(bossBean.skinId);
		dosStream.writeInt(bossBean.hp);
		if(bossBean.partsHp == null) {
			dosStream.writeInt(-1);
		} else {
			bossBean_partsHp_length = bossBean.partsHp.length;
			dosStream.writeInt(bossBean_partsHp_length);
			for(int i = 0; i < bossBean_partsHp_length; i++) {
				dosStream.writeInt(bossBean.partsHp[i]);
			}
		}
		dosStream.writeInt(bossBean.speed);
		dosStream.writeInt(bossBean.moveType);
		if(bossBean.position == null) {
			dosStream.writeInt(-1);
		} else {
			bossBean_position_length = bossBean.position.length;
			dosStream.writeInt(bossBean_position_length);
			for(int i = 0; i < bossBean_position_length; i++) {
				dosStream.writeInt(bossBean.position[i]);
			}
		}
		if(bossBean.bossTimeAxis != null) {
			dosStream.writeBoolean(true);
			BossTimeAxisLoader.encode(bossBean.bossTimeAxis, dosStream);
		} else {
			dosStream.writeBoolean(false);
		}
		// DataOutputStream writes each boolean as one byte and each int or float as four, so this
		// run of scalar fields always takes 1 + 4 + 1 + 4 + 4*4 = 26 bytes.
		dosStream.writeBoolean(bossBean.drop);
		dosStream.writeFloat(bossBean.delay);
		dosStream.writeBoolean(bossBean.diedAfterAppear);
		dosStream.writeInt(bossBean.dropTypeEnum);
		dosStream.writeFloat(bossBean.typeDropCdMin);
		dosStream.writeFloat(bossBean.typeDropCdMax);
		dosStream.writeFloat(bossBean.droneDropCdMin);
		dosStream.writeFloat(bossBean.droneDropCdMax);
		if(bossBean.bossDropBeans == null) {
			dosStream.writeInt(-1);
		} else {
			bossDropBeans_length = bossBean.bossDropBeans.length;
			dosStream.writeInt(bossDropBeans_length);
			for(int i = 0; i < bossDropBeans_length; i++) {
				if(bossBean.bossDropBeans[i] != null) {
					dosStream.writeBoolean(true);
					BossDropBeanLoader.encode(bossBean.bossDropBeans[i], dosStream);
				} else {
					dosStream.writeBoolean(false);
				}
			}
		}
		if(bossBean.extraDropBean != null){
			dosStream.writeBoolean(true);
			ExtraDropBeanLoader.encode(bossBean.extraDropBean, dosStream);
		}else{
			dosStream.writeBoolean(false);
		}
		if(bossBean.bossPartBeans == null) {
			dosStream.writeInt(-1);
		} else {
			bossPartBeans_length = bossBean.bossPartBeans.length;
			dosStream.writeInt(bossPartBeans_length);
			for(int i = 0; i < bossPartBeans_length; i++) {
				if(bossBean.bossPartBeans[i] != null) {
					dosStream.writeBoolean(true);
					BossPartBeanLoader.encode(bossBean.bossPartBeans[i], dosStream);
				} else {
					dosStream.writeBoolean(false);
				}
			}
		}
		if(bossBean.bossLauncherBeans == null) {
			dosStream.writeInt(-1);
		} else {
			bossLauncherBeans_length = bossBean.bossLauncherBeans.length;
			dosStream.writeInt(bossLauncherBeans_length);
			for(int i = 0; i < bossLauncherBeans_length; i++) {
				if(bossBean.bossLauncherBeans[i] != null) {
					dosStream.writeBoolean(true);
					BossLauncherBeanLoader.encode(bossBean.bossLauncherBeans[i], dosStream);
				} else {
					dosStream.writeBoolean(false);
				}
			}
		}
		if(bossBean.bossPhaseBeans == null) {
			dosStream.writeInt(-1);
		} else {
			bossPhaseBeans_length = bossBean.bossPhaseBeans.length;
			dosStream.writeInt(bossPhaseBeans_length);
			for(int i = 0; i < bossPhaseBeans_length; i++) {
				if(bossBean.bossPhaseBeans[i] != null) {
					dosStream.writeBoolean(true);
					BossPhaseBeanLoader.encode(bossBean.bossPhaseBeans[i], dosStream);
				} else {
					dosStream.writeBoolean(false);
				}
			}
		}
	}
}
