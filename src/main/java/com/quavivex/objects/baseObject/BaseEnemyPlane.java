/*
 * Enemy plane that adds shields and timed debuffs to plane hit-point handling. Hits from player
 * bullets pass through enemyHit, which records burn, freeze and stand-still timers. Each act
 * counts those timers down, deals burn damage and sets frozenRate, which scales the time that
 * non-boss planes pass to the base act. While the shield is up, hits, damage and new debuffs are
 * ignored. The pre-shield raises the shield after a delay unless closeShield runs first.
 */
package com.quavivex.objects.baseObject;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.quavivex.assets.CollideAssets;
import com.quavivex.constants.Constant;
import com.quavivex.managers.SupplyDepotManager;
import com.quavivex.objects.boss.BossPlane;
import com.quavivex.objects.playerBullet.PlayerBullet;
import com.quavivex.utils.Log;

import java.util.HashMap;
import java.util.Map;

public class BaseEnemyPlane extends BasePlane {
    /**
     * preShield marks a pending shield; shield is the active one that blocks damage.
     */
    private boolean shield, preShield;

    public enum Debuff {
        burning, frozen, standStill;
    }

    /**
     * Remaining seconds of each active debuff. A new hit overwrites the timer rather than adding
     * to it.
     */
    protected Map<Debuff, Float> debuff = new HashMap<>();
    float burnDps = 0;
    protected float frozenRate = 1; // 0表示不能移动，1表示完全移动
    private float maxHp;

    public BaseEnemyPlane(TextureRegion textureRegion, Polygon polygon, float hitPoint, int damage) {
        super(textureRegion, polygon, CollideAssets.enemyPlane, hitPoint, damage);
        this.maxHp = hitPoint;
    }

    @Override
    protected boolean enemyHit(BaseCollision collision) {
        // Returning false here also skips debuff recording, so a shielded plane takes neither
        // damage nor debuffs.
        if (shield) return false;
        if (super.enemyHit(collision)) {
            if (collision instanceof PlayerBullet) {
                PlayerBullet playerBullet = (PlayerBullet) collision;
                if (playerBullet.isStandStill()) {
                    debuff.put(Debuff.standStill, playerBullet.getStandStillTime());
                }
                if (playerBullet.isFrozen()) {
                    debuff.put(Debuff.frozen, playerBullet.getFrozenTime());
                }
                if (playerBullet.isBurning()) {
                    debuff.put(Debuff.burning, playerBullet.getBurningTime());
                    // The burn rate comes from the bullet that last applied burning and replaces
                    // any earlier rate.
                    burnDps = playerBullet.damage * Constant.DEBUFF_BURN_RATIO;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void bloodLoss(float damage) {
        if (shield) return;
        super.bloodLoss(damage);
        SupplyDepotManager.getInstance().onDealDamage(damage);
    }

    public void addDebuff(Debuff debuff, float time) {
        if (shield) return;
        this.debuff.put(debuff, time);
    }

    @Override
    public void act(float deltaTime) {
        // Bosses always act at full speed. Other planes get deltaTime scaled by frozenRate, so a
        // rate of 0 under stand-still halts their actions for that frame. Debuff timers still
        // count real deltaTime.
        if (this instanceof BossPlane) super.act(deltaTime);
        else super.act(deltaTime * frozenRate);
        actDebuff(deltaTime);
    }

    protected void actDebuff(float deltaTime) {
        if (debuff.containsKey(Debuff.burning)) { // 灼烧
            float timeLeft = debuff.get(Debuff.burning) - deltaTime;
            // A timer is removed only once it goes below zero, so a timer of exactly zero gets one
            // more tick.
            if (timeLeft < 0) {
                debuff.remove(Debuff.burning);
                burnDps = 0;
            } else {
                debuff.put(Debuff.burning, timeLeft);
                // Burn damage is burnDps*deltaTime each frame, about burnDps per second in total.
                // It goes through bloodLoss, so the shield blocks it and damage is still reported.
                bloodLoss(burnDps * deltaTime);
            }
        }
        if (debuff.containsKey(Debuff.frozen)) {
            float timeLeft = debuff.get(Debuff.frozen) - deltaTime;
            if (timeLeft < 0) {
                debuff.remove(Debuff.frozen);
                frozenRate = 1;
            } else {
                debuff.put(Debuff.frozen, timeLeft);
                frozenRate = Constant.DEBUFF_FROZEN_RATIO;
            }
        }
        // Stand-still is checked after frozen, so while both are active its rate of 0 wins.
        if (debuff.containsKey(Debuff.standStill)) {
            float timeLeft = debuff.get(Debuff.standStill) - deltaTime;
            if (timeLeft < 0) {
                debuff.remove(Debuff.standStill);
                frozenRate = 1;
            } else {
                debuff.put(Debuff.standStill, timeLeft);
                frozenRate = 0;
            }
        }
    }

    public void openPreShield(float delay) {
        // The delayed check lets closeShield cancel a pending pre-shield: if preShield is false
        // when the delay ends, the shield stays down.
        addAction(Actions.delay(delay, Actions.run(new Runnable() {
            @Override
            public void run() {
                if (preShield)
                    shield = true;
            }
        })));
        preShield = true;
        Log.log("enemyPlane--->", "preShield");
    }

    public void openShield() {
        shield = true;
        Log.log("enemyPlane--->", "openShield");
    }

    public void closeShield() {
        shield = false;
        preShield = false;
        Log.log("enemyPlane--->", "closeShield");
    }

    public boolean isShield() {
        return shield;
    }

    public boolean isPreShield() {
        return preShield;
    }

    public float getMaxHp() {
        return maxHp;
    }
}
