/*
 * Serializes a BossSkillGroup as five scalar fields, then an array of nested BossSkillTotal
 * records, then two int arrays. Each nested record goes into the same stream through
 * BossSkillTotalLoader, behind a presence boolean. This format therefore embeds that loader's
 * layout, and encode and decode here must keep the same field order. Counts of -1 stand for null
 * arrays.
 */
package com.quavivex.unityUtils.boss;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class BossSkillGroupLoader {

    /**
     * There are no string fields, so no scratch buffer is needed. The constructor default of 1 for
     * recoilMult is always overwritten by the stored float.
     */
    public static BossSkillGroup decode (DataInputStream dataInputStream) throws IOException {

        BossSkillGroup dbBossSkillGroup = new BossSkillGroup();
        int len;
        dbBossSkillGroup.animationID = dataInputStream.readInt();
        dbBossSkillGroup.recoilMult = dataInputStream.readFloat();
        dbBossSkillGroup.fixedPosition = dataInputStream.readBoolean();
        dbBossSkillGroup.skillPositionX = dataInputStream.readFloat();
        dbBossSkillGroup.skillPositionY = dataInputStream.readFloat();
        len = dataInputStream.readInt();
        if (len < 0) {
            dbBossSkillGroup.bossSkillTotals = null;
        } else {
            // Elements are read in order, and each one is preceded by a boolean. A full
            // BossSkillTotal is decoded only when that boolean is true; otherwise the slot stays
            // null. The nested decode must consume exactly what its encoder wrote, or every later
            // field is misread.
            dbBossSkillGroup.bossSkillTotals = new BossSkillTotal[len];
            for (int i = 0; i < len; i++) {
                if (dataInputStream.readBoolean ()) {
                    dbBossSkillGroup.bossSkillTotals[i] = BossSkillTotalLoader.decode(dataInputStream);
                } else {
                    dbBossSkillGroup.bossSkillTotals[i] = null;
                }
            }
        }
        len = dataInputStream.readInt();
        if (len < 0) {
            dbBossSkillGroup.prerequisiteBrokenParts = null;
        } else {
            dbBossSkillGroup.prerequisiteBrokenParts = new int[len];
            for (int i = 0; i < len; i++) {
                dbBossSkillGroup.prerequisiteBrokenParts[i] = dataInputStream.readInt();
            }
        }
        len = dataInputStream.readInt();
        if (len < 0) {
            dbBossSkillGroup.prerequisiteIntactParts = null;
        } else {
            dbBossSkillGroup.prerequisiteIntactParts = new int[len];
            for (int i = 0; i < len; i++) {
                dbBossSkillGroup.prerequisiteIntactParts[i] = dataInputStream.readInt();
            }
        }
        return dbBossSkillGroup;
    }

    public static void encode(BossSkillGroup dbBossSkillGroup, DataOutputStream dataOutputStream) throws IOException {

        dataOutputStream.writeInt(dbBossSkillGroup.animationID);
        dataOutputStream.writeFloat(dbBossSkillGroup.recoilMult);
        dataOutputStream.writeBoolean(dbBossSkillGroup.fixedPosition);
        dataOutputStream.writeFloat(dbBossSkillGroup.skillPositionX);
        dataOutputStream.writeFloat(dbBossSkillGroup.skillPositionY);
        // A null array writes -1, which differs from an empty array that writes 0 and no elements.
        if (dbBossSkillGroup.bossSkillTotals == null) {
            dataOutputStream.writeInt(-1);
        } else {
            int len = dbBossSkillGroup.bossSkillTotals.length;
            dataOutputStream.writeInt(len);
            // An array [t, null] writes the count 2, then 01 followed by t's bytes, then 00.
            for (int i = 0; i < len; i++) {
                if (dbBossSkillGroup.bossSkillTotals[i] != null) {
                    dataOutputStream.writeBoolean(true);
                    BossSkillTotalLoader.encode(dbBossSkillGroup.bossSkillTotals[i], dataOutputStream);
                } else {
                    dataOutputStream.writeBoolean(false);
                }
            }
        }
        if (dbBossSkillGroup.prerequisiteBrokenParts == null) {
            dataOutputStream.writeInt(-1);
        } else {
            int len = dbBossSkillGroup.prerequisiteBrokenParts.length;
            dataOutputStream.writeInt(len);
            for (int i = 0; i < len; i++) {
                dataOutputStream.writeInt(dbBossSkillGroup.prerequisiteBrokenParts[i]);
            }
        }
        if (dbBossSkillGroup.prerequisiteIntactParts == null) {
            dataOutputStream.writeInt(-1);
        } else {
            int len = dbBossSkillGroup.prerequisiteIntactParts.length;
            dataOutputStream.writeInt(len);
            for (int i = 0; i < len; i++) {
                dataOutputStream.writeInt(dbBossSkillGroup.prerequisiteIntactParts[i]);
            }
        }
    }

}
