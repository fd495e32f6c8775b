/*
 * Converts a BossPartBean to and from a flat big-endian binary record using DataInputStream and
 * DataOutputStream. encode writes the fields in one fixed order and decode reads them back in
 * exactly that order. The stream holds no tags or field names, so the two methods must change
 * together or stored data will be misread. Strings are an int byte count followed by UTF-8 bytes,
 * and int arrays are an int element count followed by the elements. A count of -1 marks a null
 * reference. Both methods are static and keep no state between calls.
 */
package com.quavivex.unityUtils.boss;

import com.badlogic.gdx.utils.ByteArray;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

public final class BossPartBeanLoader {

    /**
     * Reads one part record from the stream's current position and leaves the stream just after
     * its final float, so records can be read back to back. A stream that ends early makes a read
     * call throw EOFException, and no partial bean is returned. For hasHp=true and hp=5 the record
     * starts with the byte 01 followed by 00 00 00 05.
     */
    public static BossPartBean decode (DataInputStream dataInputStream) throws IOException {

        // One scratch buffer is reused for every string field. Its size stays zero, so
        // ensureCapacity(len) grows the backing items array to at least len bytes. Only the first
        // len bytes are decoded, so leftover bytes from a longer earlier string are ignored.
        ByteArray byteArray = new ByteArray();

        BossPartBean dbBossPartBean = new BossPartBean();
        dbBossPartBean.hasHp = dataInputStream.readBoolean();
        dbBossPartBean.hp = dataInputStream.readInt();
        int len;
        // Any negative count decodes to null, not only the -1 that encode writes. A count of 0
        // yields an empty string, so null and "" come back as different values.
        len = dataInputStream.readInt();
        if (len < 0) {
            dbBossPartBean.slotName = null;
        } else {
            byteArray.ensureCapacity(len);
            // readFully blocks until all len bytes arrive or throws EOFException. A plain read may
            // return fewer bytes, which would cut the string short and leave the stream
            // misaligned.
            dataInputStream.readFully(byteArray.items, 0, len);
            // The count is in bytes, not characters. A two-byte UTF-8 character such as é gives
            // len 2 but decodes to a one-character string.
            dbBossPartBean.slotName = new String(byteArray.items, 0, len, Charset.forName("UTF-8"));
        }
        len = dataInputStream.readInt();
        if (len < 0) {
            dbBossPartBean.invincibleSkin = null;
        } else {
            byteArray.ensureCapacity(len);
            dataInputStream.readFully(byteArray.items, 0, len);
            dbBossPartBean.invincibleSkin = new String(byteArray.items, 0, len, Charset.forName("UTF-8"));
        }
        len = dataInputStream.readInt();
        if (len < 0) {
            dbBossPartBean.normalSkin = null;
        } else {
            byteArray.ensureCapacity(len);
            dataInputStream.readFully(byteArray.items, 0, len);
            dbBossPartBean.normalSkin = new String(byteArray.items, 0, len, Charset.forName("UTF-8"));
        }
        len = dataInputStream.readInt();
        if (len < 0) {
            dbBossPartBean.brokenSkin = null;
        } else {
            byteArray.ensureCapacity(len);
            dataInputStream.readFully(byteArray.items, 0, len);
            dbBossPartBean.brokenSkin = new String(byteArray.items, 0, len, Charset.forName("UTF-8"));
        }
        len = dataInputStream.readInt();
        if (len < 0) {
            dbBossPartBean.parentParts = null;
        } else {
            // The array is sized from the count and filled with one readInt per element, so a
            // count of 3 consumes 12 more bytes. A count of 0 gives an empty array rather than
            // null.
            dbBossPartBean.parentParts = new int[len];
            for (int i = 0; i < len; i++) {
                dbBossPartBean.parentParts[i] = dataInputStream.readInt();
            }
        }
        len = dataInputStream.readInt();
        if (len < 0) {
            dbBossPartBean.invinciblePhases = null;
        } else {
            dbBossPartBean.invinciblePhases = new int[len];
            for (int i = 0; i < len; i++) {
                dbBossPartBean.invinciblePhases[i] = dataInputStream.readInt();
            }
        }
        len = dataInputStream.readInt();
        if (len < 0) {
            dbBossPartBean.launchers = null;
        } else {
            dbBossPartBean.launchers = new int[len];
            for (int i = 0; i < len; i++) {
                dbBossPartBean.launchers[i] = dataInputStream.readInt();
            }
        }
        len = dataInputStream.readInt();
        if (len < 0) {
            dbBossPartBean.invincibleCollideName = null;
        } else {
            byteArray.ensureCapacity(len);
            dataInputStream.readFully(byteArray.items, 0, len);
            dbBossPartBean.invincibleCollideName = new String(byteArray.items, 0, len, Charset.forName("UTF-8"));
        }
        len = dataInputStream.readInt();
        if (len < 0) {
            dbBossPartBean.normalCollideName = null;
        } else {
            byteArray.ensureCapacity(len);
            dataInputStream.readFully(byteArray.items, 0, len);
            dbBossPartBean.normalCollideName = new String(byteArray.items, 0, len, Charset.forName("UTF-8"));
        }
        len = dataInputStream.readInt();
        if (len < 0) {
            dbBossPartBean.brokenCollideName = null;
        } else {
            byteArray.ensureCapacity(len);
            dataInputStream.readFully(byteArray.items, 0, len);
            dbBossPartBean.brokenCollideName = new String(byteArray.items, 0, len, Charset.forName("UTF-8"));
        }
        // These two booleans sit between the collide names and brokenAnimation, matching encode's
        // order. Moving either one shifts every later field.
        dbBossPartBean.isInvincibleCollide = dataInputStream.readBoolean();
        dbBossPartBean.damageBossWhenInvincibleCollide = dataInputStream.readBoolean();
        len = dataInputStream.readInt();
        if (len < 0) {
            dbBossPartBean.brokenAnimation = null;
        } else {
            byteArray.ensureCapacity(len);
            dataInputStream.readFully(byteArray.items, 0, len);
            dbBossPartBean.brokenAnimation = new String(byteArray.items, 0, len, Charset.forName("UTF-8"));
        }
        len = dataInputStream.readInt();
        if (len < 0) {
            dbBossPartBean.damagedParticle = null;
        } else {
            byteArray.ensureCapacity(len);
            dataInputStream.readFully(byteArray.items, 0, len);
            dbBossPartBean.damagedParticle = new String(byteArray.items, 0, len, Charset.forName("UTF-8"));
        }
        len = dataInputStream.readInt();
        if (len < 0) {
            dbBossPartBean.hpBarBone = null;
        } else {
            byteArray.ensureCapacity(len);
            dataInputStream.readFully(byteArray.items, 0, len);
            dbBossPartBean.hpBarBone = new String(byteArray.items, 0, len, Charset.forName("UTF-8"));
        }
        // This trailing float is the last field of the record. Nothing marks where the record
        // ends, so a caller reading several records depends on this fixed layout to find the next
        // one.
        dbBossPartBean.hpBarScale = dataInputStream.readFloat();
        return dbBossPartBean;
    }

