/*
 * A standard player bullet. On each collision it first adds a hit effect, unless
 * Configuration.poor is set, then passes the collision to the parent. The effect comes from Pools
 * and depends on the target: a shield hit for a MobShield, a plane-4 hit for skins 61 and 261, or
 * otherwise a colour-named hit chosen from the skin with a random variant. The effect is placed
 * near the bullet's front along its rotation. The bullet also carries burning, frozen and
 * stand-still flags with durations; reset turns the flags off and restores the default durations
 * from Constant.
 */
package com.quavivex.objects.playerBullet;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.quavivex.animations.qianghoubeiji.MobHit;
import com.quavivex.animations.qianghoubeiji.Plane4MobHit;
import com.quavivex.animations.qianghoubeiji.ShieldHit;
import com.quavivex.assets.Assets;
import com.quavivex.assets.CollideAssets;
import com.quavivex.assets.Configuration;
import com.quavivex.constants.Constant;
import com.quavivex.objects.Bullet;
import com.quavivex.objects.baseObject.BaseCollision;
import com.quavivex.objects.mobObject.MobShield;
import com.quavivex.screen.GameScreen;

public class PlayerBullet extends Bullet {
    protected boolean burning;
    protected boolean frozen;
    protected boolean standStill;
    protected float burningTime;
    protected float frozenTime;
    protected float standStillTime;

    public PlayerBullet() {
        super(Assets.instance.game.findRegion("bullet1"), new Polygon(Constant.createBulletPolygonByUnity(1)), CollideAssets.playerBullet);
    }

    @Override
    public void draw(Batch batch, float v) {
        super.draw(batch, v);
    }

    protected MobHit getMobHit(BaseCollision other) {
        if (other instanceof MobShield) {
            ShieldHit shieldHit = Pools.obtain(ShieldHit.class);
            shieldHit.setAnimation(0, "animation", false);
            return shieldHit;
        }

        MobHit mobHit;
        // Skin 61 uses hit skin "1" and skin 261 uses "2".
        if (skin == 61 || skin == 261) {
            mobHit = Pools.obtain(Plane4MobHit.class);
            mobHit.setAnimation(0, "animation", false);
            mobHit.setSkin(skin == 61 ? "1" : "2");
        } else {
            mobHit = Pools.obtain(MobHit.class);
            mobHit.setAnimation(0, "animation", false);
            mobHit.setSkin(updateHitName());
        }
        mobHit.setRotation(MathUtils.random(360f));
        return mobHit;
    }

    /**
     * Distance from the bullet's centre to its front-most polygon x, plus 5. Set in initRegion, it
     * places hit effects at the tip.
     */
    private float offLen;

    @Override
    public void initRegion(TextureRegion textureRegion, int skin) {
        super.initRegion(textureRegion, skin);
        float max = -Float.MAX_VALUE;
        for (int i = 0; i < polygon.getVertices().length; i++) {
            // In the flat vertex array the even indices are x and the odd ones are y. Example:
            // vertices {-4,0, 10,2, 10,-2} with width 20 give max 10, so offLen = 10 - 10 + 5 = 5.
            if (i % 2 != 1) {
                max = Math.max(max, polygon.getVertices()[i]);
            }
        }
        offLen = max - getWidth() / 2 + 5;
    }

    @Override
    public void doCollision(BaseCollision object) {
        // The effect is added before the parent's handling runs.
        addMobHitAnimation(object);
        super.doCollision(object);
    }

    protected void addMobHitAnimation(BaseCollision object) {
        if (!Configuration.poor) {
            float r = getRotation() * MathUtils.degRad;
            MobHit hit = getMobHit(object);
            hit.setPosition(getX(Align.center), getY(Align.center));
            // Pushes the effect offLen along the bullet's direction, plus a random integer from -5
            // to 5 on each axis.
            hit.moveBy(offLen * MathUtils.cos(r) + MathUtils.random(-5, 5), offLen * MathUtils.sin(r) + MathUtils.random(-5, 5));
            GameScreen.getGamePanel().addHitAnimation(hit);
        }
    }

    protected String updateHitName() {
        // Three near-equal bands pick the variant suffix. Example: f 0.5 falls in the middle band
        // and gives "1".
        float f = MathUtils.random();
        String suffix = "";
        if (f > 0.6666f) {
            suffix = "";
        } else if (f > 0.3333f) {
            suffix = "1";
        } else {
            suffix = "2";
        }

        switch (skin) {
            case 1:
            case 4:
            case 5:
            case 18:
            case 19:
            case 27:
            case 31:
            case 1007:
                return "blue" + suffix;
            case 2:
            case 3:
            case 8:
            case 16:
            case 17:
            case 20:
            case 21:
            case 23:
            case 24:
            case 25:
            case 28:
            case 29:
                return "purple" + suffix;
            case 38:
            case 40:
                return "green" + suffix;
            case 6:
            case 7:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 30:
            case 32:
            case 34:
            case 35:
            case 36:
            case 37:
            case 1005:
            case 1006:
            // Every skin not listed earlier, including the explicit yellow cases, gets yellow.
            case 10054:
            default:
                return "yellow" + suffix;
        }
    }

    @Override
    public void reset() {
        super.reset();
        burning = false;
        frozen = false;
        standStill = false;
        // Restoring the default durations keeps a custom time from the two-argument setters from
        // outliving reset.
        burningTime = Constant.DEBUFF_BURN_TIME;
        frozenTime = Constant.DEBUFF_FROZEN_TIME;
        standStillTime = Constant.DEBUFF_STANDSTILL_TIME;
    }

    public boolean isBurning() {
        return burning;
    }

    public void setBurning(boolean burning) {
        this.burning = burning;
    }

    /**
     * The two-argument setters also replace the duration; the one-argument forms keep the current
     * one.
     */
    public void setBurning(boolean burning, float burningTime) {
        this.burning = burning;
        this.burningTime = burningTime;
    }

    public boolean isFrozen() {
        return frozen;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public void setFrozen(boolean frozen, float frozenTime) {
        this.frozen = frozen;
        this.frozenTime = frozenTime;
    }

    public boolean isStandStill() {
        return standStill;
    }

    public void setStandStill(boolean standStill) {
        this.standStill = standStill;
    }

    public void setStandStill(boolean standStill, float standStillTime) {
        this.standStill = standStill;
        this.standStillTime = standStillTime;
    }

    public float getBurningTime() {
        return burningTime;
    }

    public float getFrozenTime() {
        return frozenTime;
    }

    public float getStandStillTime() {
        return standStillTime;
    }
}
