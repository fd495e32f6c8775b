/*
 * Callback given a hit object, a map of objects to offset points, an old line point and a new
 * angle.
 */
package com.quavivex.objects.baseObject;

import com.badlogic.gdx.utils.ObjectMap;
import com.quavivex.handle.CollideHandle;

public interface LaserCallBack {
    void callBack(BaseCollision baseCollision, ObjectMap<BaseCollision, CollideHandle.PointWithOffset> temp, float oldLineX, float oldLineY, float newLineAngle);
}
