/*
 * Draws a lightning beam from this bullet to one target at a time while it is switched on. The
 * bullet never hits anything itself. open() starts the looping "chixu" animation. act() then picks
 * the nearest eligible on-screen object whenever there is no live target, and after close() the
 * next act() drops the target. A static set shared by all instances records claimed objects, so a
 * beam skips anything another beam holds. act(), the close path and remove() each release the
 * claim. draw() rotates the beam and stretches it to the target's distance.
 */
package com.quavivex.objects.playerBullet;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectSet;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.assets.Assets;
import com.quavivex.objects.baseObject.BaseCollision;
import com.quavivex.objects.boss.BossPart;
import com.quavivex.screen.GameScreen;
import com.quavivex.utils.zlibgdx.BaseAnimation;

public class PlayerInGunLightBullet extends PlayerBullet {
    protected boolean open;
    BaseCollision target;
    /**
     * Shared by every beam. An object stays in the set while some beam holds it, and findTarget
     * ignores it. Each claim must be removed when its beam drops the target, or that object can
     * never be picked again.
     */
    private static ObjectSet<BaseCollision> targetSet = new ObjectSet<>();
    BaseAnimation lighting;

    public PlayerInGunLightBullet() {
        this(Assets.instance.assetManager.get("animations/dianliu.json", SkeletonData.class));
    }

    public PlayerInGunLightBullet(SkeletonData skeletonData) {
        lighting = new BaseAnimation(skeletonData);
        noDrawTexture = true;
    }

    public void open() {
        this.open = true;
        lighting.setAnimation(0, "chixu", true);
    }

    public void close() {
        this.open = false;
    }

    public BaseCollision getTarget() {
        return target;
    }

    /**
     * Uses squared distances from this bullet's centre, so no square root is needed. Returns null
     * when no object qualifies.
     */
    protected BaseCollision findTarget() {
        float nearest = Float.MAX_VALUE;
        BaseCollision newTarget = null;
        for (BaseCollision baseCollision : GameScreen.getGamePanel().getObjects()) {
            // The bitmask test goes both ways: our fear must share a bit with their type, and
            // their fear must share a bit with our type. Dead, untouchable and invincible boss
            // parts are skipped.
            if ((collideType.getFear() & baseCollision.collideType.getType()) != 0 && (collideType.getType() & baseCollision.collideType.getFear()) != 0
                    && baseCollision.alive && baseCollision.canTouch
                    && !((baseCollision instanceof BossPart) && ((BossPart) baseCollision).isInvincible())) {
                // These four checks drop objects whose centre lies outside the visible bounds. A
                // centre exactly on an edge still counts.
                if (baseCollision.getX(Align.center) > GameScreen.getGamePanel().getVisibleBounds().x + GameScreen.getGamePanel().getVisibleBounds().width) {
                    continue;
                }
                if (baseCollision.getX(Align.center)<GameScreen.getGamePanel().getVisibleBounds().x){
                    continue;
                }
                if (baseCollision.getY(Align.center) > GameScreen.getGamePanel().getVisibleBounds().y + GameScreen.getGamePanel().getVisibleBounds().height) {
                    continue;
                }
                if (baseCollision.getY(Align.center)<GameScreen.getGamePanel().getVisibleBounds().y){
                    continue;
                }

                float x = baseCollision.getX(Align.center);
                float y = baseCollision.getY(Align.center);
                float dx = x - this.getX(Align.center);
                float dy = y - this.getY(Align.center);
                float dxx = dx * dx;
                float dyy = dy * dy;
                float df = dxx + dyy;
                // The comparison is strict, so on equal distances the earliest object in the
                // panel's list wins.
                if (df < nearest && !targetSet.contains(baseCollision)) {
                    newTarget = baseCollision;
                    nearest = df;
                }
            }
        }
        return newTarget;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (open) {
            // A live target is kept even if it leaves the screen or something nearer appears. The
            // search runs only when there is no target or the target died.
            if (target == null || !target.alive) {
                if (target != null) {
                    targetSet.remove(target);
                }
                target = findTarget();
                if (target != null) {
                    targetSet.add(target);
                }
            }
        }
        // When closed, the target and its claim are dropped. With no target, the animation is not
        // advanced and draw() shows nothing.
        if (!open) {
            if (target != null) {
                targetSet.remove(target);
            }
            target = null;
        }
        if (target != null) {
            lighting.act(delta);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (target != null) {
            lighting.setPosition(getX(1), getY(1), Align.center);
            float x = target.getX(Align.center) - getX(Align.center);
            float y = target.getY(Align.center) - getY(Align.center);
            float d = Math.abs((float) Math.sqrt(x * x + y * y));
            // atan2 gives radians, and these are converted to degrees so the beam points from the
            // bullet centre to the target centre.
            float angel = MathUtils.atan2(y, x);
            lighting.setRotation(MathUtils.radiansToDegrees * angel);
            // Stretches the beam along its own x axis by distance/400. A target 600 units away
            // gives scale 1.5, and one 200 away gives 0.5.
            lighting.setScaleX(d / 400);
            super.draw(batch, parentAlpha);
            lighting.draw(batch, parentAlpha);
        }
    }

    @Override
    public boolean remove() {
        // Releases the claim on removal, so the object can be taken by other beams afterwards.
        if (target != null) {
            targetSet.remove(target);
        }
        return super.remove();
    }

    public void setSkin(String skin) {
        // A null skin keeps the current one.
        if (skin != null) {
            lighting.setSkin(skin);
        }
    }

    @Override
    public boolean touchAnother(BaseCollision collideObject) {
        return false;
    }

    @Override
    public void doCollision(BaseCollision collideObject) {
    }
}
