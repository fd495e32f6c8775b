/*
 * A short-lived area explosion that does not draw its texture. initBullet restarts the one-shot
 * animation, clears the timer and sets the scale to 0. act grows the scale over BOOM_TIME, and in
 * the frame where the timer crosses LIFE_TIME it disables touching and removes the bullet. Each
 * object handled by doCollision is recorded in disableObjects, so it is hit at most once per
 * explosion. It is hit only if its centre lies within a quarter of PLAYER_AOE_LENGTH of this
 * bullet's centre. Subclasses can change the area and animation through the three protected hooks.
 */
package com.quavivex.objects.playerBullet;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.assets.Assets;
import com.quavivex.assets.CollideAssets;
import com.quavivex.constants.Constant;
import com.quavivex.objects.Bullet;
import com.quavivex.objects.baseObject.BaseCollision;
import com.quavivex.utils.zlibgdx.BaseAnimation;

public class PlayerBoomBullet extends Bullet {
    private float LIFE_TIME = .4f;
    private float BOOM_TIME = .2f;
    public float time = 0;
    BaseAnimation baseAnimation;
    Array<BaseCollision> disableObjects;

    public PlayerBoomBullet() {
        super(Assets.instance.game.findRegion("bullet1"), CollideAssets.playerBullet);
        // getBoomAreaRadius is called from the constructor, so an override runs before the
        // subclass's own field initialisers.
        polygon.setVertices(Constant.createBoomArea(textureRegion, getBoomAreaRadius()));
        baseAnimation = createAnimation();
        disableObjects = new Array<>();
        entity = false;
        noDrawTexture = true;
    }

    /**
     * This radius, half of PLAYER_AOE_LENGTH, shapes the polygon. The hit test in doCollision uses
     * half of it again.
     */
    protected float getBoomAreaRadius() {
        return Constant.PLAYER_AOE_LENGTH / 2f;
    }

    protected BaseAnimation createAnimation() {
        return new BaseAnimation(Assets.instance.assetManager.get("animations/yq_bao.json", SkeletonData.class));
    }

    public void setSkin(String skin) {
        baseAnimation.setSkin(skin);
    }

    @Override
    public void initBullet(float vertex, float speed, float rotation) {
        super.initBullet(vertex, speed, rotation);
        playAnimation();
        time = 0;
        // A value set by setLIFE_TIME is overwritten here, so it must be set after initBullet to
        // take effect.
        LIFE_TIME = .4f;
        setScale(0);
    }

    protected void playAnimation() {
        baseAnimation.setAnimation(0, "animation", false);
    }


    public void setLIFE_TIME(float LIFE_TIME) {
        this.LIFE_TIME = LIFE_TIME;
    }


    /**
     * A marked object is skipped by both doCollision and touchAnother for the rest of this
     * explosion.
     */
    public void addDisableObject(BaseCollision object) {
        if (!disableObjects.contains(object, true)) {
            disableObjects.add(object);
        }
    }

    @Override
    public void doCollision(BaseCollision o) {
        if (!disableObjects.contains(o, true)) {
            float x1 = o.getX(Align.center), y1 = o.getY(Align.center);
            float x2 = this.getX(Align.center), y2 = this.getY(Align.center);
            float radius = Constant.PLAYER_AOE_LENGTH / 2f / 2f;
            // Squared distance against squared radius avoids a square root. Example:
            // PLAYER_AOE_LENGTH 200 gives radius 50, so a target 40 units away is hit and one 60
            // units away is not.
            if ((y2 - y1) * (y2 - y1) + (x2 - x1) * (x2 - x1) <= radius * radius) {
                if (touchAnother(o)) {
                    o.doCollision(this);
                }
            }
            // The object is marked even when out of range, so a later doCollision for it in this
            // explosion does nothing.
            disableObjects.add(o);
        }
    }

    @Override
    public boolean touchAnother(BaseCollision object) {
        if (disableObjects.contains(object, true)) {
            return false;
        }
        return super.touchAnother(object);
    }

    @Override
    public void act(float v) {
        super.act(v);
        baseAnimation.act(v);
        // True only in the frame where time crosses LIFE_TIME. Example: LIFE_TIME 0.4, time 0.39
        // and v 0.02 qualify; on the next frame time is 0.41 and fails `time < LIFE_TIME`.
        if (time + v >= LIFE_TIME && time < LIFE_TIME) {
            canTouch = false;
        }
        if (time + v >= LIFE_TIME && time < LIFE_TIME) {
            removeBullet();
        }

        time += v;
        actScale(v);
    }

    private void actScale(float delta) {
        // time has already been advanced, so the scale is time / 0.2; for example, time 0.1 gives
        // 0.5. Updates stop once a component reaches 1, and the last value can overshoot: time
        // 0.21 gives 1.05.
        if (getScaleX() < 1 && getScaleY() < 1) {
            setScaleX(time / BOOM_TIME);
            setScaleY(time / BOOM_TIME);
        }
    }

    @Override
    public void draw(Batch batch, float v) {
        super.draw(batch, v);
        baseAnimation.setPosition(getX(Align.center), getY(Align.center), Align.center);
        baseAnimation.draw(batch, v);
    }

    @Override
    public void reset() {
        super.reset();
        // Touching turned off at end of life is restored, and the list is emptied for the next
        // explosion.
        canTouch = true;
        disableObjects.clear();
    }
}