    /**
     * Writes the fields in the same order that decode reads them. The bean itself must be non-null
     * because its fields are read directly, while its null reference fields are encoded as -1
     * rather than rejected. Output goes straight to the stream, so an IOException partway through
     * leaves a partial record behind.
     */
    public static void encode(BossPartBean dbBossPartBean, DataOutputStream dataOutputStream) throws IOException {

        byte[] strBytes;
        dataOutputStream.writeBoolean(dbBossPartBean.hasHp);
        dataOutputStream.writeInt(dbBossPartBean.hp);
        if (dbBossPartBean.slotName != null) {
            // The prefix is the UTF-8 byte count from getBytes, not String.length(). For "é" the
            // prefix is 2, followed by two bytes.
            strBytes = dbBossPartBean.slotName.getBytes(Charset.forName("UTF-8"));
            dataOutputStream.writeInt(strBytes.length);
            dataOutputStream.write(strBytes, 0, strBytes.length);
        } else {
            // -1 is the null marker that decode turns back into a null field.
            dataOutputStream.writeInt(-1);
        }
        if (dbBossPartBean.invincibleSkin != null) {
            strBytes = dbBossPartBean.invincibleSkin.getBytes(Charset.forName("UTF-8"));
            dataOutputStream.writeInt(strBytes.length);
            dataOutputStream.write(strBytes, 0, strBytes.length);
        } else {
            dataOutputStream.writeInt(-1);
        }
        if (dbBossPartBean.normalSkin != null) {
            strBytes = dbBossPartBean.normalSkin.getBytes(Charset.forName("UTF-8"));
            dataOutputStream.writeInt(strBytes.length);
            dataOutputStream.write(strBytes, 0, strBytes.length);
        } else {
            dataOutputStream.writeInt(-1);
        }
        if (dbBossPartBean.brokenSkin != null) {
            strBytes = dbBossPartBean.brokenSkin.getBytes(Charset.forName("UTF-8"));
            dataOutputStream.writeInt(strBytes.length);
            dataOutputStream.write(strBytes, 0, strBytes.length);
        } else {
            dataOutputStream.writeInt(-1);
        }
        // Array fields test for null before the non-null branch, the reverse of the string
        // branches, but the layout is the same: -1 for null, otherwise the count and then each int
        // as four big-endian bytes.
        if (dbBossPartBean.parentParts == null) {
            dataOutputStream.writeInt(-1);
        } else {
            int len = dbBossPartBean.parentParts.length;
            dataOutputStream.writeInt(len);
            for (int i = 0; i < len; i++) {
                dataOutputStream.writeInt(dbBossPartBean.parentParts[i]);
            }
        }
        if (dbBossPartBean.invinciblePhases == null) {
            dataOutputStream.writeInt(-1);
        } else {
            int len = dbBossPartBean.invinciblePhases.length;
            dataOutputStream.writeInt(len);
            for (int i = 0; i < len; i++) {
                dataOutputStream.writeInt(dbBossPartBean.invinciblePhases[i]);
            }
        }
        if (dbBossPartBean.launchers == null) {
            dataOutputStream.writeInt(-1);
        } else {
            int len = dbBossPartBean.launchers.length;
            dataOutputStream.writeInt(len);
            for (int i = 0; i < len; i++) {
                dataOutputStream.writeInt(dbBossPartBean.launchers[i]);
            }
        }
        if (dbBossPartBean.invincibleCollideName != null) {
            strBytes = dbBossPartBean.invincibleCollideName.getBytes(Charset.forName("UTF-8"));
            dataOutputStream.writeInt(strBytes.length);
            dataOutputStream.write(strBytes, 0, strBytes.length);
        } else {
            dataOutputStream.writeInt(-1);
        }
        if (dbBossPartBean.normalCollideName != null) {
            strBytes = dbBossPartBean.normalCollideName.getBytes(Charset.forName("UTF-8"));
            dataOutputStream.writeInt(strBytes.length);
            dataOutputStream.write(strBytes, 0, strBytes.length);
        } else {
            dataOutputStream.writeInt(-1);
        }
        if (dbBossPartBean.brokenCollideName != null) {
            strBytes = dbBossPartBean.brokenCollideName.getBytes(Charset.forName("UTF-8"));
            dataOutputStream.writeInt(strBytes.length);
            dataOutputStream.write(strBytes, 0, strBytes.length);
        } else {
            dataOutputStream.writeInt(-1);
        }
        // Each boolean takes one byte, written as 1 or 0.
        dataOutputStream.writeBoolean(dbBossPartBean.isInvincibleCollide);
        dataOutputStream.writeBoolean(dbBossPartBean.damageBossWhenInvincibleCollide);
        if (dbBossPartBean.brokenAnimation != null) {
            strBytes = dbBossPartBean.brokenAnimation.getBytes(Charset.forName("UTF-8"));
            dataOutputStream.writeInt(strBytes.length);
            dataOutputStream.write(strBytes, 0, strBytes.length);
        } else {
            dataOutputStream.writeInt(-1);
        }
        if (dbBossPartBean.damagedParticle != null) {
            strBytes = dbBossPartBean.damagedParticle.getBytes(Charset.forName("UTF-8"));
            dataOutputStream.writeInt(strBytes.length);
            dataOutputStream.write(strBytes, 0, strBytes.length);
        } else {
            dataOutputStream.writeInt(-1);
        }
        if (dbBossPartBean.hpBarBone != null) {
            strBytes = dbBossPartBean.hpBarBone.getBytes(Charset.forName("UTF-8"));
            dataOutputStream.writeInt(strBytes.length);
            dataOutputStream.write(strBytes, 0, strBytes.length);
        } else {
            dataOutputStream.writeInt(-1);
        }
        dataOutputStream.writeFloat(dbBossPartBean.hpBarScale);
    }

}
