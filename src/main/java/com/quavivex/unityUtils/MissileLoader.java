package com.quavivex.unityUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Fixed-size record: delay float, skinId int, x, y, angle, speed and warningTime floats, 28 bytes
 * in all. Decode and encode must keep this order.
 */
public final class MissileLoader {
    public static Missile decode(DataInputStream inputStream) throws IOException {
        Missile dst = new Missile();
        dst.delay = inputStream.readFloat();
        dst.skinId = inputStream.readInt();
        dst.x = inputStream.readFloat();
        dst.y = inputStream.readFloat();
        dst.angle = inputStream.readFloat();
        dst.speed = inputStream.readFloat();
        dst.warningTime = inputStream.readFloat();
        return dst;
    }

    public static void encode(Missile src, DataOutputStream stream) throws IOException {
        stream.writeFloat(src.delay);
        stream.writeInt(src.skinId);
        stream.writeFloat(src.x);
        stream.writeFloat(src.y);
        stream.writeFloat(src.angle);
        stream.writeFloat(src.speed);
        stream.writeFloat(src.warningTime);
    }
}
