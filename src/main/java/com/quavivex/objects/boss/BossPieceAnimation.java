package com.quavivex.objects.boss;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Slot;
import com.quavivex.gameGroup.GamePanel;
import com.quavivex.objects.playerObject.PlayerPlane;
import com.quavivex.screen.GameScreen;
import com.quavivex.utils.zlibgdx.BaseAnimation;

/**
 * A boss weapon from boss_weapon.json, drawn in place of the boss's own slot for it (which it
 * keeps hidden). It loops the animation named by its prefix ("boss{N}_{action}") and plays
 * "{prefix}_shoot" on each shot when the skeleton has it.
 * <p>
 * Angles are turned by 90 from aim angles, so 0 points down. At rest the weapon lies along the
 * boss; before a skill it turns to the skill's angle in the prepare time, following the player
 * for aimed skills, and on each shot it snaps to the shot's angle and kicks back by the recoil.
 * Shortly after the last shot it turns back to rest.
 */
public class BossPieceAnimation extends BaseAnimation {
    private static final float REST_TURN_SPEED = 180f;
    private static final float HOLD_AFTER_SHOT = 0.6f;
    private static final float RECOIL_DISTANCE = 6f;
    private static final float RECOIL_RETURN = 0.15f;

    private final String idleName;
    private final String shootName;
    private final boolean drawUpper;
    private final Slot replacedSlot;
    private final Bone visualBone;

    private float baseRotation;
    private float angle;
    private float targetAngle;
    private float turnSpeed = REST_TURN_SPEED;
    private float holdTime;
    private boolean tracking;
    private float recoil;
    private float drawX, drawY;

    public BossPieceAnimation(SkeletonData skeletonData, String animPrefix, boolean drawUpper, Slot replacedSlot, Bone visualBone) {
        super(skeletonData);
        this.idleName = animPrefix;
        this.shootName = checkAnimation(animPrefix + "_shoot") ? animPrefix + "_shoot" : null;
        this.drawUpper = drawUpper;
        this.replacedSlot = replacedSlot;
        this.visualBone = visualBone;
        setAnimation(0, idleName, true);
    }

    public void setBaseRotation(float rotation) {
        baseRotation = rotation;
    }

    public boolean isDrawUpper() {
        return drawUpper;
    }

    public Bone getVisualBone() {
        return visualBone;
    }

    /**
     * @param type aim types 1 and 2 keep turning toward the player while preparing
     */
    public void prepareAngle(float angle, float time, int type) {
        targetAngle = angle;
        tracking = type == 1 || type == 2;
        float diff = Math.abs(shortest(angle - this.angle));
        turnSpeed = time > 0 ? Math.max(diff / time, REST_TURN_SPEED) : Float.MAX_VALUE;
        holdTime = Math.max(time, 0) + HOLD_AFTER_SHOT;
    }

    public void shootAngle(float angle, float recoil) {
        this.angle = angle;
        targetAngle = angle;
        tracking = false;
        holdTime = HOLD_AFTER_SHOT;
        this.recoil = Math.max(this.recoil, recoil * RECOIL_DISTANCE);
    }

    public void shootAni() {
        if (shootName != null) {
            setAnimation(0, shootName, false);
            addAnimation(0, idleName, true, 0);
        }
    }

    private static float shortest(float degrees) {
        return ((degrees % 360) + 540) % 360 - 180;
    }

    @Override
    public void act(float delta) {
        if (replacedSlot != null) {
            replacedSlot.getColor().a = 0;
        }
        if (holdTime > 0) {
            holdTime -= delta;
            if (tracking) {
                aimAtPlayer();
            }
            if (holdTime <= 0) {
                tracking = false;
                turnSpeed = REST_TURN_SPEED;
            }
        } else {
            targetAngle = baseRotation;
        }
        float step = turnSpeed * delta;
        angle += MathUtils.clamp(shortest(targetAngle - angle), -step, step);
        if (recoil > 0) {
            recoil = Math.max(0, recoil - RECOIL_DISTANCE / RECOIL_RETURN * delta);
        }
        setRotation(angle);
        super.act(delta);
    }

    private void aimAtPlayer() {
        GamePanel panel = GameScreen.getGamePanel();
        PlayerPlane player = panel == null ? null : panel.getPlayerPlane();
        if (player != null) {
            targetAngle = MathUtils.atan2(player.getY(Align.center) - drawY, player.getX(Align.center) - drawX)
                    * MathUtils.radDeg + 90;
        }
    }

    /**
     * The weapon is placed at its launcher; the kick-back moves it against the way it points.
     */
    @Override
    public void setPosition(float x, float y) {
        drawX = x;
        drawY = y;
        super.setPosition(x - MathUtils.sinDeg(angle) * recoil, y + MathUtils.cosDeg(angle) * recoil);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        setRotation(angle);
        super.draw(batch, parentAlpha);
    }
}
