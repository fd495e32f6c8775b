/*
 * Serializes an ExtraDropBean as a fixed 24-byte record: five ints and one float, in the order
 * itemId, picNum, itemPerPic, aniId, probability, dropShape. decode reads the same order, so a new
 * field must go into both methods at the same position.
 */
package com.quavivex.unityUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ExtraDropBeanLoader {
    public static ExtraDropBean decode(DataInputStream inputStream) throws IOException {
        ExtraDropBean dst = new ExtraDropBean();
        dst.itemId = inputStream.readInt();
        dst.picNum = inputStream.readInt();
        dst.itemPerPic = inputStream.readInt();
        dst.aniId = inputStream.readInt();
        dst.probability = inputStream.readFloat();
        dst.dropShape = inputStream.readInt();


        return dst;
    }

    public static void encode(ExtraDropBean src, DataOutputStream stream) throws IOException {

        stream.writeInt(src.itemId);
        stream.writeInt(src.picNum);
        stream.writeInt(src.itemPerPic);
        stream.writeInt(src.aniId);
        stream.writeFloat(src.probability);
        stream.writeInt(src.dropShape);

    }
}
