/*
 * Converts a BossTimeAxis to and from a stream in three parts: a length-prefixed UTF-8 name, the
 * hideFlags int, then a length-prefixed event array. Each array entry starts with a presence flag,
 * and a BossTimeEvent follows only when that flag is true. A length of -1 marks a null name or a
 * null array.
 */
package com.quavivex.unityUtils.boss;

import com.badlogic.gdx.utils.ByteArray;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

public final class BossTimeAxisLoader {
	
	public static BossTimeAxis decode(DataInputStream di) throws IOException {
		ByteArray buffer = new ByteArray();
		BossTimeAxis bean = new BossTimeAxis();
		int count1 = di.readInt();
		if (count1 < 0) {
			bean.name = null;
		} else {
			// Grows the fresh buffer so that items holds at least count1 bytes before readFully
			// fills it. A stream shorter than count1 ends in an EOFException.
			buffer.ensureCapacity(count1);
			di.readFully(buffer.items, 0, count1);
			bean.name = new String(buffer.items, 0, count1, Charset.forName("UTF-8"));
		}
		bean.hideFlags = di.readInt();
		count1 = di.readInt();
		// Any negative count decodes to null, while zero gives an empty array.
		if (count1 < 0) {
			bean.bossTimeEvents = null;
		} else {
			bean.bossTimeEvents = new BossTimeEvent[count1];
			for (int i = 0; i < count1; ++i) {
				if (di.readBoolean()) {
					bean.bossTimeEvents[i] = BossTimeEventLoader.decode(di);
				} else {
					bean.bossTimeEvents[i] = null;
				}
			}
		}
		return bean;
	}
	
	public static void encode(BossTimeAxis bean, DataOutputStream dos) throws IOException {
		int count1 = 0;
		if (bean.name != null) {
			// The prefix is the UTF-8 byte count, not the character count: "Boss" writes 4, then 4
			// bytes.
			byte[] buffer = bean.name.getBytes(Charset.forName("UTF-8"));
			count1 = buffer.length;
			dos.writeInt(count1);
			dos.write(buffer, 0, count1);
		} else {
			dos.writeInt(-1);
		}
		dos.writeInt(bean.hideFlags);
		if (bean.bossTimeEvents == null) {
			dos.writeInt(-1);
		} else {
			count1 = bean.bossTimeEvents.length;
			dos.writeInt(count1);
			for (int i = 0; i < count1; ++i) {
				if(bean.bossTimeEvents[i] != null) { dos.writeBoolean(true);
					BossTimeEventLoader.encode(bean.bossTimeEvents[i], dos);
				} else { dos.writeBoolean(false); }
			}
		}
	}
}
