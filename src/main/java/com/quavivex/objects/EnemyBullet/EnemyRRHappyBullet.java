/*
 * A spinning enemy bullet drawn as a skeletal animation, whose hit polygon is a thin 140 by 12 bar
 * that widens from nothing over the first OPEN_TIME seconds. On its first act it aims at the
 * player and starts its animation, after which EnemyBullet moves it. draw keeps the animation on
 * the bullet's centre and rotation every frame.
 */
package com.quavivex.objects.EnemyBullet;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.assets.Assets;
import com.quavivex.objects.playerObject.PlayerPlane;
import com.quavivex.screen.GameScreen;
import com.quavivex.utils.zlibgdx.BaseAnimation;
import com.quavivex.utils.zlibgdx.ZGame;

public class EnemyRRHappyBullet extends EnemyBullet {

    private boolean start = false;
    private BaseAnimation baseAnimation;
    private static final float OPEN_SCALE = 1;
    private static final float OPEN_TIME = 2;

    public EnemyRRHappyBullet() {
        baseAnimation = new BaseAnimation((SkeletonData) Assets.instance.assetManager.get("animations/special2.json"));
        // The time scale is the clip's length divided by OPEN_TIME, so "animation" plays through
        // in 2 seconds; a 1 second clip runs at half speed.
        baseAnimation.setTimeScale(baseAnimation.getAnimationDuration("animation") / OPEN_TIME);
        noDrawTexture = true;

    }


    private void start() {
        // Aiming waits for the first act so it uses the position set after initBullet. It reads
        // the player plane directly, so one must exist.
        setRotation(getAimAngle());
        ZGame.instance.orderAnimtaionLoop(baseAnimation, "animation", "animation2");
    }

    @Override
    public void initBullet(float scale, float speed, float angle) {
        super.initBullet(scale, speed, angle);

        // Cleared so a pooled bullet aims and restarts its animation again.
        start = false;
    }

    @Override
    public void initRegion(TextureRegion region, int id) {
        // This is checked before super.initRegion replaces textureRegion, so the polygon is
        // rebuilt only when the region actually changes.
        boolean initPoly = !region.equals(textureRegion);
        super.initRegion(region, id);

        if (initPoly) {
            polygon.setVertices(new float[]{
                    getOriginX() - 70, getOriginY() - 6,
                    getOriginX() - 70, getOriginY() + 6,

                    getOriginX() + 70, getOriginY() + 6,
                    getOriginX() + 70, getOriginY() - 6
            });
        }
    }

    @Override
    public void act(float delta) {

        if (!start) {
            start = true;
            start();
        }

        baseAnimation.act(delta);
        super.act(delta);

        // The offset spins the bullet a full turn per second on top of its movement rotation.
        addRotationOffset(delta * 360);
        if (time < OPEN_TIME) {
            // The polygon's x scale grows with time: at 1 second it is 0.5, and full width comes
            // at OPEN_TIME.
            polygon.setScale((time / OPEN_TIME) * OPEN_SCALE, polygon.getScaleY());
        }
    }


    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        baseAnimation.setPosition(getX(Align.center), getY(Align.center), Align.center);
        // The animation follows rotation plus the spin offset, turned back by 90 degrees.
        baseAnimation.setRotation(getRotation() + rotationOffset - 90);
        baseAnimation.draw(batch, parentAlpha);
    }


    private float getAimAngle() {
        PlayerPlane player = GameScreen.getGamePanel().getPlayerPlane();
        float selfX = getX(Align.center);
        float selfY = getY(Align.center);
        float destX = player.getX(Align.center);
        float destY = player.getY(Align.center);
        float targetAngle = MathUtils.atan2((destY - selfY), (destX - selfX)) * MathUtils.radiansToDegrees;
        return targetAngle;
    }

}
