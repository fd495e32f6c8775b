/*
 * A friendly plane that follows a scripted path from its MobBean once a start delay has passed,
 * shown as a looping Spine animation. Taking positive damage opens a one-second window in which
 * collisions and further hit-point loss are ignored and the animation is tinted red. At two hit
 * points or fewer, a particle fire plays beside it. On death it spawns an explosion effect unless
 * poor graphics is on, runs the base death handling, then tells the game panel that an ally died.
 */
package com.quavivex.objects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.animations.MobBoomAnimation;
import com.quavivex.assets.Assets;
import com.quavivex.assets.CollideAssets;
import com.quavivex.assets.Configuration;
import com.quavivex.constants.Constant;
import com.quavivex.objects.baseObject.BaseCollision;
import com.quavivex.objects.baseObject.BasePlane;
import com.quavivex.screen.GameScreen;
import com.quavivex.unityUtils.mob.MobBean;
import com.quavivex.utils.PathTracker;
import com.quavivex.utils.zlibgdx.BaseAnimation;
import com.quavivex.utils.zlibgdx.BaseParticleAnimation;
import com.quavivex.utils.zlibgdx.ZGame;

public class AllyPlane extends BasePlane {
    private static final float DAMAGED_INVINCIBLE_TIME = 1f;
    /**
     * Full red with half green and blue, used as the animation tint while the invincibility window
     * is open.
     */
    private static final Color DAMAGED_COLOR = new Color(1f, 0.5f, 0.5f, 1);

    private final BaseAnimation animation;

    private final PathTracker pathTracker;
    private final MobBean mobBean;
    private float delayTime;

    /**
     * Compared with hitPoint: at or below 2, the fire particle both acts and draws.
     */
    private static final float FIRE_HP_ANI = 2;
    private final BaseParticleAnimation mobFireAnimation;
    private float damagedInvincibleTime;

    public AllyPlane(MobBean mobBean) {
        super(getRegion(), CollideAssets.allyPlane, mobBean.getHp(), 1);
        // Replaces the collision polygon given to super with a rectangle built by
        // Constant.createRect from the region.
        polygon.setVertices(Constant.createRect(textureRegion, 40, 80));

        // The path comes entirely from the bean: start position, speed, cycle type and per-point
        // delays.
        pathTracker = new PathTracker(null,
                mobBean.getPosition(), mobBean.getSpeed(),
                mobBean.getCycleType(), mobBean.getPositionDelays());
        this.mobBean = mobBean;
        delayTime = 0;
        noDrawTexture = true;

        mobFireAnimation = new BaseParticleAnimation("animations/particle/hhy", Assets.instance.game, true);
        damagedInvincibleTime = 0f;
        animation = new BaseAnimation(Assets.instance.assetManager.get("animations/chuan.json", SkeletonData.class));
        animation.setAnimation(0, "idle", true);
    }

    @Override
    public boolean touchAnother(BaseCollision collision) {
        // While the window is open, no collision is reported, so hits pass through.
        if (damagedInvincibleTime > 0f) return false;
        return super.touchAnother(collision);
    }

    @Override
    public void bloodLoss(float hp) {
        if (damagedInvincibleTime > 0f) return;
        // Only positive damage starts the window; for example a hit of 3 applies once, and every
        // hit in the next second is dropped.
        if (hp > 0f) damagedInvincibleTime = DAMAGED_INVINCIBLE_TIME;
        super.bloodLoss(hp);
    }

    protected static TextureAtlas.AtlasRegion getRegion() {
        return Assets.instance.game.findRegion("enemy1");
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        animation.act(delta);

        // Negative deltas are ignored, so neither timer ever runs backwards.
        delayTime += Math.max(0, delta);
        if (damagedInvincibleTime > 0f) {
            damagedInvincibleTime -= Math.max(0, delta);
        }

        // Movement starts only after the accumulated time exceeds the bean's delay; with a delay
        // of 1.5 the plane stays put until the first frame past 1.5 seconds.
        if (delayTime > mobBean.getDelay()) {
            pathTracker.updatePosition(delta);
            setPosition(pathTracker.getPositionX(), pathTracker.getPositionY(), Align.center);
        }
        if (hitPoint <= FIRE_HP_ANI) {
            mobFireAnimation.act(delta);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The animation is re-centred on the actor every frame, so it follows path movement.
        animation.setPosition(getX(Align.center), getY(Align.center), Align.center);
        animation.setColor(damagedInvincibleTime > 0f ? DAMAGED_COLOR : Color.WHITE);
        animation.draw(batch, parentAlpha);

        if (hitPoint <= FIRE_HP_ANI) {
            mobFireAnimation.setPosition(getX(Align.center) + 50, getY(Align.center) - 70, Align.center);
            mobFireAnimation.draw(batch, parentAlpha);
        }

        // Base drawing runs last, so anything it draws appears over the animation and fire.
        super.draw(batch, parentAlpha);
    }

    @Override
    protected void dead() {
        // The explosion is placed at the plane's current centre before base death handling runs,
        // and the panel is told last.
        deadAnimation();
        super.dead();
        GameScreen.getGamePanel().onAllyDead();
    }

    protected void deadAnimation() {
        if (Configuration.poor) return;
        ZGame.instance.addToParticle(this, Pools.obtain(MobBoomAnimation.class), Align.center);
    }

    /**
     * Gives the starting hit points from the bean, since hitPoint holds the current value.
     */
    public float getMaxHp() {
        return mobBean.getHp();
    }
}
