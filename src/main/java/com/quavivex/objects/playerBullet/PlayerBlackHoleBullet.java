/*
 * A delayed black-hole shot. initBullet hides it and starts a 0.7 s wait. When the wait ends, act
 * plays the shoot sound once for the set level, places the bullet at the player plane's centre
 * plus the configured offset, and shows it. From then on act moves, animates and grows it each
 * frame. Scale starts at 0.5 and rises linearly to 1 over scaleDuration, which is half the time
 * the bullet takes to cross the visible height at its speed. The collision polygon is a boom area
 * of radius 80 built from the texture.
 */
package com.quavivex.objects.playerBullet;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.assets.Assets;
import com.quavivex.assets.CollideAssets;
import com.quavivex.constants.Constant;
import com.quavivex.managers.SoundManager;
import com.quavivex.objects.Bullet;
import com.quavivex.objects.baseObject.BaseCollision;
import com.quavivex.objects.playerObject.PlayerPlane;
import com.quavivex.screen.GameScreen;
import com.quavivex.utils.zlibgdx.BaseAnimation;

public class PlayerBlackHoleBullet extends PlayerPenetrateBullet {
    /**
     * Seconds from initBullet until the bullet appears, makes its sound and starts moving.
     */
    public static final float ABSORB_WAIT = 0.7F;
    public static final int AREA_RADIUS   = 80;
    private float initWait;
    private boolean inited;
    private int level;
    private PlayerPlane playerPlane;
    private float scaleDuration;
    private float scaleTime;
    private BaseAnimation animation;
    private float xOffset, yOffset;

    PlayerBlackHoleBullet() {
        textureRegion = Assets.instance.game.findRegion("bullet20");
        setCollideType(CollideAssets.playerBlackHole);
        polygon.setVertices(Constant.createBoomArea(textureRegion, AREA_RADIUS));

        // shouldUseAnimation always returns true, so the spine animation replaces the texture when
        // drawing.
        if (shouldUseAnimation()) {
            animation = new BaseAnimation((SkeletonData) Assets.instance.assetManager.get("animations/xuanwo.json"));
            animation.setAnimation(0, "animation2", true);
            noDrawTexture = true;
        }
        init();
    }

    @Override
    public boolean touchAnother(BaseCollision o) {
        // Any Bullet counts as touched, in addition to whatever the parent accepts.
        if (o instanceof Bullet) {
            return true;
        }
        return super.touchAnother(o);
    }

    @Override
    public void initBullet(float vertex, float speed, float rotation) {
        super.initBullet(vertex, speed, rotation);
        // Only the plane is stored here. Its position is read when the wait ends, so the shot
        // appears where the plane is at that moment, not where it was when fired.
        playerPlane = GameScreen.getGamePanel().getPlayerPlane();
        setVisible(false);
        initWait = ABSORB_WAIT;
        inited = false;
        scaleTime = 0;
        // Example: visible height 1280 and speed 640 give 1280 / 640 / 2 = 1 s to grow from half
        // to full size. A speed of 0 makes this infinite, and the scale then stays at 0.5.
        scaleDuration = GameScreen.getGamePanel().getVisibleBounds().height / speed / 2;
        updateScale(0.5f);
    }

    public void setBulletStartOffset(float xOffset, float yOffset) {
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    @Override
    public void act(float v) {
        if (initWait > 0) {
            initWait -= v;
        }
        // The frame in which initWait drops to zero or below also runs normalAct, so no frame is
        // lost.
        if (initWait <= 0) {
            // inited makes the sound, visibility and placement happen once per firing.
            if (!inited) {
                SoundManager.getInstance().onBlackHoleShoot(level);
                inited = true;
                setVisible(true);
                setPosition(playerPlane.getX(Align.center) + xOffset, playerPlane.getY(Align.center) + yOffset, Align.center);
            }
            normalAct(v);
        }
    }

    private void normalAct(float v) {
        super.act(v);
        if (shouldUseAnimation()) {
            animation.act(v);
        }
        scaleTime += v;
        // Example: scaleDuration 1 and scaleTime 0.5 give 0.5 + 0.25 = 0.75. Min caps the result
        // at full size.
        float scale = Math.min(0.5f + 0.5f * scaleTime / scaleDuration, 1);
        updateScale(scale);
    }

    private void updateScale(float scale) {
        setScale(scale);
        if (shouldUseAnimation()) {
            animation.setScale(scale);
        }
    }

    @Override
    public void draw(Batch batch, float v) {
        if (shouldUseAnimation()) {
            animation.setPosition(getX(Align.center), getY(Align.center));
            animation.draw(batch, v);
        }
        super.draw(batch, v);
    }

    @Override
    public void reset() {
        super.reset();
        // With initWait at 0, act would skip the wait; initBullet sets it back to 0.7 for the next
        // shot.
        initWait = 0;
        inited = false;
    }

    public void setAnimationSkin(String skin) {
        if (animation != null) {
            animation.setSkin(skin);
        }
    }

    public void setLevel(int level) {
        this.level = level;
    }

    private boolean shouldUseAnimation() {
        return true;
    }
}
