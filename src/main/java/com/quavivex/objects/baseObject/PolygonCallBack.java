/*
 * Single-method callback that receives one collidable object.
 */
package com.quavivex.objects.baseObject;

public interface PolygonCallBack {
    void callBack(BaseCollision baseCollision);
}
