/*
 * A player bullet with the playerBulletShield collide type whose doCollision does nothing, so a
 * collision neither spawns a hit effect nor reaches the parent.
 */
package com.quavivex.objects.playerBullet;

import com.quavivex.assets.CollideAssets;
import com.quavivex.objects.baseObject.BaseCollision;

public class  PlayerBulletShieldBullet extends PlayerBullet {
    public PlayerBulletShieldBullet() {
        setCollideType(CollideAssets.playerBulletShield);
    }

    @Override
    public void doCollision(BaseCollision object) {

    }


}
