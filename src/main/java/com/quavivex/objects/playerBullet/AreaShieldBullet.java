/*
 * A short-lived player shield area. Its collision polygon is built by createBoomArea with 180, it
 * does nothing itself on contact, and it removes itself after 0.25 seconds.
 */
package com.quavivex.objects.playerBullet;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.quavivex.assets.Assets;
import com.quavivex.assets.CollideAssets;
import com.quavivex.constants.Constant;
import com.quavivex.objects.Bullet;
import com.quavivex.objects.baseObject.BaseCollision;

public class AreaShieldBullet extends Bullet {
    private static final float LIFE_TIME = 0.25f;
    private float time;

    AreaShieldBullet() {
        super(Assets.instance.game.findRegion("bullet1"), CollideAssets.playerBulletShield);
        polygon.setVertices(Constant.createBoomArea(Assets.instance.game.findRegion("bullet1"), 180.0f));
        this.noDrawTexture = true;
        this.entity = false;
    }

    /**
     * Use this instead of the inherited initBullet, which does not reset time. Damage is fixed at
     * 1, with rotation and level 0.
     */
    public void initBullet() {
        initBullet(1.0f, 0.0f, 0.0f);
        time = 0.0f;
    }

    @Override
    public void doCollision(BaseCollision collision) {
       
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // 超过生存时间 消失
        if ((time += delta) >= LIFE_TIME) {
            removeBullet();
        }
    }

}
