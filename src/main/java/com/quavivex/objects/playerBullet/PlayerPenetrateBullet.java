/*
 * Bullet that passes through targets. Each object counts as touched at most once per flight, and
 * the empty doCollision means a hit does not use the bullet up.
 */
package com.quavivex.objects.playerBullet;

import com.badlogic.gdx.utils.ObjectSet;
import com.quavivex.assets.Assets;
import com.quavivex.assets.CollideAssets;
import com.quavivex.objects.Bullet;
import com.quavivex.objects.baseObject.BaseCollision;

public class PlayerPenetrateBullet extends Bullet {
    /**
     * Holds the objects already met in this flight. It is emptied in reset so a reused bullet can
     * hit them again.
     */
    ObjectSet<BaseCollision> noCollideArray = new ObjectSet<>();

    public PlayerPenetrateBullet() {
        super(Assets.instance.game.findRegion("bullet1"), CollideAssets.playerBullet);
    }

    @Override
    public boolean touchAnother(BaseCollision collideObject) {
        for (BaseCollision col : noCollideArray) {
            if (col == collideObject) return false;
        }
        // The object is recorded before the base check runs, so one the base rejects is also never
        // tested again.
        noCollideArray.add(collideObject);
        return super.touchAnother(collideObject);
    }

    @Override
    public void reset() {
        super.reset();
        noCollideArray.clear();
    }

    @Override
    public void doCollision(BaseCollision collideObject) {

    }
}
