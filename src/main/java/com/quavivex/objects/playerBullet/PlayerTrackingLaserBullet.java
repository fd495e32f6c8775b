/*
 * Draws a short laser flash from the bullet's center to a jittered point on its target. Each
 * onShoot picks a new random offset, makes the flash visible for a moment and spawns a pooled hit
 * animation at the same offset point. act counts down the visible window and swaps the end-point
 * animation depending on whether a target exists. draw stretches and rotates the laser animation
 * to span that distance.
 */
package com.quavivex.objects.playerBullet;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.animations.qianghoubeiji.TrackLaserMobHit;
import com.quavivex.assets.Assets;
import com.quavivex.screen.GameScreen;
import com.quavivex.utils.zlibgdx.BaseAnimation;

public class PlayerTrackingLaserBullet extends PlayerInGunLightBullet {
    /**
     * At 60 frames per second this window lasts about three frames.
     */
    private static final float VISIBLE_DURATION = 0.05f;
    /**
     * Each axis of the jitter is drawn independently from -10 to 10 units.
     */
    private static final float RANDOM_RANGE = 10;



    private final BaseAnimation point;
    /**
     * Shared by onShoot and draw, so the flash and the hit animation land on the same point until
     * the next shot.
     */
    private final Vector2 randomOffset;

    private boolean visible;
    private float visibleTime;

    /**
     * 目标对象不存在，处于关闭状态
     */
    private boolean isAnimationSourceState;

    public PlayerTrackingLaserBullet() {
        super(Assets.instance.assetManager.get("animations/xxjg.json", SkeletonData.class));
        lighting.setAnimation(0, "zhuti", true);

        SkeletonData sd = Assets.instance.assetManager.get("animations/xxjg.json", SkeletonData.class);
        point = new BaseAnimation(sd);
        point.setAnimation(0, "qiangkou", true);
        isAnimationSourceState = true;

        randomOffset = new Vector2();
    }

    public void onShoot() {
        randomPos();
        visibleTime = 0;
        visible = true;

        // A hit animation is spawned only for a live target. draw, by contrast, checks only for
        // null.
        if(target!=null && target.alive) {
            TrackLaserMobHit hitAnimation = Pools.obtain(TrackLaserMobHit.class);
            hitAnimation.setPosition(target.getX(1) + randomOffset.x, target.getY(1) + randomOffset.y);
            GameScreen.getGamePanel().addHitParticleAnimation(hitAnimation);
        }
    }

    @Override
    public void open() {
        // Only sets the flag and does not call the superclass.
        open = true;
    }

    @Override
    public void close() {
        open = false;

    }

    /**
     * 对目标进行一定随机
     */
    public void randomPos() {
        randomOffset.set(MathUtils.random(-RANDOM_RANGE, RANDOM_RANGE), MathUtils.random(-RANDOM_RANGE, RANDOM_RANGE));
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        //可视计算
        if(visibleTime < VISIBLE_DURATION) {
            // Counting stops once the window is over. onShoot sets the time back to 0 to reopen
            // it.
            visibleTime += delta;
            if(visibleTime>=VISIBLE_DURATION)
                visible = false;
        }

        if(target != null) {
            if(isAnimationSourceState) {
                point.setAnimation(0, "shoujiweizhi", true);
                isAnimationSourceState = false;
            }

        }
        else {
            if(!isAnimationSourceState) {
                point.setAnimation(0, "qiangkou", true);
                isAnimationSourceState = true;
            }
        }
        // Advances the end-point animation every frame, even while the flash is hidden.
        point.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Nothing is drawn outside the visible window, including the end-point animation.
        if(!visible) {
            return;
        }
        if(target!=null ) {
            lighting.setPosition(getX(1), getY(1), Align.center);

            //2个坐标点求距离
            float targetX = target.getX(1) + randomOffset.x;
            // The offset is added to the target's center here, so the laser ends on the same spot
            // as the hit animation.
            float targetY = target.getY(1) + randomOffset.y;
            float deltaX = targetX - getX(1);
            float deltaY = targetY - getY(1);
            float laserDistance = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
            float angle = MathUtils.atan2(deltaY, deltaX) * MathUtils.radiansToDegrees;


            lighting.setRotation(angle);
            // Scales length in proportion to distance: for example, a span of 900 units gives
            // scaleX 2.
            lighting.setScaleX(laserDistance / 450);
            lighting.draw(batch, parentAlpha);

            point.setPosition(targetX, targetY);
            point.draw(batch, parentAlpha);
        }
        else {
            // Without a target, the end point sits on the bullet itself with the muzzle loop.
            point.setPosition(getX(1), getY(1), Align.center);
            point.draw(batch, parentAlpha);
        }
    }
}
