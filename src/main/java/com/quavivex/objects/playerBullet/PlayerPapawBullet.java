/*
 * Bullet that starts at a tiny scale. On its first act it grows to a random size, drifts sideways
 * by a random amount and has its speed scaled randomly, giving a loose bubble-like spread. When a
 * light is set, only the light is drawn, raised above the centre in proportion to the scale. Hits
 * show MobPapawHit, with a skin chosen from the bullet's skin number.
 */
package com.quavivex.objects.playerBullet;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Pools;
import com.quavivex.animations.qianghoubeiji.MobHit;
import com.quavivex.animations.qianghoubeiji.MobPapawHit;
import com.quavivex.assets.Assets;
import com.quavivex.objects.baseObject.BaseCollision;

public class PlayerPapawBullet extends PlayerBullet {
    private boolean start;
    /**
     * The largest sideways drift in either direction.
     */
    private final float offsetX;

    public PlayerPapawBullet() {
        super();
        offsetX = 20f;
    }

    /**
     * Skin 27 maps to "1" and 227 maps to "2". Any other skin falls back to "1".
     */
    private static final IntMap<String> MOB_HIT_SKIN = new IntMap<>();

    static {
        MOB_HIT_SKIN.put(27, "1");
        MOB_HIT_SKIN.put(227, "2");
    }

    @Override
    public void initBullet(float damage, float speed, float angle) {
        super.initBullet(damage, speed, angle);
        // Clearing the flag makes a reused bullet randomise again on its next first frame.
        start = false;
    }

    @Override
    public void initRegion(TextureRegion image, int cross) {
        super.initRegion(Assets.instance.game.findRegion("bullet" + cross), cross);
        setScale(0.1f);
    }

    @Override
    public void act(float delta) {
        if (!start) {
            initPapaw();
            start = true;
        }
        super.act(delta);
    }

    private void initPapaw() {
        float scale = MathUtils.random(0.6f, 1f);
        // Both actions last 100/speed seconds and use the speed from before the random factor. At
        // speed 500 that is 0.2 s.
        this.addAction(Actions.scaleTo(scale, scale, (20 / speed) * 5));
        this.addAction(Actions.moveBy(MathUtils.random(-offsetX, offsetX), 0, (20 / speed) * 5));
        // The speed is scaled by a factor between 0.7 and 1.2.
        speed *= MathUtils.random(0.7f, 1.2f);
    }

    @Override
    public void lightDraw(Batch batch, float parentAlpha) {
        if (light != null) {
            light.setScale(getScaleX(), getScaleY());
            // lerp(0, 35, scale) is 35 × scale, so at scale 0.6 the light sits 21 units above the
            // bullet centre.
            light.setPosition(getX(Align.center), getY(Align.center) + MathUtils.lerp(0, 35, getScaleY()));
            light.setRotation(getRotation() + rotationOffset);
            light.draw(batch, parentAlpha);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // When a light exists, the texture is skipped here and lightDraw alone draws the bullet.
        if (light == null) super.draw(batch, parentAlpha);
    }

    @Override
    public void doCollision(BaseCollision collideObject) {
        super.doCollision(collideObject);
    }

    @Override
    protected MobHit getMobHit(BaseCollision collide) {
        return Pools.obtain(MobPapawHit.class);
    }

    @Override
    protected String updateHitName() {
        return MOB_HIT_SKIN.get(skin, "1");
    }
}
