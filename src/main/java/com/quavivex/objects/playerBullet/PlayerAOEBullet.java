/*
 * Turns each collision into an area explosion: it spawns a pooled PlayerBoomBullet, or a
 * PlayerNewBoomBullet for skins 49 and 249, at a quarter of the original damage, placed half this
 * bullet's width ahead of its center. It then runs the normal collision. setMaxTime can also cap
 * the bullet's lifetime.
 */
package com.quavivex.objects.playerBullet;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Pools;
import com.quavivex.managers.SoundManager;
import com.quavivex.objects.baseObject.BaseCollision;
import com.quavivex.screen.GameScreen;

public class PlayerAOEBullet extends PlayerBullet {

    /**
     * Explosion skin by bullet skin; unmapped skins get "1" through getBoomBulletSkinName.
     */
    private final static IntMap<String> BOOM_BULLET_SKIN = new IntMap<>();

    static {
        BOOM_BULLET_SKIN.put(33, "1");
        BOOM_BULLET_SKIN.put(233, "2");
        BOOM_BULLET_SKIN.put(49, "1");
        BOOM_BULLET_SKIN.put(249, "2");
    }

    /**
     * Read from damage when the object is built; initBullet overwrites it with the value actually
     * passed in.
     */
    private float originDamage = damage;

    @Override
    public void initBullet(float originDamage, float x, float y) {
        super.initBullet(originDamage, x, y);
        this.originDamage = originDamage;
    }

    @Override
    public void doCollision(BaseCollision baseCollision) {
        boolean newBoom = false;

        PlayerBoomBullet pb;

        if (skin == 49 || skin == 249) {
            pb = Pools.obtain(PlayerNewBoomBullet.class);
            newBoom = true;
        } else
            pb = Pools.obtain(PlayerBoomBullet.class);

        // For example, originDamage 80 gives an explosion dealing 20; the struck object is passed
        // to addDisableObject.
        pb.initBullet(originDamage / 4, 0, 0);
        pb.addDisableObject(baseCollision);
        String boomBulletSkinName = getBoomBulletSkinName();
        if (boomBulletSkinName != null)
            pb.setSkin(boomBulletSkinName);
        pb.setPosition(getX(1), getY(1), 1);
        float moveDeltaWidth = getWidth() / 2;
        float rotationR = getRotation() * MathUtils.degRad;
        // Width 40 at rotation 90 moves the explosion by (0, 20), onto the leading edge.
        pb.moveBy(moveDeltaWidth * MathUtils.cos(rotationR), moveDeltaWidth * MathUtils.sin(rotationR));
        GameScreen.getGamePanel().addPlayerBullet(pb, 1);

        SoundManager.getInstance().onPlane6BulletBoom(newBoom);

        super.doCollision(baseCollision);
    }

    protected String getBoomBulletSkinName() {
        return BOOM_BULLET_SKIN.get(skin, "1");
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Nothing is drawn while light is set.
        if (light != null){
            return;
        }
        super.draw(batch, parentAlpha);
    }

    private float maxTime = Float.MAX_VALUE;
    private float time = 0;

    public void setMaxTime(float maxTime) {
        this.maxTime = maxTime;
    }

    @Override
    public void reset() {
        super.reset();
        // Restores the unlimited lifetime and a zero clock so a pooled bullet does not inherit the
        // previous cap.
        maxTime = Float.MAX_VALUE;
        time = 0;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        time += delta;
        // With maxTime left at Float.MAX_VALUE the cap is effectively never reached.
        if (time > maxTime)
            removeBullet();
    }
}
