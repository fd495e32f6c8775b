/*
 * An asteroid mob built on MobPlane that spins steadily, tracks the direction it is moving, and
 * draws a pooled tail particle and, while appearInvincible is set, a pooled shield animation. The
 * tail is created once the stone gets a parent and dropped on remove. The shield is obtained or
 * dropped on each act according to appearInvincible. The heading is worked out in act from how far
 * the centre moved since the previous frame, and draw uses it to place the shield ahead of the
 * stone. Death swaps in stone-specific sound, kill counting and burst animation.
 */
package com.quavivex.objects.mobObject;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.quavivex.animations.StoneBoomAnimation;
import com.quavivex.animations.StoneShieldAnimation;
import com.quavivex.animations.StoneTailParticle;
import com.quavivex.assets.Configuration;
import com.quavivex.managers.SoundManager;
import com.quavivex.unityUtils.mob.MobBean;
import com.quavivex.utils.VibrateManager;
import com.quavivex.utils.zlibgdx.ZGame;

/**
 * 小行星怪物
 */
public class MobStone extends MobPlane {
    /**
     * Indexed by skinType - 1. skinType is private and never reassigned in this class, so the tail
     * and shield use 0.85.
     */
    float[] sizeScaleArray = new float[]{
            0.85f,
            1f,
            1.4f,
    };
    private int skinType = 1;
    private StoneTailParticle tail;
    private StoneShieldAnimation shieldAnimation;

    public MobStone(MobBean mobBean) {
        super(mobBean);
        setRotation(MathUtils.random(360f));
    }

    @Override
    protected void setParent(Group parent) {
        super.setParent(parent);
        // Runs only on attach, and only when no tail exists, so re-parenting does not obtain a
        // second tail.
        if (parent != null) {
            if (tail == null) {
                createTail();
            }
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (tail != null) {
            tail.act(delta);
        }
        actStoneShield(delta);
        // Spins clockwise at 30 degrees a second; at 60 fps (delta about 0.0167) that is 0.5
        // degrees a frame.
        setRotation(getRotation() - delta * 30f);
        // The heading comes from the centre's movement since the last frame. On the first act
        // lastX/lastY are still 0, and a stone that did not move gets atan2(0,0), which is 0.
        moveRotation = MathUtils.atan2(getY(Align.center) - lastY, getX(Align.center) - lastX) * MathUtils.radDeg;
        lastX = getX(Align.center);
        lastY = getY(Align.center);
    }

    private void createTail() {
        // In poor mode no tail is made, so tail stays null and act, draw and remove all skip it.
        if (!Configuration.poor) {
            tail = Pools.obtain(StoneTailParticle.class);
            tail.setScale(sizeScaleArray[skinType - 1]);
        }
    }

    @Override
    public boolean remove() {
        if(tail!=null){
            tail.remove();
            // Clearing the reference lets a later setParent create a fresh tail.
            tail = null;
        }
        return super.remove();
    }

    private void actStoneShield(float delta) {
        // The shield is obtained when invincibility starts and its reference is dropped when
        // invincibility ends.
        if (appearInvincible && shieldAnimation == null) {
            shieldAnimation = Pools.obtain(StoneShieldAnimation.class);
            shieldAnimation.setScale(sizeScaleArray[skinType - 1]);
        } else if (!appearInvincible && shieldAnimation != null) {
            shieldAnimation = null;
        }
        if (shieldAnimation != null) {
            shieldAnimation.act(delta);
        }
    }

    private float lastX;
    private float lastY;
    private float moveRotation;

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (shieldAnimation != null) {
            // Puts the shield 55 scaled units ahead along the heading. For example, a heading of
            // 90 at scale 1 puts it 55 units above the centre, and the +90 turns its rotation to
            // match.
            shieldAnimation.setPosition(getX(Align.center)+ 55f*getScaleX()*MathUtils.cosDeg(moveRotation),getY(Align.center)+55f*getScaleY()*MathUtils.sinDeg(moveRotation));
            shieldAnimation.setRotation(moveRotation +90);
            if (inBigScreen()) {
                shieldAnimation.draw(batch, parentAlpha);
            }
        }
        if (tail != null) {
            tail.setPosition(getX(Align.center),getY(Align.center));
            if (inBigScreen()) {
                tail.draw(batch, parentAlpha);
            }
        }
    }

    @Override
    protected void dead() {
        super.dead();
    }

    @Override
    protected void playDeadSound() {
        if (strictlyInScreen()) {
            SoundManager.getInstance().onStoneDead();
            VibrateManager.getInstance().onMobDead();
        }
    }

    @Override
    protected void addMobDeadCount() {
        Configuration.settingData.onStoneMobDestroyed();
    }

    @Override
    protected void deadAnimation() {
        if (Configuration.poor) {
            return;
        }
        // The middle scale is the default. Skin 1 gives 0.85, skin 3 gives 1.4, and any other skin
        // gives 1.
        float scale = sizeScaleArray[1];
        switch (skinType) {
            case 1:
                scale = sizeScaleArray[0];
                break;
            case 3:
                scale = sizeScaleArray[2];
                break;
        }
        ZGame.instance.addToParticle(this, Pools.obtain(StoneBoomAnimation.class), Align.center).setScale(scale);
    }

    @Override
    public int getShooterType() {
        return 2;
    }

    @Override
    protected void toPain() {
    }
}
