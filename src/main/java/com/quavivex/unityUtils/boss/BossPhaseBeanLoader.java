/*
 * Reads and writes a BossPhaseBean as a binary record made of two length-prefixed UTF-8 strings,
 * two count-prefixed int arrays and a final int. decode and encode walk the fields in the same
 * order, and a count of -1 stands for null. Both methods must change together for stored data to
 * stay readable.
 */
package com.quavivex.unityUtils.boss;

import com.badlogic.gdx.utils.ByteArray;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

public final class BossPhaseBeanLoader {

    public static BossPhaseBean decode (DataInputStream dataInputStream) throws IOException {

        // Scratch buffer shared by both string reads. Its size stays zero, so ensureCapacity(len)
        // makes items at least len long, and only the first len bytes are decoded.
        ByteArray byteArray = new ByteArray();

        BossPhaseBean dbBossPhaseBean = new BossPhaseBean();
        int len;
        len = dataInputStream.readInt();
        if (len < 0) {
            dbBossPhaseBean.idleAnimation = null;
        } else {
            byteArray.ensureCapacity(len);
            dataInputStream.readFully (byteArray.items, 0, len);
            dbBossPhaseBean.idleAnimation = new String(byteArray.items, 0, len, Charset.forName("UTF-8"));
        }
        len = dataInputStream.readInt();
        if (len < 0) {
            dbBossPhaseBean.transformAnimation = null;
        } else {
            byteArray.ensureCapacity(len);
            dataInputStream.readFully (byteArray.items, 0, len);
            dbBossPhaseBean.transformAnimation = new String(byteArray.items, 0, len, Charset.forName("UTF-8"));
        }
        len = dataInputStream.readInt();
        if (len < 0) {
            dbBossPhaseBean.prerequisiteBrokenParts = null;
        } else {
            // A count of 0 gives an empty array and any negative count gives null. A count of 2
            // reads the next eight bytes as two ints.
            dbBossPhaseBean.prerequisiteBrokenParts = new int[len];
            for (int i = 0; i < len; i++) {
                dbBossPhaseBean.prerequisiteBrokenParts[i] = dataInputStream.readInt();
            }
        }
        len = dataInputStream.readInt();
        if (len < 0) {
            dbBossPhaseBean.path = null;
        } else {
            dbBossPhaseBean.path = new int[len];
            for (int i = 0; i < len; i++) {
                dbBossPhaseBean.path[i] = dataInputStream.readInt();
            }
        }
        // moveType is the last four bytes of the record, which leaves the stream at the start of
        // whatever follows.
        dbBossPhaseBean.moveType = dataInputStream.readInt();
        return dbBossPhaseBean;
    }

    /**
     * Writes the record in decode's order. String prefixes are UTF-8 byte counts, so a non-ASCII
     * name gets a larger prefix than its character count. The bean must not be null.
     */
    public static void encode(BossPhaseBean dbBossPhaseBean, DataOutputStream dataOutputStream) throws IOException {

        byte[] strBytes;
        if (dbBossPhaseBean.idleAnimation != null) {
            strBytes = dbBossPhaseBean.idleAnimation.getBytes(Charset.forName("UTF-8"));
            dataOutputStream.writeInt(strBytes.length);
            dataOutputStream.write(strBytes, 0, strBytes.length);
        } else {
            dataOutputStream.writeInt(-1);
        }
        if (dbBossPhaseBean.transformAnimation != null) {
            strBytes = dbBossPhaseBean.transformAnimation.getBytes(Charset.forName("UTF-8"));
            dataOutputStream.writeInt(strBytes.length);
            dataOutputStream.write(strBytes, 0, strBytes.length);
        } else {
            dataOutputStream.writeInt(-1);
        }
        if (dbBossPhaseBean.prerequisiteBrokenParts == null) {
            dataOutputStream.writeInt(-1);
        } else {
            int len = dbBossPhaseBean.prerequisiteBrokenParts.length;
            dataOutputStream.writeInt(len);
            for (int i = 0; i < len; i++) {
                dataOutputStream.writeInt(dbBossPhaseBean.prerequisiteBrokenParts[i]);
            }
        }
        // A null path writes only -1, while an empty one writes 0 and no elements, so decode can
        // tell them apart.
        if (dbBossPhaseBean.path == null) {
            dataOutputStream.writeInt(-1);
        } else {
            int len = dbBossPhaseBean.path.length;
            dataOutputStream.writeInt(len);
            for (int i = 0; i < len; i++) {
                dataOutputStream.writeInt(dbBossPhaseBean.path[i]);
            }
        }
        dataOutputStream.writeInt(dbBossPhaseBean.moveType);
    }

}
