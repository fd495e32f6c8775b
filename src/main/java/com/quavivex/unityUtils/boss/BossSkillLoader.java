/*
 * Converts a BossSkill to and from a fixed-order binary record. The record holds a length-prefixed
 * UTF-8 name, a run of ints, floats and booleans, an optional nested BulletEffects record behind a
 * presence boolean, and a final boolean. decode must read exactly what encode writes, in the same
 * order and with the same type per field. Reading one field at the wrong width would shift every
 * value after it.
 */
package com.quavivex.unityUtils.boss;

import com.badlogic.gdx.utils.ByteArray;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

public final class BossSkillLoader {

    public static BossSkill decode (DataInputStream dataInputStream) throws IOException {

        // The name is the only string, so this buffer is used once. ensureCapacity(len) on an
        // empty ByteArray makes items at least len bytes long.
        ByteArray byteArray = new ByteArray();

        BossSkill dbBossSkill = new BossSkill();
        int len;
        len = dataInputStream.readInt();
        // A negative length decodes to null, and 0 decodes to an empty name.
        if (len < 0) {
            dbBossSkill.name = null;
        } else {
            byteArray.ensureCapacity(len);
            dataInputStream.readFully (byteArray.items, 0, len);
            dbBossSkill.name = new String(byteArray.items, 0, len, Charset.forName("UTF-8"));
        }
        dbBossSkill.hideFlags = dataInputStream.readInt();
        dbBossSkill.waveNum = dataInputStream.readInt();
        dbBossSkill.WaveDelay = dataInputStream.readFloat();
        dbBossSkill.stopMove = dataInputStream.readBoolean();
        dbBossSkill.aimType = dataInputStream.readInt();
        dbBossSkill.skinId = dataInputStream.readInt();
        dbBossSkill.lifeTime = dataInputStream.readFloat();
        // Every field is overwritten here, including those with non-zero class defaults such as
        // lineBulletNum and lineBulletDis. Those defaults therefore never survive decoding.
        dbBossSkill.lineBulletNum = dataInputStream.readInt();
        dbBossSkill.lineBulletDis = dataInputStream.readFloat();
        dbBossSkill.lineVel = dataInputStream.readFloat();
        dbBossSkill.lineAccel = dataInputStream.readFloat();
        dbBossSkill.randomSpeed = dataInputStream.readInt();
        dbBossSkill.angleVel = dataInputStream.readFloat();
        dbBossSkill.angleAccel = dataInputStream.readFloat();
        dbBossSkill.bullType = dataInputStream.readInt();
        dbBossSkill.typeSpeed = dataInputStream.readInt();
        dbBossSkill.typeAngle = dataInputStream.readInt();
        dbBossSkill.bullPreform = dataInputStream.readInt();
        dbBossSkill.bulletNum = dataInputStream.readInt();
        dbBossSkill.shotTime = dataInputStream.readFloat();
        dbBossSkill.beginAngle = dataInputStream.readInt();
        dbBossSkill.endAngle = dataInputStream.readInt();
        dbBossSkill.randomAngle = dataInputStream.readInt();
        dbBossSkill.specialEffect = dataInputStream.readInt();
        // The presence flag decides whether BulletEffectsLoader reads a nested record from the
        // same stream. When the flag is false, no bytes belong to bulletEffects and the next byte
        // is followBoneAngle.
        if (dataInputStream.readBoolean ()) {
            dbBossSkill.bulletEffects = BulletEffectsLoader.decode(dataInputStream);
        } else {
            dbBossSkill.bulletEffects = null;
        }
        dbBossSkill.followBoneAngle = dataInputStream.readBoolean();
        return dbBossSkill;
    }

    /**
     * Writes each field with the DataOutputStream method that matches decode's read, such as
     * WaveDelay as a four-byte float and stopMove as one byte. The bean must be non-null.
     */
    public static void encode(BossSkill dbBossSkill, DataOutputStream dataOutputStream) throws IOException {

        byte[] strBytes;
        if (dbBossSkill.name != null) {
            strBytes = dbBossSkill.name.getBytes(Charset.forName("UTF-8"));
            dataOutputStream.writeInt(strBytes.length);
            dataOutputStream.write(strBytes, 0, strBytes.length);
        } else {
            dataOutputStream.writeInt(-1);
        }
        dataOutputStream.writeInt(dbBossSkill.hideFlags);
        dataOutputStream.writeInt(dbBossSkill.waveNum);
        dataOutputStream.writeFloat(dbBossSkill.WaveDelay);
        dataOutputStream.writeBoolean(dbBossSkill.stopMove);
        dataOutputStream.writeInt(dbBossSkill.aimType);
        dataOutputStream.writeInt(dbBossSkill.skinId);
        dataOutputStream.writeFloat(dbBossSkill.lifeTime);
        dataOutputStream.writeInt(dbBossSkill.lineBulletNum);
        dataOutputStream.writeFloat(dbBossSkill.lineBulletDis);
        dataOutputStream.writeFloat(dbBossSkill.lineVel);
        dataOutputStream.writeFloat(dbBossSkill.lineAccel);
        dataOutputStream.writeInt(dbBossSkill.randomSpeed);
        dataOutputStream.writeFloat(dbBossSkill.angleVel);
        dataOutputStream.writeFloat(dbBossSkill.angleAccel);
        dataOutputStream.writeInt(dbBossSkill.bullType);
        dataOutputStream.writeInt(dbBossSkill.typeSpeed);
        dataOutputStream.writeInt(dbBossSkill.typeAngle);
        dataOutputStream.writeInt(dbBossSkill.bullPreform);
        dataOutputStream.writeInt(dbBossSkill.bulletNum);
        dataOutputStream.writeFloat(dbBossSkill.shotTime);
        dataOutputStream.writeInt(dbBossSkill.beginAngle);
        dataOutputStream.writeInt(dbBossSkill.endAngle);
        dataOutputStream.writeInt(dbBossSkill.randomAngle);
        dataOutputStream.writeInt(dbBossSkill.specialEffect);
        // Writes true followed by the nested record, or just false, mirroring decode's branch.
        if (dbBossSkill.bulletEffects != null) {
            dataOutputStream.writeBoolean(true);
            BulletEffectsLoader.encode(dbBossSkill.bulletEffects, dataOutputStream);
        } else {
            dataOutputStream.writeBoolean(false);
        }
        dataOutputStream.writeBoolean(dbBossSkill.followBoneAngle);
    }

}
